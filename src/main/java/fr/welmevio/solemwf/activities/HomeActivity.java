package fr.welmevio.solemwf.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.fragments.ProductFragment;

import java.util.ArrayList;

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

    /**
     * Adds a product: the list of product categories, then the help to find one of the chosen
     * category; the home lists what it saved when it comes back.
     */
    public void chooseProductCategory() {
        final ArrayList<Product.ProductCategory> categories = WFBLUtils.getAvailableProductCategories();
        new AlertDialog.Builder(this)
                .setTitle(R.string.addProduct)
                .setItems(R.array.product_categories, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(HomeActivity.this, HelpWFActivity.class);
                        intent.putExtra("fr.welmevio.solemwf.productCategory", categories.get(which));
                        startActivityForResult(intent, HelpWFActivity.HELP_WF_ACTIVITY);
                    }
                })
                .show();
    }
}
