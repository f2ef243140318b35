/*
 * Checks the more-apps screen: each of the five rows shows its label, its detail from resources
 * and an icon of its own colour, with its text in ghost white, and a tap on row i opens the store
 * page named by PAGES[i]. JUnit makes a fresh instance for each test, so each test gets a newly
 * set-up activity and list.
 */
package galsavio.christmas_magic_touch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListViewActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";
    private static final String[] PAGES = {"hungry_monkey_game", "butterfly_3d_live_wallpaper",
            "aquarium_live_wallpaper", "my_photo_aquarium_wallpaper", "my_photo_clock_wallpaper"};
    private static final String[] LABELS = {"Hungry Monkey Game", "Butterfly 3D Live Wallpaper",
            "Aquarium Live Wallpaper", "My Photo Aquarium Wallpaper", "My Photo Clock Wallpaper"};
    /**
     * ARGB values expected at pixel (0, 0) of each row's icon, in row order.
     */
    private static final int[] ICON_COLOURS = {0xFFE63C28, 0xFFF0A014, 0xFF28B446, 0xFF286EE6, 0xFF963CC8};

    private final ListViewActivity activity = Robolectric.setupActivity(ListViewActivity.class);
    private final ListView list = activity.findViewById(R.id.list);

    @Test
    public void showsFiveRowsWithLabelDetailAndIconInGhostWhite() {
        ListAdapter rows = list.getAdapter();
        assertEquals(5, rows.getCount());
        for (int i = 0; i < 5; i++) {
            View row = rows.getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            TextView description = row.findViewById(R.id.description);
            assertEquals(LABELS[i], title.getText().toString());
            // Details are read back from the same resource array the activity uses, so only the
            // labels are fixed in this test.
            assertEquals(activity.getResources().getStringArray(R.array.more_apps_details)[i], description.getText().toString());
            assertEquals(0xFFF8F8FF, title.getCurrentTextColor());
            assertEquals(0xFFF8F8FF, description.getCurrentTextColor());
            ImageView icon = row.findViewById(R.id.img_car);
            assertEquals(ICON_COLOURS[i], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void tappingARowOpensItsStorePage() {
        for (int i = 0; i < 5; i++) {
            // No view is passed; position and id are both the row index.
            list.performItemClick(null, i, i);
            // getNextStartedActivity takes the oldest unread intent, so each pass of the loop sees
            // exactly the one that its own tap started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(STORE + PAGES[i], opened.getDataString());
        }
    }
}
