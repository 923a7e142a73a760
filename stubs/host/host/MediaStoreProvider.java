/*
 * Stand-in for the phone's media store (the host's MediaStore provider, authority "media"), which
 * Robolectric lacks. Its rows are made from the audio files in a folder the user gives: title and
 * artist from a file named "Artist - Title.mp3" (the name alone is the title), the folder as the
 * album, and each sub-folder also a playlist of the files in it. The app's own queries run for
 * real on an in-memory SQLite table: projection, selection with args, sort order. Another music
 * app's provider is simply absent, as on a phone without that app.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "m4a", "ogg", "flac", "aac", "amr", "3gp", "mid", "wma");
    private SQLiteDatabase db;

    /** Registers the provider for the media store's authority, with a row for each audio file under folder. */
    public static MediaStoreProvider install(File folder) {
        // the folder is the phone's shared storage, which the app's file server serves from
        ShadowEnvironment.setStorageDirectory(folder.toPath());
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.addFolder(folder, null);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, album_id INTEGER,"
                + " album TEXT, artist_id INTEGER, artist TEXT, duration INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER)");
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, a.title, a._data,"
                + " a.album_id, a.album, a.artist_id, a.artist, a.duration FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** Adds the audio files of folder; a sub-folder's files also make a playlist named after it. */
    private void addFolder(File folder, Long playlist) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isDirectory()) {
                ContentValues row = new ContentValues();
                row.put("name", name);
                addFolder(file, db.insert("playlists", null, row));
            } else if (dot > 0 && AUDIO.contains(name.substring(dot + 1).toLowerCase())) {
                long id = addSong(file, name.substring(0, dot));
                if (playlist != null) {
                    ContentValues member = new ContentValues();
                    member.put("playlist_id", playlist);
                    member.put("audio_id", id);
                    db.insert("playlist_map", null, member);
                }
            }
        }
    }

    private long addSong(File file, String base) {
        int dash = base.indexOf(" - ");
        String artist = dash > 0 ? base.substring(0, dash) : null;
        ContentValues row = new ContentValues();
        row.put("title", dash > 0 ? base.substring(dash + 3) : base);
        row.put("_data", file.getAbsolutePath());
        row.put("album", file.getParentFile().getName());
        row.put("album_id", idOf("albums", "album", file.getParentFile().getName()));
        row.put("artist", artist);
        row.put("artist_id", artist == null ? null : idOf("artists", "artist", artist));
        row.put("duration", durationMs(file));
        return db.insert("audio", null, row);
    }

    private long idOf(String table, String column, String value) {
        try (Cursor c = db.query(table, new String[] {"_id"}, column + " = ?", new String[] {value}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insert(table, null, row);
    }

    /** The length of a WAV, AIFF or AU file; 0 for other kinds, which this stand-in doesn't decode. */
    private static long durationMs(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // external/audio/{media, albums, playlists, playlists/<id>/members}
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"audio".equals(path.get(1))) {
            return null;
        }
        String table = path.get(2);
        if ("playlists".equals(table) && path.size() == 5 && "members".equals(path.get(4))) {
            table = "members";
            selection = "playlist_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = {path.get(3)};
            if (selectionArgs != null) {
                args = Arrays.copyOf(args, 1 + selectionArgs.length);
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        } else if (path.size() != 3 || !Arrays.asList("media", "albums", "playlists").contains(table)) {
            return null;
        } else if ("media".equals(table)) {
            table = "audio";
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}
