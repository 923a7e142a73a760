/*
 * Serves files from the phone's shared storage over HTTP. A MIME type is taken from the file
 * extension, falling back to the request's Content-Type header. serve rejects any path whose
 * canonical form lies outside the storage root. It then returns the whole file as 200 or the
 * requested byte range as 206, and turns any IOException into 404.
 */
package server;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class FileServer extends HttpServer {

    public FileServer(Context context, int port) {
        super(port);
    }

    /**
     * The open stream is handed to the Response and is not closed here.
     */
    private Response serveFile(String mimeType, String filePath) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(filePath);
        return new Response(Response.Status.OK, mimeType, fis);
    }

    /**
     * Expects a header that starts with "bytes=" after trimming. For a 1000-byte file,
     * "bytes=-200" gives 800-999, "bytes=100-" gives 100-999, "bytes=100-199" gives 100 bytes, and
     * "bytes=900-2000" is clamped to 900-999.
     */
    private Response servePartial(String mimeType, String rangeHeader, String filePath)
            throws IOException {
        File file = new File(filePath);
        String rangeValue = rangeHeader.trim().substring("bytes=".length());
        long fileLength = file.length();
        long start, end;
        if (rangeValue.startsWith("-")) {
            end = fileLength - 1;
            // Suffix form: the last N bytes. Math.max keeps start at 0 when N exceeds the file
            // size; for example, "-2000" on 1000 bytes gives 0-999.
            start = Math.max(0, fileLength - Long.parseLong(rangeValue.substring("-".length())));
        } else {
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            if (range.length > 1) {
                end = Long.parseLong(range[1]);
            } else {
                end = fileLength - 1;
            }
        }
        if (end > fileLength - 1) {
            end = fileLength - 1;
        }
        // A start past the end, such as "bytes=1200-" on 1000 bytes (1200 > 999), falls through to
        // 416.
        if (start <= end) {
            long contentLength = end - start + 1;
            FileInputStream fis = new FileInputStream(file);
            // Positions the stream at start, so the body begins at the first requested byte.
            fis.skip(start);
            Response response =
                    new Response(Response.Status.PARTIAL_CONTENT, mimeType, fis);
            response.addHeader("Content-Length", contentLength + "");
            response
                    .addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            response.addHeader("Content-Type", mimeType);
            // Hashes the path, modification time and size, so editing or replacing the file
            // changes the tag.
            response.addHeader("ETag", Integer.toHexString(
                    (file.getAbsolutePath() + file.lastModified() + file.length()).hashCode()));
            Log.e("SERVER", "Inside server sent " + String
                    .format("bytes %s-%s/%s", start, end, fileLength));
            return response;
        } else {
            // 416 response that echoes the raw Range header as its body.
            Response response = new Response(Response.Status.RANGE_NOT_SATISFIABLE, "html/*",
                    rangeHeader);
            return response;
        }
    }

    /**
     * Matches only all-lowercase or all-uppercase extensions; for example, ".Mp3" returns null.
     * Any unmatched name returns null, and serve then uses the request's Content-Type.
     */
    private String guessMimeType(String uri) {
        String type = null;
        if (uri.endsWith(".3gp") || uri.endsWith(".3GP")) {
            type = "audio/3gp";
        } else if (uri.endsWith(".flac") || uri.endsWith(".FLAC")) {
            type = "audio/flac";
        } else if (uri.endsWith(".mp3") || uri.endsWith(".MP3")) {
            type = "audio/mp3";
        } else if (uri.endsWith(".ogg") || uri.endsWith(".OGG")) {
            type = "audio/ogg";
        } else if (uri.endsWith(".m4a") || uri.endsWith(".M4A")) {
            type = "audio/mp4";
        } else if (uri.endsWith(".amr") || uri.endsWith(".AMR")) {
            type = "audio/amr";
        } else if (uri.endsWith(".wav") || uri.endsWith(".WAV")) {
            type = "audio/wav";
        } else if (uri.endsWith(".mid") || uri.endsWith(".MID")) {
            type = "audio/mid";
        } else if (uri.endsWith(".aac") || uri.endsWith(".AAC")) {
            type = "audio/aac";
        } else if (uri.endsWith(".png") || uri.endsWith(".PNG")) {
            type = "image/PNG";
        } else if (uri.endsWith(".jpg") || uri.endsWith(".JPEG") || uri.endsWith(".jpeg") || uri
                .endsWith(".JPG")) {
            type = "image/jpg";
        }
        return type;
    }

    @Override
    public Response serve(HttpSession session) {

        // The request URI is used directly as a filesystem path.
        final String uri = session.getUri();
        String mimeType = guessMimeType(uri);
        Log.d("Session method ", session.getMethod().name() + " " + session.getUri());
        final Map<String, String> parms = session.getHeaders();
        String range = null;
        String contentType = null;
        // "range" must match in lowercase exactly, while Content-Type is matched in any case. If a
        // key appears more than once, the last one seen wins.
        for (String header : parms.keySet()) {
            if ("range".equals(header)) {
                range = parms.get(header);
            }
            if ("Content-Type".equalsIgnoreCase(header)) {
                contentType = parms.get(header);
            }
        }
        if (mimeType == null) {
            mimeType = contentType;
        }
        try {
            // Only files on the phone's shared storage are served, where the songs lie.
            File storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? Environment.getStorageDirectory() : new File("/storage");
            // Canonical paths resolve ".." and symbolic links, so
            // "/storage/emulated/0/../../../data/x" resolves to "/data/x" and is rejected. The
            // appended separator keeps a sibling such as "/storage2" from matching.
            if (!new File(uri).getCanonicalPath().startsWith(storage.getCanonicalPath() + File.separator)) {
                // Thrown so that a path outside storage gets the same 404 as a missing file.
                throw new FileNotFoundException(uri);
            }
            if (range == null) {
                return serveFile(mimeType, uri);
            } else {
                return servePartial(mimeType, range, uri);
            }
        } catch (IOException e) {
            Log.e("WebServer", "Exception serving file: " + uri, e);
            return new Response(Response.Status.NOT_FOUND, mimeType, "File not found");
        }
    }

}
