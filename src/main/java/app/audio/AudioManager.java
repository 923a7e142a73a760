/*
 * Keeps a local copy of state reported by a remote audio peer and passes every change on to
 * listeners. Each message arrives in handleRequest, which picks a read method by id; that method
 * checks the first argument's type, parses the packet into a cached field such as devices,
 * profiles or a buddy list, and calls the matching on... method, which fans out to the registered
 * DataListener objects. Outgoing calls build and send a request through the RemoteControlManager
 * given to setConnection, so setConnection must run before any request method. Songs queued with
 * addPeer stay in a path-keyed map until sendPeerList sends the valid ones and empties the map.
 */
package app.audio;

import android.content.Context;
import android.content.Intent;

import app.analytics.AudioEvents;
import app.remote.IntentActions;
import app.remote.RemoteControlManager;
import app.remote.RemoteEventListener;
import app.listeners.AudioController;
import app.listeners.DataListener;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.IArgumentWriter;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.DeviceUtils;
import com.quaterio.konnect.server.UpnpPrefs;
import data.model.DeviceInfo;
import data.model.NamePair;
import data.model.SensorData;
import data.model.StatusRecord;
import data.model.UserProfile;
import data.model.VehicleState;
import metadata.Song;
import utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the messages received in handleRequest into cached fields and passes each result on
 * to the registered listeners. Requests go out through the RemoteControlManager set by
 * setConnection.
 */
public final class AudioManager implements AudioController, DataListener, RemoteEventListener {
    /**
     * Walked by every dispatch except onSettingsChanged; a listener added twice is stored twice
     * here and hears those events twice.
     */
    private final transient List<DataListener> listeners;
    /**
     * Refilled by readEntries, which empties it first; listeners receive this list itself, not a
     * copy.
     */
    public transient List<UserProfile> entries;
    /**
     * Grows across buddy-list packets with marker 1; it is emptied only by marker 0,
     * requestBuddies and onDisconnected.
     */
    public transient ArrayList<DeviceInfo> buddies;
    /**
     * Replaced wholesale by the pending list on a marker-2 pending packet; readRemoveBuddy deletes
     * from it and getCount adds its size.
     */
    public transient ArrayList<DeviceInfo> connectedBuddies;
    /**
     * Keyed by each record's 0-based position in the last device-map packet, so the third record
     * is stored under key 2.
     */
    public transient HashMap<Integer, StatusRecord> devices;
    /**
     * Keyed by primary name, in the order names first arrived.
     */
    public transient Map<String, NamePair> profiles;
    /**
     * Asked through isBullyModeEnabled before the control requests; a false answer means the
     * request is logged and not sent.
     */
    private BullymodeManager capabilities;
    private RemoteControlManager connection;
    private Context context;
    /**
     * Last level read by readSavedLevel or readStatus; refresh replays it to listeners instead of
     * asking the remote side.
     */
    private int savedLevel;
    /**
     * A fresh object for every settings packet, so values from an earlier packet never carry over.
     */
    private transient VehicleState settings;
    /**
     * Holds the same listeners as listeners but as a set under its own monitor; only
     * onSettingsChanged reads it, so a listener registered twice gets that event once.
     */
    private Set<DataListener> listenerSet;
    /**
     * Songs waiting for sendPeerList, keyed by path; insertion order is kept and becomes the order
     * in which songs are sent.
     */
    private transient Map<String, Song> peers;
    /**
     * Set to null when a status packet starts and to a new SensorData once all of its fields are
     * read.
     */
    private transient SensorData status;
    public transient ArrayList<DeviceInfo> pendingBuddies;
    /**
     * Parsed from the last string of a status packet; 0 when that string is missing or reads
     * "null".
     */
    private transient long lastTimestamp;

    /**
     * Every collection starts empty, so read methods and getCount work before any packet arrives;
     * the connection is still unset here.
     */
    public AudioManager(Context context, BullymodeManager capabilities) {
        devices = new LinkedHashMap<>();
        profiles = new LinkedHashMap();
        entries = new ArrayList<>();
        // Integer.MIN_VALUE marks that no level has been received yet; refresh checks
        // for it.
        savedLevel = Integer.MIN_VALUE;
        // Collections.synchronizedList makes each single add, remove or clear call synchronized.
        listeners = Collections.synchronizedList(new ArrayList<>());
        listenerSet = new HashSet<>();
        buddies=new ArrayList<>();
        connectedBuddies=new ArrayList<>();
        pendingBuddies=new ArrayList<>();
        peers = new LinkedHashMap<>();
        this.capabilities = capabilities;
        this.context = context;
    }


