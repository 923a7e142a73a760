/*
 * Shows the active route: a map image, remaining distance and time, and the next maneuver with its
 * distance and street. onCreateView binds the views and sets up the image loader.
 * onActivityCreated registers the fragment with the activity and the NavigationManager, requests
 * the directions and a route update, and shows a cancellable loading dialog. After that, data
 * arrives through callbacks: onGroupsLoaded fills the next-step row, onStopAdded fills distance
 * and time and closes the dialog, onNameChanged loads the map, and onIndexToggled with stop id 4
 * ends the screen. onDestroyView undoes the registrations and sends the selected step index to the
 * manager.
 */
package hmi.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationListener;
import app.listeners.NavigationSectionListener;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.UpnpPrefs;

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripDetails;
import data.navigation.TripSettings;

import formatting.AddressFormatter;

import device.ui.BaseLoadingFragment;
import device.ui.ResourceSelectionManager;
import device.ui.StateListener;

import utils.DialogManager;
import utils.ManeuverIconProvider;

import java.util.List;

/**
 * Showing the navigation details i.e route map, distance left, time left and
 * current step details including the distance.
 */

public class CurrentRouteNaviFragment extends BaseLoadingFragment implements View.OnClickListener,NavigationSectionListener,NavigationListener,StateListener
{

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TextView distance,timeLeft,headDirection,directionDist,directionDistance,noMapText;
    private TextView hyphen,distanceUnit;
    private ImageView directionImage,routeMap;
    /**
     * Assigned in onActivityCreated. The callbacks that call dismissAll on it rely on that method
     * having run first.
     */
    private DialogManager progressManager;
    /**
     * Id returned by addDialog for the loading dialog. updateDistance, the cancel button and
     * onDestroyView use it to close that one dialog.
     */
    private transient int progressId;
    private transient com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private transient com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Last index passed to onSelected, or 0 if none was. It is sent to requestWaypointDetails when
     * the view is destroyed.
     */
    private transient int stepIndex;


    @Override
    public void onSelected(int index) {
        this.stepIndex = index;
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections) {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean enabled) {
        // The route screen closes only when the connection is ready and the feature status entry
        // at key 64 is false: every dialog is dismissed, immersive mode is restored and the route
        // is hidden.
        if(activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(64))
        {
            progressManager.dismissAll();
            activity.setImmersiveMode();
            activity.hideCurrentRoute();
        }
    }

