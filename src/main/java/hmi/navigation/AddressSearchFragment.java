/*
 * Shows the results of a free-text address search as a list. When the view is created it reads the
 * address and a contact flag from the arguments and shows a loading indicator. It then registers
 * itself with the NavigationManager as a data updater and with the activity as an HVAC setting
 * listener, and only after that sends the search request. The reply arrives in onRoutesUpdated,
 * which refills the shared addresses list behind the adapter and switches between the list and the
 * empty text. Connection-loss callbacks stop the loading indicator and switch to the music player.
 * onDestroy removes both listeners and sets the edit button from isContact.
 */
package hmi.navigation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationSectionListener;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripSettings;

import device.ui.BaseLoadingFragment;

import hmi.hvac.AutoModeListener;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchFragment extends BaseLoadingFragment implements NavigationSectionListener, AutoModeListener
{

    /**
     * Backing list given to the adapter by reference, so it has to be changed in place with clear
     * and addAll, not replaced, for the adapter to see new rows.
     */
    private List<SavedAddress> addresses;
    private NavigationManager routeService;
    private RecentTripsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Read from the arguments in onCreateView and overwritten by setEnabled; onDestroy uses its
     * last value to choose between showing and hiding the edit button.
     */
    private boolean isContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.logError("ContactSearchByAddress","item is clicked");
        activity.hideEditButton();

        View v = inflater.inflate(R.layout.fragment_navi_free_text_result, container, false);
        emptyText = (TextView) v.findViewById(R.id.tv_error_case);

        // The caller must supply an arguments Bundle with ADDRESS and IS_CONTACT. A missing
        // IS_CONTACT key reads as false.
        String address = getArguments().getString("ADDRESS");
        isContact = getArguments().getBoolean("IS_CONTACT");
        showLoading();
        addresses = new ArrayList<>();
        adapter = new RecentTripsAdapter(getActivity(), addresses);
        recyclerView = (RecyclerView) v.findViewById(R.id.rvfreetext);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);

        routeService = AppServiceLocator.getInstance().getPhoneController();
        // Removing before adding lets a re-created view register again without first checking
        // whether this fragment is already registered.
        routeService.removeDataUpdater(this);
        routeService.addDataUpdater(this);

        activity.addHvacSettingListener(this);
        // Sent last, after the updater is registered, so the reply has a listener to reach. The
        // address is wrapped in a fixed prefix and suffix to form the request string.
        routeService.requestRouteMap("50###" +address+"|||0");

        return v;
    }

    @Override
    public void onSelected(int index)
    {

    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections)
    {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean enabled)
    {
        // The screen gives way to the music player only when the connection is ready and the
        // feature status entry at key 64 is false. Otherwise the call changes nothing.
        if(activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(64))
        {
            activity.showMusicPlayer();
            hideLoading();
        }
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        // The enabled flag is stored in isContact, so a call here changes what onDestroy does with
        // the edit button.
        this.isContact = enabled;
    }

    @Override
    public void onStateChangedByFlag(boolean enabled, int index)
    {

    }

    @Override
    public void onGroupsLoaded(List<LocationInfo> groups)
    {

    }

    @Override
    public void onRoutesAdded(List<SavedAddress> routes)
    {

    }

    @Override
    public void onRoutesRemoved(List<SavedAddress> routes)
    {

    }

    /**
     * Handled the same way as onReconnecting, onLinkLost and onDeviceDeleted: leave the search for
     * the music player and stop the loading indicator.
     */
    @Override
    public void onConnectionTimedOut()
    {
        activity.showMusicPlayer();
        hideLoading();
    }

    @Override
    public void onRoutesUpdated(List<SavedAddress> routes)
    {
         // Loading is hidden before anything else, so an empty result still removes the indicator.
         hideLoading();
        // Refilling the same list instance keeps the adapter's reference valid. For example, 3 old
        // rows followed by 2 new routes leave exactly 2 rows.
        if (!addresses.isEmpty())
        {
            addresses.clear();
        }
        addresses.addAll(routes);
        adapter.notifyDataSetChanged();
        // Visibility follows the incoming routes: an empty list hides the RecyclerView and shows
        // emptyText.
        if (!routes.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReconnecting()
    {
        activity.showMusicPlayer();
        hideLoading();
    }

    @Override
    public void onRoutesCleared(List<SavedAddress> routes)
    {

    }

    @Override
    public void onLinkLost()
    {
        activity.showMusicPlayer();
        hideLoading();
    }

    @Override
    public void onRoutesSorted(List<SavedAddress> routes)
    {

    }

    @Override
    public void onDeviceDeleted()
    {
        activity.showMusicPlayer();
        hideLoading();
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections)
    {

    }

    @Override
    public void onDestroy()
    {
        Logger.logError("onDestroy","item is clicked");

        activity.removeHvacSettingListener(this);
        // isContact may have been changed by setEnabled since the view was created; its current
        // value decides the edit button.
        if(isContact)
        {
            activity.showEditButton();
        }
        else
        {
            activity.hideEditButton();

        }

        super.onDestroy();
        // routeService was set in onCreateView. Removing the updater here stops further search
        // callbacks from reaching this fragment.
        routeService.removeDataUpdater(this);
    }
}
