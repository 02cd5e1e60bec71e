/*
 * Feeds a list of PlayerItem entries into an AdapterView such as a grid, turning each entry into a
 * view inflated from the grid2 layout that shows an icon and a single-line, selected title. Views
 * handed back for reuse keep their ViewHolder in the view tag, so findViewById runs only when a
 * fresh view is inflated.
 */
package me.hd.streamz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PlayerAdapter extends BaseAdapter {

    private Context context;
    private List<PlayerItem> items;

    public PlayerAdapter(Context context, List<PlayerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PlayerItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View v;
        ViewHolder viewHolder;
        PlayerItem item = getItem(position);
        // A null view means there is nothing to recycle; otherwise the tag set at inflation
        // already holds the matching ViewHolder.
        if (view == null) {
            v = View.inflate(context, R.layout.grid2, null);
            viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        } else {
            v = view;
            viewHolder = (ViewHolder) v.getTag();
        }
        viewHolder.title.setText(item.getTitle());
        viewHolder.title.setSelected(true);
        viewHolder.title.setSingleLine(true);
        viewHolder.icon.setBackgroundResource(item.getIconRes());

        return v;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;

        ViewHolder(View v) {
            icon = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
        }
    }
}
