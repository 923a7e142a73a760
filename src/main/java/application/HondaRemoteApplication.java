/*
 * Application subclass that runs first when the process starts. It publishes itself as a static
 * instance so any code can reach the application context, and hands that context to the analytics
 * event classes. It then starts the background service and logs version details before
 * initialising the tracker and country detection. It also keeps a process-wide readiness flag that
 * other code sets through setAppActive and reads through isReady.
 */
package application;

import app.analytics.AdobeTracker;
import app.analytics.AudioEvents;
import app.analytics.ClimateEvents;
import app.analytics.ConnectionEvents;
import app.analytics.CountryDetector;
import app.analytics.NavigationEvents;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quaterio.konnect.logging.Logger;
import com.quaterio.konnect.server.DeviceUtils;
import service.HondaRemoteService;

public class HondaRemoteApplication extends Application {

    /**
     * Set at the start of onCreate; getAppContext throws NullPointerException if it is called
     * before then.
     */
    private static HondaRemoteApplication instance;
    /**
     * False until setAppActive is called; being static, it lasts only as long as the process.
     */
    private static boolean authenticated;

    /**
     * Get the context for this application
     *
     * @return application context
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void setAppActive(boolean authenticated) {
        HondaRemoteApplication.authenticated = authenticated;
    }

    public static boolean isReady() {
        return HondaRemoteApplication.authenticated;
    }

    @Override
    public void onCreate() {
        // Assigned first so that anything started below can already call getAppContext.
        instance = this;
        AdobeTracker.setContext(getApplicationContext());
        AudioEvents.setContext(getApplicationContext());
        ConnectionEvents.setContext(getApplicationContext());
        ClimateEvents.setContext(getApplicationContext());
        NavigationEvents.setContext(getApplicationContext());

        // Start the background service
        try {
            Intent intent = new Intent(this, HondaRemoteService.class);
            // If the platform refuses the start with IllegalStateException, the trace is printed
            // and start-up continues without the service.
            startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Logger.logDebug("HondaRemoteApplication", "****** VersionName ********** " + DeviceUtils.getVersionName(getApplicationContext()));
        Logger.logDebug("HondaRemoteApplication", "****** VersionCode ********** " + DeviceUtils.getVersionCode(getApplicationContext()));
        Logger.logDebug("HondaRemoteApplication", "Auth status" + authenticated);
        super.onCreate();
        AdobeTracker.init(getApplicationContext());
        new CountryDetector(getApplicationContext()).detectCountry();
    }
}
