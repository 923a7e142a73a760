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

import velvevik.ContactDetails;

import java.util.List;

/**
 * This class is one of the adapters,
 * used by the navigation use cases. This
 * is used to display the list of contacts.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>{

    /**
     * Held by reference. Changes made by the owner appear only after the adapter is notified.
     */
    private List<ContactDetails> contacts;
    private ItemActionListener listener;
    /**
     * Holds the shared browse row. nextIcon and etaText are looked up, but bindItem never changes
     * them, so they keep the state from the layout.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder{

        TextView nameText;
        RelativeLayout container;
        ImageView nextIcon;
        TextView etaText;
        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.tv_navi_browse_item);
            container=(RelativeLayout)itemView.findViewById(R.id.lay_item);
            nextIcon = (ImageView)itemView.findViewById(R.id.img_next);
            etaText = (TextView)itemView.findViewById(R.id.tv_eta);
        }
    }

    /**
     * This adapter is constructed with input parameters
     * list of contacts and ItemActionListener.
     *
     * @param list input list of contacts.
     * @param actionListener ItemActionListener
     */
    public ContactsAdapter(List<ContactDetails> list,ItemActionListener actionListener){
        this.contacts = list;
        this.listener = actionListener;
    }
    /**
     * Returns the total number of items in the data set.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Creates a new {@link ContactViewHolder} for a list item.
     *
     * @param parent   The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new ContactViewHolder.
     */
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Binds the item at the given position to the holder.
     *
     * @param holder   The ContactViewHolder to update.
     * @param position The position of the item within the adapter's data set.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * This method is used to set the data
     * and to handle click events on items present
     * in the list.
     * @param holder ContactViewHolder
     * @param position contains index value of the selected item.
     */
    @SuppressLint("RecyclerView")
    public void bindItem(ContactViewHolder holder, final int position){
        ContactDetails cat = contacts.get(position);
        holder.nameText.setText(cat.getDisplayName());
        // Every row click reports onItemSelected, and this adapter never calls onItemRemoved. The
        // index is the bind-time position, so rows must be rebound after the list changes.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(position);
            }
        });

    }

    /**
     * This method is used to create the holder of an item row.
     * @param parent parent view group
     * @param viewType view type of the row
     * @return the new ContactViewHolder
     */
    public ContactViewHolder createHolder(ViewGroup parent, int viewType){
        // Reuses the browse row layout shared with BrowseAdapter and TextListAdapter.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_navi_browse_iteam, parent, false);
        return new ContactViewHolder(itemView);
    }
}
