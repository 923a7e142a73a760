/*
 * Reads audio metadata from the platform media store, and from an external music content provider,
 * into Song, Artist and Playlist objects. Song queries walk a cursor and keep only rows whose file
 * exists and is not .wma. Album art comes from the album table below API 29; otherwise the
 * embedded picture is decoded, downscaled and written as a JPEG into the app cache directory.
 * Decoded art stays in an in-memory LRU cache keyed by file path. Playlists and artists are paged
 * 100 at a time through per-instance offsets that only grow, so one reader must be reused to get
 * successive pages.
 */
package metadata;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.LruCache;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.DeviceUtils;
import com.quaterio.konnect.server.UpnpPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for extracting audio metadata and save(if album art is required) it to the cache directory.
 */
public class AudioMetaDataReader {

    /**
     * Used for every content resolver query and for locating the cache directory.
     */
    private final transient Context context;
    // Initialise media uri variables
    private static final Uri audioUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Queried by getPlaylists ahead of the external provider, so media store playlists come first
     * in the combined list.
     */
    private static final Uri playlistUri = android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    private transient int songOffset;
    /**
     * Start index of the next getPlaylists page; it grows by 100 for each page returned and is
     * never reset, so a new reader is needed to start over.
     */
    private transient int playlistOffset;
    /**
     * SQL OFFSET for the next getArtists page; it grows by 100 only when that page had rows.
     */
    private transient int artistOffset;
    /**
     * Decoded album art keyed by audio file path, budgeted in kilobytes as sizeOf reports.
     */
    private final LruCache<String, Bitmap> bitmapCache;
    /**
     * Target edge length in pixels for extracted album art.
     */
    private static transient int thumbnailSize = 120;

