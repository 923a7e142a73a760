/*
 * Feeds a grid from a list of PlaylistItem, drawing each cell's icon and label and reporting taps
 * by position to an ItemClickListener. The list is held by reference, so getCount reflects its
 * current size, and item ids are the positions.
 */
package hmi.socialplaylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.List;

public class BrowseGridAdapter extends BaseAdapter {
    private Context context;
    private List<PlaylistItem> items;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    public BrowseGridAdapter(List<PlaylistItem> listItems, Context ctx, ItemClickListener itemClickListener) {
        this.context = ctx;
        this.items = listItems;
        this.inflater = LayoutInflater.from(ctx);
        this.listener = itemClickListener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int index) {

        return null;
    }

    @Override
    public long getItemId(int index) {

        return (long) index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is not reused. The click listener
        // is set on the cell's inner layout and captures the position this cell was built for.
        convertView = this.inflater.inflate(R.layout.browse_iteam_grid, null);
        PlaylistItem itemInfo = (PlaylistItem) this.items.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(itemInfo.getIconRes());
        ((TextView) convertView.findViewById(R.id.lable)).setText(itemInfo.getLabel());

        ((LinearLayout) convertView.findViewById(R.id.lay_iteam_grid)).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        return convertView;
    }

}
