/*
 * Lists saved addresses returned by the phone controller, under the favourites title, with the
 * address-book-empty message when none come back. onViewCreated registers with the
 * NavigationManager and calls requestNearbyAddressesClear. Of the route callbacks, only
 * onRoutesCleared has a body; it fills the adapter's list or shows the empty view. Connection-loss
 * callbacks and a false feature flag at index 64 switch to the music player.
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

public class RecentTripsFragment extends BaseLoadingFragment implements NavigationSectionListener, StateListener {

    private RecyclerView recentTripsView;
    private RecentTripsAdapter adapter;
    private List<SavedAddress> trips;
    private TextView emptyView;
    /**
     * Kept so onDestroy can unregister; it stays null if onViewCreated never ran, hence the null
     * check there.
     */
    NavigationManager loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.lay_recent_trips, container, false);
        activity.addObserver(this);
        return viewRoot;
    }

    /**
     * The data updater is removed here rather than in onDestroyView; the observer removal repeats
     * the one done when the view went away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (loader != null) {
            loader.removeDataUpdater(this);
        }
        activity.removeObserver(this);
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
        emptyView = (TextView) view.findViewById(R.id.tv_navi_error);
        TextView titleView = (TextView) view.findViewById(R.id.tv_titile_text);
        titleView.setText(getResources().getString(R.string.favorites));
        emptyView.setText(getResources().getString(R.string.address_book_empty));
        showLoading();
        recentTripsView = (RecyclerView) view.findViewById(R.id.rv_recent_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recentTripsView.setLayoutManager(layoutManager);
        trips = new ArrayList<>();
        adapter = new RecentTripsAdapter(activity, trips);
        recentTripsView.setAdapter(adapter);
        loader = AppServiceLocator.getInstance().getPhoneController();
        // Removing before adding keeps the fragment from being registered twice on the manager.
        loader.removeDataUpdater(this);
        loader.addDataUpdater(this);
        loader.requestNearbyAddressesClear();
    }


    @Override
    public void onSelected(int index) {

    }

    /**
     * When the link is ready but the feature flag at index 64 is false, the spinner is closed and
     * the music player is shown.
     */
    @Override
    public void onStateChangedByIndex(int index, boolean value) {
        if (activity.isConnectionReady()) {
            if (!activity.getFeatureStatus().get(64)) {
                hideLoading();
                activity.showMusicPlayer();
            }
        }
    }


    @Override
    public void onStateChangedByFlag(boolean bolVar, int intVar) {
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

    /**
     * An empty result shows the empty message, records the no-saved-places event and leaves trips
     * untouched. Otherwise trips is refilled with the routes and the adapter is redrawn.
     */
    @Override
    public void onRoutesCleared(List<SavedAddress> routes) {
        hideLoading();
        if (routes.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recentTripsView.setVisibility(View.GONE);
            NavigationEvents.trackNoSavedPlaces();

        } else {
            recentTripsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (!trips.isEmpty()) {
                trips.clear();
            }
            trips.addAll(routes);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {

    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections) {

    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> destinations) {

    }

    @Override
    public void onRoutesAdded(List<SavedAddress> routes) {

    }

    @Override
    public void onRoutesRemoved(List<SavedAddress> routes) {

    }

    @Override
    public void onRoutesUpdated(List<SavedAddress> routes) {

    }

    @Override
    public void onRoutesSorted(List<SavedAddress> routes) {

    }

    /**
     * Like the other connection-loss callbacks, this closes the spinner and switches to the music
     * player.
     */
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
