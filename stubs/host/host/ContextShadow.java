/*
 * Stand-in for the phone's service manager (host side, under Robolectric): Robolectric records the
 * app's service starts, stops and unbinds but runs no service. This hands each call, in the order
 * the app makes them, to host.Phone, which runs the services as the system would.
 */
package host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ContextShadow extends ShadowContextImpl {

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        if (Phone.current != null) {
            Phone.current.startService(service);
        }
        return name;
    }

    /** A connection already bound stays as it is (Robolectric would call it back again; Android doesn't). */
    @Override
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection)
                || super.bindService(service, connection, flags);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent service) {
        boolean stopped = super.stopService(service);
        if (Phone.current != null) {
            Phone.current.stopService(service);
        }
        return stopped;
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
        if (Phone.current != null) {
            Phone.current.stopService(null);
        }
    }
}
