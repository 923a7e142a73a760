/*
 * RecyclerView adapter that shows a list of PlaylistItem as social_add_list rows and reports row
 * taps by position to an ItemClickListener. onCreateViewHolder delegates to createItemViewHolder
 * and onBindViewHolder to bindItem, so every holder bound here is an ItemViewHolder and the cast
 * holds.
 */
package hmi.socialplaylist;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.List;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter {
    private List<PlaylistItem> items;
    private ItemClickListener listener;

    public PlaylistRecyclerAdapter(List<PlaylistItem> itemList, ItemClickListener click) {
        this.items = itemList;
        this.listener = click;
    }

    @Override
    public int getItemCount() {
        // Reads the list held by reference, so the count follows later changes to that list.
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Sets the icon, label and trailing icon from the item at this position. The suppressed lint
     * check concerns the listener below: it keeps the bind-time position, so after inserts or
     * removals without a rebind the reported position can be stale.
     */
    @SuppressLint("RecyclerView")
    public void bindItem(ItemViewHolder item, final int position) {
        PlaylistItem playlistItem = this.items.get(position);
        item.iconView.setImageResource(playlistItem.getIconRes());
        item.labelView.setText(playlistItem.getLabel());
        item.nextIconView.setImageResource(playlistItem.getNextIconRes());

        item.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row takes its layout params
        // from the parent while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_add_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Caches the row container and its three child views, looked up once per inflated row and
     * reused on every bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView iconView;
        TextView labelView;
        ImageView nextIconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.lay_social_playlist_item);
            this.iconView = (ImageView) itemView.findViewById(R.id.clip);
            this.labelView = (TextView) itemView.findViewById(R.id.option);
            this.nextIconView = (ImageView) itemView.findViewById(R.id.next);
        }
    }

}
