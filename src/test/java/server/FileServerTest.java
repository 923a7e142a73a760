/*
 * Starts the app's FileServer on a free port over a temporary storage folder and requests files
 * over HTTP by their absolute path. The requests cover a byte range, a suffix range, a missing
 * file and a path that climbs out of storage with ... The server is stopped in finally, so a
 * failed assertion does not leave it listening.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The phone's file server as the car asks it, by Range, and for a file that isn't there. */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void answersRangeWith206AndMissingFileWith404() throws Exception {
        // Robolectric's external storage is pointed at a folder inside the temporary one, so the
        // files under it are the ones served.
        ShadowEnvironment.setStorageDirectory(dir.newFolder("storage").toPath());
        File song = dir.newFile("storage/song.mp3");
        Files.write(song.toPath(), "0123456789abcdef".getBytes(StandardCharsets.US_ASCII));
        // Port 0 asks the system for any free port; getListeningPort then gives the bound one.
        FileServer server = new FileServer(RuntimeEnvironment.getApplication(), 0);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort();
            // The URL path is the file's absolute path on disk.
            HttpURLConnection range = (HttpURLConnection) new URL(base + song.getAbsolutePath()).openConnection();
            range.setRequestProperty("Range", "bytes=4-9");
            assertEquals(206, range.getResponseCode());
            // bytes=4-9 is inclusive, six bytes from offset 4; 16 after the slash is the file's
            // total length.
            assertEquals("bytes 4-9/16", range.getHeaderField("Content-Range"));
            assertArrayEquals("456789".getBytes(StandardCharsets.US_ASCII), range.getInputStream().readAllBytes());
            // a suffix longer than the file is the whole file
            HttpURLConnection suffix = (HttpURLConnection) new URL(base + song.getAbsolutePath()).openConnection();
            suffix.setRequestProperty("Range", "bytes=-100");
            // bytes=-100 asks for the last 100 bytes; the file has only 16, so the range becomes
            // 0-15.
            assertEquals("bytes 0-15/16", suffix.getHeaderField("Content-Range"));
            assertArrayEquals(Files.readAllBytes(song.toPath()), suffix.getInputStream().readAllBytes());
            HttpURLConnection missing = (HttpURLConnection) new URL(base + dir.getRoot() + "/storage/gone.mp3").openConnection();
            assertEquals(404, missing.getResponseCode());
            // a file beside the shared storage is not served
            Files.write(dir.newFile("prefs.xml").toPath(), "secret".getBytes(StandardCharsets.US_ASCII));
            // The .. resolves to prefs.xml beside the storage folder; the server must answer 404
            // for it, as for a missing file.
            HttpURLConnection outside = (HttpURLConnection) new URL(base + dir.getRoot() + "/storage/../prefs.xml").openConnection();
            assertEquals(404, outside.getResponseCode());
        } finally {
            server.stop();
        }
    }
}
