package fr.welmevio.solemwf.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.fragments.ProductFragment;

/**
 * The app's start: the home, showing the saved products.
 */
public class HomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new ProductFragment()).commit();
        }
    }
}
