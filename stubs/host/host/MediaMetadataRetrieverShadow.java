/*
 * Stand-in for the phone's media framework reading a song's embedded picture (host side, under
 * Robolectric): Robolectric's MediaMetadataRetriever leaves getEmbeddedPicture to a native method
 * that returns nothing. This reads the picture of the ID3v2.3/2.4 APIC frame of the file given to
 * setDataSource; a file without one has none.
 */
package host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(MediaMetadataRetriever.class)
public class MediaMetadataRetrieverShadow extends ShadowMediaMetadataRetriever {

    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    /** The picture of the file's first APIC frame; null when the file has no ID3v2 tag or no picture. */
    @Implementation
    protected byte[] getEmbeddedPicture() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[10];
            in.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return null;
            }
            byte[] tag = new byte[syncsafe(header, 6)];
            in.readFully(tag);
            // frames: id (4), size (4; syncsafe in 2.4), flags (2), body; padding (zeros) ends them
            for (int at = 0; at + 10 <= tag.length && tag[at] != 0; ) {
                int size = header[3] == 4 ? syncsafe(tag, at + 4) : ByteBuffer.wrap(tag, at + 4, 4).getInt();
                if (tag[at] == 'A' && tag[at + 1] == 'P' && tag[at + 2] == 'I' && tag[at + 3] == 'C') {
                    return picture(Arrays.copyOfRange(tag, at + 10, at + 10 + size));
                }
                at += 10 + size;
            }
        } catch (IOException | RuntimeException e) {
            // unreadable or cut short: no picture
        }
        return null;
    }

    private static int syncsafe(byte[] b, int at) {
        return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
    }

    /** APIC body: text encoding, MIME type (ends with 0), picture type, description (ends with 0, or 0 0 in UTF-16), picture. */
    private static byte[] picture(byte[] frame) {
        int at = 1;
        while (frame[at] != 0) {
            at++;
        }
        at += 2;
        int width = frame[0] == 1 || frame[0] == 2 ? 2 : 1;
        while (frame[at] != 0 || frame[at + width - 1] != 0) {
            at += width;
        }
        return Arrays.copyOfRange(frame, at + width, frame.length);
    }
}
