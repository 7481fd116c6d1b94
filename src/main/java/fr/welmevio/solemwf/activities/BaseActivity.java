package fr.welmevio.solemwf.activities;

import androidx.appcompat.app.AppCompatActivity;

import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.products.Product;

/**
 * Base of the app's screens: the current product, set before a product screen starts, and
 * App.isInForeground kept while a screen is resumed.
 */
public class BaseActivity extends AppCompatActivity {
    public static Product device;

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().isInForeground = true;
    }

    @Override
    protected void onPause() {
        onPauseWithoutDisconnect();
    }

    /**
     * Pauses the screen and leaves the product's link as it is.
     */
    protected void onPauseWithoutDisconnect() {
        super.onPause();
        App.getInstance().isInForeground = false;
    }
}
