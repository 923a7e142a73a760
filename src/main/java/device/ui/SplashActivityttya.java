/*
 * Plays the intro video while requesting runtime permissions, and opens AuthenticationActivity
 * when the video completes. Playback starts after the permission result if neither phone state nor
 * external storage was denied, or on resume when both are already granted. Denying either of those
 * two shows a dialog whose button opens app settings and finishes this screen. The activity
 * finishes itself in onStop, so leaving it removes it.
 */
package device.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.analytics.ConnectionEvents;

import com.acura.cv.cabincontrol.R;

import com.quaterio.konnect.server.ConfigReader;

import utils.CommonUtils;
import utils.DialogManager;
import utils.DialogManager.DialogBuilder;
import utils.ScreenUtils;

public class SplashActivityttya extends FragmentActivity {

    private VideoView videoView;
    private DialogManager dialogManager;
    /**
     * Self reference used as the context for the dialog, the config reader and opening app
     * settings.
     */
    private SplashActivityttya activity;
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume.
     */
    private int savedPosition;
    private Handler uiHandler;
    /**
     * Delayed start posted after the permission result; onDestroy removes it with every other
     * pending callback.
     */
    private Runnable playbackStarter;

    /**
     * Only the phone-state or storage permission is passed in, and only those set the message text
     * and track the analytics event. The dialog's button opens app settings, closes the dialog and
     * finishes the activity.
     */
    private void showPermissionDeniedDialog(String rationale) {
        String msg = "";
        if (rationale.equals(Manifest.permission.READ_PHONE_STATE) || rationale.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            msg = getString(R.string.enable_phone_permission);
            ConnectionEvents.trackPhoneStoragePermissionNeeded();
        }
        final DialogBuilder dialog = dialogManager.createDialog(activity);
        final int dialogId = dialogManager.addDialog(dialog);
        dialog.setTitle(getResources().getString(R.string.phone_storage_permission_title));
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.ok_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openAppSettings(activity);
                dialogManager.dismissDialog(dialogId);
                finish();

            }
        });
        dialogManager.dismissAll();
        dialogManager.showDialog(dialogId);
    }

    /**
     * Checks only phone state and external storage; contacts and location are requested but not
     * needed for playback.
     */
    private boolean hasPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // Skips the request while the activity is finishing.
        if (isFinishing())
            return;
        // Requests five permissions at once with request code 10; the answer arrives later in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(SplashActivityttya.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 10);
    }

    private void applyFullscreen() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.lay_holder);
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_ttya);

        activity = SplashActivityttya.this;
        videoView = (VideoView) findViewById(R.id.videoView);
        dialogManager = DialogManager.getInstance();

        // setAudioFocusRequest exists only from API 26; AUDIOFOCUS_NONE makes the video request no
        // audio focus.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);

        applyFullscreen();

        // Picks the tablet or phone intro clip and addresses it as a raw resource by numeric id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" +
                (ScreenUtils.isTablet(this) ? R.raw.tab_intro : R.raw.mob_intro));
        videoView.setVideoURI(uri);

        requestPermissions();

        // Completion opens authentication without a transition animation; the splash is finished
        // by onStop rather than here.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent(SplashActivityttya.this, AuthenticationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        ConfigReader.getInstance(activity).configureLogLevel();

        ActionBarController.setStatusBarColor(this, R.color.bg_app_theme);


        // Created last in onCreate and used by onRequestPermissionsResult and onDestroy.
        uiHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending playbackStarter so it cannot start the video after destruction.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    /**
     * Scans results in order and stops at the first denied phone-state or storage permission.
     * Example: with five results where storage (index 1) is denied, the dialog shows and no
     * playback is posted. A denied contacts or location permission alone still schedules playback
     * after 100 ms.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean videoPlay = true;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if ((result != PackageManager.PERMISSION_GRANTED && (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    permission.equals(Manifest.permission.READ_PHONE_STATE)))) {
                showPermissionDeniedDialog(permission);
                videoPlay = false;
                break;
            }

        }
        if (videoPlay) {
            playbackStarter = new Runnable() {
                @Override
                public void run() {
                    videoView.start();
                }
            };
            uiHandler.postDelayed(playbackStarter, 100);
        }
    }

    /**
     * Resumes from the saved position, but starts playback and closes open dialogs only when both
     * required permissions are granted, for example after the user granted them in settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyFullscreen();
        videoView.seekTo(savedPosition);
        if (hasPermissions()) {
            videoView.start();
            dialogManager.dismissAll();
        }
    }

    /**
     * Finishing on stop means returning to the app never reopens this splash from the back stack.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

}
