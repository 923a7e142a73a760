/*
 * Builds audio, social playlist and feature restriction events and hands them to AdobeTracker,
 * which applies its enabled gate. Most error helpers pair a fixed error code with a message read
 * from string resources through the static context, so setContext must run before any method that
 * reads it.
 */
package app.analytics;

import android.content.Context;

import com.quaterio.resources.R.Strings;

import java.util.HashMap;
import java.util.Map;

public class AudioEvents {
    /**
     * Read only by the feature restriction method and the resource-based error methods.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void trackPlaylistAdd(int containerIndex, int playlistSize) {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.playlist_add", containerIndex);
        // The reported count is the sum of both arguments, e.g. index 3 and size 10 report 13.
        data.put("ahm.playlist_count", containerIndex + playlistSize);
        AdobeTracker.trackAction("Social_Playlist_Add", data);
    }

    public static void trackPlaylistDelete(int playlistSize) {
        // A size of 0 gives -1 here, so a delete from an empty list sends nothing.
        int updatedSize = playlistSize - 1;
        if (updatedSize >= 0) {
            Map<String, Object> data = new HashMap<>();
            data.put("ahm.playlist_delete", 1);
            data.put("ahm.playlist_count", updatedSize);
            AdobeTracker.trackAction("Social_Playlist_Delete", data);
        }
    }

    public static void trackAudioSourceChange(String sourceName) {
        Map<String, Object> data = new HashMap<>();
        data.put("ahm.audio_source_name", sourceName);
        data.put("ahm.audio_source_change_count", 1);
        AdobeTracker.trackAction("Audio_Source_Change", data);
    }

    public static void trackFeatureRestriction(int featureId,boolean isOn){
        String featureName="";
        String featureToggle="";

        // Only the five listed ids get a name; any other id is still sent, with an empty name.
        switch (featureId){
            case 33:
                featureName=context.getString(Strings.audio_tab_label);
                break;
            case 34:
                featureName=context.getString(Strings.socialplaylist_tab_label);
                break;
            case 16:
                featureName=context.getString(Strings.hvac_tab_label);
                break;
            case 64:
                featureName=context.getString(Strings.navi_tab_label);
                break;
            case 80:
                featureName=context.getString(Strings.res_tab_label);
                break;
        }

        // Both toggle labels come from resources, so the reported value follows the device
        // language.
        featureToggle=isOn ? context.getString(Strings.label_on) : context.getString(Strings.label_off);
        Map<String,Object> data=new HashMap<>();
        data.put("ahm.feature_restriction_name",featureName);
        data.put("ahm.feature_restriction_value",featureToggle);
        data.put("ahm.feature_restriction_change_count",1);
        AdobeTracker.trackAction("Feature_Restriction_Change",data);
    }

    public static void trackAudioSourceError() {
        // Unlike the other error methods, this one uses a fixed English message and does not read
        // the context.
        AdobeTracker.trackError("error_audio_source_switch", "Audio Source Switch error.");
    }

    public static void trackPlaybackError(String errorMsg) {
        AdobeTracker.trackError("error_audio_playback", errorMsg);
    }

    public static void trackDeviceDisconnected() {
        AdobeTracker.trackError("error_sp_device_disconnected", context.getString(Strings.song_select_fail));
    }

    public static void trackTrackNotPlayed() {
        AdobeTracker.trackError("error_sp_track_not_played", context.getString(Strings.playback_error_msg_to_show));
    }

    public static void trackPlaylistLimit() {
        AdobeTracker.trackError("error_sp_playlist_limit_reached", context.getString(Strings.add_track_failed));
    }

    public static void trackSongSelectionLimit() {
        AdobeTracker.trackError("error_sp_song_selection_limit_reached", context.getString(Strings.dialog_playlist_limit_reached));
    }
}
