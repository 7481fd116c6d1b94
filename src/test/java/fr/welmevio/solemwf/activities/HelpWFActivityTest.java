/*
 * Exercises HelpWFActivity, opened with a product category extra, against DataManager's nearby and
 * saved product lists, StandIn processes and shared preferences. setUp calls Reset.singleton on
 * DataManager and Tcp_Scanner and points platformDomain at loopback port 9, so no platform is
 * reached at first. It also gives the shadow WifiManager a connection at 127.0.0.42. Tests write
 * productPort or platformDomain before the activity reads them, and waitFor polls for list and
 * menu changes that arrive after the activity is built. The last test goes through HomeActivity's
 * category dialog to check the intent it builds.
 */
package fr.welmevio.solemwf.activities;

import static fr.welmevio.solemwf.Events.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.StandIn;
import fr.welmevio.solemwf.com.tcp.Tcp_Scanner;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.products.Product;

import java.net.InetAddress;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HelpWFActivityTest {

    @Before
    public void setUp() throws Exception {
        Reset.singleton(DataManager.class);
        Reset.singleton(Tcp_Scanner.class);
        platformAt(9);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.42"));
        shadowOf((WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static void platformAt(int port) {
        // Builds the platform URL from the loopback address and the given port; setUp passes 9.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("platformDomain", "http://127.0.0.1:" + port).commit();
    }

    private static HelpWFActivity open(Product.ProductCategory category) {
        // The category travels as a Serializable extra under this key, the same key
        // homeAddsAProductOfAChosenCategory reads back from HomeActivity's intent.
        Intent intent = new Intent().putExtra("fr.welmevio.solemwf.productCategory", category);
        return Robolectric.buildActivity(HelpWFActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        // Asks the list's adapter for a fresh row view at the position. Clicking that view
        // triggers only the listeners set on the row itself, not the ListView's item click.
        return view.getAdapter().getView(position, null, view);
    }

    @Test
    public void nearbyProductsOfTheCategoryAreSavedOrInstalled() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "1", "--sn", "0106AB0000000001", "--name", "Garden")) {
            // The StandIn's port is stored before the activity opens, so the activity finds it in
            // preferences.
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("productPort", String.valueOf(device.port)).commit();
            // A product in its own access point, given its address: nothing connects to it.
            Product inAccessPoint = DataManager.getInstance().createProductWithManufacturerType(9);
            inAccessPoint.setSerialNumber("0904AB0000000002");
            inAccessPoint.communicationData.setIPAddress("192.168.240.1");
            inAccessPoint.installationData.listeHotSpots.add("Home");
            inAccessPoint.installationData.listeHotSpots.add("Office");
            DataManager.getInstance().addProductToWiFiNearbyDevicesList(inAccessPoint);
            DataManager.getInstance().addProductToWiFiNearbyDevicesList(DataManager.getInstance().createProductWithManufacturerType(18));

            HelpWFActivity help = open(Product.ProductCategory.wfmb);
            ListView list = help.findViewById(R.id.helpListView);
            // The row count is polled rather than read once, because it changes after the activity
            // is built.
            waitFor(() -> list.getAdapter().getCount() == 3);

            row(help, R.id.helpListView, 0).performClick();
            assertSame(inAccessPoint, BaseActivity.device);
            assertEquals(InstallActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
            // InstallActivity is built by hand because Robolectric only records the started
            // intent. It is expected to work on the BaseActivity.device set by the click.
            InstallActivity install = Robolectric.buildActivity(InstallActivity.class).setup().get();
            // Item 1 is "Office", the second hot spot added above. It becomes the installation
            // SSID, and the product is expected to be saved under its serial number.
            shadowOf((ListView) install.findViewById(R.id.hotSpotsListView)).performItemClick(1);
            assertEquals("Office", inAccessPoint.generalData.getSsidInstall());
            assertSame(inAccessPoint, DataManager.getInstance().getDevice("0904AB0000000002"));
            assertEquals(Activity.RESULT_OK, shadowOf(install).getResultCode());

            row(help, R.id.helpListView, 1).performClick();
            assertEquals("Garden", DataManager.getInstance().getDevice("0106AB0000000001").generalData.getName());
            // Two saved devices: the product in its access point and Garden, the product reported
            // through the StandIn.
            assertEquals(2, DataManager.getInstance().getDevicesList().size());
            assertTrue(help.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        }
    }

    @Test
    public void noNetworkSearchForWfip() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "242", "--sn", "F204AB0000000001")) {
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("productPort", String.valueOf(device.port)).commit();
            HelpWFActivity help = open(Product.ProductCategory.wfip);
            // A fixed sleep is used rather than waitFor because the expected outcome is that
            // nothing appears: for this category the StandIn's product must stay out of the nearby
            // list.
            Thread.sleep(1500);
            assertTrue(DataManager.getInstance().getNearbyWiFiDevicesList().isEmpty());
            // One row remains although no device is nearby.
            assertEquals(1, ((ListView) help.findViewById(R.id.helpListView)).getAdapter().getCount());
        }
    }

    @Test
    public void demoProductOfTheCategory() {
        HelpWFActivity help = open(Product.ProductCategory.blag);
        // performItemClick goes through the ListView's item listener, unlike the row clicks in the
        // first test.
        shadowOf((ListView) help.findViewById(R.id.demoListView)).performItemClick(0);
        Product demo = DataManager.getInstance().getDevicesList().get(0);
        assertTrue(demo.isDemo());
        assertEquals(98, demo.manufacturerData.getType());
        assertSame(demo, BaseActivity.device);
        assertEquals(AgricoleFenetreActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());

        // For the lrip category the demo list is hidden.
        assertEquals(View.GONE, open(Product.ProductCategory.lrip).findViewById(R.id.demoListView).getVisibility());
    }

    @Test
    public void installationGuideFromThePlatform() throws Exception {
        // No platform at first: the guide item stays dimmed.
        ActivityController<HelpWFActivity> controller = Robolectric.buildActivity(HelpWFActivity.class,
                new Intent().putExtra("fr.welmevio.solemwf.productCategory", Product.ProductCategory.wfis)).setup();
        HelpWFActivity help = controller.get();
        // Waiting, then idling, gives the activity's platform lookup time to end and runs what it
        // posted before the menu is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) help.findViewById(R.id.toolbar)).getMenu();
        MenuItem guide = menu.findItem(R.id.installationGuide);
        assertFalse(guide.isEnabled());
        assertNull(help.installationGuideURL);

        try (StandIn platform = new StandIn("web_platform.py", "--data", "stubs/platform_data.json")) {
            platformAt(platform.port);
            // Cycling the controller through pause, stop, start and resume makes the activity ask
            // the platform again, now with the new platformDomain.
            controller.pause().stop().start().resume();
            waitFor(guide::isEnabled);
            menu.performIdentifierAction(R.id.installationGuide, 0);
            Intent opened = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // The expected URL is taken from stubs/platform_data.json, the data file given to the
            // StandIn.
            assertEquals("http://127.0.0.1/guides/wf-is.html", opened.getDataString());
        }
    }

    @Test
    public void homeAddsAProductOfAChosenCategory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.holderView).performClick();
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 20 of the category dialog is expected to map to the wfmb category.
        shadowOf(categories.getListView()).performItemClick(20);
        // The help screen is started for a result, so it is found with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent help = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(HelpWFActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Product.ProductCategory.wfmb, help.getSerializableExtra("fr.welmevio.solemwf.productCategory"));
    }
}
