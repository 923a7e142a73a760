/*
 * Stand-in for the car's head unit: its management channel (channel 5, feature 7 in the app's
 * ChannelManager). The head unit speaks first with the connect request, then answers the phone's
 * compatibility check, pairing (the driver's answer, set by an option) and channel request. It
 * remembers the devices it paired, as a car does.
 */
package headunit;

import com.quaterio.konnect.a.ChannelAuthStates.AuthState;
import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.KConnectFunctions;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;
import com.quaterio.konnect.types.ChannelType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class Management implements HeadUnit.Feature {

    private static final int COMPATIBILITY = KConnectFunctions.KONNECT_FX_CHAEK_COMAPTIBILITY.ordinal();
    private static final int PAIR = KConnectFunctions.KCONNECT_FX_PAIR_AND_CONNECT.ordinal();
    private static final int CHANNEL = KConnectFunctions.KCONNECT_FX_REQUEST_CHANNEL.ordinal();
    private static final int DISCONNECT = KConnectFunctions.KCONNECT_FX_DISCONNECT.ordinal();
    private static final int CONNECT = KConnectFunctions.KCONNECT_FX_REQUEST_CONNECT.ordinal();

    private final HeadUnit hu;
    /** Paired devices, id to Bluetooth name; kept across links. */
    private final Map<String, String> paired = new LinkedHashMap<>();
    private volatile String deviceId;
    private int nextClientId = 1;

    Management(HeadUnit hu) {
        this.hu = hu;
    }

    /** The id of the phone on the link, from its compatibility or pairing request. */
    public String getDeviceId() {
        return deviceId;
    }

    /** A copy of the paired devices, id to name. */
    public synchronized Map<String, String> getPaired() {
        return new LinkedHashMap<>(paired);
    }

    synchronized boolean unpair(String id) {
        return paired.remove(id) != null;
    }

    @Override
    public void onLinkUp() {
        deviceId = null;
        // The phone waits for the head unit to speak first.
        hu.request(ChannelType.KCONNECT_CHANNEL_MANAGEMENT.ordinal(), 1, HeadUnit.MANAGEMENT, CONNECT, null);
        HeadUnit.LOG.info("sent connect request");
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        if (function == COMPATIBILITY) {
            deviceId = (String) args.get(0);
            StringJoiner ids = new StringJoiner(",");
            for (int id : hu.offered) {
                ids.add(String.valueOf(id));
            }
            HeadUnit.LOG.info("compatibility check from " + deviceId + ": offering " + ids);
            hu.respond(request, w -> {
                w.appendString(ids.toString());
                w.appendString(hu.protocolVersion);
                w.appendString(hu.phoneVersions);
                w.appendString(hu.platformTag);
            });
        } else if (function == PAIR) {
            String id = (String) args.get(0);
            String name = (String) args.get(1);
            deviceId = id;
            AuthState outcome = hu.pairing;
            HeadUnit.LOG.info("pairing request from " + id + " (" + name + "): " + outcome);
            if (outcome == AuthState.KCONNECT_AUTH_APPROVE) {
                synchronized (this) {
                    paired.put(id, name);
                }
            }
            hu.respond(request, w -> {
                w.appendString(id);
                w.appendInt(outcome.ordinal());
            });
        } else if (function == CHANNEL) {
            // device id, uint request id, app id, phone IP, byte service, byte bearer, int 1
            String id = (String) args.get(0);
            int requestId = (Integer) args.get(1);
            String appId = (String) args.get(2);
            int service = ((Number) args.get(4)).intValue();
            int bearer = ((Number) args.get(5)).intValue();
            boolean known;
            synchronized (this) {
                known = paired.containsKey(id);
            }
            int clientId = nextClientId++;
            HeadUnit.LOG.info("channel request from " + id + (known ? "" : " (not paired)") + " at " + args.get(3)
                    + ": client id " + clientId);
            hu.respond(request, w -> {
                w.appendInt(clientId);
                w.appendString(id);
                w.appendString(appId);
                w.appendInt(requestId);
                w.appendInt(service);
                w.appendInt(bearer);
            });
        } else if (function == DISCONNECT) {
            hu.dropLink();
        } else {
            HeadUnit.LOG.info("ignored management request " + function);
        }
    }
}
