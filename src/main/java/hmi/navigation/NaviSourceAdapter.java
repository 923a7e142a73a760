/*
 * Binds a list of NaviSourceItem entries to horizontal tiles showing an icon and a name. Taps go
 * to an optional ItemClickListener along with the tapped position. Tile width is derived from the
 * width passed to the constructor.
 */
package hmi.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.List;

/**
 *Class responsible for bindings of items with related views.
 */

public class NaviSourceAdapter extends RecyclerView.Adapter
{
    private ItemClickListener listener;
    private List<NaviSourceItem> items;
    /**
     * Width the tiles are sized from; each tile gets this value divided by 3.2 and truncated.
     */
    int itemWidth;

    public NaviSourceAdapter(List<NaviSourceItem> items, int itemWidth)
    {
        // The list is kept by reference. Changes to it appear after the adapter is notified.
        this.items = items;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((SourceViewHolder) holder, position);
    }

    public void setListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    public SourceViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.navi_source_horizontal, parent, false);

        // For example, itemWidth 1000 gives (int) 312.5, which is 312, so about 3.2 tiles span
        // that width.
        v.getLayoutParams().width = (int) (itemWidth / 3.2);
        return new SourceViewHolder(v);
    }

    public void bindViewHolder(SourceViewHolder holder, int position)
    {
        final NaviSourceItem naviSourceItem = items.get(position);
        holder.iconView.setImageResource(naviSourceItem.getIconRes());
        holder.nameText.setText(naviSourceItem.getName());
    }

    class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView iconView;
        TextView nameText;

        private SourceViewHolder(View v)
        {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.icon);
            nameText = (TextView) v.findViewById(R.id.name);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Clicks before setListener is called are dropped. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while a layout is pending or the item is being
            // removed, and that value reaches the listener unchanged.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }
}
