/*
 * Shows the now-playing card: a source icon, two text lines and album art. onItemChanged loads the
 * source icon and remembers its URL and kind, and onFilterChanged fills the texts and album art
 * from a vehicle state. onSettingsChanged either restores that view or replaces it with a plain
 * label. The fragment subscribes to the notification controller on each view creation and on
 * filter 7, and registers with the host activity as navigation listener and observer.
 */
package device.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import application.HondaRemoteApplication;

import com.acura.cv.cabincontrol.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.remote.AppServiceLocator;
import app.listeners.AudioController;
import app.listeners.DataListener;

import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;

import hmi.audio.PlaybackListener;

import java.util.List;
import java.util.Map;

import utils.ServerUtils;

public class CurrentMusicFragment extends Fragment implements DataListener, PlaybackListener, StateListener {
    private ImageView imgIcon, songIcon;
    private TextView textTitle, textName;
    private ImageLoader imageLoader;
    private boolean isSource;
    private View rootView;
    private DisplayImageOptions options, optionsSource;
    private String urlNy;
    private AudioController presenter;
    private VehicleState vehicleInfo;

    /**
     * onFilterChanged uses this to decide whether the current source icon can serve as the album
     * art placeholder.
     */
    private boolean checkImageExists(ImageView imageView) {
        /** Getting Drawable and Bitmap objects */
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = (drawable instanceof BitmapDrawable)
                ? ((BitmapDrawable) drawable).getBitmap() : null;
        //check if Bitmap exist
        return bitmap != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        rootView = inflater.inflate(R.layout.frag_current_music, container, false);

        textTitle = (TextView) rootView.findViewById(R.id.tv_title);
        textName = (TextView) rootView.findViewById(R.id.tv_name);
        imgIcon = (ImageView) this.rootView.findViewById(R.id.img_source_icon);
        songIcon = (ImageView) rootView.findViewById(R.id.song_icon);

        // Options are built before subscribing, since onItemChanged loads images with imageLoader
        // and options.
        initImageOptions();
        // Registers on every view creation. onSessionReleased() or onDestroyView() removes the listener.
        registerPresenter();

        return rootView;
    }

    /**
     * Remove-then-add keeps one subscription across repeated calls from onCreateView and filter 7;
     * unlike the audio tab, only load is requested.
     */
    private void registerPresenter() {
        AppServiceLocator locator = AppServiceLocator.getInstance();
        presenter = locator.getNotificationController();
        presenter.removeListener(this);
        presenter.addListener(this);
        presenter.load();
    }

    @Override
    public void onSessionReleased() {
        presenter.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        // presenter is null if no view was ever created.
        if (presenter != null) {
            presenter.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a TabHolderActivity host; any other host throws ClassCastException.
        TabHolderActivity activity = (TabHolderActivity) context;
        activity.setNavigationListener(this);
        activity.addObserver(this);
    }

    @Override
    public void onDetach() {
        // The navigation listener is left set: a newer mini player or the full player may hold it
        // already, and the activity calls it without a null check.
        ((TabHolderActivity) getActivity()).removeObserver(this);
        super.onDetach();
    }

    private void initImageOptions() {
        // Source icons use the memory cache and exact scaling, with the empty placeholder for an
        // empty URI or a failed load.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(HondaRemoteApplication.getAppContext()));
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.placeholder_empty).showImageOnFail(R.drawable.placeholder_empty).
                showImageOnFail(R.drawable.placeholder_empty).
                cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).
                        build();
    }

    @Override
    public void onCountChanged(int newCount) {

    }

    @Override
    public void onStateChangedByIndex(int index, boolean value) {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onTimeChanged(long newUpdate) {

    }

    @Override
    public void onItemChanged(StatusRecord statusRecord) {
        // Decides which VehicleState fields onFilterChanged shows in the two text lines.
        isSource = statusRecord.isActive();
        // The URL is kept so onFilterChanged can fall back to the source icon. It uses getServiceName(),
        // not getName().
        urlNy = ServerUtils.getBaseUrl() + ":8082/mnt/utilsfs/kconnect/audioapps/" + statusRecord.getServiceName() + ".PNG";
        imageLoader.displayImage(urlNy, imgIcon, options);
    }

    @Override
    public void onFilterChanged(VehicleState item) {
        // Kept so that onSettingsChanged can replay the last state when its label is cleared.
        vehicleInfo = item;

        // optionsSource is rebuilt only when the source icon holds a bitmap, using that icon as
        // the loading and empty-URI image. Otherwise the previous options stay, and before the
        // first build they are null.
        if (checkImageExists(imgIcon)) {
            optionsSource = new DisplayImageOptions.Builder().
                    showImageOnLoading(imgIcon.getDrawable()).showImageForEmptyUri(imgIcon.getDrawable())
                    .showImageForEmptyUri(imgIcon.getDrawable())
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY).
                            build();
        }
        String urlCar = item.getAlbumArtUrl();

        // A null album art URL, or one containing a space, falls back to the source icon URL. That
        // URL is null if onItemChanged has not run yet.
        if (urlCar == null || urlCar.contains(" "))
            urlCar = urlNy;

        // For a source record the lines read track, then artist; otherwise they read brand, then
        // track.
        if (isSource) {
            textTitle.setText(item.getTrackName());
            textName.setText(item.getArtist());
        } else {
            textTitle.setText(item.getBrand());
            textName.setText(item.getTrackName());
        }
        imgIcon.setVisibility(View.VISIBLE);
        songIcon.setVisibility(View.VISIBLE);
        // Album art loads into songIcon with optionsSource, from the URL chosen above.
        imageLoader.displayImage(urlCar, songIcon, optionsSource);
    }

    @Override
    public void onSettingsChanged(SensorData filter) {

        // A null label, or the text "null", makes all four views visible and replays the last
        // vehicle state if there is one. Any other label becomes the title, clears the second line
        // and hides the album art while keeping its space.
        String title = filter.getLabel();
        if (title == null || (title.equals("null") && !title.equals("Initializing"))) {
            imgIcon.setVisibility(View.VISIBLE);
            songIcon.setVisibility(View.VISIBLE);
            textTitle.setVisibility(View.VISIBLE);
            textName.setVisibility(View.VISIBLE);
            if (vehicleInfo != null)
                onFilterChanged(vehicleInfo);
        } else {
            textTitle.setText(title);
            textName.setText("");

            songIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNamedFlagChanged(String name, boolean value) {

    }

    @Override
    public void onListChanged(List<UserProfile> list) {

    }

    @Override
    public void onMapChanged(Map<Integer, StatusRecord> items) {

    }

    @Override
    public void onBatchChanged(List<DeviceInfo> deviceInfos) {

    }

    @Override
    public void onNamedMapChanged(Map<String, NamePair> items) {

    }

    @Override
    public void onSessionStarted() {

    }

    @Override
    public void onSessionStopped() {

    }

    @Override
    public void onBatchAdded(List<DeviceInfo> deviceInfos) {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onConnectionTimedOut() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onLinkLost() {

    }

    @Override
    public void onDeviceDeleted() {

    }

    @Override
    public void onIndexChanged(int value) {

    }

    @Override
    public void onStateChangedByFlag(boolean value, int filter) {

        // Filter 7 re-subscribes to the controller; other filters are ignored.
        switch (filter) {
            case 7:
                registerPresenter();
                break;
        }

    }
}
