/*
 * Shows the saved favourite addresses in a list and lets the user add the current position as a
 * new favourite. onViewCreated connects the list to a FavoriteAddressManager, registers with the
 * phone controller and the activity, and starts LoadFavouritesTask. That task's spinner covers the
 * background read, and its result refills the favourites list that the adapter reads. The add
 * button runs requestLocation, which checks GPS, then permission, then Play Services. A fix is
 * sent to the phone controller as a nearest-address request, and onRouteUpdated turns a
 * SavedAddress into FavAddressDetails, which openNavigation hands to NicknameFragment.
 * onDestroyView removes the observer, updater and repository listener again.
 */
package hmi.navigation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.acura.cv.cabincontrol.R;
import com.google.android.gms.common.GoogleApiAvailability;

import app.analytics.NavigationEvents;
import app.remote.AppServiceLocator;
import app.listeners.FavoritesListener;
import app.listeners.NavigationListener;
import formatting.AddressFormatter;
import com.quaterio.konnect.logging.Logger;
import data.navigation.FavAddressDetails;
import data.navigation.SavedAddress;
import data.navigation.TripDetails;
import device.ui.BaseLoadingFragment;
import device.ui.StateListener;
import device.ui.TabHolderActivity;
import utils.CommonUtils;
import utils.DialogManager;
import utils.FavoriteAddressManager;
import utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseLoadingFragment implements FavoritesListener, NavigationListener, LoadCallback, StateListener, LocationHelper.LocationCallback {

    private transient LocationHelper locationHelper;
    /**
     * Last fix stored by onLocationReceived; onRouteUpdated reads its coordinates and skips them
     * while this is still null.
     */
    private Location location;
    private transient FavoriteAddressManager favouriteRepository;
    /**
     * Backing list handed to favouritesAdapter in onViewCreated; the load task refills this same
     * instance so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<FavAddressDetails> favourites;
    private FavoriteAddressAdapter favouritesAdapter;
    private DialogManager dialogHelper;
    /**
     * Id of the spinner shown while a location and nearest-address reply are awaited;
     * openNavigation and onLocationFailed close it by this id.
     */
    private transient int loadingDialogId;
    private DialogManager.DialogBuilder loadingBuilder;
    /**
     * Id of the spinner shown by LoadFavouritesTask, kept apart from loadingDialogId so each flow
     * closes only its own dialog.
     */
    private transient int favouritesDialogId;
    private static final String TAG = FavoritesFragment.class.getName();


    /**
     * Reads the favourites off the UI thread; because the AsyncTask is raw, the result travels as
     * Object and is cast back in onPostExecute.
     */
    private class LoadFavouritesTask extends AsyncTask {
        protected List<FavAddressDetails> loadFavourites(Object... params) {
            return favouriteRepository.getFavorites();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFavourites(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onFavouritesLoaded((List<FavAddressDetails>) o);
        }

        /**
         * Runs on the thread that calls execute, before doInBackground, so dialogHelper must
         * already be set. It closes any open dialog and shows a spinner whose Cancel closes it and
         * also backs out of this screen.
         */
        @Override
        protected void onPreExecute() {
            dialogHelper.dismissAll();
            loadingBuilder = dialogHelper.createDialog(activity);
            favouritesDialogId = dialogHelper.addDialog(loadingBuilder);
            loadingBuilder.setIconResource(R.drawable.spinner_loader);
            loadingBuilder.startIconRotation();
            loadingBuilder.setMessage(getResources().getString(R.string.loading_results));
            loadingBuilder.setPositiveButton(getResources().getString(R.string.cancel_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogHelper.dismissDialog(favouritesDialogId);
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            });
            activity.setImmersiveMode();
            dialogHelper.showDialog(favouritesDialogId);
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread with the loaded list. It closes the spinner, replaces the contents
         * of the shared list and redraws the adapter. It then hides the edit button for an empty
         * list, or shows it with the edit label when at least one favourite exists.
         */
        protected void onFavouritesLoaded(List<FavAddressDetails> favourites) {
            super.onPostExecute(favourites);
            dialogHelper.dismissDialog(favouritesDialogId);
            if (!FavoritesFragment.this.favourites.isEmpty()) {
                FavoritesFragment.this.favourites.clear();
            }
            FavoritesFragment.this.favourites.addAll(favourites);
            activity.setImmersiveMode();
            favouritesAdapter.notifyDataSetChanged();

            if (FavoritesFragment.this.favourites.isEmpty()) {
                activity.hideEditButton();
            } else {
                activity.setEditButtonText(getResources().getString(R.string.edit));
            }
        }
    }

    /**
     * GPS is checked first, then permission, then Play Services. A failing check shows its own
     * dialog, and the later checks are skipped.
     */
    private void requestLocation() {
        if (locationHelper.isGpsEnabled()) {
            if( hasLocationPermission()) {
                // The spinner goes up before the Play Services check. Both error dialogs below
                // call dismissAll before showing, so on a failure they replace it.
                showLoadingDialog();
                locationHelper.setListener(this);

                // Any nonzero code from checkPlayServices is treated as an error.
                // isUserResolvableError sorts it into an update prompt, which is also tracked, or
                // a device-not-supported message.
                int priority =locationHelper.checkPlayServices();
                if(priority!=0){
                    if (GoogleApiAvailability.getInstance().isUserResolvableError(priority)) {
                        showPlayServicesUpdateDialog();
                        NavigationEvents.trackGooglePlayError();
                    }

                    else{
                        showDeviceNotSupportedDialog();
                    }
                }
            } else {
                showPermissionDeniedDialog();
            }
        } else {
            showLocationServicesDialog();
        }
    }

    /**
     * The OK button opens the app's settings page, where location can be granted, before closing
     * the dialog; the denial is also recorded in analytics.
     */
    private void showPermissionDeniedDialog() {
        final DialogManager dialogManager = DialogManager.getInstance();
        DialogManager.DialogBuilder builder = dialogManager.createDialog(activity);
        final int dialogId = dialogManager.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.access_to_location_denied_title));
        builder.setMessage(getString(R.string.access_to_location_denied_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openAppSettings(activity);
                dialogManager.dismissDialog(dialogId);
                activity.setImmersiveMode();
            }
        });
        // Closes whatever dialog is showing so that only this one remains; each dialog helper here
        // follows the same create, add, configure, dismissAll, show order.
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);
        activity.setImmersiveMode();
        NavigationEvents.trackFavoriteLocationDenied();
    }

    /**
     * Shown when GPS is off. It reuses the permission-denied title and message, but its OK only
     * closes the dialog.
     */
    private void showLocationServicesDialog() {
        DialogManager.DialogBuilder builder = dialogHelper.createDialog(activity);
        final int dialogId = dialogHelper.addDialog(builder);
        builder.setTitle(getResources().getString(R.string.access_to_location_denied_title));
        builder.setMessage(getResources().getString(R.string.access_to_location_denied_msg));
        builder.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog(dialogId);
                activity.setImmersiveMode();
            }
        });
        dialogHelper.dismissAll();
        activity.setImmersiveMode();
        dialogHelper.showDialog(dialogId);
    }

    /**
     * Spinner covering the location request. Its id goes into loadingDialogId so the later success
     * or failure path can close it; Cancel only closes the dialog.
     */
    private void showLoadingDialog() {
        DialogManager.DialogBuilder builder = dialogHelper.createDialog(activity);
        loadingDialogId = dialogHelper.addDialog(builder);
        builder.setIconResource(R.drawable.spinner_loader);
        builder.startIconRotation();
        builder.setMessage(getResources().getString(R.string.loading_results));
        builder.setPositiveButton(getResources().getString(R.string.cancel_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog(loadingDialogId);
                activity.setImmersiveMode();
            }
        });
        dialogHelper.dismissAll();
        activity.setImmersiveMode();
        dialogHelper.showDialog(loadingDialogId);
    }

    /**
     * Reached through onLocationFailed, which covers a failed fix, a null nearest address or an
     * address that formats to empty text; the failure is recorded in analytics.
     */
    private void showAddFailedDialog() {
        DialogManager.DialogBuilder builder = dialogHelper.createDialog(activity);
        final int dialogId = dialogHelper.addDialog(builder);
        builder.setMessage(getResources().getString(R.string.failed_to_add_favorite_title));
        builder.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog(dialogId);
                activity.setImmersiveMode();
            }
        });
        dialogHelper.dismissAll();
        activity.setImmersiveMode();
        dialogHelper.showDialog(dialogId);
        NavigationEvents.trackFavoriteAddFailed();
    }

    private void showPlayServicesUpdateDialog() {
        final DialogManager dialogManager = DialogManager.getInstance();
        DialogManager.DialogBuilder builder = dialogManager.createDialog(activity);
        final int dialogId = dialogManager.addDialog(builder);
        builder.setTitle(activity.getResources().getString(R.string.google_play_version_error_title));
        builder.setMessage(activity.getString((R.string.google_play_version_error_msg)));
        builder.setPositiveButton(activity.getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismissDialog(dialogId);
                activity.setImmersiveMode();
            }
        });
        dialogManager.dismissAll();
        activity.setImmersiveMode();
        dialogManager.showDialog(dialogId);

    }

    private void showDeviceNotSupportedDialog() {
        final DialogManager dialogManager = DialogManager.getInstance();
        DialogManager.DialogBuilder builder = dialogManager.createDialog(activity);
        final int dialogId = dialogManager.addDialog(builder);
        builder.setTitle(activity.getResources().getString(R.string.device_not_supported_title));
        builder.setMessage(activity.getString((R.string.device_not_supported_msg)));
        builder.setPositiveButton(activity.getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.dismissDialog(dialogId);
                activity.setImmersiveMode();
            }
        });
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);

    }

    /**
     * Runtime permissions exist only from API 23, so on API 22 and below the install-time grant is
     * taken as given; newer versions check coarse location.
     */
    private boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT <= 22 || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Acts only on an empty list: it hides the edit button and resets the shared static edit flag,
     * so the screen cannot stay in edit mode with nothing to edit.
     */
    @Override
    public void onFavoritesLoaded(List<FavAddressDetails> favorites) {
        if (favorites.isEmpty()) {
            activity.hideEditButton();
            TabHolderActivity.editMode = false;
        }
    }

    @Override
    public void onStateChangedByFlag(boolean bolVar, int intVar) {

    }

    /**
     * When the link is ready but the feature flag at index 64 is false, this screen gives way to
     * the music player.
     */
    @Override
    public void onStateChangedByIndex(int index, boolean value) {
        if (activity.isConnectionReady()) {
            if (!activity.getFeatureStatus().get(64)) {
                activity.showMusicPlayer();
            }
        }
    }

    @Override
    public void onActiveChanged(boolean value) {

    }

    @Override
    public void onShownChanged(boolean value) {

    }


    /**
     * Each loss of the connection (timeout, reconnecting, lost link, deleted device) leaves this
     * screen for the music player.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.lay_frag_fav, container, false);
        // Registered as an activity observer here; onDestroyView removes it again.
        activity.addObserver(this);
        return viewRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestory","onDest");
    }
    /**
     * Hides the edit button and removes the observer, phone-controller updater and repository
     * listener, so their callbacks stop reaching a fragment whose view is gone.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        activity.hideEditButton();
        activity.removeObserver(this);
        AppServiceLocator.getInstance().getPhoneController().removeUpdater(this);
        favouriteRepository.removeListener(this);
        Log.e("Ondestroy view","view clear");
    }
    @Override
    public void onDetach(){
        super.onDetach();
        Log.e("Ondestroy view","view clear");
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout addLocationButton = (RelativeLayout) view.findViewById(R.id.lay_add_location);
        favouriteRepository = FavoriteAddressManager.getInstance(activity);
        locationHelper = new LocationHelper(activity);
        favourites = new ArrayList<>();

        RecyclerView listOfFav = (RecyclerView) view.findViewById(R.id.list_of_fav);
        listOfFav.setLayoutManager(new LinearLayoutManager(activity));

        favouritesAdapter = new FavoriteAddressAdapter(activity, favourites);
        listOfFav.setAdapter(favouritesAdapter);

        // Registers on the phone controller so its callbacks reach this fragment; onDestroyView
        // removes it.
        AppServiceLocator.getInstance().getPhoneController().addUpdater(this);

        favouriteRepository.addListener(this);

        // Must be assigned before the task below starts, because execute calls onPreExecute
        // synchronously and onPreExecute uses dialogHelper.
        dialogHelper = DialogManager.getInstance();

        locationHelper.setListener(this);
        activity.setEditController(this);
        // The three nulls arrive as params, but loadFavourites does not read them.
        new LoadFavouritesTask().execute(null, null, null);
        addLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the add button only logs, so a location request cannot start while
                // favourites are being edited.
                if(TabHolderActivity.editMode){
                    Log.e("Fragfavourite","Edit Button is clicked");
                } else {
                    requestLocation();
                }
            }
        });

    }

    /**
     * Uses the first fix. Updates are stopped at once, and the coordinates go to the phone
     * controller as a nearest-address request. If the fragment is detached, the location is still
     * stored but nothing else happens.
     */
    @Override
    public void onLocationReceived(Location loc) {
        Log.e("OnLocation Change","onLocation");
        location = loc;
        if (isAdded()) {
            locationHelper.stopLocationUpdates();
            AppServiceLocator.getInstance().getPhoneController().requestNearestAddress(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Posted to the UI thread because it touches dialogs. It closes the spinner, shows the
     * add-failed dialog and stops location updates. onRouteUpdated and openNavigation also call it
     * directly, and it does nothing once the fragment is detached.
     */
    @Override
    public void onLocationFailed() {
        if (isAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogHelper.dismissDialog(loadingDialogId);
                    activity.setImmersiveMode();
                    showAddFailedDialog();
                    locationHelper.stopLocationUpdates();
                }
            });
        }
    }

    /**
     * A null address counts as a failed lookup. Otherwise each SavedAddress getter is copied into
     * the FavAddressDetails setter paired with it below, and the fix's coordinates, when one
     * exists, are written as text into name and address.
     */
    @Override
    public void onRouteUpdated(SavedAddress address) {
        if (isAdded()) {
            if (address == null) {
                onLocationFailed();
            } else {
                FavAddressDetails addressDetails = new FavAddressDetails();
                if (location != null) {
                    addressDetails.setName(location.getLatitude() + "");
                    addressDetails.setAddress(location.getLongitude() + "");
                }
                addressDetails.setCity("");
                addressDetails.setLandmark(address.getIcon());
                addressDetails.setNote(address.getUrl());
                addressDetails.setZip(address.getExtra());
                addressDetails.setPhone(address.getSubtitle());
                addressDetails.setState(address.getSummary());
                addressDetails.setLongitude(address.getTag());
                addressDetails.setLatitude(address.getOwner());
                addressDetails.setAlias(address.getComment());
                addressDetails.setCountry(address.getLabel());
                // localPath carries the type as text. For example, "3" sets type 3. Null, the
                // literal string null, or unparsable text leave the type unset; the unparsable
                // case only logs the error.
                if(address.getLocalPath()!=null && !address.getLocalPath().equals("null")) {
                    try {
                        addressDetails.setType(Integer.parseInt(address.getLocalPath()));
                    } catch (Exception e) {
                        Logger.logError(TAG, e.getMessage());
                    }
                }
                addressDetails.setSortOrder(address.getPosition());
                FavoritesFragment.this.openNavigation(addressDetails);
            }
        }
    }

    @Override
    public void onIndexToggled(int vehiclePropertyId, boolean enabled) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onRouteRemoved(SavedAddress address) {

    }

    @Override
    public void onEnabledToggled(boolean enabled) {

    }

    @Override
    public void onRouteAdded(SavedAddress address) {

    }

    @Override
    public void onStopAdded(TripDetails trip) {

    }

    /**
     * Turns the adapter's edit mode off and redraws it. getResources throws IllegalStateException
     * when the fragment is not attached, so that case is caught and logged instead of crashing the
     * callback.
     */
    @Override
    public void onLoadFailed() {
        if (favourites.isEmpty()) {
            activity.hideEditButton();
        } else {
            try {
                activity.setEditButtonText(getResources().getString(R.string.edit));
            } catch (IllegalStateException e) {
                Logger.logError(TAG, e.getMessage());
            }
        }
        favouritesAdapter.setEditMode(false);
        favouritesAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the adapter's edit mode on and redraws it; onLoadFailed turns it off again.
     */
    @Override
    public void onLoadFinished() {
        favouritesAdapter.setEditMode(true);
        favouritesAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the location spinner, then builds display text with AddressFormatter. Null or empty
     * text is handled as a failed lookup. Otherwise the text and the details go to
     * NicknameFragment under FAVOURITE_ADDRESS_STRING and FAVOURITE_ADDRESS_DETAILS.
     */
    public void openNavigation(FavAddressDetails addressDetails) {
        dialogHelper.dismissDialog(loadingDialogId);
        activity.setImmersiveMode();

        String address = AddressFormatter.formatAddress(addressDetails);

        if (address == null || address.equals("")) {
            onLocationFailed();
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("FAVOURITE_ADDRESS_STRING", address);
            arguments.putParcelable("FAVOURITE_ADDRESS_DETAILS", addressDetails);
            // If the fragment change throws IllegalStateException, it is logged and the user stays
            // on this screen.
            try {
                activity.showRoutedFragment(true, "navigation", R.id.lay_sub_container_navi, new NicknameFragment(), "navi", arguments);
            } catch (IllegalStateException e) {
                Logger.logError(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onNameCountChanged(String name, int count) {

    }

    @Override
    public void onNameChanged(String oldName) {

    }
}
