/*
 * The start (host side, not part of the app): runs the app under Robolectric with the stand-in
 * head unit on loopback, prints each new screen, then reads commands from standard input until it
 * ends. See README.md for the command and the options.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.quaterio.konnect.a.ChannelAuthStates.AuthState;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Start.App.class)
public class Start {

    /** The app as the phone starts it: the phone's network country is set before the app's onCreate reads it. */
    public static class App extends application.HondaRemoteApplication {
        /**
         * The app's own onCreate runs only after the network country is set, so the app reads the
         * chosen value, while a phone reports its SIM network's country through TelephonyManager.
         */
        @Override
        public void onCreate() {
            if (option("network-country") != null) {
                shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setNetworkCountryIso(option("network-country"));
            }
            super.onCreate();
        }
    }

    /** Options are NAME or NAME=VALUE arguments; they travel into the sandbox as system properties start.NAME. */
    public static void main(String[] args) {
        for (String a : String.join(" ", args).trim().split("\\s+")) {
            if (a.isEmpty()) {
                continue;
            }
            int eq = a.indexOf('=');
            System.setProperty("start." + (eq < 0 ? a : a.substring(0, eq)), eq < 0 ? "true" : a.substring(eq + 1));
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.err));
        System.exit(junit.run(Start.class).wasSuccessful() ? 0 : 1);
    }

    private static String option(String name) {
        return System.getProperty("start." + name);
    }

    /** The options, one line each; a helper adds its own here. */
    static void options(Phone phone) {
        if (option("log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.err;
            java.util.logging.Logger.getLogger("headunit").setLevel(java.util.logging.Level.ALL);
            java.util.logging.Logger.getLogger("").getHandlers()[0].setLevel(java.util.logging.Level.ALL);
            com.adobe.mobile.Config.setDebugLogging(true);
        }
        if (option("location") != null) {
            String[] p = option("location").split(",");
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(p[0]));
            here.setLongitude(Double.parseDouble(p[1]));
            here.setTime(System.currentTimeMillis());
            // A phone fills the last known GPS location from a real fix. Here the location comes
            // only from the option, and the head unit's navigation feature gets the same
            // coordinates, so the phone and the car agree.
            shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            phone.car.<headunit.Navigation>feature(64).setPosition(here.getLatitude(), here.getLongitude());
        }
        if (option("geocoder") != null) {
            String[] p = option("geocoder").split(",");
            GeocoderShadow.place(Double.parseDouble(p[0]), Double.parseDouble(p[1]), p[2]);
        }
        if (option("car-bt") != null) {
            phone.car.setBluetoothAddress(option("car-bt"));
        }
        phone.headset = option("headset");
        if (option("first-run") == null) {
            phone.usedBefore();
        }
        phone.denyPermissions = option("deny-permissions") != null;
        phone.hotspot = option("hotspot") != null;
        phone.wrongNetwork = option("wrong-network") != null;
        phone.noCar = option("no-car") != null;
        if (option("pairing") != null) {
            phone.car.setPairing(pairing(option("pairing")));
        }
        if (option("features") != null) {
            phone.car.setFeatures(Arrays.stream(option("features").split(",")).mapToInt(Integer::parseInt).toArray());
        }
        if (option("car-version") != null) {
            phone.car.setProtocol("THRA", option("car-version"), "ANDROID_" + option("car-version"));
        }
        if (option("car-platform") != null) {
            phone.car.setProtocol(option("car-platform"), "1.0", "ANDROID_1.3");
        }
        if (option("media") != null) {
            MediaStoreProvider.install(new java.io.File(option("media")));
        }
        if (option("contacts") != null) {
            ContactsProvider.install(new java.io.File(option("contacts")));
        }
        if (option("navi-deny") != null) {
            phone.car.<headunit.Navigation>feature(64).approveDestinations(false);
        }
    }

    private static AuthState pairing(String name) {
        switch (name) {
            case "deny": return AuthState.KCONNECT_AUTH_REJECT;
            case "timeout": return AuthState.KCONNECT_AUTH_TIMEDOUT;
            case "too-many": return AuthState.KCONNECT_AUTH_OTHER;
            case "pending": return AuthState.KCONNECT_AUTH_PENDING;
            default: return AuthState.KCONNECT_AUTH_APPROVE;
        }
    }

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        phone.out = System.out;
        options(phone);
        phone.launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(phone, w);
                if (w[0].matches("tap|up|back|enter")) {
                    phone.run(2); // the person looks at the screen: its transition (e.g. a tile's animation) ends, its data comes
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        phone.close();
    }

    /** One typed command; ids are resource names, N counts from 0. */
    static void command(Phone phone, String[] w) throws Exception {
        String id = w.length > 1 ? w[1] : null;
        int n = w.length > 2 && w[2].matches("\\d+") ? Integer.parseInt(w[2]) : 0;
        switch (w[0]) {
            case "tap": phone.tap(id, n); break;
            case "type": phone.type(id, 0, w.length > 2 ? w[2] : ""); break;
            case "enter": phone.enter(id, n); break;
            case "down": phone.down(id, n); break;
            case "move": {
                String[] d = w[2].split("\\s+");
                phone.move(Float.parseFloat(d[0]), Float.parseFloat(d[1]));
                break;
            }
            case "up": phone.up(); break;
            case "back": phone.back(); break;
            case "home": phone.home(); break;
            case "reopen": phone.reopen(); break;
            case "rotate": phone.rotate(); break;
            case "link": phone.link(w.length > 2 ? id + " " + w[2] : id); break;
            case "wait": phone.run(Double.parseDouble(id)); break;
            case "tree": System.out.println(phone.tree()); break;
            case "shot": phone.shot(id); System.out.println("saved " + id); break;
            case "car": car(phone, line(w)); break;
            case "analytics": System.out.println("analytics: " + com.adobe.mobile.Config.getPrivacyStatus()); break;
            case "headset": {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                boolean off = "off".equals(id);
                phone.headset = off ? null : id;
                // On a phone, the Bluetooth stack sends this connection-state broadcast when a
                // headset connects or drops. Here the command sends it itself, and no device is
                // actually connected. The device address is the typed id, and phone.run(0.5) lets
                // the main looper deliver the broadcast before the next command.
                phone.app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                        .putExtra(BluetoothProfile.EXTRA_STATE, off ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, bt.getRemoteDevice(off ? "00:00:00:00:00:00" : id)));
                phone.run(0.5);
                break;
            }
            default: System.out.println("? commands: tap ID [N], type ID TEXT, enter ID [N], down ID [N], move ID DX DY, up ID, back, wait SECONDS, tree, shot FILE, home, reopen, link URL|NAME.method('arg'), car ...");
        }
    }

    private static String[] line(String[] w) {
        return String.join(" ", w).split("\\s+");
    }

    /** car stop | start | drop | allow FEATURE on|off | active on|off: the head unit's side, at run time. */
    static void car(Phone phone, String[] w) throws Exception {
        switch (w[1]) {
            case "stop": phone.car.stop(); break;
            case "start": phone.car.start(); break;
            case "drop": phone.car.dropLink(); break;
            case "allow": phone.car.restrictions().setAllowed(Integer.parseInt(w[2]), "on".equals(w[3])); break;
            case "active": phone.car.restrictions().setActive("on".equals(w[2])); break;
            case "driver": phone.car.restrictions().setDriverState(Integer.parseInt(w[2])); break;
            case "keepalive": phone.car.keepAlive().setAnswering("on".equals(w[2])); break;
            case "held": phone.car.restrictions().setHeldByOther(Integer.parseInt(w[2]), "on".equals(w[3])); break;
            case "rearlock": phone.car.<headunit.Climate>feature(16).setRearLock("on".equals(w[2])); break;
            case "confirm": phone.car.<headunit.Audio>feature(33).setConfirmSourceChange("on".equals(w[2])); break;
            case "audio": phone.car.<headunit.Audio>feature(33).setSystemState(Arrays.asList("off", "on", "interrupted").indexOf(w[2])); break;
            case "trip": phone.car.<headunit.Navigation>feature(64).endTrip("reached".equals(w[2])); break;
            case "delete": phone.car.devices().delete(phone.car.management().getDeviceId()); break;
            case "share": phone.car.<headunit.Playlist>feature(34).addShared("phone-" + w[2], w[2], java.util.stream.IntStream.rangeClosed(1, Integer.parseInt(w[3])).mapToObj(i -> w[2] + " song " + i).toArray(String[]::new)); break;
            default: System.out.println("? car stop|start|drop|allow FEATURE on|off|active on|off|keepalive on|off|driver N|held FEATURE on|off|rearlock on|off|confirm on|off|audio on|off|interrupted|delete|share NAME COUNT|trip reached|stopped");
        }
        phone.run(0.5);
    }
}
