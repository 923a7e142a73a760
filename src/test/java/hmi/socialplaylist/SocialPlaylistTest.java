/*
 * Tests the social playlist tab against the car's shared queue, feature 34. Song files of random
 * bytes are written to a temporary folder and exposed through MediaStoreProvider. They are picked
 * from the Songs list, and they must reach the car byte for byte. Other tests remove the phone's
 * own shared track and reach the song limit. Waits use runUntil with the view tree as the failure
 * message.
 */
package hmi.socialplaylist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.widget.TextView;

import app.remote.AppServiceLocator;
import headunit.Playlist;
import host.MediaStoreProvider;
import host.Phone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

/** The social playlist jobs from the social playlist tab, against the stand-in car's shared queue (feature 34) and a media store of a few files. */
@RunWith(RobolectricTestRunner.class)
public class SocialPlaylistTest {
    /**
     * A fresh folder for each test holds the song files; JUnit deletes it after the test.
     */
    @Rule
    public final TemporaryFolder media = new TemporaryFolder();
    private final Phone phone = new Phone();
    private final Playlist car = phone.car.feature(34);

    @After
    public void close() {
        phone.close();
    }

    private byte[] song(String file, int size) throws Exception {
        // Random is seeded with the size, so a file's bytes depend only on its size; the returned
        // array is what the car's copy is compared with.
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(media.newFile(file).toPath(), bytes);
        return bytes;
    }

    private String text(String id, int n) {
        return ((TextView) phone.find(id, n)).getText().toString();
    }

    /** Social playlist tab, Add, then the Songs list of the phone's media store. */
    private void openSongs() throws Exception {
        // Installed before linking, so the app's media queries see the files in this folder.
        MediaStoreProvider.install(media.getRoot());
        phone.connect().openTab("lay_sp");
        phone.tap("addButton").run(1);
        // tvPositive is tapped only if such a view is present, so the flow goes on whether or not
        // the prompt appears.
        if (phone.find("tvPositive") != null) {
            // the battery-optimisation prompt: continue anyway
            phone.tap("tvPositive");
        }
        // Taps the third playlist item, the Songs list, and waits for its song titles.
        phone.tap(phone.await("lay_social_playlist_item", 5), 2).await("tv_song_title", 5);
    }

    @Test
    public void pickedSongsReachCarQueue() throws Exception {
        byte[] one = song("Ann - One.mp3", 3000);
        byte[] two = song("Bob - Two.mp3", 700);
        openSongs();
        // Selects the first two songs, then taps addButtonOrange at index 1 to add them.
        phone.tap("tv_song_title", 0).tap("tv_song_title", 1).tap("addButtonOrange", 1);
        assertTrue(phone.tree(), phone.runUntil(10, () -> car.getQueue().size() == 2 && phone.find("song_name", 1) != null));
        // The queue keeps the tap order, One then Two, and each entry's bytes equal the file's
        // bytes.
        assertArrayEquals(one, car.getQueue().get(0).bytes);
        assertArrayEquals(two, car.getQueue().get(1).bytes);
        // Row 1 shows Two, the title part of the file name Bob - Two.mp3.
        assertEquals("Two", text("song_name", 1));
    }

    @Test
    public void removingOwnTrackRemovesItFromCar() throws Exception {
        phone.connect().openTab("lay_sp");
        car.addShared("phone-ann", "Ann", "Hers");
        // The second track is shared under this phone's current device id, which gives it the
        // remove control.
        car.addShared(phone.car.devices().getCurrent(), "Me", "Mine");
        // both rows shown; only the own track has a remove control
        assertTrue(phone.tree(), phone.runUntil(5, () -> phone.find("song_name", 1) != null && phone.find("removesong") != null));
        assertEquals(null, phone.find("removesong", 1));
        // The removal goes through once the dialog's tvNegative button is tapped; only Hers is
        // then left in the car and on screen.
        phone.tap("removesong").tap(phone.await("tvNegative", 5));
        assertTrue(phone.tree(), phone.runUntil(5, () -> car.getQueue().size() == 1 && phone.find("song_name", 1) == null));
        assertEquals("Hers", car.getQueue().get(0).title);
        assertEquals("Hers", text("song_name", 0));
    }

    @Test
    public void pickingPastCapShowsLimitDialog() throws Exception {
        song("Ann - One.mp3", 10);
        song("Bob - Two.mp3", 10);
        // With 99 tracks already queued, one selected song is accepted and the second brings the
        // limit dialog, leaving one selected.
        car.addShared("phone-ann", "Ann", Collections.nCopies(99, "Hers").toArray(new String[0]));
        // Marked as exempt from battery optimisation before openSongs.
        shadowOf(phone.app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(phone.app.getPackageName(), true);
        openSongs();
        phone.tap("tv_song_title", 0).tap("tv_song_title", 1);
        assertEquals("You have reached the song limit for this playlist.", text("tvMsg", 0));
        assertEquals(1, AppServiceLocator.getInstance().getNotificationController().getSelectedSongs().size());
    }
}
