package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import app.analytics.AdobeTracker;
import app.analytics.CountryDetector;
import host.GeocoderShadow;
import host.Phone;

/**
 * The analytics opt-in by country (AnalyticsConfig.json lists US, CA, MX) and the
 * hands-free check, through the app as it starts and links to the stand-in head unit.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final String CAR_BT = "02:00:00:4B:58:0C";

    private final Phone phone = new Phone();

    @After
    public void close() {
        phone.close();
        GeocoderShadow.PLACES.clear();
    }

    /** Read as soon as the decision is made: other tests' apps opt out 10 s after their start when they get no location. */
    private static MobilePrivacyStatus privacy() {
        return Config.getPrivacyStatus();
    }

    /** Robolectric's phone has no network country, so the started app takes the location's (Montreal: CA). */
    @Test
    public void withNoNetworkCountryTheStartedAppOptsInByTheLocationsCountry() throws Exception {
        AdobeTracker.optOut();
        GeocoderShadow.place(45.50, -73.57, "CA");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.52);
        here.setLongitude(-73.60);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        for (int i = 0; i < 100 && privacy() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN, privacy());
    }

    @Test
    public void aListedNetworkCountryOptsInAndAnUnlistedOneOut() {
        TelephonyManager phoneState = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phoneState).setNetworkCountryIso("mx");
        new CountryDetector(phone.app).detectCountry();
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN, privacy());
        shadowOf(phoneState).setNetworkCountryIso("de");
        new CountryDetector(phone.app).detectCountry();
        assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, privacy());
    }

    /** The car's vehicle record (key, secret, make, model) reaches analytics in the order the app reads it. */
    @Test
    public void theCarsVehicleRecordReachesAnalyticsInTheOrderRead() throws Exception {
        AdobeTracker.setVehicleInfo("", "", "", "");
        phone.connect();
        phone.runUntil(5, () -> !"".equals(vehicle().get("ahm.vin")));
        assertEquals("STANDIN0000000096", vehicle().get("ahm.vin"));
        assertEquals("Stand-in", vehicle().get("ahm.model"));
        assertEquals("2019", vehicle().get("ahm.model_year"));
        assertEquals("Base", vehicle().get("ahm.model_trim"));
    }

    private static Map<String, Object> vehicle() {
        return AdobeTracker.addFullContext(new HashMap<>());
    }

    /**
     * The phone's hands-free link is with this car, so with the car's driver state 0 the
     * dashboard shows its warning; once the link is with another device the warning goes, and the
     * next state does not bring it back.
     */
    @Test
    public void theDashboardWarnsWhileTheHandsFreeLinkIsWithThisCar() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(bluetooth.getRemoteDevice(CAR_BT));
        shadowOf(bluetooth).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        phone.car.setBluetoothAddress(CAR_BT);
        phone.connect();

        phone.car.restrictions().setDriverState(0);
        phone.await("tv_connection_msg", 5);
        assertEquals(phone.app.getString(R.string.vehicle_connected_over_hfp),
                ((TextView) phone.find("tv_connection_msg")).getText().toString());

        BluetoothDevice other = bluetooth.getRemoteDevice("02:00:00:00:00:2A");
        phone.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // the warning goes as soon as the hands-free link leaves the car, before the car reports again
        phone.run(1);
        assertNull(phone.find("lay_killSwitch"));
        phone.car.restrictions().setDriverState(0);
        phone.run(1);
        assertNull(phone.find("lay_killSwitch"));
    }
}
