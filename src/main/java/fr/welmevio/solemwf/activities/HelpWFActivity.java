/*
 * Shows a guide screen listing nearby Wi-Fi devices of one product category, keeps a local-network
 * TCP scan running while the screen is in front, and offers a demo product and an online
 * installation guide. The category comes from the launching intent and decides the list contents,
 * the demo product type, whether the demo list is hidden and whether scanning runs at all.
 * Scanning starts in onResume and stops in onPause or before leaving for a demo, and Wi-Fi events
 * refresh the list through a delayed handler. The guide URL is looked up on a background thread in
 * onStart, and the menu button is enabled by whichever of menu creation or the lookup callback
 * sees both the URL and the menu item.
 */
package fr.welmevio.solemwf.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.adapters.DemoListAdapter;
import fr.welmevio.solemwf.adapters.HelpWFAdapter;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.com.events.WiFiEvent;
import fr.welmevio.solemwf.com.tcp.Tcp_Scanner;
import fr.welmevio.solemwf.com.web.Networking;
import fr.welmevio.solemwf.custom_views.NonScrollableListView;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.products.Product;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpWFActivity extends WFBLActivity {
    static final int HELP_WF_ACTIVITY = 3841;

    private NonScrollableListView	mHelpListView;
    private HelpWFAdapter mHelpAdapter;
    private Product.ProductCategory mProductCategory;
    public String TAG = HelpWFActivity.class.getSimpleName();
    private Handler UIRefreshHandler;
    private Runnable UIRefreshRunnable;

    private MenuItem installationGuideButton;
    public String installationGuideURL;

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        setContentView (R.layout.help_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.enteteTextView)).setText(R.string.guide);

        // The launching intent must carry extras holding the category under this key, and every
        // later use reads getTypes().get(0), so the category needs at least one type.
        mProductCategory = (Product.ProductCategory) getIntent().getExtras().getSerializable("fr.welmevio.solemwf.productCategory");

        mHelpListView = (NonScrollableListView) findViewById (R.id.helpListView);
        // The adapter is backed by DataManager's nearby-device list, so notifyDataSetChanged calls
        // elsewhere redraw whatever that list holds at the time.
        mHelpAdapter = new HelpWFAdapter(this, R.layout.help_listitem, DataManager.getInstance().getNearbyWiFiDevicesList(), mProductCategory);
        mHelpListView.setAdapter(mHelpAdapter);

        UIRefreshHandler = new Handler();
        // Only redraws the list; onWiFiEvent schedules it so that bursts of events cause a single
        // redraw.
        UIRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                mHelpAdapter.notifyDataSetChanged();
            }
        };

        NonScrollableListView demoListView = findViewById(R.id.demoListView);
        demoListView.setAdapter(new DemoListAdapter(mThisActivity, R.layout.half_centered_custom_listitem));
        demoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The demo product is always built from the first type of the category, whichever
                // row was tapped.
                Product aProduct = DataManager.getInstance().createDemoProductWithManufacturerType(mProductCategory.getTypes().get(0), mThisActivity.getPackageName());
                Intent intent =  App.getControllerViewIntent(mThisActivity, aProduct);

                // A null intent means there is no controller screen for this product, so the tap
                // does nothing and scanning continues.
                if (null != intent) {
                    // Scanning is stopped before leaving, and finish() below removes this screen
                    // so that going back from the controller does not return here.
                    stoppeAllScans();

                    DataManager.getInstance().addProductToDevicesList(aProduct);
                    device = aProduct;
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                }
            }
        });
        // Relay categories get no demo entry.
        if (Product.isRelayProduct(mProductCategory.getTypes().get(0))) {
            demoListView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false when the platform is unavailable shows no menu, so
        // installationGuideButton stays null and the onStart callback skips its update.
        if (App.getInstance().isPlatformAvailable()) {
            getMenuInflater().inflate(R.menu.menu_installation_guide, menu);

            installationGuideButton = menu.findItem(R.id.installationGuide);
            Drawable drawable = installationGuideButton.getIcon();
            // mutate keeps the tint and alpha from changing other users of the same icon; alpha 80
            // dims it until a guide URL arrives, and a URL already there enables it.
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(mThisActivity, R.color.toolbar_items_color), PorterDuff.Mode.SRC_ATOP);
            drawable.setAlpha(installationGuideURL != null ? 255 : 80);
            installationGuideButton.setEnabled(installationGuideURL != null);

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        if (item.getItemId() == R.id.installationGuide) {
            onClickInstallationGuide();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void onClickInstallationGuide() {
        // A null or empty URL makes the tap do nothing.
        if (installationGuideURL != null && !installationGuideURL.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installationGuideURL));
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lookup runs only while no URL is known, so once it is set, later onStart calls skip
        // it.
        if (installationGuideURL == null) {
            (new Thread(new Runnable() {
                public void run() {
                    // The first callback enables the button only if the URL is now set and the
                    // menu item exists; the second callback is empty and leaves the button as it
                    // is.
                    Networking.getInstallationGuideURL((HelpWFActivity) mThisActivity, mProductCategory.getTypes().get(0), new Runnable() {
                        @Override
                        public void run() {
                            // The button is enabled here if the menu already exists, else when
                            // the menu is built.
                            if ((installationGuideURL != null) && (installationGuideButton != null)) {
                                Drawable drawable = installationGuideButton.getIcon();
                                // Same tint steps as onCreateOptionsMenu, but at full alpha
                                // because the URL is known here.
                                drawable.mutate();
                                drawable.setColorFilter(ContextCompat.getColor(mThisActivity, R.color.toolbar_items_color), PorterDuff.Mode.SRC_ATOP);
                                drawable.setAlpha(255);
                                installationGuideButton.setEnabled(true);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            })).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The search indicator is shown for as long as the scan started below runs.
        mHelpAdapter.setShowSearch(true);
        mHelpAdapter.notifyDataSetChanged();
        startLANCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stoppeAllScans();
    }

    /**
     * If stopping the scan throws, the indicator reset is skipped and the exception is ignored, so
     * callers in onPause and the demo click never fail here.
     */
    private void stoppeAllScans() {
        // On stoppe la recherche dans le réseau local et tous les scan
        try {
            Tcp_Scanner.getInstance().stopTcpScanDevices();
            mHelpAdapter.setShowSearch(false);
            mHelpAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
    }

    public void handleListClick(Product product) {
        // A product at this fixed address with at least one listed hotspot opens InstallActivity
        // and this screen stays on the stack; any other product is saved and RESULT_OK is returned
        // to the caller as this screen closes.
        if (product.communicationData.getIPAddress().equals("192.168.240.1") && (product.installationData.listeHotSpots.size() > 0)) {
            // -> On lance l'installation
            // Crée un intent pour afficher l' InstallActivity
            final Intent intent = new Intent(this, InstallActivity.class);
            this.device = product;
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            // -> On change la configuration WiFi
            DataManager.getInstance().saveProduct(product);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void startLANCheck() {
        // Pas de scan TCP pour les WFIP
        if (mProductCategory != Product.ProductCategory.wfip) {
            try {
                startCheckXMLInRunnable();
            } catch (Exception exception) {
                Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startCheckXMLInRunnable() {
        Tcp_Scanner.getInstance().startTcpScanDevices();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvent(ProductEvent event) {
        // Events are acted on only while resumed.
        if (isResumed) {
            int type = event.type;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiEvent(WiFiEvent event) {
        if (isResumed) {
            // Type 1 debounces: each event cancels the pending refresh and posts a new one 1000 ms
            // later, so events at 0, 300 and 700 ms give one redraw at about 1700 ms.
            switch (event.type) {
                case 1:
                    UIRefreshHandler.removeCallbacksAndMessages(null);
                    UIRefreshHandler.postDelayed(UIRefreshRunnable, 1000);
                    break;
                default:
                    break;
            }
        }
    }
}
