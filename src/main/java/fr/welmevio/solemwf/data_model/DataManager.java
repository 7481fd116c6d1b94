/*
 * Keeps the products the app knows in three lists: saved ones for the home, ones nearby by
 * Bluetooth, and ones nearby by WiFi. Two maps, keyed by serial number or else Bluetooth address,
 * hold each product's editable copy and its last saved state. Saved products persist as one JSON
 * array under one preference key, loaded at construction and rewritten whole by saveProduct.
 * Copies pass through jsonEncode and productFromJSON, so they are built from new objects. Each
 * list is guarded by synchronizing on the list itself, since scans add to them from other threads.
 */
package fr.welmevio.solemwf.data_model;

import android.content.Context;
import android.content.SharedPreferences;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.models.AgriculturalData;
import fr.welmevio.solemwf.data_model.models.BLAGMistingStartEnd;
import fr.welmevio.solemwf.data_model.models.Input;
import fr.welmevio.solemwf.data_model.models.LightingData;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.BLIP;
import fr.welmevio.solemwf.data_model.products.BLIS;
import fr.welmevio.solemwf.data_model.products.JORO;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.data_model.products.SMART_IS;
import fr.welmevio.solemwf.data_model.products.WFIP_EU;
import fr.welmevio.solemwf.data_model.products.WFIP_US;
import fr.welmevio.solemwf.data_model.products.WFIS;
import fr.welmevio.solemwf.data_model.products.WFMB_EU;
import fr.welmevio.solemwf.data_model.products.WFMB_US;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products the app knows: the saved ones that the home shows (kept in the app's preferences),
 * the ones found nearby by Bluetooth and by WiFi, the editable copy of each product that the
 * screens change, and the last saved state of each.
 */
public class DataManager {
    private static final String PREFERENCES = "DataManager";
    private static final String KEY_DEVICES = "devices";

    private static DataManager instance = null;

    /**
     * The saved products, in the stored array's order; new ones go to the end.
     */
    private final ArrayList<Product> mDevicesList = new ArrayList<>();
    private final ArrayList<Product> mNearbyBluetoothDevicesList = new ArrayList<>();
    private final ArrayList<Product> mNearbyWiFiDevicesList = new ArrayList<>();
    private final HashMap<String, Product> mDeviceCaches = new HashMap<>();
    /**
     * The last saved state by key, set at load and by saveProduct.
     */
    private final HashMap<String, Product> mLastDevices = new HashMap<>();

    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    private DataManager() {
        // When nothing is stored, "[]" gives an empty list.
        String saved = App.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_DEVICES, "[]");
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                Product product = productFromJSON(array.getJSONObject(i));
                mDevicesList.add(product);
                // Each stored object is decoded twice so the listed product and its last saved
                // state are separate objects. A JSON error stops the loading and keeps the
                // products read before it.
                mLastDevices.put(keyOf(product), productFromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
    }

    public ArrayList<Product> getDevicesList() {
        return mDevicesList;
    }

    public ArrayList<Product> getNearbyBluetoothDevicesList() {
        return mNearbyBluetoothDevicesList;
    }

    public ArrayList<Product> getNearbyWiFiDevicesList() {
        return mNearbyWiFiDevicesList;
    }

    /**
     * A product is known by its serial number, or by its Bluetooth address until it has one.
     */
    private static String keyOf(Product product) {
        String sn = product.manufacturerData.getSN();
        // A product with serial number "X" is keyed "X", and one with no serial number and
        // Bluetooth address "A1:B2" is keyed "BLE:A1:B2". The key therefore changes once the
        // serial number is known.
        return sn.isEmpty() ? "BLE:" + product.manufacturerData.getBleAddress() : sn;
    }

    private static boolean isSameProduct(Product a, Product b) {
        String snA = a.manufacturerData.getSN();
        String addressA = a.manufacturerData.getBleAddress();
        // Matches the same object, the same non-empty serial number, or the same non-empty
        // Bluetooth address; an empty value of a matches nothing.
        return (a == b) || (!snA.isEmpty() && snA.equals(b.manufacturerData.getSN()))
                || (!addressA.isEmpty() && addressA.equals(b.manufacturerData.getBleAddress()));
    }

    private static Product find(ArrayList<Product> list, String sn, String address) {
        synchronized (list) {
            for (Product product : list) {
                // For each product in list order, the serial number is tried before the address.
                // Null or empty arguments are skipped, so getDevice(null) finds nothing.
                if ((sn != null) && !sn.isEmpty() && sn.equals(product.manufacturerData.getSN())) return product;
                if ((address != null) && !address.isEmpty() && address.equals(product.manufacturerData.getBleAddress())) return product;
            }
        }
        return null;
    }

    /**
     * The saved product of that serial number first, then the nearby ones.
     */
    public Product getDevice(String sn) {
        // Saved products come before nearby ones of the same serial number, so callers get the one
        // the home shows.
        Product product = find(mDevicesList, sn, null);
        if (product == null) product = find(mNearbyBluetoothDevicesList, sn, null);
        if (product == null) product = find(mNearbyWiFiDevicesList, sn, null);
        return product;
    }

    public Product getDeviceWithAddress(String bleAddress) {
        Product product = find(mDevicesList, null, bleAddress);
        if (product == null) product = find(mNearbyBluetoothDevicesList, null, bleAddress);
        if (product == null) product = find(mNearbyWiFiDevicesList, null, bleAddress);
        return product;
    }

    public Product getNearbyBluetoothDevice(Product product) {
        synchronized (mNearbyBluetoothDevicesList) {
            for (Product nearby : mNearbyBluetoothDevicesList) {
                if (isSameProduct(product, nearby)) return nearby;
            }
        }
        return null;
    }

    /**
     * A product of the same serial number or address is replaced.
     */
    private static void addOrReplace(ArrayList<Product> list, Product product) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                if (isSameProduct(product, list.get(i))) {
                    // Only the first match is replaced, at its index, so the list order is kept.
                    list.set(i, product);
                    return;
                }
            }
            list.add(product);
        }
    }

    public void addProductToBluetoothNearbyDevicesList(Product product) {
        addOrReplace(mNearbyBluetoothDevicesList, product);
    }

    public void addProductToWiFiNearbyDevicesList(Product product) {
        addOrReplace(mNearbyWiFiDevicesList, product);
    }

    public void addProductToDevicesList(Product product) {
        addOrReplace(mDevicesList, product);
    }

    /**
     * Adds or replaces the product in the saved list, keeps a copy of it as its last saved state
     * and writes the list to the app's preferences.
     */
    public void saveProduct(Product product) {
        addProductToDevicesList(product);
        // Stores a fresh copy so later edits to the product do not alter its last saved state.
        mLastDevices.put(keyOf(product), copyOf(product));
        JSONArray array = new JSONArray();
        // The list is locked while encoding so a concurrent add or replace cannot change it during
        // iteration.
        synchronized (mDevicesList) {
            for (Product saved : mDevicesList) {
                array.put(saved.jsonEncode());
            }
        }
        // apply writes in the background, and the whole list is rewritten each time.
        App.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_DEVICES, array.toString()).apply();
    }

    /**
     * The editable copy of the product, made on first use.
     */
    public Product getDeviceCache(Product product) {
        if (product == null) return null;
        String key = keyOf(product);
        // The copy is made once per key; later calls return the same copy rather than one
        // refreshed from the product, so every screen shares its edits.
        Product cache = mDeviceCaches.get(key);
        if (cache == null) {
            cache = copyOf(product);
            mDeviceCaches.put(key, cache);
        }
        return cache;
    }

    public Product getLastDevice(Product product) {
        return mLastDevices.get(keyOf(product));
    }

    public Product createProductWithManufacturerType(int type) {
        // Known types map to their product classes, with 226 and 4066 both giving BLIP; any other
        // type gives a plain Product.
        switch (type) {
            case 1: return new WFMB_EU(type);
            case 9: return new WFMB_US(type);
            case 242: return new WFIP_EU(type);
            case 250: return new WFIP_US(type);
            case 18: return new WFIS(type);
            case 34: return new BLIS(type);
            case 226:
            case 4066: return new BLIP(type);
            case 162: return new SMART_IS(type);
            case 178: return new JORO(type);
            default: return new Product(type);
        }
    }

    /**
     * A demo product, online, with a name, named outputs, a misting window per program, an
     * evening slot per lighting line and typed inputs with thresholds, so its screens show
     * something.
     */
    public Product createDemoProductWithManufacturerType(int type, String packageName) {
        Product product = createProductWithManufacturerType(type);
        product.setDemo(true);
        product.communicationData.setOnline(true);
        // Sets version 1.0.0. The serial number below puts the type's low byte in hex first and
        // the type in four decimals last, so type 4066 gives "E206DE0000004066".
        product.manufacturerData.setVSoft(1, 0, 0);
        // Characters 2 and 3 give a WiFi product's output count.
        product.setSerialNumber(String.format(Locale.US, "%02X06DE000000%04d", type & 0xFF, type));
        product.generalData.setName(product.getDefaultName(packageName));
        if (product.outputs != null) {
            for (int i = 0; i < product.outputs.size(); i++) {
                // Outputs are named with the station string and a number counted from 1, so output
                // 0 ends in " 1".
                product.outputs.get(i).setName(App.getInstance().getString(R.string.station) + " " + (i + 1));
            }
        }
        if (product.agriculturalData != null) {
            for (AgriculturalData.Program program : product.agriculturalData.mPrograms) {
                BLAGMistingStartEnd window = program.mStartEnds[0];
                // Times are minutes from midnight: 360 to 480 is 06:00 to 08:00, set on the first
                // window of each program.
                window.setTime(6 * 60, 8 * 60);
                window.setMistingTime(10);
                window.setIntervalTime(30);
            }
        }
        if (product.lightingData != null) {
            for (LightingData.Line line : product.lightingData.mLines) {
                // 1140 to 1380 minutes is 19:00 to 23:00, set with day mask 0x7F on the first slot
                // of each line.
                line.mSlots[0].setTime(19 * 60, 23 * 60);
                line.mSlots[0].setDays(0x7F);
            }
        }
        if (product.inputsData != null) {
            for (int i = 0; i < product.inputsData.mInputs.length; i++) {
                Input input = product.inputsData.mInputs[i];
                // A probe's first input measures flow, but a moisture probe's (LR-MS).
                boolean flow = (i == 0) && !WFBLUtils.DonneLibelleManufacturerType(type).equals("LR-MS");
                // Input 0 becomes a flow meter, or soil moisture on LR-MS, and every other input
                // temperature.
                input.setType(flow ? Input.SensorType.flowMeter : (i == 0 ? Input.SensorType.soilMoisture : Input.SensorType.temperature));
                // A flow input gets a low threshold of Integer.MAX_VALUE and a high one of 500;
                // other inputs get 20 and 40.
                input.setLowThreshold(flow ? Integer.MAX_VALUE : 20);
                input.setHighThreshold(flow ? 500 : 40);
            }
        }
        return product;
    }

    /**
     * Deletes the firmware file downloaded for that product, if there is one.
     */
    public void dropDfuFile(int type, String bleAddress) {
        // Colons are dropped from the address, so type 34 with address "A1:B2" gives
        // "dfu_34_A1B2.zip" in the app's files directory.
        File file = new File(App.getInstance().getFilesDir(), String.format(Locale.US, "dfu_%d_%s.zip", type, bleAddress.replace(":", "")));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A product of the same class with every section copied.
     */
    private Product copyOf(Product product) {
        // Encoding then decoding builds a new product of the class its encoded type selects.
        return productFromJSON(product.jsonEncode());
    }

    private Product productFromJSON(JSONObject obj) {
        JSONObject manufacturer = obj.optJSONObject("ManufacturerData");
        // With no ManufacturerData the type is 0, so a plain Product is made before jsonDecode
        // fills it.
        Product product = createProductWithManufacturerType(manufacturer != null ? manufacturer.optInt("Type") : 0);
        product.jsonDecode(obj);
        return product;
    }
}
