/*
 * Drives the app from launch through linking with the test car, using the host Phone helper. Each
 * test builds a Phone, acts on views by id name, and advances time with run, await and runUntil.
 * It then checks which activity is on top, what the views show and what the car side recorded.
 * Pairing answers, offered features, a dropped link and a deleted device are set on phone.car
 * before or during a run, and close after each test shuts the current Phone.
 */
package device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;
import com.quaterio.konnect.a.ChannelAuthStates.AuthState;
import com.quaterio.konnect.server.UpnpPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Phone;

/** The start and the link, through the app as it joins itself, against the stand-in head unit. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * Not final, because theCarPairedBeforeIsJoinedAgainWithoutTheList replaces it with a second
     * Phone; close then shuts whichever one is current.
     */
    private Phone phone = new Phone();

    @After
    public void close() {
        phone.close();
    }

    private String text(String id) {
        return text(id, 0);
    }

    /**
     * Finds the n-th view with this id name and reads its text; a missing view, or one that is not
     * a TextView, throws instead of failing an assertion.
     */
    private String text(String id, int n) {
        return ((TextView) phone.find(id, n)).getText().toString();
    }

    @Test
    public void splashWithPermissionsGrantedOpensTheAuthenticationScreenWhenTheVideoEnds() throws Exception {
        phone.launch();
        assertEquals(AuthenticationActivity.class, phone.activity().getClass());
        assertNotNull(phone.find("tvAccept"));
    }

    @Test
    public void theTermsPageKeepsItsAcceptWhenThePhoneTurns() throws Exception {
        // Opens the terms page, lets one second pass so it shows, and turns the phone before
        // accepting, so the accept control must still work after the turn.
        phone.launch().tap("tvView").run(1).rotate();
        phone.tap("rlAccept").run(1);
        // Accepting writes IsTermsAndConditionAccepted to the default shared preferences, read
        // back with false as the default so a missing key fails.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("IsTermsAndConditionAccepted", false));
    }

    @Test
    public void splashWithPermissionsDeniedShowsTheDenialDialog() throws Exception {
        // Set before launch so the permission request on the splash is answered with a denial.
        phone.denyPermissions = true;
        phone.launch().run(1);
        // The app stays on the splash activity, and the dialog's title is the storage permission
        // title.
        assertEquals(SplashActivityttya.class, phone.activity().getClass());
        assertEquals(phone.app.getString(R.string.phone_storage_permission_title), text("tvTitle"));
    }

    @Test
    public void reachesTheDashboardWithTheOfferedFeaturesAndATileOpensItsTab() throws Exception {
        // The features offered here do not include 64, the navigation tab's feature, so rl_navi
        // must be absent while rl_hvac is present.
        phone.car.setFeatures(1, 2, 16, 33, 34, 112, 170);
        // Wi-Fi gives no MAC address: the device id is Android's id for the app
        shadowOf(((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(null);
        phone.connect();
        assertEquals(DashBoardActivity.class, phone.activity().getClass());
        // With no MAC address available, the stored device id must equal this fixed value.
        assertEquals("5ca1ab1e0c0ffee1", UpnpPrefs.getDeviceId(phone.app));
        assertNotNull(phone.find("rl_hvac"));
        assertNull(phone.find("rl_navi"));

        phone.openTab("rl_hvac");
        assertEquals(TabHolderActivity.class, phone.activity().getClass());
        // The third tab label, index 2, must be the selected one and read Climate, so the opened
        // tab matches the tapped tile.
        assertTrue(phone.find("text1", 2).isSelected());
        assertEquals("Climate", text("text1", 2));
    }

    @Test
    public void aDeniedPairingShowsItsErrorScreen() throws Exception {
        // The car answers pairing with a rejection, and the app must show the connection_denied
        // text within 20 seconds of launch.
        phone.car.setPairing(AuthState.KCONNECT_AUTH_REJECT);
        phone.usedBefore().launch();
        phone.await("tvErrorMsg", 20);
        assertEquals(phone.app.getString(R.string.connection_denied), text("tvErrorMsg"));
    }

    @Test
    public void aDroppedLinkShowsTheReconnectionBannerUntilTheAppRejoinsTheCar() throws Exception {
        // Waits for the audio tile so the link is up before the car stops; the banner must then
        // show within 15 seconds, and lay_wifi_off must be gone within 20 once the car is started
        // again.
        phone.usedBefore().launch().await("lay_audio", 20);
        phone.car.stop();
        phone.await("rlReconnection", 15);
        phone.car.start();
        assertTrue(phone.runUntil(20, () -> phone.find("lay_wifi_off") == null));
    }

    @Test
    public void theCarPairedBeforeIsJoinedAgainWithoutTheList() throws Exception {
        phone.connect();
        // Device id the car stored in the first run; the second Phone must reach the car under
        // this same id.
        String deviceId = phone.car.management().getDeviceId();
        phone.close();

        // Assigned to the field so that close after the test shuts this Phone, not the one already
        // closed.
        phone = new Phone();
        phone.launch().await("lay_audio", 20);
        assertEquals(deviceId, phone.car.management().getDeviceId());
    }

    @Test
    public void theCarDeletingThisPhoneShowsItsDialogAndOkEndsTheScreen() throws Exception {
        phone.connect();
        // Kept before the deletion so the check afterwards is on this same dashboard activity,
        // under the dialog.
        Activity dashboard = phone.activity();
        // The car deletes this phone's own device id, which must bring up the dev-deleted dialog
        // within five seconds.
        phone.car.devices().delete(phone.car.management().getDeviceId());
        phone.await("tvMsgOnly", 5);
        assertEquals(phone.app.getString(R.string.dialog_message_dev_deleted), text("tvMsgOnly"));
        phone.tap("tvPositive");
        assertTrue(dashboard.isFinishing());
    }
}