    public AudioMetaDataReader(Context context) {
        this.context = context;
        // Maximum heap in KB; for example, a 256 MB heap gives 262144.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the heap, e.g. 32768 KB for that 256 MB heap.
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports entries in KB to match the budget units; a 120x120 ARGB_8888 bitmap is
                // 57600 bytes and counts as 56.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Returns the largest power of two that keeps both decoded dimensions at or above the
     * requested size, or 1 when the image is no larger than the request.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Halving is tried only when one side exceeds the request; a 100x500 image with a 120
        // request still returns 1, because its width is already below 120.
        if (height > reqHeight || width > reqWidth) {
            // Example: a 1000x800 image with 120x120 requested gives 500/400 at 1, so it becomes
            // 2; 250/200, so 4; then 100 < 120 stops the loop, returning 4 and a decode of about
            // 250x200.
            while ((height / 2 / inSampleSize) >= reqHeight && (width / 2 / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, and the second decodes at the
     * chosen power-of-two reduction, so the full-size picture is never allocated. A null input
     * throws NullPointerException at input.length.
     */
    private Bitmap decodeSampledBitmap(byte[] input, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeByteArray(input, 0, input.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(input, 0, input.length, options);
    }

    /**
     * Saves a Bitmap object to the cache directory.
     *
     * @param bitmap   The bitmap to save to disk.
     * @param filename The name of the bitmap file on disk.
     * @return Returns the absolute path to the saved bitmap
     */
    private String saveBitmapToCache(Bitmap bitmap, String filename) {
        // The file is named by the caller, so a repeated name such as the same album id overwrites
        // the earlier file.
        final File cacheDirectory = context.getCacheDir();
        final File file = new File(cacheDirectory, filename);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            Logger.logError("AudioMetaDataReader", e.getMessage());
        } catch (IOException e) {
            Logger.logError("AudioMetaDataReader", e.getMessage());
        }

        // The path is returned even when opening or writing failed, so it does not prove the file
        // exists.
        return file.getAbsolutePath();
    }

    /**
     * Extracts the embedded album art from a music file and saves it to the cache directory.
     *
     * @param path Path of the music file
     * @param id   File name for the saved image
     * @return Returns the path of the album art image, or null on failure.
     */
    private String extractAlbumArt(String path, String id) {
        // Set only once saveBitmapToCache returns; an exception before that point leaves it null.
        String uri = null;
        MediaMetadataRetriever mediaRetriever = null;
        try {
            mediaRetriever = new MediaMetadataRetriever();
            mediaRetriever.setDataSource(path);
            // Null when the file has no embedded picture; decodeSampledBitmap then throws, and the
            // catch below turns that into a null result.
            byte[] rawArt = mediaRetriever.getEmbeddedPicture();
            Bitmap artworkBitmap = decodeSampledBitmap(rawArt, thumbnailSize, thumbnailSize);
            // Cached before saving; an existing entry for this path is kept, and LruCache.put
            // rejects a null bitmap with NullPointerException, which is caught below.
            cacheBitmap(path, artworkBitmap);
            uri = saveBitmapToCache(artworkBitmap, id);
            // The fresh bitmap is recycled only when the cache does not hold it (an older entry
            // was kept, or it was already evicted); a cached bitmap must stay usable because
            // querySongs saves it again later.
            if (getCachedBitmap(path) != artworkBitmap) {
                artworkBitmap.recycle();
            }
        } catch (RuntimeException e) {
            Logger.logDebug("AudioMetaDataReader", "Image creation failed");
        } finally {
            // Release runs on both success and failure, and its own failure is only logged so it
            // cannot change the returned path.
            if (mediaRetriever != null) {
                try {
                    mediaRetriever.release();
                } catch (Exception e) {
                    Logger.logDebug("AudioMetaDataReader", "Retriever release failed");
                }
            }
        }

        return uri;
    }

    /**
     * Returns null when the cursor is null or has no rows; otherwise it returns only rows whose
     * file exists and whose path does not end in .wma or .WMA (other spellings of the case pass).
     * Each kept row also costs an art lookup or extraction and a device id lookup.
     */
    private List<Song> querySongs(Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        List<Song> metaDataList = null;
        final Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int noOfSongs = cursor.getCount();
                // Sized to the full row count, although filtering can leave the list shorter.
                metaDataList = new ArrayList<Song>(noOfSongs);
                Logger.logInfo("AudioMetaDataReader", "No of files read " + noOfSongs);
                do {
                    // The DATA path serves as the existence check, the extraction source and the
                    // bitmap cache key.
                    final String path = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA)));
                    final File audioFile = new File(path);
                    // proceed if the file is available in the system
                    if (audioFile.exists() && !(path.endsWith(".wma") || path.endsWith(".WMA"))) {
                        // prepare the metadata
                        final Song audioMetaData = new Song();
                        // The same _ID is stored both as the string id and as the numeric media
                        // id.
                        final long songId = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
                        audioMetaData.setId(String.valueOf(songId));
                        audioMetaData.setMediaId(songId);
                        audioMetaData.setTitle(DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE))));
                        audioMetaData.setPath(path);
                        final long albumId = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID));
                        audioMetaData.setAlbumId(String.valueOf(albumId));
                        String imagePath = null;

                        // Below API 29 the art path is read from the album table's album_art
                        // column; from 29 on, the picture is decoded from the audio file itself.
                        if (Build.VERSION.SDK_INT < 29) {
                            imagePath = getAlbumArtPath(albumId);
                        } else {
                            // A cache hit rewrites the JPEG named after the album id from memory
                            // instead of decoding again; songs on one album share, and overwrite,
                            // a single file.
                            if (getCachedBitmap(path) != null) {
                                imagePath = saveBitmapToCache(getCachedBitmap(path), "" + albumId);
                            } else {
                                imagePath = extractAlbumArt(path, "" + albumId);
                            }
                        }
                        // Missing art becomes an empty string, so a Song never carries a null art
                        // path.
                        if (imagePath == null) {
                            imagePath = "";
                        }
                        audioMetaData.setAlbumArtPath(imagePath);
                        audioMetaData.setAlbum(DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM))));
                        String artist = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST)));
                        if (artist == null) {
                            artist = "";
                        }
                        audioMetaData.setArtist(artist);
                        final long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                        audioMetaData.setDuration(duration);
                        // Looked up once per kept song; a null id is stored as an empty string.
                        String deviceId = UpnpPrefs.getDeviceId(this.context);
                        if (deviceId == null) {
                            deviceId = "";
                        }
                        audioMetaData.setStorageRoot(deviceId);
                        audioMetaData.setDeviceName(DeviceUtils.getBluetoothName());
                        metaDataList.add(audioMetaData);
                        Logger.logInfo("AudioMetaDataReader", "Metadat # " + audioMetaData.toString());
                    }
                } while (cursor.moveToNext());
                // increment song offset
                songOffset += 100;
            }
        } finally {
            // Closing in finally releases the cursor even if processing a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return metaDataList;
    }

    /**
     * Put-if-absent: the first bitmap stored for a path stays until it is evicted.
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        if (getCachedBitmap(path) == null) {
            bitmapCache.put(path, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String path) {
        // Null when the path was never cached or its entry has been evicted.
        return bitmapCache.get(path);
    }

    /**
     * Lists a playlist's members from the external music provider by playlist id. The projection
     * has no path column, so each member's file path and album art are found by matching its title
     * against the media store. Returns an empty list, never null, when nothing matches.
     */
    private List<Song> getPlaylistSongsFromGoogleMusic(final long playlistId) {
        List<Song> metadataList = new ArrayList<Song>();
        final Uri playlistSongsUri = Uri.parse("content://com.google.android.music.MusicContent/playlists/" + playlistId + "/members");
        final String projection[] = {"audio_id", "title", "album_id", "album", "AlbumArtist", "duration"};
        final Cursor playlistCursor = context.getContentResolver().query(playlistSongsUri, projection, null, null, "title) ASC");
        if (playlistCursor != null && playlistCursor.moveToFirst()) {
            final int noOfSongs = playlistCursor.getCount();
            do {
                final long songId = playlistCursor.getLong(playlistCursor.getColumnIndex("audio_id"));
                final String title = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("title")));
                // When several media store tracks share the title, the last match's path is used;
                // null skips the member.
                final String path = getDataPathForTitle(title);
                // proceed if the file is available in the system
                if (path != null && new File(path).exists() && !(path.endsWith(".wma") || path.endsWith(".WMA"))) {
                    // prepare the metadata
                    final long albumId = playlistCursor.getLong(playlistCursor.getColumnIndex("album_id"));
                    final String album = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("album")));
                    final String albumArtist = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("AlbumArtist")));
                    final long duration = playlistCursor.getLong(playlistCursor.getColumnIndex("duration"));
                    String albumArtPath = null;
                    // Art is also resolved by title, so tracks with the same title can pick up
                    // another track's album art rather than this row's album_id.
                    String albumId1 = getAlbumIdForTitle(title);
                    if (albumId1 != null) {
                        // Long.parseLong throws NumberFormatException if the stored album id is
                        // not numeric.
                        albumArtPath = getAlbumArtPath(Long.parseLong(albumId1));
                    }
                    final Song audioMetaData = new Song();
                    // The id string is the member's audio_id prefixed with a space.
                    audioMetaData.setId(" " + songId);
                    audioMetaData.setMediaId(songId);
                    audioMetaData.setTitle(title);
                    audioMetaData.setPath(path);
                    audioMetaData.setAlbumId(String.valueOf(albumId));
                    audioMetaData.setAlbum(album);
                    // Artist is filled from the provider's AlbumArtist column.
                    audioMetaData.setArtist(albumArtist);
                    if (albumArtPath == null) {
                        albumArtPath = "";
                    }
                    audioMetaData.setAlbumArtPath(albumArtPath);
                    audioMetaData.setDuration(duration);
                    String deviceId = UpnpPrefs.getDeviceId(this.context);
                    if (deviceId == null) {
                        deviceId = "";
                    }
                    audioMetaData.setStorageRoot(deviceId);
                    audioMetaData.setDeviceName(DeviceUtils.getBluetoothName());
                    metadataList.add(audioMetaData);
                }
            } while (playlistCursor.moveToNext());
        }
        if (playlistCursor != null) {
            playlistCursor.close();
        }
        return metadataList;
    }

    /**
     * Returns the album_id of the last media store track whose title equals the given one, or null
     * when nothing matches or no cursor is returned.
     */
    private String getAlbumIdForTitle(final String title) {
        final String projection[] = {"title", "album_id"};
        final String selection = android.provider.MediaStore.Audio.Media.TITLE + " = ?";
        final Cursor cursor = context.getContentResolver().query(audioUri, projection, selection, new String[]{title}, null);
        String path = null;
        if (cursor != null) {
            String logString = "No of files read " + cursor.getCount();
            Logger.logInfo("AudioMetaDataReader", logString);
            while (cursor.moveToNext()) {
                path = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex("album_id")));
                logString = "Title " + title + "Path " + path;
                Logger.logInfo("AudioMetaDataReader", logString);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Media store counterpart of the external-provider reader above, with the same file filter and
     * title-based path and art lookups, but reading the artist column. Returns an empty list,
     * never null.
     */
    private List<Song> getPlaylistSongsFromMediaStore(final long playlistId) {
        List<Song> metadataList = new ArrayList<Song>();
        // Appends the playlist id and /members to the playlists content URI.
        final Uri playlistSongsUri = Uri.parse(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + playlistId + "/members");
        final String projection[] = {"audio_id", "title", "album_id", "album", "artist", "duration"};
        // Requests all columns; values below are read by column name.
        final Cursor playlistCursor = context.getContentResolver().query(playlistSongsUri, null, null, null, "title ASC");
        if (playlistCursor != null && playlistCursor.moveToFirst()) {
            final int noOfSongs = playlistCursor.getCount();
            do {
                final long songId = playlistCursor.getLong(playlistCursor.getColumnIndex("audio_id"));
                final String title = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("title")));
                final String path = getDataPathForTitle(title);
                // proceed if the file is available in the system
                if (path != null && new File(path).exists() && !(path.endsWith(".wma") || path.endsWith(".WMA"))) {
                    // prepare the metadata
                    final long albumId = playlistCursor.getLong(playlistCursor.getColumnIndex("album_id"));
                    final String album = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("album")));
                    final String recordingArtist = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("artist")));
                    final long duration = playlistCursor.getLong(playlistCursor.getColumnIndex("duration"));
                    String albumArtPath = null;
                    String albumId1 = getAlbumIdForTitle(title);
                    if (albumId1 != null) {
                        albumArtPath = getAlbumArtPath(Long.parseLong(albumId1));
                    }
                    final Song audioMetaData = new Song();
                    audioMetaData.setId(" " + songId);
                    audioMetaData.setMediaId(songId);
                    audioMetaData.setTitle(title);
                    audioMetaData.setPath(path);
                    audioMetaData.setAlbumId(String.valueOf(albumId));
                    audioMetaData.setAlbum(album);
                    audioMetaData.setArtist(recordingArtist);
                    if (albumArtPath == null) {
                        albumArtPath = "";
                    }
                    audioMetaData.setAlbumArtPath(albumArtPath);
                    audioMetaData.setDuration(duration);
                    String deviceId = UpnpPrefs.getDeviceId(this.context);
                    if (deviceId == null) {
                        deviceId = "";
                    }
                    audioMetaData.setStorageRoot(deviceId);
                    audioMetaData.setDeviceName(DeviceUtils.getBluetoothName());
                    metadataList.add(audioMetaData);
                }
            } while (playlistCursor.moveToNext());
        }
        if (playlistCursor != null) {
            playlistCursor.close();
        }
        return metadataList;
    }

    /**
     * Looks up one album by _id and returns its album_art value, or null when the album row is
     * missing.
     */
    private String getAlbumArtPath(final long albumId) {
        final String projection[] = {"_id", "album_art"};
        final String selection = "_id=?";
        final String[] selectionArgs = {String.valueOf(albumId)};
        final Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            path = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex("album_art")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Resolves a title to a file path through an exact-match media store query; with several
     * matches the last row's path is returned, and with none, null.
     */
    private String getDataPathForTitle(final String title) {
        final String projection[] = {"title", android.provider.MediaStore.Audio.Media.DATA};
        final String selection = android.provider.MediaStore.Audio.Media.TITLE + " = ?";
        final Cursor cursor = context.getContentResolver().query(audioUri, projection, selection, new String[]{title}, null);
        String path = null;
        if (cursor != null) {
            String logString = "No of files read " + cursor.getCount();
            Logger.logInfo("AudioMetaDataReader", logString);
            while (cursor.moveToNext()) {
                path = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA)));
                logString = "Title " + title + "Path " + path;
                Logger.logInfo("AudioMetaDataReader", logString);
            }
            cursor.close();
        }
        return path;
    }


    /**
     * Get the next page (up to 100) of all the playlists
     *
     * @return - list of Playlist
     */
    public List<Playlist> getPlaylists() {
        // Both sources are read in full on every call before the page is sliced out.
        List<Playlist> playlistGroups = new ArrayList<Playlist>();

        final String mediaProjection[] = {"_id", "name"};
        Cursor playlistCursor = context.getContentResolver().query(playlistUri, mediaProjection, null, null, null);

        if (playlistCursor != null && playlistCursor.getCount() > 0) {
            while (playlistCursor.moveToNext()) {
                final Playlist group = new Playlist();
                final long playlistId = playlistCursor.getLong(playlistCursor.getColumnIndex("_id"));
                Logger.logInfo("AudioMetaDataReader", "PlaylisId : " + playlistId);
                final String playlistName = DeviceUtils.escapeJava(playlistCursor.getString(playlistCursor.getColumnIndex("name")));
                group.setPlaylistId(playlistId);
                group.setPlaylistName(playlistName);
                playlistGroups.add(group);
            }
        }
        if (playlistCursor != null) {
            playlistCursor.close();
            playlistCursor = null;
        }
        // Rows below are read by position, so 0 and 1 must stay _id and playlist_name in this
        // order.
        final String googlePlayProjection[] = {"_id", "playlist_name"};
        try {
            // If this throws, playlistCursor stays null and the loop below is skipped.
            playlistCursor = context.getContentResolver().query(Uri.parse("content://com.google.android.music.MusicContent/playlists"),
                    googlePlayProjection, null, null, null);
        } catch (SecurityException se) {
            // When access to the external provider is denied, only media store playlists are
            // paged.
            Logger.logError("AudioMetaDataReader", "getAllPlayListDetails : SecurityException");
        }
        if (null != playlistCursor) {
            String logString = "No of files read from Google Play Music Playlist " + playlistCursor.getCount();
            Logger.logInfo("AudioMetaDataReader", logString);
            while (playlistCursor.moveToNext()) {
                final Playlist group = new Playlist();
                final long playlistId = playlistCursor.getLong(0);
                final String playlistName = playlistCursor.getString(1);
                final String displayName = DeviceUtils.escapeJava(playlistName);
                group.setPlaylistId(playlistId);
                group.setPlaylistName(displayName);
                playlistGroups.add(group);
                logString = "Title " + playlistName + "playlistId " + playlistId;
                Logger.logInfo("AudioMetaDataReader", logString);
            }
            playlistCursor.close();
        }
        List<Playlist> playlistList = new ArrayList<Playlist>();
        // Slices the range from playlistOffset up to playlistOffset + 100; with 250 playlists,
        // successive calls return 100, 100, 50, then empty lists, and the offset moves only when a
        // page is returned.
        if (!playlistGroups.isEmpty() && playlistGroups.size() > playlistOffset) {
            for (int i = playlistOffset; i < (playlistOffset + 100) && i < playlistGroups.size(); i++) {
                playlistList.add(playlistGroups.get(i));
            }
            playlistOffset += 100;
        }
        return playlistList;
    }

    /**
     * Get the list of all the songs in particular playlist
     *
     * @param playListId - id of the playlist for which the list of songs is needed
     * @return - list of Song
     */
    public List<Song> getPlaylistSongs(final long playListId) {
        // The external provider is tried first; the media store is queried only when the first
        // returns no playable songs.
        List<Song> songs = getPlaylistSongsFromGoogleMusic(playListId);
        if (songs.size() == 0) {
            songs = getPlaylistSongsFromMediaStore(playListId);
        }
        return songs;
    }

    /**
     * Get the list of songs by the given artist
     *
     * @param artistName - name of the artist
     * @return - list of Song
     */
    public List<Song> getSongsByArtist(final String artistName) {
        final String projection[] = {android.provider.MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.Media.TITLE, android.provider.MediaStore.Audio.Media.DATA, android.provider.MediaStore.Audio.Media.ALBUM_ID,
                android.provider.MediaStore.Audio.Media.ALBUM, android.provider.MediaStore.Audio.Media.ARTIST, android.provider.MediaStore.Audio.Media.DURATION};
        final String selection = android.provider.MediaStore.Audio.Media.ARTIST + " = ?";
        // Stays null only when no cursor comes back; a cursor with no rows yields an empty list.
        List<Song> metaDataList = null;
        // Exact artist-name match, sorted by title ignoring case.
        final Cursor cursor = context.getContentResolver().query(audioUri, projection, selection, new String[]{artistName}, "LOWER(" + android.provider.MediaStore.Audio.Media.TITLE + ") ASC");
        if (cursor != null) {
            final int noOfSongs = cursor.getCount();
            metaDataList = new ArrayList<Song>(noOfSongs);
            while (cursor.moveToNext()) {
                // validate that only existing media files are shown, non existing files should not be displayed on screen
                final String path = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA)));
                final File audioFile = new File(path);
                // proceed if the file is available in the system
                if (audioFile.exists() && !(path.endsWith(".wma") || path.endsWith(".WMA"))) {
                    // prepare the metadata
                    final Song audioMetaData = new Song();
                    // Only the string id is set here, so mediaId keeps its default of 0.
                    audioMetaData.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID))));
                    audioMetaData.setTitle(DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE))));
                    audioMetaData.setPath(path);
                    final long albumId = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID));
                    audioMetaData.setAlbumId(String.valueOf(albumId));
                    // Always reads the album table, whatever the API level.
                    String imagePath = getAlbumArtPath(albumId);
                    if (imagePath == null) {
                        imagePath = "";
                    }
                    audioMetaData.setAlbumArtPath(imagePath);
                    audioMetaData.setAlbum(DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM))));
                    audioMetaData.setArtist(DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST))));
                    final long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                    audioMetaData.setDuration(duration);
                    String deviceId = DeviceUtils.escapeJava(UpnpPrefs.getDeviceId(this.context));
                    if (deviceId == null) {
                        deviceId = "";
                    }
                    audioMetaData.setStorageRoot(deviceId);
                    audioMetaData.setDeviceName(DeviceUtils.getBluetoothName());
                    metaDataList.add(audioMetaData);
                    Logger.logInfo("AudioMetaDataReader", " getSongsForArtist Metadat # " + audioMetaData.toString());
                }
            }
            cursor.close();
        }

        return metaDataList;
    }

    /**
     * Get the next page (up to 100) of artists
     *
     * @return - list of Artist
     */
    public List<Artist> getArtists() {
        // Null when the cursor is missing or the page is empty, which marks the end of paging.
        List<Artist> artistList = null;
        // DISTINCT in the projection asks for each artist id and name pair once.
        final String projection[] = {"DISTINCT " + android.provider.MediaStore.Audio.Media.ARTIST_ID, android.provider.MediaStore.Audio.Media.ARTIST};
        // Paging is done in SQL through LIMIT 100 OFFSET artistOffset; for example, the third call
        // reads sorted rows 200 to 299.
        final Cursor cursor = context.getContentResolver().query(audioUri, projection, null, null, "LOWER(" + android.provider.MediaStore.Audio.Media.ARTIST + ") ASC LIMIT 100 OFFSET " + artistOffset);
        if (cursor != null && cursor.moveToFirst()) {
            final int noOfArtists = cursor.getCount();
            artistList = new ArrayList<Artist>(noOfArtists);
            do {
                final Artist artist = new Artist();
                final String artistName = DeviceUtils.escapeJava(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST)));
                final int artistId = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST_ID));

                // Rows with a null name are dropped but still count toward the 100-row step, so a
                // page can hold fewer than 100 artists.
                if (artistName != null) {
                    artist.setName(artistName);
                    artist.setArtistId(artistId);
                    artist.setTrackCount(0);
                    artistList.add(artist);
                    Logger.logInfo("Artist", "Name : " + artistName + " Id : " + artistId);
                }
            } while (cursor.moveToNext());
            // increment the offset
            artistOffset += 100;
        }
        if (cursor != null) {
            cursor.close();
        }
        return artistList;
    }

    /**
     * Get the list of all the songs on the device
     *
     * @return - list of Song
     */
    public List<Song> getAllSongs() {
        // These are the columns querySongs reads by name; DATA feeds the existence check and the
        // art lookup.
        final String projection[] = {android.provider.MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.Media.TITLE, android.provider.MediaStore.Audio.Media.DATA,
                android.provider.MediaStore.Audio.Media.ALBUM_ID, android.provider.MediaStore.Audio.Media.ALBUM, android.provider.MediaStore.Audio.Media.ARTIST,
                android.provider.MediaStore.Audio.Media.DURATION};
        // With no selection, every audio row is read and sorted by title ignoring case.
        return querySongs(audioUri, projection, null, null, "LOWER(" + android.provider.MediaStore.Audio.Media.TITLE + ") ASC");
    }
}
