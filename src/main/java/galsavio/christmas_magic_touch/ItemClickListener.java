/*
 * Opens a store page for a tapped row of the list activity. Rows 0 to 4 each set the activity's
 * storeUri to a fixed store address, and the chosen address is then opened with a view intent.
 */
package galsavio.christmas_magic_touch;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Owning activity; its storeUri field holds the last chosen address, and it launches the
     * intent.
     */
    final ListViewActivity activity;

    ItemClickListener(ListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.storeUri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.hungry_monkey_game");
                break;
            case 1:
                activity.storeUri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.butterfly_3d_live_wallpaper");
                break;
            case 2:
                activity.storeUri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.aquarium_live_wallpaper");
                break;
            case 3:
                activity.storeUri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.my_photo_aquarium_wallpaper");
                break;
            case 4:
                activity.storeUri=Uri.parse("https://play.google.com/store/apps/details?id=com.example.my_photo_clock_wallpaper");
                break;
            // Positions past 4 leave storeUri as it was, so the previously chosen page opens
            // again.
            default:
                break;
        }
        // ACTION_VIEW with an https address lets the system pick an app that can show the page,
        // such as the store app or a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(activity.storeUri);
        activity.startActivity(intent);
    }
}
