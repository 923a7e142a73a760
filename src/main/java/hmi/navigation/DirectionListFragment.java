/*
 * Shows the list of direction steps delivered by the navigation manager, with a cancellable
 * loading dialog while the list is awaited. onCreateView sets up the RecyclerView, registers this
 * fragment as a data updater and requests the directions list, then onActivityCreated shows the
 * dialog whose id is kept in progressId. The reply arrives in onGroupsLoaded, which either shows
 * the empty text or hands the steps to updateList. updateList fills the adapter, closes the dialog
 * and restores the scroll position that onPause stored in the static fields of NaviTabFragment.
 * Connection and feature state callbacks send the activity to the music player.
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
import device.ui.NaviTabFragment;

import app.audio.NavigationManager;
import app.listeners.NavigationSectionListener;
import app.remote.AppServiceLocator;

import utils.DialogManager;

import java.util.List;

public class DirectionListFragment extends BaseLoadingFragment implements NavigationSectionListener {

    LinearLayoutManager layoutManager;
    private RecyclerView directionList;
    private DirectionListAdapter adapter;
    private NavigationManager navManager;
    private transient DialogManager progressHelper;
    /**
     * Id returned by addDialog in onActivityCreated; each dismissDialog call in this class closes
     * the loading dialog through it.
     */
    private transient int progressId;
    private TextView emptyView;

    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {

    }

    @Override
    public void onGroupsLoaded(final List<LocationInfo> locations) {
        // An empty list only shows the no-data text, and updateList is not called.
        if (!locations.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            updateList(locations);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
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

    @Override
    public void onSectionsUpdated(List<TripSettings> sections) {

    }

    private void updateList(final List<LocationInfo> steps) {
        if (!steps.isEmpty()) {
            // The adapter is built on the first delivery that has steps; later deliveries swap its
            // steps in place, so the same adapter object is kept.
            if (adapter == null) {
                adapter = new DirectionListAdapter(getContext(), steps);
                directionList.setAdapter(adapter);
            } else {
                adapter.replaceSteps(steps);
                // Reattaches the adapter when the RecyclerView holds another one or none, as after
                // onCreateView has built a new RecyclerView while this fragment still holds its
                // adapter.
                if (directionList.getAdapter() != adapter) {
                    directionList.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        }
        // Runs for empty and non-empty input alike, so the dialog closes once any step list has
        // been handled.
        progressHelper.dismissDialog(progressId);
        activity.setImmersiveMode();
        // Restore the scroll position saved in onPause
        if (NaviTabFragment.lastTab != -1) {
            // lastTab holds an adapter position and selectedTab the pixel offset of that item's
            // top, both written in onPause.
            layoutManager.scrollToPositionWithOffset(NaviTabFragment.lastTab, NaviTabFragment.selectedTab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_direction_list,
                container, false);
        directionList = rootView.findViewById(R.id.rvDirections);
        progressHelper = DialogManager.getInstance();
        layoutManager = new LinearLayoutManager(activity);
        directionList.setLayoutManager(layoutManager);
        directionList.setHasFixedSize(true);
        emptyView = rootView.findViewById(R.id.tvNoDataDirection);
        // The fragment is registered before the request is sent; onDestroyView removes the
        // registration.
        navManager = AppServiceLocator.getInstance().getPhoneController();
        navManager.addDataUpdater(this);
        navManager.requestDirectionsList();
        return rootView;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        progressHelper.dismissDialog(progressId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressHelper.dismissDialog(progressId);
        activity.setImmersiveMode();
        navManager.removeDataUpdater(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any dialogs still held by the shared DialogManager before this fragment adds its
        // own.
        progressHelper.dismissAll();
        DialogManager.DialogBuilder dialogBuilder =
                progressHelper.createDialog(getActivity());
        progressId = progressHelper.addDialog(dialogBuilder);
        dialogBuilder.setIconResource(R.drawable.spinner_loader);
        dialogBuilder.startIconRotation();
        dialogBuilder.setMessage(getResources().getString(R.string.loading_results));
        // Cancel closes the dialog and returns to the previous screen without waiting for the
        // list.
        dialogBuilder.setPositiveButton(
                getResources().getString(R.string.cancel_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressHelper.dismissDialog(progressId);
                        activity.goBack();
                        activity.setImmersiveMode();
                    }
                }
        );
        progressHelper.showDialog(progressId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the first visible position and how far the first attached child sits below the
        // top padding. For example, a child top of 40 px with 16 px padding stores 24; with no
        // child the offset is 0.
        NaviTabFragment.lastTab = layoutManager.findFirstVisibleItemPosition();
        View app = directionList.getChildAt(0);
        NaviTabFragment.selectedTab = (app == null ? 0 : (app.getTop() - directionList.getPaddingTop()));
    }

    @Override
    public void onSelected(int position) {

    }

    @Override
    public void onStateChangedByIndex(int featureId, boolean newState) {
        // Any feature state change leaves this screen for the music player, as do the connection
        // callbacks below.
        activity.showMusicPlayer();

    }

    @Override
    public void onStateChangedByFlag(boolean newState, int bitMask) {

    }

    @Override
    public void onConnectionTimedOut() {
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting() {
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost() {
        activity.showMusicPlayer();
    }

    @Override
    public void onDeviceDeleted() {
        activity.showMusicPlayer();
    }
}
