package fr.welmevio.solemwf.com.web;

import android.content.Context;
import android.preference.PreferenceManager;

import fr.welmevio.solemwf.R;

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
}
