package fr.welmevio.solemwf.com.web;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Response;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.App;

import org.json.JSONObject;

/**
 * The web platform's address and requests.
 */
public class WebConstants {
    /**
     * The platform's address: the setting platformDomain, by default the one in settings.xml.
     */
    public static String getDomain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("platformDomain", context.getString(R.string.platform_domain));
    }

    /**
     * A request to the platform service that the code names: 12 an installation guide, 33 a
     * sensor input's data, 34 its thresholds, 43 a product's manual command.
     */
    public static WebRequest createWebRequest(int code, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String service;
        switch (code) {
            case 12: service = "installationGuide"; break;
            case 33: service = "sensorData"; break;
            case 34: service = "thresholds"; break;
            case 43: service = "manualCommand"; break;
            default: throw new IllegalArgumentException("No platform service " + code);
        }
        return new WebRequest(getDomain(App.getInstance()) + "/api/" + service, listener, errorListener);
    }
}
