/*
 * Stand-in for the car's head unit: feature 16, the climate system as the app's HvacManager works
 * it. It keeps the car's state (power, AUTO, fan auto, fan speed 1-5, airflow, temperature in
 * tenths with LO 570 and HI 870 as the app sends them, rear lock, units), answers the sync request
 * (21) with the whole snapshot and reports each change with its single-value signal. The app shows
 * a reported 20 as LO, 10 as HI and 0 as off, so the temperature is reported that way.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.List;

public class Climate implements HeadUnit.Feature {

    /** The temperature limits in tenths, as the app sends them for LO and HI. */
    static final int LO = 570, HI = 870;

    private final HeadUnit hu;
    private volatile boolean power = true;
    private volatile boolean fullAuto;
    private volatile boolean fanAuto;
    private volatile int fanSpeed = 2;
    private volatile int airflow = 1;
    private volatile int temperature = 720;
    private volatile boolean rearLock;
    /** The snapshot's recirculation field, 2 for Celsius: Fahrenheit, the scale of the app's knob (58-86). */
    private final int units = 1;
    /** The temperature key held down (1 up, 2 down), 0 for none. */
    private int key;

    Climate(HeadUnit hu) {
        this.hu = hu;
    }

    public boolean isOn() {
        return power;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    /** The set temperature in tenths (570 LO .. 870 HI), kept while the system is off. */
    public int getTemperature() {
        return temperature;
    }

    /** The front seat locks (or frees) the rear climate control: the phone's changes are refused while locked. */
    public void setRearLock(boolean on) {
        hu.post(() -> {
            rearLock = on;
            hu.signal(16, 49, w -> w.appendBoolean(on));
        });
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        if (function == 21) {
            hu.respond(request, w -> {
                w.appendBoolean(power);
                w.appendInt(reported());
                w.appendUShort((short) fanSpeed);
                w.appendUInt(airflow);
                w.appendBoolean(rearLock);
                w.appendBoolean(fullAuto);
                w.appendUInt(units);
                w.appendBoolean(fanAuto);
            });
            return;
        }
        if (function == -16) {
            return;
        }
        if (rearLock) {
            HeadUnit.LOG.info("rear climate locked; ignored climate request " + function);
            return;
        }
        switch (function) {
            case 1:
            case 2:
                // the temperature keys up (1) and down (2): a press and its release make one step
                if ((Boolean) args.get(0)) {
                    key = function;
                } else if (key == function) {
                    key = 0;
                    setTemperature(temperature + (function == 1 ? 10 : -10));
                }
                break;
            case 6:
                setAuto(false);
                fanSpeed = Math.max(1, Math.min(5, ((Number) args.get(0)).intValue()));
                hu.signal(16, 44, w -> w.appendUShort((short) fanSpeed));
                break;
            case 7:
                fullAuto(false);
                airflow = ((Number) args.get(0)).intValue();
                hu.signal(16, 46, w -> w.appendUInt(airflow));
                break;
            case 8:
                setPower((Boolean) args.get(0));
                break;
            case 9:
                setPower(true);
                setAuto((Boolean) args.get(0));
                break;
            case 10:
                setTemperature(((Number) args.get(0)).intValue());
                break;
            default:
                HeadUnit.LOG.info("ignored climate request " + function);
        }
    }

    private void setTemperature(int tenths) {
        temperature = Math.max(LO, Math.min(HI, tenths));
        int shown = reported();
        hu.signal(16, 43, w -> w.appendInt(shown));
    }

    private void setPower(boolean on) {
        if (power != on) {
            power = on;
            hu.signal(16, 48, w -> w.appendBoolean(on));
            int shown = reported();
            hu.signal(16, 43, w -> w.appendInt(shown));
        }
    }

    /** AUTO runs the fan too; a chosen fan speed ends both. */
    private void setAuto(boolean on) {
        fullAuto(on);
        if (fanAuto != on) {
            fanAuto = on;
            hu.signal(16, 50, w -> w.appendBoolean(on));
        }
    }

    private void fullAuto(boolean on) {
        if (fullAuto != on) {
            fullAuto = on;
            hu.signal(16, 45, w -> w.appendBoolean(on));
        }
    }

    /** The temperature as the app reads it: 0 while off, 20 for LO, 10 for HI, else tenths. */
    private int reported() {
        return !power ? 0 : temperature <= LO ? 20 : temperature >= HI ? 10 : temperature;
    }
}
