/*
 * Builds the more-apps list from three parallel resource arrays, one ImageItem per label, then
 * gives the rows to an adapter to draw and a click listener to act on.
 */
package galsavio.christmas_magic_touch;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists more apps, one row per store page that ItemClickListener opens, in the same order.
 */
public class ListViewActivity extends Activity {
    Uri storeUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        Resources res = getResources();
        String[] labels = res.getStringArray(R.array.more_apps_labels);
        String[] details = res.getStringArray(R.array.more_apps_details);
        TypedArray icons = res.obtainTypedArray(R.array.more_apps_icons);
        List<ImageItem> items = new ArrayList<>();
        // labels sets the row count, so details and the icon array need at least as many entries;
        // an icon entry that holds no resource reads as id 0.
        for (int i = 0; i < labels.length; i++) {
            items.add(new ImageItem(icons.getResourceId(i, 0), labels[i], details[i]));
        }
        // Recycled only after every id has been read, since the TypedArray can't be used once
        // recycled.
        icons.recycle();
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ItemAdapter(this, items, res));
        list.setOnItemClickListener(new ItemClickListener(this));
    }
}
