/*
 * Stand-in for the car's head unit: feature 2, the car's list of paired devices as the app's
 * ManagementManager and ConnectivityManager read it. The phone names itself (1) and asks for the
 * list (3); deleting a device on the car tells the app (41 list change, 4 device deleted).
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.List;
import java.util.Map;

public class Devices implements HeadUnit.Feature {

    private final HeadUnit hu;
    private volatile String current;

    Devices(HeadUnit hu) {
        this.hu = hu;
    }

    /** The device id the phone on the link gave with request 1. */
    public String getCurrent() {
        return current;
    }

    @Override
    public void onLinkDown() {
        current = null;
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        switch (function) {
            case 1:
                current = (String) args.get(0);
                HeadUnit.LOG.info("phone " + current + " is on the link");
                break;
            case 3: {
                // array of (string device id, string name)
                Map<String, String> paired = hu.management().getPaired();
                hu.respond(request, w -> {
                    w.beginArrayOfStruct(new int[] {10, 10}, 2, paired.size());
                    for (Map.Entry<String, String> e : paired.entrySet()) {
                        w.appendString(e.getKey());
                        w.appendString(e.getValue());
                    }
                    w.endArrayOfStruct();
                });
                break;
            }
            case -16:
                break;
            default:
                HeadUnit.LOG.info("ignored device request " + function);
        }
    }

    /** Deletes a paired device on the car, as its settings menu would. */
    public void delete(String id) {
        hu.post(() -> {
            if (hu.management().unpair(id)) {
                hu.signal(2, 41, w -> w.appendString(id));
            }
            hu.signal(2, 4, w -> w.appendString(id));
        });
    }
}