    /**
     * Never returns null; an empty queue gives an empty list. For example, a song with duration -1
     * or no title is left out, while one with duration 0 and no artist or album art path is kept.
     */
    private List<Song> getValidPeers() {
        List<Song> validSongs = new ArrayList<>();

        // Iterate over a copy of the current values
        ArrayList<Song> copy = new ArrayList<>(peers.values());

        for (Song song : copy) {
            if (song == null) {
                continue;
            }

            // Album art path, artist and album may be null; they are sent as "UNKNOWN"
            boolean isValid =
                    song.getId() != null &&
                            song.getAlbumId() != null &&
                            song.getTitle() != null &&
                            song.getPath() != null &&
                            song.getDuration() >= 0 &&
                            song.getStorageRoot() != null &&
                            song.getDeviceName() != null;

            if (isValid) {
                validSongs.add(song);
            }
        }

        return validSongs;
    }


    /**
     * Rebuilds entries from a list of name and title pairs. A packet with 3 elements yields 3
     * UserProfile objects in arrival order; a packet with 0 elements still empties entries and
     * notifies listeners with the empty list.
     */
    private void readEntries(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            // Any other peek type is logged and the packet skipped, leaving entries as it was;
            // reader.end still runs.
            if (type != 192) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                int length = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                // Emptied only after the list header was read, so a packet rejected earlier keeps
                // the previous entries.
                entries.clear();
                for (int i = 0; i < length; i++) {
                    UserProfile userProfile = new UserProfile();
                    type = reader.peekType();
                    String name = reader.getString();
                    reader.next();
                    String title = reader.getString();
                    reader.next();
                    userProfile.setName(name);
                    userProfile.setTitle(title);
                    entries.add(userProfile);
                }
                reader.endArrayOfStruct();
                // The live list is passed, so a listener that keeps it sees the next packet's
                // content too.
                onListChanged(entries);
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Reads one status struct of eight fields in fixed order: index, an int timestamp, the saved
     * level, label, ratio text, level, limit and a text timestamp. It builds a SensorData from
     * them, reports it, then reports the parsed text timestamp separately.
     */
    private void readStatus(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            // Other types are logged and the method returns with status untouched.
            if (type != 128) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
                return;
            }

            // Cleared before parsing so that, if reading fails partway, status stays null instead
            // of holding the previous packet's values.
            status = null;
            reader.beginStruct();
            int index = reader.getInt();
            reader.next();
            int timeStampArg = reader.getInt();
            // The int timestamp goes into SensorData; the text timestamp read later is parsed
            // separately into lastTimestamp.
            long timeStampValue = (long) timeStampArg;
            reader.next();
            // This also refills the cache that refresh answers from, but without calling
            // onCountChanged.
            savedLevel = reader.getInt();
            reader.next();
            String label = reader.getString();
            reader.next();
            String ratioString = reader.getString();
            reader.next();
            int level = reader.getInt();
            reader.next();
            int limit = reader.getInt();
            reader.next();
            String timeStamp = reader.getString();
            // Ratio stays 0.0f when the text is null or the literal "null"; "0.75" parses to
            // 0.75f.
            float ratio = 0.0f;
            if (!(ratioString == null || ratioString.equals("null"))) {
                ratio = Float.parseFloat(ratioString);
            }
            // Reset first, so a missing or "null" timestamp reports 0 to onTimeChanged rather than
            // the previous value; "12345" becomes 12345L.
            lastTimestamp = 0L;
            if (!(timeStamp == null || timeStamp.equals("null"))) {
                lastTimestamp = Long.parseLong(timeStamp);
            }
            status = new SensorData();
            status.setIndex(index);
            status.setTimestamp(timeStampValue);
            status.setLabel(label);
            status.setRatio(ratio);
            status.setLimit(limit);
            status.setLevel(level);

            // This notification goes through listenerSet, while onTimeChanged walks listeners.
            onSettingsChanged(status);
            onTimeChanged(lastTimestamp);

            // A status with index 7 is also passed to AudioEvents together with its label.
            if (index == 7) {
                AudioEvents.trackPlaybackError(label);
            }

            reader.end();


        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Rebuilds devices from records of name, active flag and label. The map is emptied once the
     * header is read and refilled by position; listeners receive the live map, not a copy.
     */
    private void readDeviceMap(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            if (type != 192) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                int length = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                // Emptied before the loop, so a failure partway leaves only the records read so
                // far and sends no notification.
                devices.clear();
                for (int i = 0; i < length; i++) {
                    StatusRecord statusRecord = new StatusRecord();
                    String name = reader.getString();
                    reader.next();
                    boolean contains = reader.getBool();
                    reader.next();
                    String label = reader.getString();
                    reader.next();
                    statusRecord.setName(name);
                    statusRecord.setActive(contains);
                    statusRecord.setLabel(label);
                    devices.put(i, statusRecord);
                }
                reader.endArrayOfStruct();
                ArrayList<Map<Integer, StatusRecord>> collection = new ArrayList<>();
                collection.add(devices);
                onMapChanged(devices);
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Reads a single name, active flag and label and reports it through onItemChanged without
     * storing it; devices is not touched.
     */
    private void readDevice(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            if (type != 128) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                reader.beginStruct();
                String name = reader.getString();
                reader.next();
                boolean contains = reader.getBool();
                reader.next();
                String label = reader.getString();
                reader.next();
                StatusRecord statusRecord = new StatusRecord();
                statusRecord.setName(name);
                statusRecord.setActive(contains);
                statusRecord.setLabel(label);
                onItemChanged(statusRecord);
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Reads a list of id and value entries into a fresh VehicleState. Each id selects the setter
     * for the string that follows; for example id 5 with "true" sets ready, and id 15 with "60"
     * goes through CommonUtils.parseIntSafe into speed.
     */
    private void readSettings(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            if (type != 192) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                // Replaced before the length is read, so a packet with no entries still discards
                // the previous settings even though no listener is told.
                settings = new VehicleState();
                int length = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                // With zero entries neither endArrayOfStruct nor onFilterChanged runs; reader.end
                // below still does.
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        int id = reader.getInt();
                        reader.next();
                        switch (id) {
                            case 1:
                                String model = reader.getString();
                                reader.next();
                                settings.setModel(model);
                                break;

                            case 2:
                                String brand = reader.getString();
                                reader.next();
                                settings.setBrand(brand);
                                break;

                            case 3:
                                String color = reader.getString();
                                reader.next();
                                settings.setColor(color);
                                break;

                            case 4:
                                String trim = reader.getString();
                                reader.next();
                                settings.setTrim(trim);
                                break;

                            case 5:
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; "1" or "yes" give false. The same holds for ids 6, 8, 12
                                // and 13.
                                String ready = reader.getString();
                                reader.next();
                                settings.setReady(Boolean.parseBoolean(ready));
                                break;

                            case 6:
                                String active = reader.getString();
                                reader.next();
                                settings.setActive(Boolean.parseBoolean(active));
                                break;

                            case 7:
                                String engine = reader.getString();
                                reader.next();
                                settings.setEngine(engine);
                                break;

                            case 8:
                                String flagged = reader.getString();
                                reader.next();
                                settings.setFlagged(Boolean.parseBoolean(flagged));
                                break;

                            case 9:
                                String transmission = reader.getString();
                                reader.next();
                                settings.setTransmission(transmission);
                                break;

                            case 10:
                                String doors = reader.getString();
                                reader.next();
                                settings.setDoors(doors);
                                break;

                            case 11:
                                String wheels = reader.getString();
                                reader.next();
                                settings.setWheels(wheels);
                                break;

                            case 12:
                                String visible = reader.getString();
                                reader.next();
                                settings.setVisible(Boolean.parseBoolean(visible));
                                break;

                            case 13:
                                String shared = reader.getString();
                                reader.next();
                                settings.setShared(Boolean.parseBoolean(shared));
                                break;

                            case 14:
                                String mode = reader.getString();
                                reader.next();
                                // Ids 14, 15, 16, 31 and 32 turn their text into an int through
                                // CommonUtils.parseIntSafe; the rest store the text as received.
                                settings.setMode(CommonUtils.parseIntSafe(mode));
                                break;

                            case 15:
                                String speed = reader.getString();
                                reader.next();
                                settings.setSpeed(CommonUtils.parseIntSafe(speed));
                                break;

                            case 16:
                                String gear = reader.getString();
                                reader.next();
                                settings.setGear(CommonUtils.parseIntSafe(gear));
                                break;

                            case 17:
                                String make = reader.getString();
                                reader.next();
                                settings.setMake(make);
                                break;

                            case 18:
                                String drive = reader.getString();
                                reader.next();
                                settings.setDrive(drive);
                                break;

                            case 20:
                                String variant = reader.getString();
                                reader.next();
                                settings.setVariant(variant);
                                break;

                            case 21:
                                String category = reader.getString();
                                reader.next();
                                settings.setCategory(category);
                                break;
                            case 22:
                                String option = reader.getString();
                                reader.next();
                                settings.setOption(option);
                                break;
                            case 23:
                                String extra = reader.getString();
                                reader.next();
                                settings.setExtra(extra);
                                break;
                            case 24:
                                // Id 24 is read and advanced past, but its value is not stored.
                                reader.getString();
                                reader.next();
                                break;

                            case 25:
                                String label = reader.getString();
                                reader.next();
                                settings.setLabel(label);
                                break;

                            case 27:
                                String fuel = reader.getString();
                                reader.next();
                                settings.setFuel(fuel);
                                break;

                            case 28:
                                String description = reader.getString();
                                reader.next();
                                settings.setDescription(description);
                                break;

                            case 29:
                                String notes = reader.getString();
                                reader.next();
                                settings.setNotes(notes);
                                break;

                            case 30:
                                String serial = reader.getString();
                                reader.next();
                                settings.setSerial(serial);
                                break;

                            case 31:
                                String seats = reader.getString();
                                reader.next();
                                settings.setSeats(CommonUtils.parseIntSafe(seats));
                                break;

                            case 32:
                                String weight = reader.getString();
                                reader.next();
                                settings.setWeight(CommonUtils.parseIntSafe(weight));
                                break;

                            // Ids without a case, such as 19, 26 or anything above 32, advance the
                            // reader once and store nothing.
                            default:

                                reader.next();
                                break;
                        }
                    }
                    reader.endArrayOfStruct();
                    // Listeners are told only after the whole list is read, so they never see a
                    // half-filled VehicleState.
                    onFilterChanged(settings);
                }
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {

            invalidDataException.printStackTrace();

        }
    }

    /**
     * Reads a marker byte and acts on it: 0 empties buddies, 1 appends the records that follow and
     * notifies, 2 notifies with the current content. For example, markers 0, then 1 with 3
     * records, then 1 with 2 records, then 2 produce notifications of 3, 5 and 5 buddies; any
     * other marker does nothing.
     */
    private void readBuddyList(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            if (type != 1) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                byte buddyId = reader.getByte(); //Buddy Indentifier
                reader.next();
                if (buddyId == 0) {
                    buddies.clear();
                } else if (buddyId == 2) {
                    // A copy is sent so that later packets changing buddies don't alter the list a
                    // listener already holds.
                    ArrayList<DeviceInfo> buddies = new ArrayList(this.buddies);

                    onBatchChanged(buddies);
                } else if (buddyId == 1) {
                    int length = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                    for (int i = 0; i < length; i++) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        String name = reader.getString();
                        reader.next();
                        String identifier = reader.getString();
                        reader.next();
                        String version = reader.getString();
                        reader.next();
                        boolean connected = reader.getBool();
                        reader.next();
                        String alias = reader.getString();
                        reader.next();
                        String token = reader.getString();
                        reader.next();
                        boolean enabled = reader.getBool();
                        reader.next();
                        deviceInfo.setName(name);
                        deviceInfo.setIdentifier(identifier);
                        deviceInfo.setVersion(version);
                        deviceInfo.setConnected(connected);
                        deviceInfo.setAlias(alias);
                        deviceInfo.setToken(token);
                        deviceInfo.setEnabled(enabled);

                        // Appended without clearing, which is why several marker-1 packets add up
                        // until a marker 0 or requestBuddies empties the list.
                        buddies.add(deviceInfo);

                    }
                    reader.endArrayOfStruct();

                    ArrayList<DeviceInfo> buddies = new ArrayList(this.buddies);
                    onBatchChanged(buddies);
                }
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {

            invalidDataException.printStackTrace();

        }
    }

