/*
 * Finds products on the phone's WiFi subnet by sending an HTTP GET for /identification to each of
 * its 254 host addresses from a pool of 32 threads. startTcpScanDevices stops any running scan,
 * works out the subnet and queues one identifie task per host, and stopTcpScanDevices cancels the
 * tasks still queued. Each host that answers 200 with a known product type updates or creates a
 * Product. That product goes into DataManager's nearby WiFi list, then a WiFiEvent(1) is posted
 * from the pool thread.
 */
package fr.welmevio.solemwf.com.tcp;

import android.content.Context;
import android.net.wifi.WifiManager;

import fr.welmevio.solemwf.com.events.WiFiEvent;
import fr.welmevio.solemwf.com.http.traitements.BaseGestionURL;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.Product;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the products on the phone's WiFi network: asks each host of its subnet for the product's
 * identification, fills the nearby WiFi list and posts WiFiEvent(1) for each product found.
 */
public class Tcp_Scanner {
    private static Tcp_Scanner instance = null;

    /**
     * The pool of the scan in progress, or null when there is none; it is kept so a new scan or
     * stopTcpScanDevices can cancel it.
     */
    private ExecutorService mScan;

    public static Tcp_Scanner getInstance() {
        if (instance == null)
            instance = new Tcp_Scanner();
        return instance;
    }

    /**
     * Does nothing while the phone has no WiFi address.
     */
    public void startTcpScanDevices() {
        // Cancels any earlier scan first so it does not keep probing alongside this one.
        stopTcpScanDevices();
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = (wifiManager != null) ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        if (ip == 0) {
            return;
        }
        String subnet = String.format(Locale.US, "%d.%d.%d.", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF);
        ExecutorService scan = Executors.newFixedThreadPool(32);
        mScan = scan;
        // Probes hosts 1 to 254, leaving out 0 and 255 of the subnet.
        for (int host = 1; host < 255; host++) {
            final String address = subnet + host;
            scan.execute(new Runnable() {
                @Override
                public void run() {
                    identifie(address);
                }
            });
        }
        // Lets the 254 queued tasks run to the end while refusing new ones; only shutdownNow in
        // stopTcpScanDevices drops the tasks still waiting.
        scan.shutdown();
    }

    public void stopTcpScanDevices() {
        if (mScan != null) {
            mScan.shutdownNow();
            mScan = null;
        }
    }

    /**
     * Asks one host for its identification: type, serial number, name, WiFi and Bluetooth
     * addresses, software version and the networks it sees.
     */
    private void identifie(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http", address, BaseGestionURL.getProductPort(), "/identification").openConnection();
            // The short connect timeout makes the many addresses with no host fail quickly; the
            // read timeout then bounds a host that did connect.
            connection.setConnectTimeout(500);
            connection.setReadTimeout(2000);
            if (connection.getResponseCode() != 200) {
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            JSONObject identification = new JSONObject(body.toString("UTF-8"));
            // getInt and getString throw when their key is missing, and the catch below then
            // treats the host as no product.
            int type = identification.getInt("type");
            String sn = identification.getString("sn");
            // A type with no label is not a product this app knows, so the host is ignored.
            if (WFBLUtils.DonneLibelleManufacturerType(type).isEmpty()) {
                return;
            }
            // A product already known, saved or nearby, is updated in place and keeps its name;
            // only a new one takes the serial number and name from the answer.
            Product product = DataManager.getInstance().getDevice(sn);
            if (product == null) {
                product = DataManager.getInstance().createProductWithManufacturerType(type);
                product.setSerialNumber(sn);
                product.generalData.setName(identification.optString("name"));
            }
            product.manufacturerData.setWifiAddress(identification.optString("mac"));
            product.manufacturerData.setBleAddress(identification.optString("ble"));
            // "1.4.2" splits into three parts and sets version 1, 4, 2, while a missing version
            // gives 0, 0, 0. Any other part count leaves the version as it was.
            String[] version = identification.optString("version", "0.0.0").split("\\.");
            if (version.length == 3) {
                product.manufacturerData.setVSoft(Integer.parseInt(version[0]), Integer.parseInt(version[1]), Integer.parseInt(version[2]));
            }
            JSONArray hotspots = identification.optJSONArray("hotspots");
            // The list is cleared first so networks the product no longer sees disappear; with no
            // hotspots array it stays empty.
            product.installationData.listeHotSpots.clear();
            for (int i = 0; (hotspots != null) && (i < hotspots.length()); i++) {
                product.installationData.listeHotSpots.add(hotspots.getString(i));
            }
            // The answering address is kept so later requests reach this product over the network.
            product.communicationData.setIPAddress(address);
            product.communicationData.setByNet(true);
            DataManager.getInstance().addProductToWiFiNearbyDevicesList(product);
            EventBus.getDefault().post(new WiFiEvent(1));
        } catch (Exception e) {
            // No product at this address.
        }
    }
}
