/*
 * Lists the maneuver steps of a route except the first. The adapter keeps its own list, filled by
 * the constructor and by replaceSteps, and both drop index 0. Each row shows the maneuver text and
 * icon, the distance with its unit and the street.
 */
package hmi.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import data.navigation.LocationInfo;

import formatting.AddressFormatter;

import utils.ManeuverIconProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the recyclerview of direction list fragment.
 */

public class DirectionListAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list, separate from the caller's: a copy of the input without its first
     * element.
     */
    private final transient List<LocationInfo> steps;
    private Context context;

    public DirectionListAdapter(final Context context, final List<LocationInfo> steps) {
        this.steps = new ArrayList<>();
        this.context = context;
        // Copies every element after the first. Five incoming steps become four rows, and a list
        // of one or zero steps gives an empty adapter.
        for(int index = 0 ; index < steps.size() ; index++)
        {
            if(index > 0)
            {
                this.steps.add(steps.get(index));
            }
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DirectionViewHolder) holder, position);
    }

    public DirectionViewHolder createHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.direction_list_adapter, parent, false);
        return new DirectionViewHolder(v);

    }

    public void bindViewHolder(DirectionViewHolder holder, int position) {

        final LocationInfo locationInfo = steps.get(position);

        // Null entries are skipped, leaving the holder's views unchanged.
        if (locationInfo != null) {

            holder.featureText.setText(ManeuverIconProvider.getInstance(context).toDisplayText(locationInfo.getName()));
            holder.directionImage.setBackground(ManeuverIconProvider.getInstance(context).getIcon(locationInfo.getName()));
            // The unit is derived from getRadius and appended to getAddress, the same way
            // CurrentRouteNaviFragment formats its next-step row.
            final String unit = AddressFormatter.formatDistanceUnit(context, locationInfo.getRadius());
            holder.distanceText.setText(locationInfo.getAddress() + unit);
            holder.streetText.setText(locationInfo.getCity());
        }
    }

    /**
     * Method to replace the list with the latest steps, skipping the first one.
     * @param newSteps latest list of steps .
     */
    public void replaceSteps(List<LocationInfo> newSteps)
    {
        // A null or empty list is ignored and keeps the current steps. Otherwise the first new
        // step is dropped, as in the constructor. No notify call is made here, so the caller has
        // to call notifyDataSetChanged.
        if (newSteps != null && !newSteps.isEmpty()) {
            steps.clear();
            for (int index = 0; index < newSteps.size(); index++) {
                if (index > 0) {
                    steps.add(newSteps.get(index));
                }
            }
        }
    }

    public static class DirectionViewHolder extends RecyclerView.ViewHolder
    {
        private transient TextView featureText;
        private transient TextView distanceText, streetText;
        private transient ImageView directionImage;

        public DirectionViewHolder(View itemView)
        {
            super(itemView);
            featureText = (TextView) itemView.findViewById(R.id.tvDirectionFeature);
            distanceText = (TextView) itemView.findViewById(R.id.tvDirectionDistance);
            streetText = (TextView) itemView.findViewById(R.id.tvStreet);
            directionImage = (ImageView) itemView.findViewById(R.id.directionImage);
        }
    }
}
