/*
 * Stand-in for the car's head unit: feature 33, the audio system as the app's AudioManager reads
 * it. The car has a few sources (name, service name, streaming or not), one of them the social
 * playlist, whose tracks are feature 34's shared queue. It keeps the active source, the recently
 * used ones, each source's media as a folder tree, and what plays: the track, its position
 * (advancing while playing, four times as fast forward or back while winding), play/pause, repeat
 * and shuffle; the social playlist's next song takes a second to load (buffering). It answers each
 * request from that state and signals each change: 41 source, 42 metadata, 43 folder listing,
 * 49 playback status, 53 custom actions, 56 the audio system's state, 58 recent sources.
 * With setConfirmSourceChange(false) it ignores source changes (the app's failure path).
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.ArgumentWriterImpl;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;

public class Audio implements HeadUnit.Feature {

    /** The social playlist source's service name, which the app's screens compare. */
    public static final String SOCIAL_SERVICE = "com.honda.socialplaylist.SocialPlayListService";
    /** The social playlist's custom actions: repeat (34,35) and shuffle (34,36). */
    static final String[] SOCIAL_ACTIONS = {"com.honda.konnectcommondefines.sp_action_change_repeat_mode",
            "com.honda.konnectcommondefines.sp_action_shuffle_playlist"};
    /** Playback states as the app reads them. */
    static final int NONE = 0, PAUSED = 2, PLAYING = 3, FORWARD = 4, BACK = 5, BUFFERING = 6;
    /** How long the car takes to load the next song of the phone's queue. */
    static final long LOADING_MS = 1000;
    /** Allowed actions: pause 2, play 4, rewind 8, previous 16, next 32, forward 64, seek 256, play/pause 512. */
    static final long TRACK_ACTIONS = 2 | 4 | 8 | 16 | 32 | 64 | 256 | 512, STATION_ACTIONS = 2 | 4 | 16 | 32;

    /** A folder (children not null) or a track of a source's media. */
    static final class Node {
        final String title, artist, album;
        final int durationMs;
        final List<Node> children;
        Node parent;
        /** The key the app sends back to open or play this entry (made from the titles when null). */
        String key;
        /** A social playlist track's cover on the phone's file server (null when it sent none), and who shared it. */
        String artUrl, sharedBy;
        /** HD channel number of a radio station, or null. */
        String hd;

        Node(String title, String artist, String album, int durationMs) {
            this(title, artist, album, durationMs, null);
        }

        Node(String title, String artist, String album, int durationMs, List<Node> children) {
            this.title = title;
            this.artist = artist;
            this.album = album;
            this.durationMs = durationMs;
            this.children = children;
        }
    }

    static final class Source {
        final String name, service;
        final boolean streaming;
        final Node root;
        Node last;

        Source(String name, String service, boolean streaming, Node... items) {
            this.name = name;
            this.service = service;
            this.streaming = streaming;
            root = folder(name, items);
            index(root, service + ":");
        }
    }

    private final HeadUnit hu;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final LinkedList<String> recents = new LinkedList<>();
    private final Random random = new Random(33);
    private volatile boolean confirmSourceChange = true;
    /** The audio system's state: 0 off, 1 on, 2 interrupted. */
    private volatile int system = 1;
    private volatile Source active;
    private volatile Node track;
    private int state = NONE;
    private float speed;
    private long basePosition, baseTime;
    private int repeat, shuffle;
    private ScheduledFuture<?> trackEnd;

    Audio(HeadUnit hu) {
        this.hu = hu;
        add(new Source("USB Audio", "UsbAudioService", true,
                folder("Rock",
                        new Node("Highway Lights", "The Stand-ins", "Night Drive", 185000),
                        new Node("Open Road", "The Stand-ins", "Night Drive", 212000),
                        new Node("Engine Hum", "Loopback", "Idle", 156000)),
                folder("Jazz",
                        new Node("Blue Dashboard", "Quiet Quartet", "Night Sessions", 241000),
                        new Node("Late Exit", "Quiet Quartet", "Night Sessions", 198000)),
                new Node("Intro", "The Stand-ins", "Night Drive", 42000)));
        add(new Source("Bluetooth Audio", "BluetoothAudioService", true,
                new Node("Phone Call Blues", "Handsfree", "Paired", 174000),
                new Node("Signal Strength", "Handsfree", "Paired", 203000)));
        add(new Source("FM Radio", "FmRadioService", false,
                station("FM 88.5", "Morning Jazz", "Stand-in Jazz", "HD1"), station("FM 101.1", "Drive Time", "Stand-in Rock", null),
                station("FM 104.7", "News at Noon", "City News", null)));
        add(new Source("Social Playlist", SOCIAL_SERVICE, true));
        recents.add("FM Radio");
        active = sources.get("USB Audio");
        recents.addFirst(active.name);
        play(first(active.root), PLAYING);
    }

    // ---- options and what the car does (tests and the start) ----

    /** false: the car hangs on source changes: it doesn't switch, so the app's selection timer runs out. */
    public Audio setConfirmSourceChange(boolean on) {
        confirmSourceChange = on;
        return this;
    }

    /** The audio system turns off (0), on (1) or is interrupted (2). */
    public void setSystemState(int state) {
        hu.post(() -> {
            system = state;
            signal(56, w -> w.appendInt(state));
        });
    }

    /** 34,35: the next repeat mode (0 none, 1 whole playlist, 2 one track). */
    public void toggleRepeat() {
        repeat = (repeat + 1) % 3;
        signal(49, this::writeStatus);
    }

    /** 34,36: shuffle on or off. */
    public void toggleShuffle() {
        shuffle = 1 - shuffle;
        signal(49, this::writeStatus);
    }

    public String getSource() {
        return active.name;
    }

    /** The title of what plays, or null. */
    public String getTrack() {
        Node t = track;
        return t == null ? null : t.title;
    }

    // ---- requests ----

    @Override
    public void onLinkUp() {
        // the head unit's thread runs from here on: plan the end of what plays
        scheduleEnd();
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        readQueue();
        switch (function) {
            case 1:
                hu.respond(request, this::writeSource);
                break;
            case 2:
                hu.respond(request, w -> {
                    w.beginArrayOfStruct(new int[] {10, 9, 10}, 3, sources.size());
                    for (Source s : sources.values()) {
                        w.appendString(s.name);
                        w.appendBoolean(s.streaming);
                        w.appendString(s.service);
                    }
                    w.endArrayOfStruct();
                });
                break;
            case 3:
                hu.respond(request, this::writeMetadata);
                break;
            case 4:
                browse((String) args.get(0));
                break;
            case 5:
                hu.respond(request, this::writeActions);
                break;
            case 6:
                hu.respond(request, w -> w.appendInt(playingIndex()));
                break;
            case 7:
                hu.respond(request, this::writeStatus);
                break;
            case 10:
                hu.respond(request, w -> w.appendInt(system));
                break;
            case 12:
                hu.respond(request, this::writeRecents);
                break;
            case 21:
                changeSource((String) args.get(0));
                break;
            case 22:
                // remove a track from the social playlist (the queue is feature 34's)
                hu.<Playlist>feature(34).remove((String) args.get(0));
                break;
            case 23:
            case 24:
                skip(function == 24 ? 1 : -1);
                break;
            case 26:
            case 27:
                // rewind / fast-forward on; off (or play) resumes normal playback
                setState((Boolean) args.get(0) ? (function == 27 ? FORWARD : BACK) : PLAYING);
                break;
            case 28:
                setState(PLAYING);
                break;
            case 29:
                setState(PAUSED);
                break;
            case 32:
                if (track != null) {
                    basePosition = Math.max(0, Math.min(((Number) args.get(0)).intValue(), track.durationMs));
                    baseTime = System.currentTimeMillis();
                    scheduleEnd();
                    signal(49, this::writeStatus);
                }
                break;
            case 33:
                Node n = find(active.root, (String) args.get(0));
                if (n != null && n.children == null) {
                    play(n, PLAYING);
                    signalTrack();
                }
                break;
            case -16:
                break;
            default:
                HeadUnit.LOG.info("ignored audio request " + function);
        }
    }

    private void changeSource(String name) {
        Source s = sources.get(name);
        if (s == null || !confirmSourceChange) {
            HeadUnit.LOG.info("source change to " + name + " not confirmed");
            return;
        }
        active = s;
        recents.remove(name);
        recents.addFirst(name);
        while (recents.size() > 4) {
            recents.removeLast();
        }
        play(s.last != null ? s.last : first(s.root), PLAYING);
        signal(41, this::writeSource);
        signal(58, this::writeRecents);
        signal(53, this::writeActions);
        signalTrack();
    }

    /** The folder listing: command 0 clears, command 1 appends the entries. */
    private void browse(String key) {
        Node folder = "ROOT".equals(key) ? active.root : find(active.root, key);
        List<Node> items = folder == null || folder.children == null ? new ArrayList<>() : folder.children;
        signal(43, w -> w.appendByte((byte) 0));
        signal(43, w -> {
            w.appendByte((byte) 1);
            // name, subtitle, key, is a folder, album, duration, playable
            w.beginArrayOfStruct(new int[] {10, 10, 10, 9, 10, 10, 9}, 7, items.size());
            for (Node n : items) {
                w.appendString(n.title);
                w.appendString(n.children != null ? null : n.sharedBy != null ? n.sharedBy : n.artist);
                w.appendString(n.key);
                w.appendBoolean(n.children != null);
                w.appendString(n.album);
                w.appendString(String.valueOf(n.durationMs));
                w.appendBoolean(true);
            }
            w.endArrayOfStruct();
        });
    }

    private void skip(int step) {
        if (track == null) {
            return;
        }
        List<Node> list = tracksOf(track.parent);
        int i = list.indexOf(track);
        int next = shuffle != 0 && list.size() > 1 ? (i + 1 + random.nextInt(list.size() - 1)) % list.size()
                : (i + step + list.size()) % list.size();
        Node n = list.get(next);
        int after = state == PAUSED ? PAUSED : PLAYING;
        if (SOCIAL_SERVICE.equals(active.service)) {
            // a song of the phone's queue is loaded first; meanwhile the player shows it buffering
            play(n, BUFFERING);
            signal(49, this::writeStatus);
            hu.schedule(() -> {
                if (track == n && state == BUFFERING) {
                    play(n, after);
                    signalTrack();
                }
            }, LOADING_MS);
            return;
        }
        play(n, after);
        signalTrack();
    }

    /** At the end of a track: repeat it, go on in the folder, or stop after its last track. */
    private void trackEnded() {
        readQueue();
        if (track == null) {
            return;
        }
        List<Node> list = tracksOf(track.parent);
        if (repeat == 2) {
            play(track, PLAYING);
        } else if (repeat == 0 && shuffle == 0 && list.indexOf(track) == list.size() - 1) {
            play(track, PAUSED);
        } else {
            skip(1);
            return;
        }
        signalTrack();
    }

    /**
     * The social playlist source plays feature 34's shared queue: re-reads it, keeping the entries
     * already known, and moves on when what played has left the queue.
     */
    private void readQueue() {
        HeadUnit.Feature f = hu.feature(34);
        Source social = sources.get("Social Playlist");
        if (!(f instanceof Playlist)) {
            return;
        }
        List<Node> items = new ArrayList<>();
        for (Playlist.Track t : ((Playlist) f).getQueue()) {
            Node n = find(social.root, t.id);
            if (n == null) {
                n = new Node(t.title, t.artist, t.album, t.durationMs);
                n.key = t.id;
                n.sharedBy = t.ownerName;
                n.artUrl = artUrl(t.artPath);
            }
            items.add(n);
        }
        social.root.children.clear();
        social.root.children.addAll(items);
        index(social.root, social.service + ":");
        if (active == social && (track == null ? !items.isEmpty() : !items.contains(track))) {
            play(first(social.root), PLAYING);
            signalTrack();
        }
    }

    /** The phone's file server serves the album art it uploaded with a song. */
    private String artUrl(String path) {
        try {
            return path == null || !path.startsWith("/") ? null
                    : new URI("http", null, hu.getPhoneAddress(), Playlist.FILE_SERVER_PORT, path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    // ---- playing ----

    /** Puts a track (or nothing) at position 0 in the given state. */
    private void play(Node n, int newState) {
        track = n;
        active.last = n;
        basePosition = 0;
        baseTime = System.currentTimeMillis();
        setSpeed(n == null ? NONE : newState);
        scheduleEnd();
    }

    private void setState(int newState) {
        if (track == null) {
            return;
        }
        basePosition = position();
        baseTime = System.currentTimeMillis();
        setSpeed(newState);
        scheduleEnd();
        signal(49, this::writeStatus);
    }

    private void setSpeed(int newState) {
        state = newState;
        speed = newState == PLAYING ? 1 : newState == FORWARD ? 4 : newState == BACK ? -4 : 0;
    }

    private int position() {
        if (track == null) {
            return 0;
        }
        long p = basePosition + (long) ((System.currentTimeMillis() - baseTime) * speed);
        return (int) Math.max(0, Math.min(p, track.durationMs));
    }

    /** Plans what happens when the track runs out (or winds back to its start). */
    private void scheduleEnd() {
        if (trackEnd != null) {
            trackEnd.cancel(false);
            trackEnd = null;
        }
        if (track == null || track.durationMs == 0 || speed == 0) {
            return;
        }
        long ms = (long) ((speed > 0 ? track.durationMs - position() : position()) / Math.abs(speed));
        trackEnd = hu.schedule(() -> {
            if (speed > 0) {
                trackEnded();
            } else {
                play(track, PLAYING);
                signal(49, this::writeStatus);
            }
        }, ms);
    }

    private int playingIndex() {
        return track == null ? -1 : tracksOf(track.parent).indexOf(track);
    }

    // ---- what is sent ----

    private void signalTrack() {
        signal(42, this::writeMetadata);
        signal(49, this::writeStatus);
    }

    private void signal(int function, HeadUnit.Args args) {
        hu.signal(33, function, args);
    }

    private void writeSource(ArgumentWriterImpl w) {
        Source s = active;
        Structs.begin(w, new int[] {10, 9, 10}, 3);
        w.appendString(s.name);
        w.appendBoolean(s.streaming);
        w.appendString(s.service);
        Structs.end(w);
    }

    /**
     * Array of (int id, string value): 2 title, 3 track name, 4 artist, 6 HD, 14 duration, 16 album id,
     * 18 album art, 28 HD channel, 29 track art, 30 artist art, 31 track id, 32 artist id.
     */
    private void writeMetadata(ArgumentWriterImpl w) {
        Map<Integer, String> m = new LinkedHashMap<>();
        Node t = track;
        if (t != null) {
            boolean stationLike = !active.streaming;
            m.put(2, t.title);
            m.put(3, stationLike ? t.album : t.title);
            m.put(4, t.artist);
            m.put(6, String.valueOf(t.hd != null));
            if (t.hd != null) {
                m.put(28, t.hd);
            }
            m.put(14, String.valueOf(t.durationMs));
            List<String> all = new ArrayList<>();
            collect(active.root, all);
            m.put(31, String.valueOf(all.indexOf(t.key)));
            m.put(16, String.valueOf(Math.abs(String.valueOf(t.album).hashCode())));
            m.put(32, String.valueOf(Math.abs(String.valueOf(t.artist).hashCode())));
            if (SOCIAL_SERVICE.equals(active.service)) {
                // The car's art of each fetched song (this stand-in keeps none, so the app shows its
                // placeholder); the album's is the one the phone uploaded, when it did.
                String art = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":8082/mnt/utilsfs/kconnect/art/" + t.key;
                m.put(29, art + "_track.PNG");
                m.put(18, t.artUrl != null ? t.artUrl : art + "_album.PNG");
                m.put(30, art + "_artist.PNG");
            }
        }
        w.beginArrayOfStruct(new int[] {6, 10}, 2, m.size());
        for (Map.Entry<Integer, String> e : m.entrySet()) {
            w.appendInt(e.getKey());
            w.appendString(e.getValue());
        }
        w.endArrayOfStruct();
    }

    /** Struct: state, position ms, playing index, error (null), speed, repeat, shuffle, allowed actions. */
    private void writeStatus(ArgumentWriterImpl w) {
        Structs.begin(w, new int[] {6, 6, 6, 10, 10, 6, 6, 10}, 8);
        w.appendInt(state);
        w.appendInt(position());
        w.appendInt(playingIndex());
        w.appendString(null);
        w.appendString(String.valueOf(speed));
        w.appendInt(repeat);
        w.appendInt(shuffle);
        w.appendString(String.valueOf(track == null ? 0 : active.streaming ? TRACK_ACTIONS : STATION_ACTIONS));
        Structs.end(w);
    }

    private void writeActions(ArgumentWriterImpl w) {
        List<String> keys = SOCIAL_SERVICE.equals(active.service) ? Arrays.asList(SOCIAL_ACTIONS) : new ArrayList<>();
        w.beginArrayOfStruct(new int[] {10, 10}, 2, keys.size());
        for (String k : keys) {
            w.appendString(k);
            w.appendString(k.substring(k.lastIndexOf('_') + 1));
        }
        w.endArrayOfStruct();
    }

    /** Array of (icon name, source name), the latest first. */
    private void writeRecents(ArgumentWriterImpl w) {
        w.beginArrayOfStruct(new int[] {10, 10}, 2, recents.size());
        for (String name : recents) {
            w.appendString(sources.get(name).service);
            w.appendString(name);
        }
        w.endArrayOfStruct();
    }

    // ---- the media tree ----

    private void add(Source s) {
        sources.put(s.name, s);
    }

    static Node folder(String title, Node... items) {
        return new Node(title, null, null, 0, new ArrayList<>(Arrays.asList(items)));
    }

    static Node station(String frequency, String programme, String name, String hd) {
        Node n = new Node(frequency, programme, name, 0);
        n.hd = hd;
        return n;
    }

    /** Gives every entry below the folder its parent and a key (the path of titles). */
    static void index(Node folder, String key) {
        folder.key = key;
        for (Node n : folder.children) {
            n.parent = folder;
            n.key = n.key != null ? n.key : key + "/" + n.title;
            if (n.children != null) {
                index(n, n.key);
            }
        }
    }

    static Node find(Node folder, String key) {
        for (Node n : folder.children) {
            if (n.key.equals(key)) {
                return n;
            }
            Node f = n.children != null ? find(n, key) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The first track, depth first. */
    static Node first(Node folder) {
        for (Node n : folder.children) {
            Node t = n.children == null ? n : first(n);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static List<Node> tracksOf(Node folder) {
        List<Node> list = new ArrayList<>();
        for (Node n : folder.children) {
            if (n.children == null) {
                list.add(n);
            }
        }
        return list;
    }

    private static void collect(Node folder, List<String> keys) {
        for (Node n : folder.children) {
            if (n.children == null) {
                keys.add(n.key);
            } else {
                collect(n, keys);
            }
        }
    }
}
