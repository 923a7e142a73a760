/*
 * Hosts the free-text search used to add a waypoint. Each time the view is created, a
 * NaviFreeTextSearchFragment is placed in flWay as a child fragment and the back button is wired.
 * Tapping back goes back and resets click tracking. Connection-loss callbacks switch to the music
 * player, and the two state-change callbacks do nothing.
 */
package hmi.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.acura.cv.cabincontrol.R;

import device.ui.BaseLoadingFragment;
import device.ui.ResourceSelectionManager;

/**
 * Implementation for the free text screen to add waypoints.
 */
public class WaypointFreeTextFragment extends BaseLoadingFragment implements View.OnClickListener
{

    @Override
    public void onStateChangedByIndex(int index, boolean enabled){}

    @Override
    public void onStateChangedByFlag(boolean enabled, int index){}

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivbackcurrent:
                activity.goBack();
                // Clears the click tracking that CurrentRouteNaviFragment checks with
                // isDoubleClick before it opens this screen again.
                ResourceSelectionManager.resetLastClick();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_waypoint_free_text, container, false);
        final View ivBackDirectionList = view.findViewById(R.id.ivbackcurrent);
        // The search screen is placed in flWay through the child fragment manager each time the
        // view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.flWay,new NaviFreeTextSearchFragment()).commit();
        // Only the back button is wired here. Taps inside the child search screen are handled by
        // that fragment.
        ivBackDirectionList.setOnClickListener(this);
        return view;
    }

    @Override
    public void onConnectionTimedOut()
    {
        // Unlike the other navigation fragments, no loading indicator is hidden here; only the
        // music player is shown, the same as in the three callbacks below.
        activity.showMusicPlayer();
    }

    @Override
    public void onReconnecting()
    {
        activity.showMusicPlayer();
    }

    @Override
    public void onLinkLost()
    {
        activity.showMusicPlayer();
    }

    @Override
    public void onDeviceDeleted()
    {
        activity.showMusicPlayer();
    }
}
