/*
 * Shows one level of navigation browse results, opened with a title, a category number and an
 * IS_NEXT flag in its arguments. On view creation it shows a loading indicator, attaches a
 * BrowseAdapter over the items list and registers with the navigation manager. Unless IS_NEXT is
 * set, it then asks for the addresses of that category. The reply arrives in onRoutesSorted, which
 * rebuilds items from the saved addresses and refreshes the adapter. The adapter reports taps back
 * through onItemSelected and onItemRemoved, which open the next fragment. Connection loss, and a
 * feature switched off, hide the indicator and go to the music player.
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

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripSettings;

import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

import app.audio.NavigationManager;
import app.listeners.NavigationSectionListener;
import app.remote.AppServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class NaviBrowseFragment extends BaseLoadingFragment implements
        NavigationSectionListener, ItemActionListener, StateListener {

    private RecyclerView listView;
    /**
     * Shared with the adapter by reference: onRoutesSorted clears and refills this same list, so
     * it must not be replaced once the adapter is built.
     */
    private List<SearchResultItem> items;
    private BrowseAdapter adapter;
    private NavigationManager navManager;
    private TextView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_navi_browse, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        navManager.removeDataUpdater(this);
    }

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
        // The arguments must be non-null; a missing CATEGORY reads as 0 and a missing IS_NEXT as
        // false.
        final int bundleCategory = getArguments().getInt("CATEGORY");
        items = new ArrayList<SearchResultItem>();
        String bundleTitle = getArguments().getString("TITLE");
        TextView title = view.findViewById(R.id.tv_navi_browse_title);
        activity.addObserver(this);
        boolean isNext = getArguments().getBoolean("IS_NEXT");
        listView =
                view.findViewById(R.id.rv_navi_browse_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        showLoading();
        adapter = new BrowseAdapter(items, this, isNext);
        listView.setAdapter(adapter);
        navManager = AppServiceLocator.getInstance().getPhoneController();
        // Removes a registration left from an earlier view of this fragment before it is added
        // again below.
        navManager.removeDataUpdater(this);
        errorView = view.findViewById(R.id.tv_error_case);
        title.setText(bundleTitle);
        navManager.addDataUpdater(this);
        // With IS_NEXT true no request is sent from here; the loading indicator shown above stays
        // until onRoutesSorted or a connection callback hides it.
        if (!isNext) {
            navManager.requestSearchAddresses(bundleCategory);
        }

    }

    @Override
    public void onSelected(int position) {

    }

    @Override
    public void onStateChangedByIndex(int featureId, boolean newState) {
        // Feature status entry 64 is read as a Boolean; only when the connection is ready and that
        // entry is false is the screen left for the music player.
        if (activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(64)) {
            hideLoading();
            activity.showMusicPlayer();
        }
    }

    @Override
    public void onStateChangedByFlag(boolean newState, int bitMask) {
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {

    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> locations) {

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
        hideLoading();
        // Either the list or the error text is shown, never both; the active-route toast appears
        // only when results exist.
        if (!routes.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            if(NaviState.getInstance().isRouteActive()){
                activity.showToast(getActivity().getResources().getString(R.string.Current_route_active_status));
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        if (!items.isEmpty()) {
            items.clear();
        }
        // Each saved address becomes an unselected item whose index is the address position and
        // whose text is the name, a space, then the unit word for getCount. For example, count 1
        // gives the name, a space and the miles string, while count 2 leaves only a trailing
        // space.
        for (SavedAddress item : routes) {
            SearchResultItem searchResultItem = new SearchResultItem();
            searchResultItem.setSelected(false);
            searchResultItem.setIndex(item.getPosition());
            searchResultItem.setLabel(item.getLabel());
            searchResultItem.setAddress(item.getName() + " " + getDistanceUnit(item.getCount()));
            items.add(searchResultItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections) {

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

    @Override
    public void onItemSelected(int position) {
        // A null label makes the tap do nothing. Selected items open NaviBrowseFragment2 with
        // IS_NEXT true; other items open a new NaviBrowseFragment with IS_NEXT false, which
        // requests addresses using the item's index as its category.
        SearchResultItem item = items.get(position);
        if (item.getLabel() != null) {
            if (item.isSelected()) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", item.getLabel());
                bundle.putInt("CATEGORY", item.getIndex());
                bundle.putBoolean("IS_NEXT", true);
                activity.showRoutedFragment(true, "navigation",
                        R.id.lay_sub_container_navi,
                        new NaviBrowseFragment2(), "navi", bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", item.getLabel());
                bundle.putInt("CATEGORY", item.getIndex());
                bundle.putBoolean("IS_NEXT", false);
                activity.showRoutedFragment(true, "navigation",
                        R.id.lay_sub_container_navi,
                        new NaviBrowseFragment(), "navi", bundle);
                if(NaviState.getInstance().isRouteActive()){
                    activity.showToast(getActivity().getResources().getString(R.string.Current_route_active_status));
                }
            }
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // The item's index becomes the AddressId argument of NaviDestinationFragment.
        Bundle bundle = new Bundle();
        bundle.putInt("AddressId", items.get(position).getIndex());
        activity.showRoutedFragment(true, "navigation",
                R.id.lay_sub_container_navi, new NaviDestinationFragment(),
                "NaviDestinationFragment", bundle);
    }

    /**
     * 0 maps to the kilometers string and 1 to the miles string; any other id returns an empty
     * string.
     */
    private String getDistanceUnit(int unitId) {
        String unit = "";
        switch (unitId) {
            case 0:
                unit = getActivity().getResources().getString(R.string.killometers);
                break;
            case 1:
                unit = getActivity().getResources().getString(R.string.miles);
                break;
            default:
                break;
        }
        return unit;
    }
}
