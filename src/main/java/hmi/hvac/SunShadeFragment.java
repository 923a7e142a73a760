/*
 * Drives the sun shade screen. Holding the up or down button sends sendParams(code, 0) through
 * dataSource, and releasing it sends (code, 1); positions reported to onIndexSet redraw the
 * percentage text and the height of the flap view. A Handler posts autoCloseRunnable 2000 ms after
 * a press starts, or after a move reaches 0 or 100 while detailsPending is set. That runnable
 * opens the details dialog, whose positive button shows SunShadeDetailsFragment, and
 * cancelAutoClose removes the post. The access-denied overlay is rechecked on resume and on
 * index-state changes, and the dialog is closed while the overlay shows.
 */
package hmi.hvac;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.analytics.SunShadeEvents;
import app.remote.AppServiceLocator;
import app.audio.SunshadeManager;
import app.listeners.IndexListener;
import device.ui.BaseLoadingFragment;
import device.ui.VisibilityListener;
import utils.DialogManager;

import java.util.Locale;

public class SunShadeFragment extends BaseLoadingFragment implements IndexListener, VisibilityListener {
    /**
     * Id returned by addDialog for the current details dialog; the button listeners read this
     * field at click time to dismiss that dialog.
     */
    private int dialogId;
    /**
     * Fetched in onCreateView and used by the button listeners, onResume and onDestroyView.
     */
    protected SunshadeManager dataSource;

    private TextView percentText;
    private RelativeLayout mainLayout;
    private RelativeLayout flapLayout;
    private FrameLayout deniedLayout;
    private TextView messageText;
    /**
     * Assigned on the first showDetailsDialog call and null before it, which is why
     * dismissDetailsDialog checks for null.
     */
    private DialogManager detailsDialog;
    /**
     * When true, an update that lands on 0 or 100 schedules the dialog and clears the flag. Both
     * dialog buttons set it, and cancelAutoClose clears it.
     */
    private boolean detailsPending;
    private Handler handler;
    private Runnable autoCloseRunnable;
    /**
     * The value -1 means nothing has been drawn yet, so the next update redraws even if its value
     * matches. The button presses reset it to -1 for the same effect.
     */
    private int shadePosition;

    private final String percentSuffix = "%";
    private boolean touching;
    /**
     * Copied from getResources in onCreateView; showDetailsDialog and its button listeners read
     * it, so they depend on onCreateView having run.
     */
    private Resources resources;

    public SunShadeFragment() {
        this.detailsPending = false;
        touching = false;
        shadePosition = -1;
    }

    private void updateShadePosition(int position) {
        // An identical value returns before any view is touched.
        if (shadePosition == position) return;

        shadePosition = position;
        // Fragment.getResources throws when the fragment is not attached, so views update only
        // while it is added. shadePosition is stored either way, so a later identical value will
        // not redraw.
        if (isAdded()) {
            // Before mainLayout has been measured this is 0, which gives the flap a height of 0.
            int height = mainLayout.getMeasuredHeight();

            if (position == 100) {
                //open
                percentText.setText(getResources().getString(R.string.shade_open));
                // A pending update that ends fully open starts the 2000 ms countdown to the
                // details dialog.
                if (detailsPending) {
                    detailsPending = false;
                    scheduleAutoClose();
                }
            } else if (position == 0) {
                //closed
                percentText.setText(getResources().getString(R.string.shade_closed));
                if (detailsPending) {
                    detailsPending = false;
                    scheduleAutoClose();
                }
            } else if (position > 0 && position < 100) {
                // cancelAutoClose below clears detailsPending again, so after this branch the flag
                // is false and any queued dialog post has been removed.
                detailsPending = true;
                // Zero-padded to two digits: 5 shows as "05%" and 42 as "42%". Values outside 0 to
                // 100 match no branch and leave the text as it was, but the flap is still resized.
                percentText.setText(String.format(Locale.getDefault(), "%02d", position));
                percentText.append(percentSuffix);
                cancelAutoClose();
            }

            // the flap covers the closed share of the layout height
            int calculatedHeight = (int) ((100 - position) * 0.01 * height);
            ViewGroup.LayoutParams layoutParams = flapLayout.getLayoutParams();
            layoutParams.height = calculatedHeight;

            flapLayout.setLayoutParams(layoutParams);
            flapLayout.requestLayout();
        }
    }

