/*
 * Stand-in for the car's head unit: feature 170, the keep-alive that the app's ConnectionMonitor
 * runs. The phone opens a session (1) and gets its id; each ping (2) is answered with the session
 * id (3), at most once per interval, because the app pings again as soon as an answer comes.
 */
package headunit;

import com.quaterio.konnect.kxprotocol.IArgumentReader;
import com.quaterio.konnect.kxprotocol.InvalidDataException;
import com.quaterio.konnect.kxprotocol.impl.KConnectRequest;

import java.util.concurrent.ScheduledFuture;

public class KeepAlive implements HeadUnit.Feature {

    private final HeadUnit hu;
    private volatile long intervalMs = 10000;
    private volatile boolean answering = true;
    private int lastSession;
    private int session = -1;
    private long lastAnswer;
    private ScheduledFuture<?> pending;

    KeepAlive(HeadUnit hu) {
        this.hu = hu;
    }

    /** The shortest time between two ping answers. */
    public void setInterval(long ms) {
        intervalMs = ms;
    }

    /** false: pings go unanswered, so the app's keep-alive runs out. */
    public void setAnswering(boolean on) {
        answering = on;
    }

    @Override
    public void onLinkDown() {
        session = -1;
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    @Override
    public void onRequest(KConnectRequest request, int function, IArgumentReader reader) throws InvalidDataException {
        switch (function) {
            case 1: {
                int id = session = ++lastSession;
                lastAnswer = System.currentTimeMillis();
                HeadUnit.LOG.info("keep-alive session " + id);
                hu.respond(request, w -> w.appendUInt(id));
                break;
            }
            case 2:
                if (answering && pending == null && session != -1) {
                    long wait = Math.max(0, lastAnswer + intervalMs - System.currentTimeMillis());
                    pending = hu.schedule(() -> {
                        pending = null;
                        lastAnswer = System.currentTimeMillis();
                        int id = session;
                        hu.signal(170, 3, w -> w.appendUInt(id));
                    }, wait);
                }
                break;
            case -16:
                break;
            default:
                HeadUnit.LOG.info("ignored keep-alive request " + function);
        }
    }
}
