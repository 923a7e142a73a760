/*
 * Exercises the audio tab against the car's audio feature, 33. Before each test the app links and
 * opens lay_audio, then the test taps views by id name. It waits with runUntil until the car's
 * source and track and the player's shown texts agree. One helper reads trimmed view texts.
 * Another uses reflection to count fragments still held in listener collections after their
 * activity is gone. The tests cover a picked source, next track, a browsed folder, an unconfirmed
 * source change, and audio switched off and on in the car.
 */
package hmi.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import app.audio.AudioManager;
import app.remote.AppServiceLocator;
import device.ui.TabHolderActivity;
import headunit.Audio;
import host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collection;

/** The audio jobs from the audio tab, against the stand-in car's audio (feature 33). */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final Phone phone = new Phone();
    /**
     * Handle on the car's audio feature, taken from the same Phone, so settings made on it apply
     * to the link this test opens.
     */
    private final Audio car = phone.car.feature(33);

    @Before
    public void openAudioTab() throws Exception {
        phone.connect().openTab("lay_audio");
    }

    @After
    public void close() {
        phone.close();
    }

    private String text(String id, int n) {
        View v = phone.find(id, n);
        // Returns null for a missing view instead of throwing, so runUntil conditions can poll
        // before the view exists; the text is trimmed.
        return v == null ? null : ((TextView) v).getText().toString().trim();
    }

    private String text(String id) {
        return text(id, 0);
    }

    /** How many ended (detached) fragments the owner's collection still holds, to tell them of events. */
    private static long ended(Class<?> type, Object owner, String collection) {
        try {
            Field f = type.getDeclaredField(collection);
            f.setAccessible(true);
            return ((Collection<?>) f.get(owner)).stream().filter(o -> o instanceof Fragment && ((Fragment) o).getActivity() == null).count();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The car plays this source and track, and the full player shows the source and (in this view) the text. */
    private void awaitPlayer(String source, String track, String view, String shown) {
        // All four conditions must hold at once within 5 seconds, and phone.tree() is the failure
        // message, so a timeout prints the view tree. text(view) is null while the view is absent,
        // which keeps the poll going.
        assertTrue(phone.tree(), phone.runUntil(5, () -> source.equals(car.getSource()) && track.equals(car.getTrack())
                && source.equals(text("sourcetext")) && shown.equals(text(view))));
    }

    @Test
    public void pickedSourcePlaysInPlayer() {
        // Taps the third name row; the car must then play FM Radio on FM 88.5, and the player must
        // show the expected channel name.
        phone.tap("name", 2);
        awaitPlayer("FM Radio", "FM 88.5", "tv_Channel_Name", "Stand-in Jazz");
    }

    @Test
    public void nextPlaysNextTrackOfFolder() {
        // Opens the full player and waits for its next button; the player first shows Highway
        // Lights, and next must move both car and screen to Open Road.
        phone.tap("music_player").await("rl_next_song", 5);
        awaitPlayer("USB Audio", "Highway Lights", "tv_track_name", "Highway Lights");
        phone.tap("rl_next_song");
        awaitPlayer("USB Audio", "Open Road", "tv_track_name", "Open Road");
    }

    @Test
    public void browsedTrackPlays() {
        phone.tap("music_player").await("layout_icon_browse", 5);
        phone.tap("layout_icon_browse").await("lay_row_item", 5);
        // The second browse row is the Jazz folder; tapping it must change the title to Jazz and
        // list rows again before the second row is tapped as a track.
        assertEquals("Jazz", text("tvsource", 1));
        phone.tap("lay_row_item", 1);
        assertTrue(phone.runUntil(5, () -> "Jazz".equals(text("tv_titile", 0)) && phone.find("lay_row_item", 1) != null));
        phone.tap("lay_row_item", 1);
        awaitPlayer("USB Audio", "Late Exit", "tv_track_name", "Late Exit");
        // the closed folder screen and the replaced player are told of no more events
        assertTrue(phone.runUntil(5, () -> ended(TabHolderActivity.class, phone.activity(), "observers") == 0
                && ended(AudioManager.class, AppServiceLocator.getInstance().getNotificationController(), "listeners") == 0));
    }

    @Test
    public void unconfirmedSourceShowsFailureThenTheCarsSource() {
        // The car will not confirm source changes, so the chosen source never becomes the car's
        // source.
        car.setConfirmSourceChange(false);
        phone.tap("music_player").await("layout_source_text", 5);
        phone.tap("layout_source_text").await("lay_row_item", 5);
        phone.tap("lay_row_item", 2);
        // The failure toast is recognised by its custom view's id, since there is no plain toast
        // text to compare.
        assertTrue(phone.runUntil(10, () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && ShadowToast.getLatestToast().getView().getId() == R.id.resource_select_failed_container));
        assertEquals("USB Audio", car.getSource());
        // the player opens again and shows the source the car still plays
        phone.run(9);
        awaitPlayer("USB Audio", "Highway Lights", "tv_track_name", "Highway Lights");
    }

    @Test
    public void audioOffInTheCarShowsItsScreenUntilOn() {
        // State 0 turns audio off in the car and the tab must show the AudioOff text; state 1 must
        // then remove the lay_access_denied overlay.
        car.setSystemState(0);
        assertTrue(phone.runUntil(5, () -> phone.app.getString(R.string.AudioOff).equals(text("tv_msg"))));
        car.setSystemState(1);
        assertTrue(phone.runUntil(5, () -> phone.find("lay_access_denied") == null));
    }
}