    /**
     * Builds a titled two-button dialog on the shared DialogManager instance, shows it, and logs
     * an analytics event with the title. It reads the resources field, so it needs onCreateView to
     * have run.
     */
    private void showDetailsDialog() {
        detailsDialog = DialogManager.getInstance();
        DialogManager.DialogBuilder builder = detailsDialog.createDialog(getActivity());
        dialogId = detailsDialog.addDialog(builder);
        builder.setTitle(resources.getString(R.string.dialog_details_title));
        builder.setNegativeButton(resources.getString(R.string.dialog_details_close),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both buttons hide the navigation bar again before dismissing.
                        getActivity().getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // Closing the dialog sets detailsPending again, so a later update to 0 or
                        // 100 schedules another dialog unless an intermediate position clears the
                        // flag first.
                        detailsPending = true;
                        detailsDialog.dismissDialog(dialogId);
                    }
                }
        );
        builder.setPositiveButton(resources.getString(R.string.dialog_details_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        // The dialog is dismissed first; then the details fragment is shown under
                        // the given tag and the detail event is logged.
                        detailsDialog.dismissDialog(dialogId);
                        SunShadeDetailsFragment fragmentDetails = new SunShadeDetailsFragment();
                        activity.showFragment(fragmentDetails, "sunshade_fragmnet_details");
                        detailsPending = true;
                        SunShadeEvents.trackSunShadeDetailError(resources.getString(R.string.dialog_details_title));
                    }
                }
        );
        detailsDialog.dismissAll();
        detailsDialog.showDialog(dialogId);
        SunShadeEvents.trackSunShadeError(resources.getString(R.string.dialog_details_title));
    }

    /**
     * Each call queues another delayed run. handler.removeCallbacks in cancelAutoClose removes all
     * queued runs of this Runnable at once.
     */
    private void scheduleAutoClose(){
        handler.postDelayed(autoCloseRunnable, 2000);
    }

    private void dismissDetailsDialog() {
        // The null check covers screens where showDetailsDialog never ran.
        if (detailsDialog != null && detailsDialog.hasDialogs())
            detailsDialog.dismissAll();
    }

    private void refreshAccessState() {
        // Access is denied only when connected and state 112 is false. isAdded is tested
        // last. A null entry for 112 throws NullPointerException on unboxing. While the overlay
        // shows, the details dialog is closed.
        if (activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(112) && isAdded()) {
            deniedLayout.setVisibility(View.VISIBLE);
            messageText.setText(getResources().getString(R.string.bullymode_message));
            dismissDetailsDialog();
        } else {
            deniedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChangedByFlag(boolean value, int flag) {

    }

    @Override
    public void onStateChangedByIndex(int flag, boolean value) {
        // Tests the condition without isAdded; refreshAccessState repeats it with isAdded, so a
        // detached fragment ends in the hidden branch. The flag and value parameters are not read.
        if (activity.isConnectionReady() && !(Boolean) activity.getFeatureStatus().get(112)) {
            refreshAccessState();
        } else {
            deniedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibleChanged2(boolean visible) {

    }

    @Override
    public void onActiveChanged(boolean active) {
        if (!active) {
            activity.showMusicPlayer();
            activity.handleInactive();
        }
        // Runs on both transitions, so the details dialog closes whether the screen becomes active
        // or inactive.
        dismissDetailsDialog();
    }

    /**
     * Called on button release and on intermediate positions. It both clears detailsPending and
     * drops every queued autoCloseRunnable post.
     */
    public void cancelAutoClose(){
        detailsPending = false;
        handler.removeCallbacks(autoCloseRunnable);
    }

    @Override
    public void onIndexSet(int index) {
        // Each index update is drawn as a shade position through updateShadePosition.
        updateShadePosition(index);
    }

    /**
     * Connection time-out, reconnecting, link loss and device deletion each switch to the music
     * player without closing the dialog.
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
        View view = inflater.inflate(R.layout.fragment_sun_shade, container, false);
        LinearLayout openButton = (LinearLayout) view.findViewById(R.id.upshade);
        LinearLayout closeButton = (LinearLayout) view.findViewById(R.id.downshade);
        percentText = (TextView) view.findViewById(R.id.percent);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        flapLayout = (RelativeLayout) view.findViewById(R.id.sun_shade_flap);
        final Resources resources = getResources();
        // Paired with removePageListener in onDestroyView, so each created view registers once.
        activity.addPageListener((VisibilityListener) this);
        messageText = (TextView) view.findViewById(R.id.tv_msg);

        this.resources = resources;


        openButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Resetting shadePosition makes the next reported position redraw even if it
                // equals the last one. The countdown shows the dialog if the button is still held
                // 2000 ms later, because release cancels it.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    dataSource.sendParams(187, 0);
                    shadePosition = -1;
                    scheduleAutoClose();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release and cancel are handled alike, so a gesture taken over by a parent
                    // view still sends (187, 1) and stops the countdown.
                    cancelAutoClose();
                    touching = false;
                    dataSource.sendParams(187, 1);
                    SunShadeEvents.trackSunShadeClose();
                }
                // Returning true consumes ACTION_DOWN, which is what lets the later ACTION_UP or
                // ACTION_CANCEL reach this listener.
                return true;
            }
        });

        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Same press and release handling as the up button, using code 170.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    dataSource.sendParams(170, 0);
                    shadePosition = -1;
                    scheduleAutoClose();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    cancelAutoClose();
                    touching = false;
                    dataSource.sendParams(170, 1);
                    SunShadeEvents.trackSunShadeOpen();
                }
                return true;
            }
        });

        this.deniedLayout = (FrameLayout) view.findViewById(R.id.lay_access_denied);
        // A no-argument Handler binds to the looper of the thread running onCreateView, so the
        // delayed dialog runs on that thread.
        this.handler = new Handler();
        this.autoCloseRunnable = new Runnable() {
            @Override
            public void run() {
                // The post can fire after the fragment has been removed; isAdded keeps
                // showDetailsDialog from running without a host activity.
                if (isAdded()){
                    showDetailsDialog();
                }
            }
        };
        // Assigned after the touch listeners are set; those listeners only read dataSource on
        // later touches, so they see this value.
        dataSource = AppServiceLocator.getInstance().getContactsController();
        dataSource.addListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.activity.removePageListener((VisibilityListener) this);
        // Undoes both registrations made in onCreateView.
        dataSource.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAccessState();
        // On every resume the overlay is re-evaluated before requestRearLock is sent.
        dataSource.requestRearLock();
    }


}
