/*
 * Stand-in for the car's head unit: feature 112, the rear sun shade as the app's SunshadeManager
 * works it. Its position runs from 0 (closed: the shade is up) to 100 (open). The phone presses
 * (0) and releases (1) a button (1: 187 up closes, 170 down opens); the shade moves while the
 * button is held, stops on release or at the end, and each new position is signalled (41). The
 * position request (21) is answered with the position.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class Shade implements HeadUnit.Feature {

    static final int UP = 187, DOWN = 170;
    /** How far the shade moves per step, and how often it steps while a button is held. */
    static final int STEP = 5, STEP_MS = 100;

    private final HeadUnit hu;
    private volatile int position;
    private ScheduledFuture<?> moving;

    Shade(HeadUnit hu) {
        this.hu = hu;
    }

    /** 0 closed .. 100 open. */
    public int getPosition() {
        return position;
    }

    @Override
    public void onLinkDown() {
        stop();
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        List<Object> args = HeadUnit.read(reader);
        switch (function) {
            case 1: {
                int button = ((Number) args.get(0)).intValue();
                stop();
                if (((Number) args.get(1)).intValue() == 0 && (button == UP || button == DOWN)) {
                    int step = button == UP ? -STEP : STEP;
                    moving = hu.schedule(new Runnable() {
                        @Override
                        public void run() {
                            int next = Math.max(0, Math.min(100, position + step));
                            if (next == position) {
                                moving = null;
                                return;
                            }
                            moveTo(next);
                            moving = hu.schedule(this, STEP_MS);
                        }
                    }, STEP_MS);
                }
                break;
            }
            case 21:
                hu.respond(request, w -> w.appendInt(position));
                break;
            case -16:
                break;
            default:
                HeadUnit.LOG.info("ignored sun shade request " + function);
        }
    }

    private void moveTo(int value) {
        position = value;
        hu.signal(112, 41, w -> w.appendInt(value));
    }

    private void stop() {
        if (moving != null) {
            moving.cancel(false);
            moving = null;
        }
    }
}
