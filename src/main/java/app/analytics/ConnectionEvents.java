/*
 * Reports the app launch flow and connection problems through AdobeTracker. The three launch
 * stages attach growing context: initiation carries only the visitor id, approval adds connection
 * state and mode, and success adds vehicle and firmware fields, so the matching AdobeTracker
 * setters should run before the stage that needs them. Each error method pairs a fixed code with a
 * message, most of them read from string resources through the static context set by setContext.
 */
package app.analytics;

import android.content.Context;

import com.quaterio.resources.R.Strings;

import java.util.HashMap;
import java.util.Map;

public class ConnectionEvents {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void trackLaunchInitiation() {
        // Sent before a connection exists, so only the visitor id is attached.
        Map<String, Object> data = AdobeTracker.addVisitorId(new HashMap<String, Object>());
        data.put("ahm.launch_app_initiation_timestamp", System.currentTimeMillis());
        AdobeTracker.trackAction("Launch_App_Initiation", data);
    }

    public static void trackLaunchApproval() {
        Map<String, Object> data = AdobeTracker.addBaseContext(new HashMap<String, Object>());
        data.put("ahm.launch_app_approval_timestamp", System.currentTimeMillis());
        AdobeTracker.trackAction("Launch_App_Approval", data);
    }

    public static void trackLaunchSuccess() {
        // Full context reads model, VIN and firmware from AdobeTracker; if setVehicleInfo has not
        // run, those go out as empty strings and the firmware as null.
        Map<String, Object> data = AdobeTracker.addFullContext(new HashMap<String, Object>());
        data.put("ahm.launch_app_success_timestamp", System.currentTimeMillis());
        AdobeTracker.trackAction("Launch_App_Success", data);
    }

    public static void trackWifiOff() {
        AdobeTracker.trackError("error_wifi_off", context.getString(Strings.wifi_off_msg));
    }

    public static void trackWrongNetwork() {
        AdobeTracker.trackError("error_connected_to_wrong_network", context.getString(Strings.wrong_nw_message));
    }

    public static void trackHccConnectionTimeout() {
        // This and the reconnection timeout use fixed English text and do not read the context.
        AdobeTracker.trackError("error_hcc_conn_timeout", "Connecting to Northwind Vehicle Hub Timeout.");
    }

    public static void trackReconnectionTimeout() {
        AdobeTracker.trackError("error_reconnection_timeout", "Reconnection Timeout.");
    }

    public static void trackVehicleNotFound() {
        AdobeTracker.trackError("error_vehicle_not_found", context.getString(Strings.searching_nw_timeout));
    }

    public static void trackHotspotActive() {
        AdobeTracker.trackError("error_personal_hotspot_active", context.getString(Strings.hotspot_err_header));
    }

    public static void trackConnectionLost() {
        AdobeTracker.trackError("error_conn_lost", context.getString(Strings.connection_lost));
    }

    public static void trackAuthDenied() {
        AdobeTracker.trackError("error_auth_denied", context.getString(Strings.connection_denied));
    }

    public static void trackCabinControlOff() {
        AdobeTracker.trackError("error_cabin_control_off", context.getString(Strings.connection_timed_out));
    }

    /**
     * This and trackDeviceDeletedNotice send the same error code, so only the message tells them
     * apart.
     */
    public static void trackDeviceDeleted() {
        AdobeTracker.trackError("error_device_deleted", context.getString(Strings.dialog_message_dev_deleted));
    }

    public static void trackContactPermissionDenied() {
        AdobeTracker.trackError("error_contact_permission_denied", context.getString(Strings.enable_contact_permission));
    }

    public static void trackPhoneStoragePermissionNeeded() {
        AdobeTracker.trackError("error_phone_storage_permission_needed", context.getString(Strings.enable_phone_permission));
    }

    public static void trackHelpRequested() {
        AdobeTracker.trackError("error_requested_help", context.getString(Strings.need_help));
    }

    public static void trackUpdatePhoneApp() {
        AdobeTracker.trackError("error_update_phone_app", context.getString(Strings.update_phone_message));
    }

    public static void trackUpdateTouchDisplay() {
        AdobeTracker.trackError("error_update_touch_display", context.getString(Strings.update_ivi_message));
    }

    public static void trackDeviceDeletedNotice() {
        AdobeTracker.trackError("error_device_deleted", context.getString(Strings.phone_storage_permission_title));
    }

    public static void trackDriverDeviceError() {
        AdobeTracker.trackError("error_driver_device", context.getString(Strings.vehicle_connected_over_hfp));
    }
}
