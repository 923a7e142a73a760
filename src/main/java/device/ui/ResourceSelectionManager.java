/*
 * A lazily created singleton that tracks which resource the user picked and runs two chained
 * 8-second timers. The selection timer's task shows a failure toast if nothing was selected and
 * then starts the dismiss timer, whose task asks the TabHolderActivity to open music with the
 * stored name. selectResource stores the name and cancels both timers. Timer tasks run on Timer
 * threads and lock the instance, and UI work is posted with runOnUiThread. isDoubleClick compares
 * against a static timestamp shared by all callers.
 */
package device.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.analytics.AudioEvents;

import com.acura.cv.cabincontrol.R;

import java.util.Timer;
import java.util.TimerTask;

/* Single shared object that manages the selection of a resource
* and its launch for the user
* */
public class ResourceSelectionManager {

    private static ResourceSelectionManager instance;
    /**
     * Static, so every screen shares one double-click window.
     */
    public static long lastClickTime;
    public String resourceName;
    public boolean resourceSelected;
    private transient Timer dismissTimer;
    private transient Timer selectionTimer;

    private ResourceSelectionManager() {
    }

    /**
     * @return Singleton instance of this class to be used across the application session
     */
    public static ResourceSelectionManager getInstance() {
        if (instance == null) {
            instance = new ResourceSelectionManager();
        }
        return instance;
    }


    private void showSelectFailedToast(final Activity instance) {
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                LayoutInflater inflater = instance.getLayoutInflater();
                View layout = inflater.inflate(R.layout.resource_select_failed_layout,
                        (ViewGroup) instance.findViewById(R.id.resource_select_failed_container));
                Toast toast = new Toast(instance);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
                AudioEvents.trackAudioSourceError();
            }
        });
    }

    public static void resetLastClick() {
        lastClickTime = 0;
    }

    /**
     * At most one dismiss timer exists; a second call while one is pending is ignored.
     */
    private synchronized void startDismissTimer(final TabHolderActivity tabHolder) {
        if (dismissTimer == null) {
            final Timer timer = new Timer();
            dismissTimer = timer;
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // The task checks that dismissTimer is still its own timer because
                    // Timer.cancel does not stop a task that has already started; a task whose
                    // timer was cancelled or replaced returns without acting.
                    synchronized (ResourceSelectionManager.this) {
                        if (dismissTimer != timer) {
                            return;
                        }
                        showSelectionDialog(tabHolder);
                        // Cancelling from inside its own task is allowed and ends the timer
                        // thread; nulling the field lets a later call create a fresh timer.
                        cancelDismissTimer();
                    }
                }
            };
            /* delay of 8 sec */
            dismissTimer.schedule(task, 8000);
        }
    }

    private void showSelectionDialog(final TabHolderActivity instance) {
        instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Music opens only when a name has been stored through selectResource.
                if (resourceName != null){
                    instance.openMusic(true,resourceName);
                }

            }
        });
    }

    /**
     * cancel stops pending tasks, purge drops them, and null lets the next start create a new
     * Timer, since a cancelled Timer cannot schedule again.
     */
    private synchronized void cancelSelectionTimer() {
        if (selectionTimer != null) {
            selectionTimer.cancel();
            selectionTimer.purge();
            selectionTimer = null;
        }
    }

    private synchronized void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer.purge();
            dismissTimer = null;
        }
    }

    /*
    * Starts the selection timer: if no resource is selected within 8 seconds a
    * failure toast is shown, then the dismiss timer is started
    *
    * */
    public synchronized void startSelectionTimer(final TabHolderActivity tabHolder) {
        // A call while a selection timer is pending is ignored, so the 8-second window is not
        // restarted.
        if (selectionTimer == null) {
            final Timer timer = new Timer();
            selectionTimer = timer;
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    synchronized (ResourceSelectionManager.this) {
                        // Same identity check as the dismiss task: after selectResource or
                        // cancelTimers has nulled the field, a late-firing task returns without
                        // showing the toast or starting the dismiss timer.
                        if (selectionTimer != timer) {
                            return;
                        }
                        if (!resourceSelected) {
                            showSelectFailedToast(tabHolder);
                        }

                        cancelSelectionTimer();
                        startDismissTimer(tabHolder);
                    }
                }

            };
            /* delay of 8 sec */
            selectionTimer.schedule(task, 8000);
        }
    }


    /**
     * The name is stored before the timers are cancelled; since both happen under the lock, a
     * pending task either finishes first or later sees its timer replaced and returns.
     */
    public synchronized void selectResource(String resourceName) {
        this.resourceName = resourceName;
        cancelTimers();
        resourceSelected = true;

    }

    /**
     * Example: clicks at 1000 and 1500 ms elapsed give 500 < 600, a double click; 1000 then 1700
     * do not. Each call stores its own time, so three clicks 400 ms apart all count after the
     * first. After resetLastClick the stored time is 0, so only a click within 600 ms of boot
     * would count.
     */
    public boolean isDoubleClick() {
        long thisTime = SystemClock.elapsedRealtime();
        boolean isDoubleClick = (thisTime - lastClickTime < 600);
        lastClickTime = thisTime;
        return isDoubleClick;

    }

    public synchronized void cancelTimers() {
        cancelSelectionTimer();
        cancelDismissTimer();
    }

}
