/*
 * Lists saved addresses as single-line rows of label and formatted address. Tapping a row opens
 * NaviDestinationFragment with the address position as "AddressId" and adds "label;address" to the
 * "ADDRESS" string set in the "ADDRESS" preferences, which holds at most five entries. The
 * preferences are fetched in createHolder, which RecyclerView calls before a holder can be bound
 * and tapped, so saveToHistory finds them set.
 */
package hmi.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import data.navigation.SavedAddress;
import formatting.AddressFormatter;
import device.ui.TabHolderActivity;

import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class RecentTripsAdapter extends RecyclerView.Adapter<RecentTripsAdapter.AddressViewHolder> {

    /**
     * The constructor casts the given activity to TabHolderActivity, so any other Activity throws
     * ClassCastException; the list is held by reference, so callers change rows by editing it and
     * notifying.
     */
    private transient final TabHolderActivity activity;
    private transient  final List<SavedAddress> items;
    private SharedPreferences prefs;

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        private transient TextView nameText;
        private TextView addressText;
        private RelativeLayout container;

        public AddressViewHolder(View itemView) {
            super(itemView);
            nameText= (TextView)itemView.findViewById(R.id.tvfree_search);
            addressText= (TextView)itemView.findViewById(R.id.tvFreeAddress);
            container= (RelativeLayout)itemView.findViewById(R.id.lay_text_search);
        }
    }
    public RecentTripsAdapter(Activity activity,List<SavedAddress> data){
        this.activity = (TabHolderActivity)activity;
        this.items=data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void bindItem(final AddressViewHolder holder, final int position){
        final SavedAddress address = items.get(position);
        String addressString = AddressFormatter.format(address);
        // Both text views are held to one line ending in an ellipsis.
        holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
        holder.nameText.setMaxLines(1);
        holder.nameText.setText(address.getLabel());
        holder.addressText.setEllipsize(TextUtils.TruncateAt.END);
        holder.addressText.setMaxLines(1);
        holder.addressText.setText(addressString);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveToHistory(address);
            }
        });
    }
    public AddressViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_free_text_adapter,parent, false);
        prefs = activity.getSharedPreferences("ADDRESS", 0);
        return new AddressViewHolder(itemView);
    }
    private void saveToHistory(SavedAddress address) {

        Bundle arguments = new Bundle();
        arguments.putInt("AddressId", address.getPosition());
        activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi,
                new NaviDestinationFragment(), "NaviDestinationFragment", arguments);

        /*added recent search text in local*/

        String addr = AddressFormatter.format(address);
        String localAddress = address.getLabel() + ";" + addr;
        SharedPreferences.Editor editor = prefs.edit();


        // A TreeSet sorts entries as strings and ignores duplicates, so re-tapping a stored
        // address with five entries saved keeps the size at five and removes nothing.
        TreeSet<String> localAdd = new TreeSet<String>();
        localAdd.add(localAddress);
        Set<String> dataAvailable = prefs.getStringSet("ADDRESS", null);
        if (dataAvailable == null) {
            dataAvailable = new TreeSet<String>();

        } else {
            // the set returned by getStringSet must not be modified in place
            dataAvailable = new TreeSet<String>(dataAvailable);
        }
        dataAvailable.addAll(localAdd);

        // The stack is filled in ascending order, so pop returns the greatest string and a second
        // pop the next greatest.
        Stack<String> localStack = new Stack<String>();
        localStack.addAll(dataAvailable);
        String lastString = localStack.pop();
        // Keeps at most five entries. With six, the greatest in sort order is dropped, or the next
        // one when that is the entry just added.
        if (dataAvailable.size() > 5) {
            dataAvailable.remove(lastString.equals(localAddress) ? localStack.pop() : lastString);
        }


        editor.putStringSet("ADDRESS", dataAvailable);
        editor.apply();
        editor.commit();

    }

}
