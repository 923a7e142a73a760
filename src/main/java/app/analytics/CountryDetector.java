/*
 * Decides whether analytics may run by finding the device's country and opting AdobeTracker in or
 * out. detectCountry first tries the mobile network's country code; when that is empty it starts
 * LocationHelper with this object as listener, and a received fix is reverse geocoded on a
 * background thread before the same check runs back on the main thread. The check compares the
 * code against the supported list in the AnalyticsConfig.json asset. Every failure handled here,
 * from no Play services to a missing or invalid config, ends in optOut.
 */
package app.analytics;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.LocationHelper;

public class CountryDetector implements LocationHelper.LocationCallback {
    private Context context;
    private LocationHelper locator;

    public CountryDetector(Context context) {
        this.context = context;
    }

    /**
     * Asks for one address only; an IOException or an empty result returns null, which the
     * supported check treats as unsupported.
     */
    private String reverseGeocodeCountry(double lat, double lon) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && !addresses.isEmpty()) {
            return addresses.get(0).getCountryCode();
        }
        return null;
    }

    private void checkSupportedCountry(String countryCode) {
        boolean isSupported = false;
        JSONObject jsonObject = loadAnalyticsConfig();
        if (countryCode != null && jsonObject != null) {
            try {
                // getJSONArray throws when the key is missing, which leaves isSupported false and
                // so ends in an opt out.
                JSONArray supportedCountries = jsonObject.getJSONArray("AnalyticsSupportedCountries");
                if (supportedCountries != null) {
                    for (int i = 0; i < supportedCountries.length(); i++) {
                        // Matching ignores case, so "us" from telephony matches "US" in the list.
                        if (countryCode.equalsIgnoreCase(supportedCountries.get(i).toString())) {
                            isSupported = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if (isSupported) {
            AdobeTracker.optIn();
        } else {
            AdobeTracker.optOut();
        }
    }


    private JSONObject loadAnalyticsConfig() {
        BufferedReader reader = null;
        JSONObject configObject = null;
        String config = "";
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("AnalyticsConfig.json")));
            // Reads the whole asset line by line; a missing file or invalid JSON makes this method
            // return null.
            while ((line = reader.readLine()) != null) {
                config += line + "\n";
            }
            try {
                configObject = new JSONObject(config);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException reader_exp) {
                    reader_exp.printStackTrace();
                }
            }
        }
        return configObject;
    }

    public void detectCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty code falls through to the location path.
        String countryCode = telephonyManager.getNetworkCountryIso();

        if (countryCode != null && !countryCode.equals("")) {
            checkSupportedCountry(countryCode);
        } else {
            locator = new LocationHelper(context);
            locator.setListener(this);
            // Without Play services no fix comes: that ends as a failed location.
            if (locator.checkPlayServices() != ConnectionResult.SUCCESS) {
                onLocationFailed();
            }
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        // Updates stop at the first fix, so one detection starts at most one geocode task.
        locator.stopLocationUpdates();
        new ReverseGeocodeTask(location.getLatitude(), location.getLongitude()).execute();
    }

    @Override
    public void onLocationFailed() {
        // locator is created only in the fallback path of detectCountry, so this callback depends
        // on that path having run first.
        locator.stopLocationUpdates();
        AdobeTracker.optOut();
    }

    /**
     * Geocoding runs in doInBackground to keep the lookup off the main thread; countryCode is
     * written there and read in onPostExecute, which calls checkSupportedCountry on the main
     * thread.
     */
    private class ReverseGeocodeTask extends AsyncTask<Void, Void, Void> {
        private final Double latitude;
        private final Double longitude;
        private String countryCode;

        ReverseGeocodeTask(Double latitude, Double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            countryCode = reverseGeocodeCountry(latitude, longitude);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            checkSupportedCountry(countryCode);
        }
    }
}
