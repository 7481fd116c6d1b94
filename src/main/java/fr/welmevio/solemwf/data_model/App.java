package fr.welmevio.solemwf.data_model;

import android.app.Application;
import android.preference.PreferenceManager;

import fr.welmevio.solemwf.R;

/**
 * The application: reached from everywhere through getInstance(). It loads the saved products at
 * start and holds the settings that the app reads.
 */
public class App extends Application {
    private static App instance;

    /**
     * True while an activity of the app is resumed.
     */
    public boolean isInForeground = false;

    /**
     * No push service is part of this app, so this stays false.
     */
    public boolean pushHasBeenReceived = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DataManager.getInstance();
    }

    /**
     * The client whose products this app drives (a setting); Bluetooth service UUIDs depend on it.
     */
    public String getClientID() {
        return getString(R.string.client_id);
    }

    /**
     * The web platform token stored when the user signed in, "" when nobody is.
     */
    public String getUserToken() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("userToken", "");
    }

    public boolean isPlatformAvailable() {
        return getResources().getBoolean(R.bool.platform_available);
    }
}
