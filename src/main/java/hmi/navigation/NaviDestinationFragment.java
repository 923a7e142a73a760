/*
 * Shows one destination chosen from the recent-trip list, with place name, address, travel time,
 * distance, a map preview and a send button. onActivityCreated registers the fragment with the
 * navigation manager and the activity, requests the address page for the "AddressId" argument and
 * shows a loading dialog. The SavedAddress delivered to onRouteRemoved becomes the destination and
 * is drawn by bindDestination, and onNameCountChanged loads the map image. A send press opens a
 * waiting dialog and sends the address, and onEnabledToggled reports the outcome through
 * handleSendResult.
 */
package hmi.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.acura.cv.cabincontrol.R;

import app.analytics.NavigationEvents;
import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationListener;
import data.navigation.SavedAddress;
import data.navigation.TripDetails;
import formatting.AddressFormatter;
import device.ui.BaseLoadingFragment;
import device.ui.StateListener;
import utils.CommonUtils;
import utils.DialogManager;

/**
 * A class to show overview map and description of destination selected from triplist
 *
 */
public class NaviDestinationFragment extends BaseLoadingFragment implements View.OnClickListener, NavigationListener,
        StateListener {

    /**
     * Set up in onActivityCreated and used by onNameCountChanged to put the preview image into
     * mapView.
     */
    private transient com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private transient com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Starts as an empty SavedAddress, not null, so the null checks in bindDestination and
     * onNameCountChanged matter only once onRouteRemoved delivers null.
     */
    private transient SavedAddress destination = new SavedAddress();
    private ImageView mapView;
    private TextView placeText;
    private TextView timeText;
    private TextView distanceText;
	private TextView addressText;
	private TextView upperPlaceText;
	private TextView noPrevText;
    private Button sendButton;
    private TextView noAddressText;
    private transient DialogManager dialogs;


    /**
     * Ids returned by DialogManager.addDialog; sendDialogId is replaced on each send press and
     * dismissed by handleSendResult, its cancel button and onDestroyView.
     */
    private transient int loadingDialogId;
	private transient int sendDialogId;
    /**
     * Formats input distance unit and returns required distance unit from enum
     * @param unit distance unit
     * @return required distance unit
     */
    private String formatDistance(int unit) {
        String result = " ";
        // Picks the DistanceUnit by enum ordinal and returns its name after a space, so the
        // ordinal of MILES gives " MILES"; a unit without a case keeps the single-space result.
        final AddressFormatter.DistanceUnit distanceUnit = AddressFormatter.DistanceUnit.values()[unit];
        switch (distanceUnit) {
            case FEET:
                result = " " + AddressFormatter.DistanceUnit.FEET.name();
                break;
            case YARDS:
                result = " " + AddressFormatter.DistanceUnit.YARDS.name();
                break;
            case MILES:
                result = " " + AddressFormatter.DistanceUnit.MILES.name();
                break;
            case METERS:
                result = " " + AddressFormatter.DistanceUnit.METERS.name();
                break;
            case KILOMETERS:
                result = " " + AddressFormatter.DistanceUnit.KILOMETERS.name();
                break;
            default:break;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader is initialised with its default configuration, and the options skip the
        // memory cache and scale images exactly to the target view.
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getActivity()));
        displayOptions =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build();


        // The updater registration made here is removed in onDestroyView, as is the activity
        // observer added below.
        NavigationManager navigationManager =
                AppServiceLocator.getInstance().getPhoneController();
        navigationManager.addUpdater(this);
        final Bundle arguments = getArguments();

        activity.addObserver(this);

        // RecentTripsAdapter supplies this id as the tapped address's position; without the key no
        // page is requested.
        if (arguments.containsKey("AddressId")) {
            int id = arguments.getInt("AddressId");
            navigationManager.requestAddressPage(id);
        }

        // Spinning loading dialog whose cancel button closes it, goes back a screen and restores
        // immersive mode.
        DialogManager.DialogBuilder recentQuietDialog = dialogs.createDialog( getActivity() );
        loadingDialogId = dialogs.addDialog( recentQuietDialog );
        recentQuietDialog.setIconResource( R.drawable.spinner_loader );
        recentQuietDialog.startIconRotation();
        recentQuietDialog.setMessage( getResources().getString(
                R.string.loading_results) );
        recentQuietDialog.setPositiveButton( getResources().getString( R.string.cancel_btn ), new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dialogs.dismissDialog( loadingDialogId );
                activity.onBackPressed();
                activity.setImmersiveMode();
            }
        } );
        dialogs.dismissAll();
        dialogs.showDialog(loadingDialogId);

    }
	
	@Override
    public void onClick( View view ) {
        int buttonId = view.getId();
        switch(buttonId) {
            // Send acts only while the connection monitor reports mode 64 enabled; otherwise the
            // press does nothing.
            case R.id.rlsendButton:
                if (AppServiceLocator.getInstance().getConnectionMonitor().isBullyModeEnabled(64)) {
                    // The waiting dialog's id is stored before the request goes out, since
                    // handleSendResult dismisses it by that id; cancel asks the phone controller
                    // to resume navigation and closes only this dialog.
                    DialogManager.DialogBuilder sendDialog = dialogs.createDialog(getActivity());
                    sendDialogId = dialogs.addDialog(sendDialog);
                    sendDialog.setIconResource(R.drawable.spinner_loader);
                    sendDialog.startIconRotation();
                    sendDialog.setMessage(getResources()
                            .getString(R.string.drivers_approval));
                    sendDialog.setPositiveButton(
                            getResources().getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppServiceLocator.getInstance().getPhoneController().requestNaviResume();
                                    dialogs.dismissDialog(sendDialogId);
                                    activity.setImmersiveMode();
                                }
                            });
                    dialogs.dismissAll();
                    dialogs.showDialog(sendDialogId);

                    // The distance text is getName followed by this class's formatDistance of
                    // getCount, so "12" with the MILES ordinal gives "12 MILES"; the duration
                    // comes from getIndex.
                    String res =
                            destination.getName() + formatDistance( destination.getCount() );
                    AppServiceLocator.getInstance().getPhoneController().sendAddressInfo(
                            destination.getLabel(), res,
                            AddressFormatter.formatDuration(getActivity(),
                                    destination.getIndex()),
                            destination.getPosition());
                    String address = AddressFormatter.format(destination);
                    NavigationEvents.trackDestinationSend(
                            destination.getLabel() + "," + address);

                    /* hvac disabled */
                    activity.notifyHvacEnabled(false);
                }
                break;
        }
    }
	
	@Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate(
                R.layout.layout_navi_destination, container,
                false );
        // Fetched here because onActivityCreated, which the lifecycle runs after onCreateView,
        // already builds dialogs with it.
        dialogs = DialogManager.getInstance( );
        noAddressText = (TextView)rootView.findViewById(R.id.tvNoAddressFound);
        upperPlaceText = (TextView)rootView.findViewById(R.id.tvUpperPlace);
        noPrevText = (TextView)rootView.findViewById(R.id.tvNoPrev);
		mapView = (ImageView)rootView.findViewById(R.id.ivOverviewMap);
		placeText = (TextView)rootView.findViewById(R.id.tvPlace);
        distanceText = (TextView)rootView.findViewById(R.id.tvDistance);
		timeText = (TextView)rootView.findViewById(R.id.tvTime);
		addressText = (TextView)rootView.findViewById(R.id.tvAddress);
        sendButton = (Button) rootView.findViewById(R.id.rlsendButton);
		sendButton.setOnClickListener( this );
        CommonUtils.hasTelephony(getActivity());
        return rootView;
    }
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
		dialogs.dismissDialog( loadingDialogId );
        dialogs.dismissDialog( sendDialogId );
        activity.setImmersiveMode();
        AppServiceLocator.getInstance().getPhoneController().removeUpdater(this);
        activity.removeObserver(this);
    }
	

    @Override
    public void onRouteAdded(SavedAddress route) {

    }

    @Override
    public void onRouteUpdated(SavedAddress route) {

    }

    /**
     * A null address here makes bindDestination show the not-found view.
     */
    @Override
    public void onRouteRemoved(SavedAddress savedAddress) {
        destination = savedAddress;
		bindDestination();
    }

    @Override
    public void onStopAdded(TripDetails tripDetails) {

    }

    @Override
    public void onNameChanged(String name) {

    }

    /**
     * The preview loads only when position matches the destination's and name is non-empty, with
     * name as the image source; a null name at the matching position changes nothing. With
     * destination position 3, ("", 3) and ("x", 5) both show noPrevText, while ("x", 3) hides it
     * and loads "x".
     */
    @Override
    public void onNameCountChanged(String name, int position) {
        if(destination != null) {
            if(position == destination.getPosition()) {
                if (name == null) {
                    return;
                }
                if (!name.equals("")) {
                    noPrevText.setVisibility(View.GONE);
                    imageLoader.displayImage(name, mapView, displayOptions);
                    return;
                }
            }
            noPrevText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onIndexToggled(int index, boolean state) {

    }

    @Override
    public void onShownChanged(boolean state) {

    }

    @Override
    public void onEnabledToggled(boolean state) {
        // The flag is handled as the answer to a send: true confirms it, false shows the denied
        // dialog.
        handleSendResult(state);
    }

    @Override
    public void onActiveChanged(boolean active) {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean state) {
        // Both arguments are ignored; when connected and the feature status for key 64 is false,
        // every dialog closes and the music player is shown.
        if (activity.isConnectionReady()) {
            Boolean installed = (Boolean) activity.getFeatureStatus().get(64);
            if (!installed) {
                dialogs.dismissAll();
                activity.showMusicPlayer();
                activity.setImmersiveMode();
            }
        }
    }

    @Override
    public void onStateChangedByFlag(boolean isCarPlayFlag, int replyStatus) {

    }

    /** Bind the destination data into the UI
     */
    private void bindDestination() {
        // The loading dialog closes in both branches; a null destination hides send and the
        // preview notice, otherwise the notice stays visible until onNameCountChanged loads an
        // image.
        dialogs.dismissDialog(loadingDialogId);
        sendButton.setVisibility(View.VISIBLE);
        activity.setImmersiveMode();
        if(destination == null) {
            NavigationEvents.trackAddressNotFound();
			noAddressText.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
            noPrevText.setVisibility(View.GONE);
		} else {
			noAddressText.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
            noPrevText.setVisibility(View.VISIBLE);
            String placeName,addressName;

            String address = AddressFormatter.format(destination);


            // A label that is null or the literal text "null" counts as missing; with a label, the
            // place is the label and the address is the whole formatted text.
            if(destination.getLabel() != null && !destination.getLabel().equals("null")) {
                placeName = destination.getLabel();
                placeText.setText(placeName);
                upperPlaceText.setText(placeName);
                addressText.setText(address);
                addressName = address;
            } else {
                    // Splits the formatted address at its first comma: "Main St, Springfield"
                    // gives place "Main St" and address "Springfield". Without a comma the place
                    // is empty and the whole text is the address.
                    int indexof = address.indexOf(",");
                    placeName = indexof == -1 ? "" : address.substring(0, indexof);
                    String tempString = address.substring(indexof + 1, address.length());
                    if (tempString.startsWith(" ")) {
                        tempString = tempString.replaceFirst(" ","");
                    }

                    placeText.setText(placeName);
                    upperPlaceText.setText(placeName);
                    addressText.setText(tempString);
                addressName = tempString;

            }
            NavigationEvents.trackDestinationSearch(placeName + "," + addressName);
            String duration = AddressFormatter.formatDuration(getContext(),destination.getIndex());
			timeText.setText(duration);

            // When getName is the text "null", distanceText keeps whatever it showed before.
            if(!destination.getName().equals("null")){
                String distance = AddressFormatter.formatDistance(getContext(),destination.getCount());
                String Dist = destination.getName() + distance;
                distanceText.setText(Dist);

            }
		}
	}

    /**
     * Success shows a short toast and closes the waiting dialog; failure closes all dialogs and
     * shows a new one whose OK button dismisses its own id, held in the final local. Both outcomes
     * end by showing the music player.
     */
    private void handleSendResult(boolean state) {
        if (state) {
            Toast.makeText(
                    activity,
                    getResources().getString(
                            R.string.suggested_destination_sent),
                    Toast.LENGTH_SHORT).show();
            dialogs.dismissDialog(sendDialogId);
        } else {
            final DialogManager.DialogBuilder failedDialog =
                    dialogs.createDialog(getActivity());
            final int dialogId = dialogs.addDialog(failedDialog);
            failedDialog.setIconResource(R.drawable.ic_failed);
            failedDialog.setMessage(getResources().getString(
                    R.string.approval_denied_message));
            failedDialog.setPositiveButton(
                    getResources().getString(R.string.ok_btn),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogs.dismissDialog(dialogId);
                        }
                    });
            dialogs.dismissAll();
            dialogs.showDialog(dialogId);
            NavigationEvents.trackDestinationNotAccepted();
        }
        activity.showMusicPlayer();
    }


    @Override
    public void onConnectionTimedOut() {
        // Timeout, lost link and deleted device each close every dialog, show the music player and
        // restore immersive mode; onReconnecting does only the first two.
        dialogs.dismissAll();
        activity.showMusicPlayer();
        activity.setImmersiveMode();
    }

    @Override
    public void onReconnecting() {
        dialogs.dismissAll();
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost() {
        dialogs.dismissAll();
        activity.showMusicPlayer();
        activity.setImmersiveMode();
    }

    @Override
    public void onDeviceDeleted() {
        dialogs.dismissAll();
        activity.showMusicPlayer();
        activity.setImmersiveMode();
    }
}
