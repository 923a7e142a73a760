/*
 * Shows the recent-trips list behind a loading indicator until data arrives. onViewCreated builds
 * an empty list shared with a RecentTripsAdapter, registers as a data updater and calls
 * clearRecentAddresses; rows then arrive through onRoutesRemoved, which shows either the empty
 * message or the refilled list. Connection-loss callbacks and a false feature status hide loading
 * and switch to the music player. The activity observer is added in onCreateView and removed in
 * onDestroyView, while the data updater is removed in onDestroy.
 */
package hmi.navigation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.analytics.NavigationEvents;
import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationSectionListener;
import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripSettings;
import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

import java.util.ArrayList;
import java.util.List;

public class RecentTripsFragment2 extends BaseLoadingFragment implements NavigationSectionListener,StateListener {

    private TextView emptyText;
    private RecyclerView recyclerView;
    private NavigationManager tripManager;
    /**
     * The adapter reads this same list instance, so it is changed in place and never reassigned.
     */
    private List<SavedAddress> trips;
    private RecentTripsAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.lay_recent_trips, container, false);
        activity.addObserver(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (tripManager != null) {
            tripManager.removeDataUpdater(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        activity.removeObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) view.findViewById(R.id.tv_navi_error);

        TextView recentText = (TextView) view.findViewById(R.id.tv_titile_text);
        recentText.setText(getResources().getString(R.string.recent));

        showLoading();

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recent_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        trips=new ArrayList<>();
        adapter=new RecentTripsAdapter(activity,trips);
        recyclerView.setAdapter(adapter);

        tripManager = AppServiceLocator.getInstance().getPhoneController();
        // onViewCreated can run again for the same fragment while the updater is removed only in
        // onDestroy; removing first keeps a recreated view from registering twice.
        tripManager.removeDataUpdater(this);
        tripManager.addDataUpdater(this);
        tripManager.clearRecentAddresses();
    }
    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {

    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections) {

    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> groups) {

    }

    @Override
    public void onRoutesAdded(List<SavedAddress> routes) {

    }

    @Override
    public void onRoutesUpdated(List<SavedAddress> routes) {

    }

    @Override
    public void onRoutesRemoved(List<SavedAddress> routes) {
        hideLoading();
        // An empty list hides the RecyclerView and shows the empty message; a non-empty one
        // replaces all rows, so three stored rows and two incoming leave two.
        if (routes.isEmpty()) {
            emptyText.setText(getResources().getString(R.string.recent_list_empty));
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            NavigationEvents.trackNoRecentPlaces();
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if(!trips.isEmpty()){
                trips.clear();
            }
            trips.addAll(routes);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onRoutesCleared(List<SavedAddress> routes) {
    }

    @Override
    public void onRoutesSorted(List<SavedAddress> routes) {

    }

    @Override
    public void onSelected(int index) {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
        if (activity.isConnectionReady()) {
            // Both arguments are ignored; only a false status for key 64 while connected hides
            // loading and shows the music player.
            Boolean installed = (Boolean) activity.getFeatureStatus().get(64);
            if (!installed) {
                hideLoading();
                activity.showMusicPlayer();
            }
        }
    }

    @Override
    public void onStateChangedByFlag(boolean state, int flag) {

    }

    @Override
    public void onConnectionTimedOut() {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting() {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost() {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onDeviceDeleted() {
        hideLoading();
        activity.showMusicPlayer();

}
}
