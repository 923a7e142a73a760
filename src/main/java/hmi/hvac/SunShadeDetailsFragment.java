/*
 * Shows the sun shade details screen and overlays an access-denied message when the connection is
 * ready and entry 112 of getFeatureStatus is false. onResume and onStateChangedByIndex both re-run
 * that check through refreshDeniedState, which uses the views bound in onCreateView. Going
 * inactive, a connection time-out, reconnecting, link loss and device deletion each return the
 * activity to the music player.
 */
package hmi.hvac;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import device.ui.BaseLoadingFragment;
import device.ui.VisibilityListener;

public class SunShadeDetailsFragment extends BaseLoadingFragment implements VisibilityListener {

    /**
     * Overlay and message view shown or hidden by refreshDeniedState; both are bound in
     * onCreateView, so the callbacks that touch them need the view to exist.
     */
    private FrameLayout deniedLayout;
    private TextView messageText;

    public SunShadeDetailsFragment() {
    }

    private void refreshDeniedState() {
        // Denied only when connected and state 112 is false. isAdded is tested last,
        // and a null entry throws on unboxing.
        if (this.activity.isConnectionReady() && !(Boolean) this.activity.getFeatureStatus().get(112) && isAdded()) {
            deniedLayout.setVisibility(View.VISIBLE);
            messageText.setText(getResources().getString(R.string.bullymode_message));
        } else {
            deniedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChangedByFlag(boolean value, int flag) {

    }

    @Override
    public void onStateChangedByIndex(int flag, boolean value) {
        // Tests the condition without isAdded, then lets refreshDeniedState test it again with
        // isAdded. A detached fragment therefore ends in the hidden branch. Neither parameter is
        // read.
        if (activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(112)) {
            refreshDeniedState();
        } else {
            deniedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibleChanged2(boolean visible) {

    }

    /**
     * Here inactivity only runs showMusicPlayer; no dialog is dismissed.
     */
    @Override
    public void onActiveChanged(boolean active) {
        if (!active) {
            activity.showMusicPlayer();
        }
    }

    /**
     * The four connection events below all switch to the music player; none of them changes the
     * overlay.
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
        View view = inflater.inflate(R.layout.fragment_sun_shade_details, container, false);
        deniedLayout = (FrameLayout) view.findViewById(R.id.lay_access_denied);
        messageText = (TextView) view.findViewById(R.id.tv_msg);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.removePageListener((VisibilityListener) this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the overlay on every resume, after onCreateView has bound the overlay
        // views.
        refreshDeniedState();
    }


}
