/*
 * Shows one level of a browsable list of sections supplied by the phone controller's
 * NavigationManager. The CATEGORY, IS_NEXT and TITLE arguments decide the request: with IS_NEXT
 * set, the fragment asks for the sections of CATEGORY and shows TITLE as the heading.
 * onSectionsLoaded turns each TripSettings into a SearchResultItem in the list the adapter reads.
 * Picking an enabled item opens another instance one level deeper, and picking a disabled one
 * opens NaviBrowseFragment. The remove action opens NaviDestinationFragment.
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

public class NaviBrowseFragment2 extends BaseLoadingFragment implements NavigationSectionListener, ItemActionListener, StateListener {
    private RecyclerView recyclerView;
    private List<SearchResultItem> addresses;
    private BrowseAdapter adapter;
    private NavigationManager navManager;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_navi_browse, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * navManager was set in onViewCreated, which runs before this; the updater may already have
     * been removed by onItemSelected.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        activity.removeObserver(this);
        navManager.removeDataUpdater(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared with the adapter and only appended to, so each loaded batch is added after the
        // rows already shown.
        addresses = new ArrayList<>();
        final int category = getArguments().getInt("CATEGORY");
        final boolean isNext = getArguments().getBoolean("IS_NEXT");
        String indexItemTitle = getArguments().getString("TITLE");
        TextView indexTitle = (TextView) view.findViewById(R.id.tv_navi_browse_title);
        emptyView = (TextView) view.findViewById(R.id.tv_error_case);


        recyclerView = (RecyclerView) view.findViewById(R.id.rv_navi_browse_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The spinner stays until sections arrive, a connection or state callback hides it, or the
        // view is destroyed; without IS_NEXT, no request is sent from here.
        showLoading();
        adapter = new BrowseAdapter(addresses, this, isNext);
        recyclerView.setAdapter(adapter);

        activity.addObserver(this);
        navManager = AppServiceLocator.getInstance().getPhoneController();
        // Removing before adding keeps this fragment from being registered twice if it was already
        // on the manager's list.
        navManager.removeDataUpdater(this);
        navManager.addDataUpdater(this);

        if (isNext == true) {
            navManager.sendSelectRoute(category);
            indexTitle.setText(indexItemTitle);
        }
    }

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
    public void onSectionsLoaded(List<TripSettings> sections) {
        // Shows the list or the empty message depending on whether any section came back, then
        // appends one item per section. The enabled flag becomes selected, and the level becomes
        // the index later sent as CATEGORY.
        hideLoading();
        if (!sections.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        for (TripSettings section : sections) {
            SearchResultItem address = new SearchResultItem();
            address.setSelected(section.isEnabled());
            address.setLabel(section.getLabel());
            address.setIndex(section.getLevel());
            addresses.add(address);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections) {

    }

    @Override
    public void onSelected(int index) {

    }

    @Override
    public void onStateChangedByFlag(boolean bolVar, int intVar) {

    }

    /**
     * Unregisters first, so sections requested by the next screen are not also appended here.
     * Items without a label are ignored.
     */
    @Override
    public void onItemSelected(int position) {
        navManager.removeDataUpdater(this);
        SearchResultItem address = addresses.get(position);
        if (address.getLabel() != null) {
            if (address.isSelected()) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", address.getLabel());
                bundle.putInt("CATEGORY", address.getIndex());
                bundle.putBoolean("IS_NEXT", true);
                activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi, new NaviBrowseFragment2(), "navibrowse", bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", address.getLabel());
                bundle.putInt("CATEGORY", address.getIndex());
                bundle.putBoolean("IS_NEXT", false);
                activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi, new NaviBrowseFragment(), "navi", bundle);
                // Records the path as the parent TITLE, a slash and the item label; for example,
                // TITLE Food and label Pizza give Food/Pizza.
                NavigationEvents.setSearchPoi(getArguments().getString("TITLE") + "/" + address.getLabel());
            }
        }
    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> groups) {

    }

    /**
     * Opens NaviDestinationFragment for the item at position, passing that item's index as
     * AddressId.
     */
    @Override
    public void onItemRemoved(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("AddressId", addresses.get(position).getIndex());
        activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi, new NaviDestinationFragment(), "NaviDestinationFragment", bundle);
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
    public void onRoutesCleared(List<SavedAddress> routes) {

    }

    @Override
    public void onRoutesSorted(List<SavedAddress> routes) {

    }

    /**
     * Each connection loss closes the spinner and switches to the music player.
     */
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
