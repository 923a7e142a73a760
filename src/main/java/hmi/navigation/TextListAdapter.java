package hmi.navigation;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import device.ui.ResourceSelectionManager;

import java.util.List;

/**
 * This class is one of the adapters,
 * used by the navigation use cases. This
 * is used to display a list of text items.
 *
 */
public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder>{

    private List<String> items;
    private ItemActionListener listener;
    /**
     * When false, row clicks are ignored entirely. When true, they report onItemRemoved, never
     * onItemSelected.
     */
    private boolean selectable;

    public class TextViewHolder extends RecyclerView.ViewHolder{

        TextView titleText;
        RelativeLayout container;
        ImageView nextIcon;
        TextView etaText;
        public TextViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.tv_navi_browse_item);
            container=(RelativeLayout)itemView.findViewById(R.id.lay_item);
            nextIcon = (ImageView)itemView.findViewById(R.id.img_next);
            etaText = (TextView)itemView.findViewById(R.id.tv_eta);
        }
    }

    /**
     * This adapter is constructed with input parameters
     * list of texts and ItemActionListener.
     * @param data input list of texts.
     * @param actionListener ItemActionListener
     * @param isSelectable boolean
     */
    public TextListAdapter(List<String> data, ItemActionListener actionListener,boolean isSelectable){
        this.items = data;
        this.listener = actionListener;
        this.selectable = isSelectable;
    }
    /**
     * Returns the total number of items in the data set.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Creates a new {@link TextViewHolder} for a list item.
     *
     * @param parent   The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new TextViewHolder.
     */
    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Binds the item at the given position to the holder.
     *
     * @param holder   The TextViewHolder to update.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(TextViewHolder holder, int position) {
        bindItem(holder, position);
    }
    @SuppressLint("RecyclerView")
    public void bindItem(TextViewHolder holder, final int position){
        String text = items.get(position);
        // Text may wrap to two lines. The time field of the shared row is always hidden in this
        // list.
        holder.titleText.setMaxLines(2);
        holder.titleText.setText(text);
        holder.etaText.setVisibility(View.GONE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that ResourceSelectionManager reports as a double click are dropped
                // before the selectable check.
                if (!ResourceSelectionManager.getInstance().isDoubleClick()) {
                    if (selectable) {
                        listener.onItemRemoved(position);
                    }
                }
            }

        });
    }
    public TextViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_navi_browse_iteam, parent, false);
        // Runs for every new holder, so the last-click state is reset several times while the list
        // first fills and again whenever more holders are inflated.
        ResourceSelectionManager.resetLastClick();
        return new TextViewHolder(itemView);
    }
}
