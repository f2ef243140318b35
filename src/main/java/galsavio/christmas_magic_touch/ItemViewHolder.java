/*
 * Caches a list row's three views in the row's tag so ItemAdapter refills recycled rows without
 * findViewById.
 */
package galsavio.christmas_magic_touch;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {

    final ItemAdapter adapter;

    ItemViewHolder(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    TextView title;
    TextView description;
    ImageView image;
}