    @Override
    public void onStateChangedByFlag(boolean enabled, int index) {

    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> groups)
    {
        // Only the next-step row is filled from these groups.
        updateDirection(groups);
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

    private void updateDirection(List<LocationInfo> steps)
    {
        // Only the first step is shown. An empty list leaves the previous texts and icon on
        // screen.
        if(!steps.isEmpty())
        {
            final LocationInfo details = steps.get(0);
            Logger.logDebug("CurrentRouteNaviFragment"," "+details.getCountry()+" "+details.getName()+" "+details.getCity()+
                    " "+details.getAddress());
            headDirection.setText(ManeuverIconProvider.getInstance(getActivity()).toDisplayText(details.getName()));
            // The unit suffix is derived from getRadius, while the number shown comes from
            // getAddress. The row therefore reads as the address value followed by the unit
            // string.
            final String unit = AddressFormatter.formatDistanceUnit(getActivity(), details.getRadius());
            directionDistance.setText(details.getAddress()+unit);
            directionDist.setText(details.getCity());
            hyphen.setVisibility(View.VISIBLE);
            // The maneuver name selects both the display text set above and this icon, each
            // through ManeuverIconProvider.
            directionImage.setBackground(ManeuverIconProvider.getInstance(getContext()).getIcon(details.getName()));
        }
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

    @Override
    public void onRouteAdded(SavedAddress route) {

    }

    /**
     * Method to show the details of the trip (timeLeft,distanceLeft).
     *
     * @param trip object containing data
     */
    @Override
    public void onStopAdded(TripDetails trip) {
        updateDistance(trip);
    }

    /**
     * Method to load the route map for the given url.
     */
    @Override
    public void onNameChanged(String url) {
        loadRouteMap(url);
    }

    @Override
    public void onNameCountChanged(String name, int count)
    {

    }

    @Override
    public void onEnabledToggled(boolean enabled) {

    }

    /**
     * Method to notify that navigation has ended, either by reaching the destination or by being stopped.
     *
     * @param stopId id of the stop
     * @param toggle true if the destination was reached.
     */
    @Override
    public void onIndexToggled(int stopId, boolean toggle) {
        // Only stop id 4 is handled. toggle picks the toast: destination reached when true,
        // navigation stopped when false. In both cases the route screen is hidden.
        if (stopId == 4) {
            activity.showToast((toggle) ? getActivity().getResources().getString(R.string.destination_reached) : getActivity().getResources().getString(R.string.navigation_stopped));
            activity.hideCurrentRoute();
        }
    }

    @Override
    public void onRouteRemoved(SavedAddress route) {

    }

    @Override
    public void onRouteUpdated(SavedAddress route) {

    }

    @Override
    public void onActiveChanged(boolean isActive) {

    }

    @Override
    public void onShownChanged(boolean isShowing) {

    }

    @Override
    public void onConnectionTimedOut()
    {
        // Shared handling for connection loss, repeated in onReconnecting, onLinkLost and
        // onDeviceDeleted: close every dialog including the loading one, restore immersive mode
        // and hide the route screen.
        progressManager.dismissAll();
        activity.setImmersiveMode();
        activity.hideCurrentRoute();
    }

    @Override
    public void onReconnecting() {
        progressManager.dismissAll();
        activity.setImmersiveMode();
        activity.hideCurrentRoute();
    }
    @Override
    public void onLinkLost() {
        progressManager.dismissAll();
        activity.setImmersiveMode();
        activity.hideCurrentRoute();
    }

    @Override
    public void onDeviceDeleted() {
        progressManager.dismissAll();
        activity.setImmersiveMode();
        activity.hideCurrentRoute();
    }

    private void updateDistance(TripDetails details)
    {
        // The first trip data closes the loading dialog opened in onActivityCreated.
        DialogManager.getInstance().dismissDialog(progressId);
        activity.setImmersiveMode();

        // The unit string is derived from getDuration and chooses the label. " mi.", " km." and "
        // m." map to their distance labels; any other string leaves the previous label unchanged.
        final String unit = AddressFormatter.formatDistanceUnit(getActivity(),details.getDuration());
        if(unit.equals(" mi."))
        {
            distanceUnit.setText(getResources().getString(R.string.distance));
        }
        else if(unit.equals(" km."))
        {
            distanceUnit.setText(getResources().getString(R.string.distance_km));
        }
        else if(unit.equals(" m."))
        {
            distanceUnit.setText(getResources().getString(R.string.distance_m));
        }
        // The number comes from getNotes with the same suffix. For example, notes "12.5" with unit
        // " km." display as "12.5 km.".
        distance.setText(details.getNotes()+unit);
        timeLeft.setText(AddressFormatter.formatTime(getActivity(),details.getRating()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Registered here and removed in onDestroyView.
        activity.addObserver(this);

        final NavigationManager poiManager =  AppServiceLocator.getInstance().getPhoneController();
        // Both manager registrations are undone in onDestroyView.
        poiManager.addUpdater(this);
        poiManager.addDataUpdater(this);
        poiManager.requestDirectionsList();
        progressManager = DialogManager.getInstance();
        // Builds the loading dialog with a rotating spinner icon, a loading message and a cancel
        // button, then registers it to get progressId.
        final DialogManager.DialogBuilder progress = progressManager.createDialog(getActivity());
        progressId = progressManager.addDialog(progress);
        progress.setIconResource(R.drawable.spinner_loader);

        progress.startIconRotation();
        progress.setMessage(getResources().getString(R.string.loading_results));
        progress.setPositiveButton(getResources().getString(R.string.cancel_btn), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes only this dialog, navigates back out of the screen and restores
                // immersive mode.
                progressManager.dismissDialog(progressId);
                activity.onBackPressed();
                activity.setImmersiveMode();
            }
        });
        // Any dialog already open is closed, so only the loading dialog is visible.
        progressManager.dismissAll();
        progressManager.showDialog(progressId);

        poiManager.requestRouteUpdate();
        // A map URL the manager already holds is loaded at once instead of waiting for
        // onNameChanged. null means no map is known yet.
        final String url = poiManager.getCurrentRouteMap();
        if(url!= null)
        {
             loadRouteMap(url);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Three clickable areas are handled. Collapse goes back. The direction list slides up into
        // flDirectionList. Add waypoint opens WaypointFreeTextFragment in flWaypoint. Both
        // transactions go on the back stack, so back navigation removes them.
        switch (v.getId())
        {
            case R.id.lay_collapse:
                activity.goBack();
                break;
            case R.id.rlDirectionList:
                final DirectionListFragment directionListFragment = new DirectionListFragment();
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("DirectionList");
                fragmentTransaction.setCustomAnimations(R.anim.slide_view_up, 0, 0, R.anim.fragment_vanish);
                // commitAllowingStateLoss lets the commit run even after the activity state has
                // been saved; if the state is later restored, this transaction is not part of it.
                fragmentTransaction.replace(R.id.flDirectionList,directionListFragment).commitAllowingStateLoss();
                break;
            case R.id.rlAddWaypoint:
                // When isDoubleClick reports a repeated tap, nothing happens and the waypoint
                // screen is not pushed again.
                if(ResourceSelectionManager.getInstance().isDoubleClick())
                    break;
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack("Waypoint");
                fragmentTransaction.setCustomAnimations(R.anim.right_to_left_duration, 0, 0,R.anim.fragment_vanish);
                fragmentTransaction.replace(R.id.flWaypoint,new WaypointFreeTextFragment()).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Method to load the route map according to given url
     * @param url url of the route map.
     */
    private void loadRouteMap(final String url){

        // A null url changes nothing. An empty string shows the no-map text. Any other value hides
        // that text and loads the image.
        if(url!=null)
        {
            if(!url.equals(""))
            {
                noMapText.setVisibility(View.GONE);
                imageLoader.displayImage(buildMapUrl(url),routeMap,imageOptions);
            }
            else
            {
                noMapText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method to build the map url with the device key appended.
     * @param url RouteMap url
     * @return  String containing the url with the device key
     */
    private String buildMapUrl(final String url){
        // Appends the device id from UpnpPrefs as a devicekey query parameter, joined to the url
        // with '?'.
        return url+"?devicekey="+ UpnpPrefs.getDeviceId(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_current_route_navi,container,false);
        final  RelativeLayout rlCollapse = (RelativeLayout) v.findViewById(R.id.lay_collapse);
        routeMap = (ImageView) v.findViewById(R.id.ivRouteMap);
        final RelativeLayout rlAddWaypoint = (RelativeLayout) v.findViewById(R.id.rlAddWaypoint);
        final RelativeLayout rlDirectionList = (RelativeLayout) v.findViewById(R.id.rlDirectionList);
        distanceUnit = (TextView) v.findViewById(R.id.tvDistanceUnit);
        timeLeft = (TextView) v.findViewById(R.id.tvTimeLeft);
        headDirection = (TextView) v.findViewById(R.id.tvHeadDirection);
        directionDist = (TextView) v.findViewById(R.id.tvDirectionDist);
        directionDistance = (TextView) v.findViewById(R.id.tvDirectionDistance);
        hyphen = (TextView) v.findViewById(R.id.tvHyphen);
        directionImage = (ImageView) v.findViewById(R.id.imDirectionImage);
        noMapText = (TextView) v.findViewById(R.id.tvNoMap);
        distance = (TextView) v.findViewById(R.id.tvdistance);

        // The loader is initialised with a default configuration each time the view is created.
        // The display options turn off the memory cache and scale the image exactly to the view.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity()));
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();

        rlCollapse.setOnClickListener(this);
        rlAddWaypoint.setOnClickListener(this);
        rlDirectionList.setOnClickListener(this);
        // Resets the click tracking that isDoubleClick checks in onClick.
        ResourceSelectionManager.resetLastClick();
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Immersive mode is restored here as well, because the screen can close without passing
        // through the cancel button or the connection-loss callbacks.
        activity.setImmersiveMode();
        NavigationManager poiManager = AppServiceLocator.getInstance().getPhoneController();
        poiManager.removeUpdater(this);
        poiManager.removeDataUpdater(this);
        // The step index chosen through onSelected is sent to the manager as the view goes away.
        poiManager.requestWaypointDetails(stepIndex);
        DialogManager.getInstance().dismissDialog(progressId);
        activity.removeObserver(this);
    }
}