    /**
     * Uses the same marker scheme as readBuddyList, but marker 1 adds to pendingBuddies silently,
     * and marker 2 copies them into connectedBuddies and reports through onBatchAdded. Marker 2
     * does not empty pendingBuddies, so a second marker 2 without a marker 0 reports the same
     * entries again.
     */
    private void readPendingBuddies(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            if (type != 1) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                byte buddyId = reader.getByte(); //Buddy Indentifier
                reader.next();
                if (buddyId == 0) {
                    pendingBuddies.clear();
                } else if (buddyId == 2) {

                    // connectedBuddies is replaced rather than merged, so entries from before this
                    // packet are gone.
                    connectedBuddies.clear();
                    connectedBuddies.addAll(pendingBuddies);
                    ArrayList<DeviceInfo> buddies = new ArrayList(connectedBuddies);

                    onBatchAdded(buddies);
                } else if (buddyId == 1) {
                    int length = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                    for (int i = 0; i < length; i++) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        String name = reader.getString();
                        reader.next();
                        String identifier = reader.getString();
                        reader.next();
                        String version = reader.getString();
                        reader.next();
                        boolean connected = reader.getBool();
                        reader.next();
                        String alias = reader.getString();
                        reader.next();
                        String token = reader.getString();
                        reader.next();
                        boolean enabled = reader.getBool();
                        reader.next();
                        deviceInfo.setName(name);
                        deviceInfo.setIdentifier(identifier);
                        deviceInfo.setVersion(version);
                        deviceInfo.setConnected(connected);
                        deviceInfo.setAlias(alias);
                        deviceInfo.setToken(token);
                        deviceInfo.setEnabled(enabled);

                        pendingBuddies.add(deviceInfo);

                    }
                    reader.endArrayOfStruct();
                }
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {

            invalidDataException.printStackTrace();

        }
    }

    /**
     * Reads a token and a flag, removes the first connected buddy whose version string equals the
     * token, then reports the flag before the shortened list. If nothing matches, the unchanged
     * list is still reported.
     */
    private void readRemoveBuddy(IArgumentReader reader) {
        try {
            reader.begin();
            int peekType = reader.peekType();
            if (peekType == 10) {
                String buddy_token = reader.getString();
                reader.next();
                boolean status = reader.getBool();
                reader.next();


                for (int i = 0; i < connectedBuddies.size(); i++) {

                    if (buddy_token.equals(connectedBuddies.get(i).getVersion())) {
                        connectedBuddies.remove(i);
                        // Only the first match is removed; a second entry with the same version
                        // stays in the list.
                        break;
                    }
                }

                // Copied before notifying, matching the other buddy notifications.
                ArrayList<DeviceInfo> devices = new ArrayList<>(connectedBuddies);
                onNamedFlagChanged(buddy_token, status);

                onBatchAdded(devices);


            } else {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Forwards a single int to onIndexChanged; unlike the saved level it is not cached, so nothing
     * can replay it later.
     */
    private void readVolume(IArgumentReader reader) {
        try {
            reader.begin();
            int peekType = reader.peekType();
            if (peekType != 6) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                int volume = reader.getInt();
                onIndexChanged(volume);
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Rebuilds profiles from key and value pairs. A key repeated in one packet keeps its first
     * position but takes the later value: pairs ("a","x") then ("a","y") leave one entry, a with
     * secondary name "y".
     */
    private void readProfiles(IArgumentReader reader) {
        try {
            reader.begin();
            int peekType = reader.peekType();
            if (peekType != 192) {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            } else {
                int length = reader.beginArrayOfStruct((short) 0, (byte) 0).getNumOfElements();
                this.profiles.clear();
                for (int i = 0; i < length; i++) {
                    String key = reader.getString();
                    reader.next();
                    String value = reader.getString();
                    reader.next();
                    NamePair pair = new NamePair();
                    pair.setPrimaryName(key);
                    pair.setSecondaryName(value);
                    this.profiles.put(key, pair);
                }
                // The live map is passed to listeners, so they see later rebuilds through the same
                // reference.
                onNamedMapChanged(profiles);
                reader.endArrayOfStruct();
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Listeners hear the new level before the cache is updated. A refresh call made from
     * inside onCountChanged therefore still sees the previous value, or sends a request if none
     * was cached.
     */
    private void readSavedLevel(IArgumentReader reader) {
        try {
            reader.begin();
            int type = reader.peekType();
            if (type == 6) {
                int level = reader.getInt();
                onCountChanged(level);
                savedLevel = level;
            } else {
                Logger.logWarn("AudioManager", "Invalid packet ignoring");
            }
            reader.end();
        } catch (InvalidDataException invalidDataException) {
            invalidDataException.printStackTrace();
        }
    }

    /**
     * Sends a request with id -16 and no arguments; only the connection is checked, not the
     * capability.
     */
    @Override
    public void start() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, -16);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Called by readSavedLevel and by refresh when replaying the cached level.
     */
    @Override
    public void onCountChanged(int i) {
        for (DataListener dataListener : listeners) {
            dataListener.onCountChanged(i);
        }
    }

    /**
     * Dispatches by message id. Ids 1 to 12 match the ids the request methods send; for example,
     * requestSources sends 2 and case 2 parses a device map. Several ids in the 40s and 50s
     * route to the same parsers. Unknown ids return without touching the reader.
     */
    @Override
    public void handleRequest(int i, IArgumentReader reader) {
        // Several ids share one parser, so a handler change there affects each id that routes to
        // it.
        switch (i) {
            case 1:
                // A single device reply triggers two more requests, ids 3 and 7, whose answers
                // come back as cases 3 and 7 and are parsed by readSettings and readStatus.
                readDevice(reader);
                requestSetup();
                requestReboot();
                return;
            case 2:
                readDeviceMap(reader);
                return;
            case 3:
                readSettings(reader);
                return;
            case 5:
                readProfiles(reader);
                return;
            case 6:
                readSavedLevel(reader);
                return;

            case 7:
                readStatus(reader);
                return;

            case 10:
                readVolume(reader);
                return;

            case 12:
                readEntries(reader);
                return;

            case 41:
                // Unlike case 1, this only parses the device and sends nothing further.
                readDevice(reader);
                return;

            case 42:
                readSettings(reader);
                return;

            case 43:
                readBuddyList(reader);
                return;

            case 44:
                readSavedLevel(reader);
                return;

            case 45:
                // Both buddy lists are emptied before onSessionStarted, so listeners see empty lists from
                // inside that callback.
                connectedBuddies.clear();
                pendingBuddies.clear();
                onSessionStarted();
                return;

            case 46:
                // Cases 46, 48 and 57 act on the id alone and never read the packet.
                onSessionStopped();
                return;

            case 47:
                readRemoveBuddy(reader);
                return;

            case 48:
                // Id 48 produces a local broadcast instead of a listener callback.
                broadcastUpdate();
                return;

            case 49:
                readStatus(reader);
                return;

            case 53:
                readProfiles(reader);
                return;

            case 54:
                readDeviceMap(reader);
                return;

            case 55:
                readPendingBuddies(reader);
                return;

            case 56:
                readVolume(reader);
                return;

            case 57:
                onDone();
                return;

            case 58:
                readEntries(reader);
                return;

            default:
                return;
        }
    }

    @Override
    public void onTimeChanged(long timestamp) {
        for (DataListener dataListener : listeners) {
            dataListener.onTimeChanged(timestamp);
        }
    }

    /**
     * Keyed by path, so adding a second song with the same path replaces the first but keeps the
     * first one's place in the send order. The song must be non-null, since its path is read.
     */
    @Override
    public void addPeer(Song song) {
        peers.put(song.getPath(), song);
    }

    /**
     * Goes into both collections; the set ignores a repeat registration, the list does not.
     */
    @Override
    public void addListener(DataListener dataListener) {
        synchronized (listenerSet) {
            listenerSet.add(dataListener);
        }


        listeners.add(dataListener);
    }

    /**
     * Every request method dereferences this field, so it must be set first; a later call
     * redirects all further requests.
     */
    public void setConnection(RemoteControlManager remoteControlManager) {
        connection = remoteControlManager;
    }

    @Override
    public void onItemChanged(StatusRecord statusRecord) {
        for (DataListener dataListener : listeners) {
            dataListener.onItemChanged(statusRecord);
        }
    }

    @Override
    public void onFilterChanged(VehicleState vehicleState) {
        for (DataListener dataListener : listeners) {
            dataListener.onFilterChanged(vehicleState);
        }
    }

    /**
     * The only dispatch that walks listenerSet, holding its monitor for the whole loop; null
     * entries are skipped.
     */
    @Override
    public void onSettingsChanged(SensorData sensorData) {
        synchronized (listenerSet) {
            Iterator<DataListener> it = listenerSet.iterator();
            while (it.hasNext()) {
                DataListener next = it.next();
                if (next != null) {
                    next.onSettingsChanged(sensorData);
                }
            }
        }
    }

    /**
     * Empties buddies only when a connection exists and before sending, so the marker-1 replies
     * arriving under case 43 build the list from nothing. The query is the single argument.
     */
    @Override
    public void requestBuddies(String query) {
        if (connection.getConnection() != null) {
            buddies.clear();
            try {
                KConnectRequest request = connection.createRequest(33, 4);
                request.getWriter().appendString(query);
                request.end();
                connection.send(request);
            } catch (InvalidDataException invalidDataException) {
                invalidDataException.printStackTrace();
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Only id is written as an argument. The tracking call receives the current connected-buddy
     * count and runs after the request is built but before it is sent, so a write failure records
     * nothing.
     */
    @Override
    public void deleteFromPlaylist(String id, String label) {
        if (connection.getConnection() != null) {
            try {
                KConnectRequest request = connection.createRequest(33, 22);
                IArgumentWriter writer = request.getWriter();
                writer.appendString(id);
                request.end();
                AudioEvents.trackPlaylistDelete(connectedBuddies.size());
                connection.send(request);
            } catch (InvalidDataException e) {
                e.printStackTrace();
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Null entries in the list are skipped here, as in the other buddy dispatches.
     */
    @Override
    public void onNamedFlagChanged(String name, boolean flag) {
        for (DataListener dataListener : listeners) {
            if (dataListener != null) {
                dataListener.onNamedFlagChanged(name, flag);
            }
        }
    }

    @Override
    public void onListChanged(List<UserProfile> list) {
        for (DataListener dataListener : listeners) {
            dataListener.onListChanged(list);
        }
    }

    @Override
    public void onMapChanged(Map<Integer, StatusRecord> map) {
        for (DataListener dataListener : listeners) {
            dataListener.onMapChanged(map);
        }
    }

    /**
     * Guarded twice: without a connection, or with capability 33 reported off, a warning is logged
     * and nothing is sent. The flag is the single argument of request 27.
     */
    @Override
    public void setPrimaryToggle(boolean enabled) {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                try {
                    KConnectRequest request = connection.createRequest(33, 27);
                    request.getWriter().appendBoolean(enabled);
                    request.end();
                    connection.send(request);
                } catch (InvalidDataException invalidDataException) {
                    invalidDataException.printStackTrace();
                }
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * True when the two values share any set bit: flags 6 with mask 4 give 4 & 6 = 4, so true;
     * mask 8 gives 0, so false.
     */
    @Override
    public boolean isActionSupported(long flags, long mask) {
        return (mask & flags) != 0;
    }

    @Override
    public void onSessionStarted() {
        for (DataListener dataListener : listeners) {
            dataListener.onSessionStarted();
        }
    }

    @Override
    public void onIndexChanged(int i) {
        for (DataListener dataListener : listeners) {
            dataListener.onIndexChanged(i);
        }
    }

    /**
     * List.remove drops only the first occurrence, so a listener added twice stays in listeners
     * once more, while listenerSet loses it entirely.
     */
    @Override
    public void removeListener(DataListener dataListener) {
        synchronized (listenerSet) {
            listenerSet.remove(dataListener);
        }


        listeners.remove(dataListener);
    }

    @Override
    public void onBatchChanged(List<DeviceInfo> list) {
        for (DataListener dataListener : listeners) {
            if (dataListener != null) {
                dataListener.onBatchChanged(list);
            }
        }
    }

    @Override
    public void onNamedMapChanged(Map<String, NamePair> map) {
        for (DataListener dataListener : listeners) {
            dataListener.onNamedMapChanged(map);
        }
    }

    /**
     * Same guards as setPrimaryToggle, sending the flag as request 26.
     */
    @Override
    public void setSecondaryToggle(boolean enabled) {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                try {
                    KConnectRequest request = connection.createRequest(33, 26);
                    request.getWriter().appendBoolean(enabled);
                    request.end();
                    connection.send(request);
                } catch (InvalidDataException invalidDataException) {
                    invalidDataException.printStackTrace();
                }
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * True exactly when a song with this path is queued, since addPeer never stores a null song.
     */
    @Override
    public boolean hasPeer(String path) {
        return peers.get(path) != null;
    }

    @Override
    public void onSessionStopped() {
        for (DataListener dataListener : listeners) {
            if (dataListener != null) {
                dataListener.onSessionStopped();
            }
        }
    }

    /**
     * Sends the value as a single int argument of request 32 after the connection and capability
     * checks.
     */
    @Override
    public void sendNumericSetting(int value) {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33) && capabilities.isBullyModeEnabled(33)) {
                try {
                    KConnectRequest request = connection.createRequest(33, 32);
                    request.getWriter().appendInt(value);
                    request.end();
                    connection.send(request);
                } catch (InvalidDataException invalidDataException) {
                    invalidDataException.printStackTrace();
                }
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * An unknown path leaves the queue unchanged.
     */
    @Override
    public void removePeer(String path) {
        peers.remove(path);
    }

    @Override
    public void onBatchAdded(List<DeviceInfo> list) {
        for (DataListener dataListener : listeners) {
            if (dataListener != null) {
                dataListener.onBatchAdded(list);
            }
        }
    }

    @Override
    public void onDone() {
        for (DataListener dataListener : listeners) {
            dataListener.onDone();
        }
    }

    /**
     * Sends the text as a single string argument of request 33 under the usual connection and
     * capability guards.
     */
    @Override
    public void sendTextCommand(String text) {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                try {
                    KConnectRequest request = connection.createRequest(33, 33);
                    request.getWriter().appendString(text);
                    request.end();
                    connection.send(request);
                } catch (InvalidDataException invalidDataException) {
                    invalidDataException.printStackTrace();
                }
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Nothing is requested on connection; the caller starts loading with load or the other request
     * methods.
     */
    @Override
    public void onConnected() {}

    /**
     * Returns true whenever a connection exists and capability 33 is on, even if building the
     * request threw; false otherwise, with a warning only for the missing connection. The source
     * change is tracked only after the request was sent.
     */
    public boolean isSourceAvailable(String source) {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                try {
                    KConnectRequest request = connection.createRequest(33, 21);
                    request.getWriter().appendString(source);
                    request.end();
                    connection.send(request);
                    AudioEvents.trackAudioSourceChange(source);

                } catch (InvalidDataException invalidDataException) {
                    invalidDataException.printStackTrace();
                }
                return true;
            }

            return false;
        }
        Logger.logWarn("AudioManager", "Connection does not exist");
        return false;
    }

    /**
     * Listeners are dropped too, so each must call addListener again after a reconnect. peers,
     * entries, settings, status and the cached level are kept.
     */
    @Override
    public void onDisconnected() {
        connectedBuddies.clear();
        pendingBuddies.clear();
        devices.clear();
        listeners.clear();
        listenerSet.clear();
        buddies.clear();
        profiles.clear();
    }

    /**
     * Request 1 is answered under case 1, which in turn asks for settings and status.
     */
    @Override
    public void load() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 1);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * connectedBuddies is emptied even when no connection exists and nothing is sent.
     */
    @Override
    public void refreshConnectedBuddies() {
        connectedBuddies.clear();
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(34, 22);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Answered under case 2 and parsed into devices.
     */
    @Override
    public void requestSources() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 2);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Answered under case 12 and parsed into entries.
     */
    @Override
    public void requestEntries() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 12);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Answered under case 5 and parsed into profiles.
     */
    @Override
    public void requestCustomActions() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 5);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Answers from the cache when a level is known. Integer.MIN_VALUE means none yet and triggers
     * a request instead. Nothing in this class resets the cache, onDisconnected included.
     */
    @Override
    public void refresh() {
        if (savedLevel != Integer.MIN_VALUE) {
            onCountChanged(savedLevel);
        } else if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 6);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Answered under case 10 and passed to onIndexChanged without caching.
     */
    @Override
    public void requestVolume() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 10);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Counts connected buddies plus queued songs: 2 buddies and 3 queued songs give 5.
     */
    @Override
    public int getCount() {
        return connectedBuddies.size() + peers.size();
    }

    /**
     * Sent as request 35 of group 34 but gated on isBullyModeEnabled(33); stopPlaylist below
     * follows the same pattern with request 36.
     */
    @Override
    public void startPlaylist() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                KConnectRequest request = connection.createRequest(34, 35);
                request.end();
                connection.send(request);
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    @Override
    public void stopPlaylist() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                KConnectRequest request = connection.createRequest(34, 36);
                request.end();

                connection.send(request);
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Returns the live map, not a copy. Changes a caller makes alter what sendPeerList sends.
     */
    @Override
    public java.util.Map<String, Song> getSelectedSongs() {
        return peers;
    }

    /**
     * Empties the queue without sending anything.
     */
    @Override
    public void clearPeers() {
        peers.clear();
    }

    /**
     * Answered under case 7 and parsed by readStatus.
     */
    @Override
    public void requestReboot() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 7);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Argument-free control request 23 behind the usual two guards; skipToNext, play and
     * sendPauseCommand below differ only in the request id.
     */
    @Override
    public void skipToPrevious() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                KConnectRequest request = connection.createRequest(33, 23);
                request.end();
                connection.send(request);
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    @Override
    public void skipToNext() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                KConnectRequest request = connection.createRequest(33, 24);
                request.end();
                connection.send(request);
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    @Override
    public void play() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                KConnectRequest request = connection.createRequest(33, 28);
                request.end();
                connection.send(request);
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    @Override
    public void sendPauseCommand() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(33)) {
                KConnectRequest request = connection.createRequest(33, 29);
                request.end();
                connection.send(request);
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Answered under case 3 and parsed by readSettings; case 1 calls this automatically.
     */
    public void requestSetup() {
        if (connection.getConnection() != null) {
            KConnectRequest request = connection.createRequest(33, 3);
            request.end();
            connection.send(request);
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Sends every valid queued song as one struct array, followed by the device id and the
     * Bluetooth name, then empties the queue. Gated on capability 34. For example, 4 queued songs
     * with one lacking a title send 3 rows, and the whole queue, the rejected song included, is
     * cleared.
     */
    public void sendPeerList() {
        if (connection.getConnection() != null) {
            if (capabilities.isBullyModeEnabled(34)) {
                try {
                    List<Song> validPeers = getValidPeers();
                    if (validPeers == null) {
                        return;
                    }
                    KConnectRequest request = connection.createRequest(34, 21);
                    IArgumentWriter writer = request.getWriter();
                    // One type code per field written for each song, ten in all and in the same
                    // order; the eighth differs because duration is written with appendInt.
                    int[] types = {10, 10, 10, 10, 10, 10, 10, 6, 10, 10};
                    // The declared element count is the filtered list's size, which must match the
                    // number of songs written in the loop.
                    writer.beginArrayOfStruct(types, types.length, validPeers.size());
                    for (Song song : validPeers) {
                        writer.appendString(song.getId());
                        writer.appendString(song.getAlbumId() != null ? song.getAlbumId() : "UNKNOWN");
                        writer.appendString(song.getTitle());
                        writer.appendString(song.getPath());
                        writer.appendString(song.getAlbumArtPath() != null ? song.getAlbumArtPath() : "UNKNOWN");
                        writer.appendString(song.getArtist() != null ? song.getArtist() : "UNKNOWN");
                        writer.appendString(song.getAlbum() != null ? song.getAlbum() : "UNKNOWN");
                        writer.appendInt((int) song.getDuration());
                        writer.appendString(song.getStorageRoot());
                        writer.appendString(song.getDeviceName());
                    }
                    writer.endArrayOfStruct();
                    String deviceId = UpnpPrefs.getDeviceId(context);
                    writer.appendString(deviceId == null ? "" : deviceId); // Handle null
                    writer.appendString(DeviceUtils.getBluetoothName());
                    request.end();
                    connection.send(request);

                    // Receives peers.size() before the clear, so rejected songs are counted too: 4
                    // in the example above, not 3.
                    AudioEvents.trackPlaylistAdd(peers.size(), connectedBuddies.size());
                    // Reached only after a successful send; if writing throws, the queue is kept
                    // for a later attempt.
                    peers.clear();
                } catch (InvalidDataException invalidDataException) {
                    invalidDataException.printStackTrace();
                }
            } else {
                Logger.logWarn("AudioManager", "BullyMode Status is false");
            }
        } else {
            Logger.logWarn("AudioManager", "Connection does not exist");
        }
    }

    /**
     * Sends a broadcast with no extras; handleRequest calls this for id 48, and context must be
     * non-null.
     */
    public void broadcastUpdate() {

        Intent splIntent = new Intent(IntentActions.ASK_TO_ADD_SONG_ACTION);
        context.sendBroadcast(splIntent);

    }


}
