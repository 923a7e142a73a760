/*
 * Stand-in for the car's head unit: feature 34, the social playlist, the queue that the phones in
 * the car share. A phone uploads its picked songs (21); the car fetches each file from that
 * phone's file server (port 8082) over HTTP, whole and then its last bytes by Range, and queues
 * the song only when both fetches succeed and agree. It answers the queue request (22) and
 * removes a track by its id (the app sends that on the audio feature, 33/22, whose stand-in calls
 * remove); repeat and shuffle (35, 36) go to the car's player (Audio). Each change is
 * signalled as AudioManager reads it: 55 (0 clear, 1 tracks, 2 done) for the queue, 47 for a
 * removal, 46 once an upload is queued.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Playlist implements HeadUnit.Feature {

    public static final int FILE_SERVER_PORT = 8082;
    /** How many bytes from a file's end the car asks for by Range. */
    private static final int TAIL = 512;

    /** One queued song: the car's id for it, what the phone sent, and the bytes the car fetched. */
    public static final class Track {
        public final String id, title, artist, album, path, artPath, ownerId, ownerName;
        public final int durationMs;
        public final byte[] bytes;

        Track(String id, List<Object> song, String ownerId, String ownerName, byte[] bytes) {
            this.id = id;
            this.title = (String) song.get(2);
            this.path = (String) song.get(3);
            this.artPath = (String) song.get(4);
            this.artist = (String) song.get(5);
            this.album = (String) song.get(6);
            this.durationMs = (Integer) song.get(7);
            this.ownerId = ownerId;
            this.ownerName = ownerName;
            this.bytes = bytes;
        }
    }

    private final HeadUnit hu;
    private final List<Track> queue = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastId = new AtomicInteger();

    Playlist(HeadUnit hu) {
        this.hu = hu;
    }

    /** The shared queue, in play order. */
    public List<Track> getQueue() {
        return queue;
    }

    /** A phone in the car (by its device id and name) has shared these songs earlier: the start's or a test's setting. */
    public void addShared(String ownerId, String ownerName, String... titles) {
        for (String title : titles) {
            List<Object> song = Arrays.asList("", "", title, "", "", "UNKNOWN", "UNKNOWN", 0, "", ownerName);
            queue.add(new Track("T" + lastId.incrementAndGet(), song, ownerId, ownerName, new byte[0]));
        }
        hu.post(this::signalQueue);
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        switch (function) {
            case 21:
                upload(args);
                break;
            case 22:
                signalQueue();
                break;
            // The social playlist's repeat and shuffle: the car's player (feature 33) keeps them.
            case 35:
                hu.<Audio>feature(33).toggleRepeat();
                break;
            case 36:
                hu.<Audio>feature(33).toggleShuffle();
                break;
            default:
                HeadUnit.LOG.info("ignored social playlist request " + function);
        }
    }

    /**
     * array of (id, album id, title, path, album art path, artist, album, int duration, storage
     * root, device name), then the phone's device id and Bluetooth name.
     */
    @SuppressWarnings("unchecked")
    private void upload(List<Object> args) {
        String owner = (String) args.get(1);
        String ownerName = (String) args.get(2);
        int added = 0;
        for (Object o : (List<Object>) args.get(0)) {
            List<Object> song = (List<Object>) o;
            String path = (String) song.get(3);
            byte[] bytes = fetch(path);
            if (bytes == null) {
                HeadUnit.LOG.info("could not fetch " + path + "; not queued");
                continue;
            }
            queue.add(new Track("T" + lastId.incrementAndGet(), song, owner, ownerName, bytes));
            added++;
        }
        signalQueue();
        if (added > 0) {
            hu.signal(34, 46, null);
        }
    }

    /** The whole file, checked against its last bytes fetched by Range; null when either fails. */
    private byte[] fetch(String path) {
        try {
            String url = new URI("http", null, hu.getPhoneAddress(), FILE_SERVER_PORT, path, null, null).toASCIIString();
            byte[] whole = get(url, null, 200);
            int from = Math.max(0, whole.length - TAIL);
            byte[] tail = get(url, "bytes=-" + (whole.length - from), 206);
            return Arrays.equals(tail, Arrays.copyOfRange(whole, from, whole.length)) ? whole : null;
        } catch (IOException | URISyntaxException | RuntimeException e) {
            HeadUnit.LOG.info("fetch " + path + ": " + e);
            return null;
        }
    }

    private static byte[] get(String url, String range, int expected) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        try {
            if (c.getResponseCode() != expected) {
                throw new IOException("HTTP " + c.getResponseCode() + " for " + url + (range == null ? "" : " " + range));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    /**
     * The queue as AudioManager stages it: 0 clears, 1 carries the tracks as (title, shared by,
     * track id, bool, artist, owner device id, bool enabled), 2 shows them.
     */
    private void signalQueue() {
        List<Track> tracks = queue;
        hu.signal(34, 55, w -> w.appendByte((byte) 0));
        hu.signal(34, 55, w -> {
            w.appendByte((byte) 1);
            w.beginArrayOfStruct(new int[] {10, 10, 10, 9, 10, 10, 9}, 7, tracks.size());
            for (Track t : tracks) {
                w.appendString(t.title);
                w.appendString(t.ownerName);
                w.appendString(t.id);
                w.appendBoolean(false);
                w.appendString(t.artist);
                w.appendString(t.ownerId);
                w.appendBoolean(true);
            }
            w.endArrayOfStruct();
        });
        hu.signal(34, 55, w -> w.appendByte((byte) 2));
    }

    /**
     * Removes the track with this id and tells the phone. The app asks it on the audio feature
     * (33/22), whose stand-in calls this; the request names only the track.
     */
    void remove(String id) {
        boolean removed = queue.removeIf(t -> t.id.equals(id));
        hu.signal(34, 47, w -> {
            w.appendString(id);
            w.appendBoolean(removed);
        });
    }
}
