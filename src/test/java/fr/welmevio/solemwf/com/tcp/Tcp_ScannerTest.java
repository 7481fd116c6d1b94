package fr.welmevio.solemwf.com.tcp;

import static fr.welmevio.solemwf.Events.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import fr.welmevio.solemwf.Events;
import fr.welmevio.solemwf.StandIn;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.data_model.products.WFMB_EU;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class Tcp_ScannerTest {

    @Before
    public void setUp() {
        // Both singletons are reset so no scan or nearby product carries over between tests.
        Reset.singleton(DataManager.class);
        Reset.singleton(Tcp_Scanner.class);
    }

    /**
     * Sets the address the scanner reads as the phone's own Wi-Fi address, which decides the
     * subnet it searches.
     */
    private void phoneOnWifi(String address) throws Exception {
        WifiManager wifiManager = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @Test
    public void findsTheProductOnThePhonesSubnet() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "1", "--sn", "0106AB0000000001", "--name", "Garden",
                "--hotspots", "Home,Neighbour");
             Events events = new Events()) {
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("productPort", String.valueOf(device.port)).commit();
            phoneOnWifi("127.0.0.42");

            Tcp_Scanner.getInstance().startTcpScanDevices();
            // The scan is stopped only after the first product is reported.
            assertEquals(1, next(events.wifi).type);
            Tcp_Scanner.getInstance().stopTcpScanDevices();

            assertEquals(1, DataManager.getInstance().getNearbyWiFiDevicesList().size());
            Product product = DataManager.getInstance().getNearbyWiFiDevicesList().get(0);
            // Manufacturer type 1 gives a WFMB_EU, with six outputs.
            assertEquals(WFMB_EU.class, product.getClass());
            assertEquals("0106AB0000000001", product.manufacturerData.getSN());
            assertEquals(6, product.outputs.size());
            assertEquals("Garden", product.generalData.getName());
            assertEquals("127.0.0.1", product.communicationData.getIPAddress());
            assertTrue(product.communicationData.isByNet());
            assertEquals("4.2.6", product.manufacturerData.getVSoftString());
            // The two hotspots given to the device as "Home,Neighbour" are listed on the product.
            assertEquals(2, product.installationData.listeHotSpots.size());
        }
    }

    @Test
    public void noWifiNoScan() throws Exception {
        try (Events events = new Events()) {
            phoneOnWifi("0.0.0.0");
            Tcp_Scanner.getInstance().startTcpScanDevices();
            // Waits one second to show that no product event arrives.
            assertNull(events.wifi.poll(1, java.util.concurrent.TimeUnit.SECONDS));
            assertTrue(DataManager.getInstance().getNearbyWiFiDevicesList().isEmpty());
        }
    }
}
