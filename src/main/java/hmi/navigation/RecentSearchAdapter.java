/*
 * Shows recent searches, each stored as one string, as two-line rows. The adapter reads the
 * LinkedList passed in by reference, so changes to it appear after the adapter is notified. Each
 * entry is split into a feature name and an address when it is bound.
 */
package hmi.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import java.util.LinkedList;

/**
 * Adapter class for the recyclerview of recent search list.
 */

public class RecentSearchAdapter extends RecyclerView.Adapter
{
    private final transient Context context;
    /**
     * get(position) on a LinkedList walks the list, so each bind takes time in proportion to the
     * position.
     */
    private final transient LinkedList<String> recentSearches;

    public RecentSearchAdapter(Context context,LinkedList<String> selectedSources)
    {
        this.context = context;
        this.recentSearches = selectedSources;
    }

    @Override
    public int getItemCount()
    {
        return recentSearches.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((RecentSearchViewHolder) holder, position);
    }

    public RecentSearchViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_search_list, parent, false);
        return new RecentSearchViewHolder(v);
    }

    public void bindViewHolder(RecentSearchViewHolder holder, int position)
    {
        final String address = recentSearches.get(position);
        // Null entries and entries of one character are not split and leave the holder's texts
        // unchanged.
        if (address != null && address.length() > 1) {
            // The text before the first ';' is the feature and the next part is the address. For
            // example, "Cafe;Main St" gives "Cafe" and "Main St", while "Cafe" alone shows a
            // single space as the address. Parts after a second ';' are not shown.
            final String[] location = address.split(";");
            holder.featureText.setText(location[0]);
            holder.addressText.setText(location.length > 1?location[1]:" ");
        }
    }

    public static class RecentSearchViewHolder extends RecyclerView.ViewHolder
    {
        private transient TextView featureText;
        private transient TextView addressText;

        public RecentSearchViewHolder(View itemView)
        {
            super(itemView);
            featureText = (TextView) itemView.findViewById(R.id.tvfeature);
            addressText = (TextView) itemView.findViewById(R.id.tvHeadAddress);
        }
    }


}
