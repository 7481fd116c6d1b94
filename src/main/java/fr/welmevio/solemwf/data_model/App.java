package fr.welmevio.solemwf.data_model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.activities.AgricoleFenetreActivity;
import fr.welmevio.solemwf.activities.InfoActivity;
import fr.welmevio.solemwf.activities.SensorInputDataCollectionActivity;
import fr.welmevio.solemwf.activities.SlotActivity;
import fr.welmevio.solemwf.data_model.products.Product;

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

    private final InfoManager mInfoManager = new InfoManager();
    private RequestQueue mRequestQueue;

    public static App getInstance() {
        return instance;
    }

    public InfoManager getInfoManager() {
        return mInfoManager;
    }

    /**
     * The screen this app has for the product: the manual command of program 0 for a misting or
     * master valve product, slot 0 of output 0 for a lighting product, the chart of input 0 for a
     * product with sensor inputs, else its information.
     */
    public static Intent getControllerViewIntent(Activity activity, Product product) {
        if (product.isAgricultural() || product.isMasterValve()) {
            return new Intent(activity, AgricoleFenetreActivity.class)
                    .putExtra("indice", 0)
                    .putExtra("nbFenetre", 0)
                    .putExtra("forManualCommand", true);
        }
        if (product.isLightingProduct()) {
            return new Intent(activity, SlotActivity.class)
                    .putExtra("fr.welmevio.solemwf.numSlot", 0)
                    .putExtra("fr.welmevio.solemwf.numWire", 0);
        }
        if (product.inputsData != null) {
            return new Intent(activity, SensorInputDataCollectionActivity.class).putExtra("fr.welmevio.solemwf.input", 0);
        }
        return new Intent(activity, InfoActivity.class);
    }

    public void addToRequestQueue(Request<?> request) {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        mRequestQueue.add(request);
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
