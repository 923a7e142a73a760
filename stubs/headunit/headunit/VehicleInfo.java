/*
 * Stand-in for the car's head unit: feature 96, the vehicle record the app's SessionRecordHandler
 * hands to analytics. When the phone asks (1), the car signals its record (41): a struct of four
 * strings in the order the app reads them (key, secret, make, model), which it hands to analytics
 * as VIN, model, model year and trim.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

public class VehicleInfo implements HeadUnit.Feature {

    private final HeadUnit hu;
    private final String[] record = {"STANDIN0000000096", "Stand-in", "2019", "Base"};

    VehicleInfo(HeadUnit hu) {
        this.hu = hu;
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) {
        if (function == 1) {
            hu.signal(96, 41, w -> {
                Structs.begin(w, new int[] {10, 10, 10, 10}, 4);
                for (String s : record) {
                    w.appendString(s);
                }
                Structs.end(w);
            });
        }
    }
}
