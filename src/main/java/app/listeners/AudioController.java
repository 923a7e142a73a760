package app.listeners;

import metadata.Song;

import java.util.Map;

/**
 * Audio (feature 33) and social playlist (feature 34) requests of AudioManager, as the audio and
 * social playlist screens call them. Replies reach the DataListeners added here.
 */
public interface AudioController {

    void addListener(DataListener dataListener);

    void removeListener(DataListener dataListener);

    /** 33,1: the current source (onItemChanged), then its metadata and playback status. */
    void load();

    /** 33,2: the source list (onMapChanged). */
    void requestSources();

    /** 33,3: now-playing metadata (onFilterChanged). */
    void requestSetup();

    /** 33,4: the library folder under this key (onBatchChanged). */
    void requestBuddies(String query);

    /** 33,5: the source's custom actions (onNamedMapChanged). */
    void requestCustomActions();

    /** 33,6: the playing index (onCountChanged). */
    void refresh();

    /** 33,7: playback status (onSettingsChanged, onTimeChanged). */
    void requestReboot();

    /** 33,10: audio state (onIndexChanged). */
    void requestVolume();

    /** 33,12: recent sources (onListChanged). */
    void requestEntries();

    /** 33,22: removes a track from the social playlist. */
    void deleteFromPlaylist(String id, String label);

    /** 33,23 and 33,24. */
    void skipToPrevious();

    void skipToNext();

    /** 33,26: rewind on or off. */
    void setSecondaryToggle(boolean enabled);

    /** 33,27: fast-forward on or off. */
    void setPrimaryToggle(boolean enabled);

    /** 33,28 and 33,29. */
    void play();

    void sendPauseCommand();

    /** 33,32: seek to this position in ms. */
    void sendNumericSetting(int value);

    /** 33,33: plays the library entry with this key. */
    void sendTextCommand(String text);

    /** 34,22: the shared queue (onBatchAdded). */
    void refreshConnectedBuddies();

    /** 34,35 and 34,36: the social playlist's repeat and shuffle actions. */
    void startPlaylist();

    void stopPlaylist();

    boolean isActionSupported(long flags, long mask);

    /** Songs picked for upload, keyed by path. */
    void addPeer(Song song);

    void removePeer(String path);

    boolean hasPeer(String path);

    Map<String, Song> getSelectedSongs();

    void clearPeers();

    /** Tracks in the shared queue plus songs picked for upload. */
    int getCount();
}
