package galsavio.christmas_magic_touch;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that shows rows with a title, description and icon.
 */
public class ItemAdapter extends BaseAdapter {

    protected List<ImageItem> items;//the list values in the List of type item
    LayoutInflater inflater;
    Context context;
    Resources resources;

    public ItemAdapter(Context context, List<ImageItem> items,Resources resource) {

        this.items = items;
        inflater = LayoutInflater.from(context);//inflater used to build each row view
        this.context = context;
        resources=resource;
    }

    public ImageItem getListItem(int p) {
        return items.get(p);
    }

    @Override
    public int getCount() {
        return items.size();//the number of values in the list
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);//the item in the list in the position
    }

    @Override
    public long getItemId(int position) {
        // The icon resource id doubles as the row id, so rows sharing an icon share an id.
        return items.get(position).getIconResId();//the id of the item in the position
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        //recycle old views if any
        if (convertView == null) {
            holder = new ItemViewHolder(this);//view holder caches the row's views
            //set the view
            convertView = inflater.inflate(R.layout.layout_list_item, parent, false);//our custom view
            //now set the items in the view,
            holder.title = convertView.findViewById(R.id.title);
            holder.description = convertView.findViewById(R.id.description);
            holder.image = convertView.findViewById(R.id.img_car);

            convertView.setTag(holder);

        }
        else{
            // Reused rows carry their holder in the tag, so findViewById runs only once per row
            // view.
            holder = (ItemViewHolder) convertView.getTag();//holder is the view holder
        }


        ImageItem item = items.get(position);//item in a chosen position

        //fill data
        holder.title.setText(item.getLabel());
        // Both texts are forced to the same color on every bind, so recycled rows never keep
        // another color.
        holder.title.setTextColor(resources.getColor(R.color.GhostWhite));
        holder.description.setText(item.getDetail());
        holder.description.setTextColor(resources.getColor(R.color.GhostWhite));
        holder.image.setImageResource(item.getIconResId());


        return convertView;//and the view is returned
    }
}
