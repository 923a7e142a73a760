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

import java.util.List;

/**
 * This class is one of the adapters,
 * used by the navigation use cases. Each item shows
 * its label and either a next arrow or its address.
 */
public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.BrowseViewHolder>{

    private List<SearchResultItem> items;
    private ItemActionListener listener;
    /**
     * When true, rows show the next arrow and clicks report onItemSelected. When false, rows show
     * the address and clicks report onItemRemoved.
     */
    private boolean showNext;
    /**
     * This constructor is used to initialize
     * the adapter, with input data, ItemActionListener and
     * whether to display next button or not.
     *
     * @param data input list of data.
     * @param actionListener ItemActionListener
     * @param flag flag used to display next button.
     */
    public BrowseAdapter(List<SearchResultItem> data, ItemActionListener actionListener, boolean flag){
        this.items = data;
        this.listener = actionListener;
        this.showNext = flag;
    }

    /**
     * This class is used to hold the views of one list item.
     */
    public class BrowseViewHolder extends RecyclerView.ViewHolder{

        TextView titleText;
        RelativeLayout container;
        ImageView nextIcon;
        TextView etaText;
        public BrowseViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(R.id.tv_navi_browse_item);
            container=(RelativeLayout)itemView.findViewById(R.id.lay_item);
            nextIcon = (ImageView)itemView.findViewById(R.id.img_next);
            etaText = (TextView)itemView.findViewById(R.id.tv_eta);
        }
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
     * Creates a new {@link BrowseViewHolder} for a list item.
     *
     * @param parent   The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new BrowseViewHolder.
     */
    @Override
    public BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Binds the item at the given position to the holder.
     *
     * @param holder   The BrowseViewHolder to update.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(BrowseViewHolder holder, int position) {
        bindItem(holder, position);
    }
    @SuppressLint("RecyclerView")
    public void bindItem(BrowseViewHolder holder, final int position){
        SearchResultItem cat = items.get(position);
        holder.titleText.setText(cat.getLabel());
        // Both branches set the visibility of both views because recycled holders may carry the
        // other mode's state.
        if(showNext){
            holder.nextIcon.setVisibility(View.VISIBLE);
            holder.etaText.setVisibility(View.GONE);
        } else {
            holder.etaText.setVisibility(View.VISIBLE);
            holder.nextIcon.setVisibility(View.GONE);
            // The address line is drawn at 60% opacity to set it apart from the label.
            holder.etaText.setAlpha(0.6f);
            holder.etaText.setText(cat.getAddress());
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showNext){
                    listener.onItemSelected(position);
                } else{
                    listener.onItemRemoved(position);
                }

            }
        });
    }
    /**
     * Same row layout as ContactsAdapter and TextListAdapter.
     */
    public BrowseViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_navi_browse_iteam, parent, false);
        return new BrowseViewHolder(itemView);
    }
}
