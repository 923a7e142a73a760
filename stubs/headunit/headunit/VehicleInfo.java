/*
 * Stand-in for the car's head unit: feature 96, the vehicle record the app's SessionRecordHandler
 * hands to analytics. When the phone asks (1), the car signals its record (41): a struct of four
 * strings, VIN, model, model year and trim.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

public class VehicleInfo implements HeadUnit.Feature {

    private final HeadUnit hu;
    private volatile String[] record = {"2HNYD2H62CH000096", "Stand-in", "2019", "Base"};

    VehicleInfo(HeadUnit hu) {
        this.hu = hu;
    }

    public void setRecord(String vin, String model, String modelYear, String trim) {
        record = new String[] {vin, model, modelYear, trim};
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) {
        if (function == 1) {
            String[] r = record;
            hu.signal(96, 41, w -> {
                w.beginStruct(new int[] {10, 10, 10, 10}, 4);
                for (String s : r) {
                    w.appendString(s);
                }
                w.endStruct();
            });
        }
    }
}
