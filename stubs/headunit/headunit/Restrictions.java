/*
 * Stand-in for the car's head unit: feature 1, the driving restrictions ("bully mode") as the
 * app's BullymodeManager reads them. Every offered feature is allowed until the start or a test
 * changes it; a change reaches the app at once. It also answers which feature the phone is using
 * (one user per feature) and the car's Bluetooth address for the hands-free check.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Restrictions implements HeadUnit.Feature {

    /** Answers to "use this feature" (22): 3 granted, 2 another user has it. */
    static final int GRANTED = 3, BUSY = 2;

    private final HeadUnit hu;
    private final Map<Integer, Boolean> allowed = new LinkedHashMap<>();
    private final Set<Integer> heldByOther = new HashSet<>();
    private boolean active = true;
    private int driverState = 1;
    /** The key the app sent with its state request; its status updates must carry it. */
    private String label;

    Restrictions(HeadUnit hu) {
        this.hu = hu;
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        switch (function) {
            case 21: {
                // bool has items, array of (byte feature, bool allowed), bool active, uint driver state
                label = (String) args.get(0);
                Map<Integer, Boolean> snapshot = snapshot();
                hu.respond(request, w -> {
                    w.appendBoolean(true);
                    w.beginArrayOfStruct(new int[] {1, 9}, 2, snapshot.size());
                    for (Map.Entry<Integer, Boolean> e : snapshot.entrySet()) {
                        w.appendByte(e.getKey().byteValue());
                        w.appendBoolean(e.getValue());
                    }
                    w.endArrayOfStruct();
                    w.appendBoolean(active);
                    w.appendUInt(driverState);
                });
                break;
            }
            case 22:
            case 24: {
                // device id, ubyte feature: the phone takes the feature (22 target, 24 add target)
                int feature = ((Number) args.get(1)).intValue() & 0xff;
                int status = heldByOther.contains(feature) ? BUSY : GRANTED;
                hu.respond(request, w -> w.appendUByte((byte) status));
                break;
            }
            case 23:
                // the phone lets the feature go
                hu.respond(request, w -> w.appendUByte((byte) BUSY));
                break;
            case 25:
                hu.respond(request, w -> w.appendString(hu.bluetoothAddress));
                break;
            case -16:
                break;
            default:
                HeadUnit.LOG.info("ignored restriction request " + function);
        }
    }

    private Map<Integer, Boolean> snapshot() {
        Map<Integer, Boolean> s = new LinkedHashMap<>();
        for (int id : hu.offered) {
            s.put(id, true);
        }
        s.putAll(allowed);
        return s;
    }

    private String key() {
        return label != null ? label : hu.management().getDeviceId();
    }

    /** Allows or restricts one feature while driving; the app shows or hides its restriction overlay. */
    public void setAllowed(int feature, boolean on) {
        hu.post(() -> {
            allowed.put(feature, on);
            hu.signal(1, 41, w -> {
                w.appendString(key());
                w.appendByte((byte) feature);
                w.appendBoolean(on);
            });
        });
    }

    /** Turns the whole restriction state on or off (false: the app locks every feature). */
    public void setActive(boolean on) {
        hu.post(() -> {
            active = on;
            hu.signal(1, 42, w -> w.appendBoolean(on));
        });
    }

    /** The vehicle state that comes with the snapshot; 0 with the phone on the car's hands-free link shows the app's warning. */
    public void setDriverState(int state) {
        hu.post(() -> {
            driverState = state;
            hu.signal(1, 47, w -> w.appendUInt(state));
        });
    }

    /** Another user takes (or frees) a feature: the app shows (or removes) its one-user overlay. */
    public void setHeldByOther(int feature, boolean held) {
        hu.post(() -> {
            if (held) {
                heldByOther.add(feature);
            } else {
                heldByOther.remove(feature);
            }
            hu.signal(1, 43, w -> {
                w.beginArrayOfStruct(new int[] {10, 1, 9}, 3, 1);
                w.appendString(key());
                w.appendByte((byte) feature);
                w.appendBoolean(!held);
                w.endArrayOfStruct();
            });
        });
    }
}
