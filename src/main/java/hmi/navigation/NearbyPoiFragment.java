/*
 * Lists nearby point-of-interest categories and opens a NaviBrowseFragment for the chosen one.
 * onViewCreated reads CATEGORY and IS_NEXT from the arguments, sets up the list, shows loading and
 * registers with the NavigationManager. It then requests either directions info or search
 * addresses for the category, depending on IS_NEXT. The reply comes through onSectionsUpdated,
 * which turns each TripSettings into a NaviCategoryItem in the shared list and hides the loading
 * indicator. Connection-loss callbacks hide loading and switch to the music player. The observer
 * is removed in onDestroyView and the data updater in onDestroy.
 */
package hmi.navigation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analytics.NavigationEvents;
import app.remote.AppServiceLocator;
import app.audio.NavigationManager;
import app.listeners.NavigationSectionListener;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.logging.Logger;

import data.navigation.LocationInfo;
import data.navigation.SavedAddress;
import data.navigation.TripSettings;

import device.ui.BaseLoadingFragment;
import device.ui.StateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show the nearby places.
 */

public class NearbyPoiFragment extends BaseLoadingFragment implements NavigationSectionListener,ItemActionListener,StateListener
{
    /**
     * Backing list shared with poiAdapter. onSectionsUpdated refills it in place, and
     * onItemSelected indexes into it.
     */
    private List<NaviCategoryItem> nearbyItems;
    private RecyclerView recyclerView;
    private NavigationManager poiManager;
    private NearbyAdapter poiAdapter;
    private TextView emptyText;


    @Override
    public void onSelected(int index)
    {
    }

    @Override
    public void onItemSelected(int index)
    {

        // index comes from the adapter and must be within nearbyItems.
        final NaviCategoryItem naviItem = nearbyItems.get(index);

        final Bundle bundle = new Bundle();
        bundle.putString("TITLE",naviItem.getTitle());

        bundle.putInt("CATEGORY",naviItem.getCategory());
        // IS_NEXT is always false for the next screen, whatever this fragment was opened with.
        bundle.putBoolean("IS_NEXT",false);

        // The browse screen goes into the navigation sub-container with the title and category of
        // the chosen row.
        activity.showRoutedFragment(true,"navigation", R.id.lay_sub_container_navi,new NaviBrowseFragment(),"navi",bundle);

        // The chosen title is recorded with NavigationEvents after the navigation call.
        NavigationEvents.setSearchPoi(naviItem.getTitle());
    }

    @Override
    public void onSectionsLoaded(List<TripSettings> sections)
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
    public void onRoutesUpdated(List<SavedAddress> routes)
    {

    }

    @Override
    public void onRoutesCleared(List<SavedAddress> routes)
    {

    }


    @Override
    public void onRoutesSorted(List<SavedAddress> routes)
    {
        Logger.logError("POI","List of add"+routes);
    }

    @Override
    public void onSectionsUpdated(List<TripSettings> sections)
    {

        // Visibility is set from sections before the list is rebuilt. An empty reply hides the
        // list and shows emptyText.
        if (!sections.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        if(!nearbyItems.isEmpty())
        {
              nearbyItems.clear();
        }

        // Each section maps level to category, label to title and isEnabled to the next flag. For
        // example, two sections give two rows in the same order.
        for(TripSettings locationInfo:sections)
        {
           final NaviCategoryItem naviCategoryItem = new NaviCategoryItem();
            naviCategoryItem.setCategory(locationInfo.getLevel());
            naviCategoryItem.setTitle(locationInfo.getLabel());
            naviCategoryItem.setNext(locationInfo.isEnabled());
            nearbyItems.add(naviCategoryItem);
        }
        // The adapter is notified only after the whole list is rebuilt, and only then is the
        // loading indicator hidden.
        poiAdapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onRoutesRemoved(List<SavedAddress> routes)
    {

    }


    @Override
    public void onItemRemoved(int index)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_navi_nearby,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        nearbyItems = new ArrayList<>();
        final int category = getArguments().getInt("CATEGORY");
        final boolean isNext = getArguments().getBoolean("IS_NEXT");
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_navi_nearby_list);

        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        showLoading();
        poiAdapter = new NearbyAdapter(nearbyItems,this,isNext);
        recyclerView.setAdapter(poiAdapter);
        activity.addObserver(this);

        poiManager = AppServiceLocator.getInstance().getPhoneController();
        // Removing before adding lets a re-created view register again without first checking an
        // earlier registration.
        poiManager.removeDataUpdater(this);
        poiManager.addDataUpdater(this);
        emptyText = (TextView) view.findViewById(R.id.tv_error_case);

        // IS_NEXT chooses the request: true calls requestDirectionsInfo, false calls
        // requestSearchAddresses. Both receive the category number from the arguments.
        if(isNext)
        {
          poiManager.requestDirectionsInfo(category);
        }
        else
        {
           poiManager.requestSearchAddresses(category);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // poiManager was set in onViewCreated. The data updater stays registered until here, after
        // the view itself is gone.
        hideLoading();
        poiManager.removeDataUpdater(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        hideLoading();
        // The activity observer added in onViewCreated is removed with the view, while the data
        // updater stays until onDestroy.
        activity.removeObserver(this);
    }

    @Override
    public void onStateChangedByIndex(int index, boolean enabled)
    {
        // Leaves for the music player only when the connection is ready and the feature status
        // entry at key 64 is false.
        if(activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(64))
        {
            hideLoading();
            activity.showMusicPlayer();
        }
    }

    @Override
    public void onStateChangedByFlag(boolean enabled, int index)
    {

    }

    /**
     * Handled the same way as onReconnecting, onLinkLost and onDeviceDeleted: stop loading, then
     * show the music player.
     */
    @Override
    public void onConnectionTimedOut()
    {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting()
    {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost()
    {
        hideLoading();
        activity.showMusicPlayer();
    }

    @Override
    public void onDeviceDeleted()
    {
        hideLoading();
        activity.showMusicPlayer();
    }
}
