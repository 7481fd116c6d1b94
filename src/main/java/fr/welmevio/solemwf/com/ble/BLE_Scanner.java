/*
 * Scans for nearby BLE devices on a background handler thread, restarting the scan in cycles, and
 * turns each recognized advertisement into an update of the matching DataManager product. A scan
 * runs for SCAN_DURATION, then mRunnableRestart stops it and starts a new one after SCAN_PAUSE;
 * start and stop are both posted to one handler so they run in order. Advertisements are parsed by
 * traiteAdvertisement or traiteScanResult, typed by productTypeFromAdvertise and merged by
 * notifyScannedDevice. A receiver on adapter state stops or restarts scanning and posts
 * BluetoothEvent codes 3 and 2.
 */
package fr.welmevio.solemwf.com.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import fr.welmevio.solemwf.com.events.BluetoothEvent;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Utilitaires;
import fr.welmevio.solemwf.data_model.models.CommunicationData;
import fr.welmevio.solemwf.data_model.models.GeneralData;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BLE_Scanner
{
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * With these values one cycle scans for 10 s, stops, waits 1 s and starts again, so discovered
     * devices are refreshed roughly every 11 s.
     */
    private int SCAN_DURATION = 10000; // 10 secondes
    private int SCAN_PAUSE = 1000; // 1 seconde

    /**
     * Bound to the "BluetoothScan" thread's looper; every start, stop and restart runs on it, and
     * removeCallbacksAndMessages(null) on it cancels all of them at once.
     */
    private Handler handler;
    /**
     * Set on the handler thread and read in the scan callbacks; results arriving while it is false
     * are dropped, and a queued stop does nothing when it is already false.
     */
    private Boolean isScanning;
    private Runnable mRunnableRestart;

    private BluetoothAdapter.LeScanCallback BLEScanCallback;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private	ScanCallback lollipopBLEScanCallback;

    /**
     * Broadcast Receiver for changes made to bluetooth states
     */
    private final BroadcastReceiver mBtaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state)
                {
                    case BluetoothAdapter.STATE_OFF:
                        // new Handler() binds to the thread receiving the broadcast, so the
                        // cleanup runs after onReceive returns. On power-off every product loses
                        // its Bluetooth flag, the nearby list is emptied and code 3 is posted so
                        // listeners can refresh.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {

                            if (isScanning)
                                stopBLEScan();

                            // The device list is locked while the flags are cleared so other code
                            // synchronizing on it does not iterate it mid-update.
                            synchronized (DataManager.getInstance().getDevicesList()) {
                                for (Product product : DataManager.getInstance().getDevicesList()) {
                                    product.communicationData.setByBluetooth(false);
                                }
                            }
                            DataManager.getInstance().getNearbyBluetoothDevicesList().clear();
                            EventBus.getDefault().post(new BluetoothEvent(null, 3, null));

                            }
                        });
                        break;

                    case BluetoothAdapter.STATE_ON:
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Scanning restarts only while the app is in the foreground, but
                                // code 2 is posted in every case.
                                if (App.getInstance().isInForeground) {
                                    startBLEScanDevices();
                                }
                                EventBus.getDefault().post(new BluetoothEvent(null, 2, null));
                            }
                        });
                        break;
                }
            }
        }
    };

    private static BLE_Scanner instance = null;

    //Make singleton from the class
    public static BLE_Scanner getInstance()
    {
        // Created lazily on first call; the constructor starts the background thread and registers
        // the receiver, so each happens once per instance.
        if (instance == null)
            instance = new BLE_Scanner();
        return instance;
    }

    private BLE_Scanner()
    {
        // Utilisation d'un thread de background pour le scanning des périphérique BLE
        HandlerThread bluetoothHandlerThread = new HandlerThread("BluetoothScan");
        bluetoothHandlerThread.start();
        Looper looper = bluetoothHandlerThread.getLooper();

        handler = new Handler(looper);
        mBluetoothAdapter = null;
        isScanning = false;

        mBluetoothManager = (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);

        // The legacy callback and the adapter are obtained only on API 18 and above with a
        // Bluetooth service; otherwise mBluetoothAdapter stays null and startBLEScanDevices
        // returns without scanning.
        if (mBluetoothManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            BLEScanCallback = new BluetoothAdapter.LeScanCallback()
            {
                @Override
                public void onLeScan(final BluetoothDevice mBLEDevice, final int mRssi, final byte[] scanRecord)
                {
                    // Drops results that arrive after a stop has cleared the flag.
                    if(!isScanning)
                        return;

                    traiteAdvertisement(mBLEDevice, mRssi, scanRecord);
                }
            };
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            lollipopBLEScanCallback = new ScanCallback()
            {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanResult(int callbackType, final ScanResult result)
                {
                    super.onScanResult(callbackType, result);
                    if (!isScanning)
                        return;
                    traiteScanResult(result);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanFailed(int errorCode)
                {
                    // error code in ERROR_ALREADY_STARTED, ...
                    super.onScanFailed(errorCode);
                    // A failed start clears the flag and removes every pending runnable, including
                    // the restart timer, so the cycle ends until startBLEScanDevices is called
                    // again.
                    isScanning = false;
                    handler.removeCallbacksAndMessages(null);
                }
            };
        }

        // stopBLEScan empties the handler queue before this runnable posts the delayed start, so
        // the restart survives the clearing; swapping the two calls would cancel it.
        mRunnableRestart = new Runnable()
        {
            @Override
            public void run()
            {
                // arrêt de scan
                stopBLEScan();
                // relance un scan pour forcer la mise à jour
                // Attente un peu avant de redémarrer
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startBLEScanDevices();
                    }
                }, SCAN_PAUSE);
            }
        };

        //Register BroadcastReceiver to receive change Action of Bluetooth States :ON/OFF/TURNING ON/TURNING OFF
        IntentFilter btaIntent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the application context for the life of the singleton; nothing in this
        // class unregisters it.
        App.getInstance().registerReceiver(mBtaReceiver, btaIntent);
    }

    //Start Scanning for BLE Devices
    public boolean startBLEScanDevices()
    {
        // Arrête si le BLE n'est pas démarré
        if (!BLEUtilitaires.isBluetoothLEStarted(App.getInstance()))
            return isScanning;
        // When Bluetooth LE is off or no adapter was obtained, the current flag is returned and
        // nothing is scheduled.
        if (mBluetoothAdapter == null)
            return isScanning;

        // Lancement d'un timer qui va arrêter le scan
        handler.postDelayed(mRunnableRestart, SCAN_DURATION);

        // The stop-and-restart timer is queued just before this start, so the scan duration is
        // counted from the call, not from when the scan actually begins.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // An empty filter list lets every advertiser through; recognition happens
                    // afterwards in productTypeFromAdvertise. Low-latency mode favours fast
                    // discovery over battery use.
                    List<ScanFilter> filters = new ArrayList<ScanFilter>();
                    ScanSettings.Builder settingsbuilder = new ScanSettings.Builder();
                    settingsbuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    ScanSettings settings = settingsbuilder.build();
                    BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                    // No scanner once the adapter has turned off since the check above.
                    if(scanner!=null)
                    {
                        scanner.startScan(filters, settings, lollipopBLEScanCallback);
                        isScanning = true;
                    }
                }
                else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    // The legacy API reports success directly, so the flag mirrors whether this
                    // scan started.
                    isScanning = mBluetoothAdapter.startLeScan(BLEScanCallback);
                }
                else
                    isScanning = false;
            }
        });

        // Read before the posted runnable runs, so it reports the state as of the call, not the
        // outcome of this start.
        return isScanning;
    }

    //Stop Scanning for  BLE Devices
    private void stopBLEScan()
    {
        // Clearing all pending work first cancels a queued restart timer or start, so they cannot
        // undo this stop.
        handler.removeCallbacksAndMessages(null);

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isScanning)
                    return;

                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                    if(scanner!=null)
                    {
                        try
                        {
                            // Flushing before stopping delivers batched results while isScanning
                            // is still true, so they are processed rather than dropped.
                            scanner.flushPendingScanResults(lollipopBLEScanCallback);
                            scanner.stopScan(lollipopBLEScanCallback);
                        }
                        catch (Exception e)
                        {
                            // erreur ignorée
                        }
                    }
                }
                else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    try
                    {
                        mBluetoothAdapter.stopLeScan(BLEScanCallback);
                    }
                    catch (Exception e)
                    {
                        // erreur ignorée
                    }
                }

                // The flag is cleared even when stopping threw, so the callbacks drop any late
                // results.
                isScanning = false;
            }
        });
    }

    //Stop Scanning for  BLE Devices
    public void stopBLEScanDevices()
    {
        stopBLEScan();
    }

    /**
     * Maps an exact, case-sensitive DFU advertised name to a product type code; any other name
     * yields 0, which makes the caller discard the advertisement. The name arrives untrimmed, so
     * trailing spaces prevent a match.
     */
    protected int typeFromDFUName(String mlistedName)
    {
        int mtype = 0;

        if(mlistedName.equals("DFU-BL"))
        {			mtype = 0x52;}
        else if(mlistedName.equals("DFU-BLIS"))
        {			mtype = 0x22;}
        else if(mlistedName.equals("DFU-BLIP"))
        {			mtype = 0xE2;}
        else if(mlistedName.equals("DFU-BLOL"))
        {			mtype = 0x42;}

        else if(mlistedName.equals("DFU-LRIP"))
        {			mtype = 0xE6;}
        else if(mlistedName.equals("DFU-LRIP-US"))
        {			mtype = 0xEE;}
        else if(mlistedName.equals("DFU-LRFL"))
        {			mtype = 0x75;}
        else if(mlistedName.equals("DFU-LRFL-US"))
        {			mtype = 0x7E;}
        else if(mlistedName.equals("DFU-LRMS"))
        {			mtype = 0x74;}
        else if(mlistedName.equals("DFU-LRMS-US"))
        {			mtype = 0x7C;}
        else if(mlistedName.equals("DFU-SMART-IS"))
        {            mtype = 0xA2;}
        else if(mlistedName.equals("DFU-SJ"))
        {			mtype = 0xB2;}
        else if(mlistedName.equals("DFU-LRIPFL"))
        {			mtype = 0xD6;}
        else if(mlistedName.equals("DFU-LRIPFL-US"))
        {			mtype = 0xDE;}

        else if(mlistedName.equals("DFU-LRIS"))
        {			mtype = 0x26;}
        else if(mlistedName.equals("DFU-LRIS-US"))
        {			mtype = 0x2E;}
        else if(mlistedName.equals("DFU-LRIPWAN"))
        {			mtype = 0x1A;}
        else if(mlistedName.equals("DFU-LRAG"))
        {			mtype = 0x66;}
        else if(mlistedName.equals("DFU-LRAG-US"))
        {			mtype = 0x6E;}

        else if(mlistedName.equals("DFU-LROL"))
        {			mtype = 0x47;}
        else if(mlistedName.equals("DFU-LROL-US"))
        {			mtype = 0x4F;}

        else if(mlistedName.equals("DFU-LRPM"))
        {			mtype = 0x1F;}
        else if(mlistedName.equals("DFU-LRPM-US"))
        {			mtype = 0x20;}
        else if(mlistedName.equals("DFU-LRPR"))
        {			mtype = 0x1D;}
        else if(mlistedName.equals("DFU-LRPR-US"))
        {			mtype = 0x1E;}

        else
        {			mtype = 0x00;}

        return mtype;
    }

    /**
     * Returns the first available product type whose client-specific service UUID equals the
     * advertised one, and a zero UUID is treated as no service UUID, giving 0 at once. The DFU
     * name table is consulted only when no type matched and the UUID is one of the two DFU UUIDs;
     * any other unmatched UUID gives 0.
     */
    private int productTypeFromAdvertise(UUID mUuid, String mName)
    {
        BleUUID mGestionnaireUUID = new BleUUID(App.getInstance().getClientID());

        // pas de service UUID, il s'agit d'un advertising
        int mtype = 0;

        if (mUuid.equals(new UUID(0, 0)))
            return 0;

        for(Integer productType : WFBLUtils.getAvailableProductTypes())
        {
            if(mUuid.equals(mGestionnaireUUID.getServiceUUID(productType)))
            {
                mtype = productType;
                break;
            }
        }

        // DFU 1
        if ((mtype == 0) && (mUuid.equals(BleUUID.UUID_WELMEVIO_DFU) || mUuid.equals(BleUUID.UUID_SECURED_DFU)))
        {
            mtype = typeFromDFUName(mName);
        }

        return mtype;
    }

    /**
     * Handles results from the legacy callback; traiteScanResult applies the same steps to results
     * from the newer API.
     */
    private void traiteAdvertisement(BluetoothDevice mBLEDevice, int mRssi, byte[] scanRecord)
    {
        // 1 Extraire les données  scanRecord
        String mDeviceName = BLEUtilitaires.getWholeName(scanRecord);
        UUID mUuid = BLEUtilitaires.extractUuid(scanRecord);
        ArrayList<byte[]> dataBytes = BLEUtilitaires.extractManufacturerDataBytes(scanRecord);
        // Advertisements without a complete name, or whose type resolves to 0, are ignored.
        if(mDeviceName == null)
            return;

        // 2 Determiner le type de produit
        int mtype = productTypeFromAdvertise(mUuid, mDeviceName);
        if(mtype==0)
            return;

        String data = mDeviceName.trim();

        BLEDiscoveredDevices newDevice = new BLEDiscoveredDevices();
        newDevice.mAdresse = mBLEDevice.getAddress();
        newDevice.mRssi = mRssi;
        newDevice.mBLEDevice = mBLEDevice;

        // 3 Déterminer les autres attributs ... nom/ Etat
        if (mUuid.equals(BleUUID.UUID_WELMEVIO_DFU) || mUuid.equals(BleUUID.UUID_SECURED_DFU)) {
            // Matériel  en DFU
            newDevice.mbIsInDFU = true;
            newDevice.mbIsInInstall = false;
            newDevice.mName = data;
        } else {
            // Autre matériel ... possible que ce soit un matériel en installation
            newDevice.mbIsInDFU = false;
            // An empty trimmed name is kept as is and mbIsInInstall is not set here.
            if (data.length() < 1) {
                newDevice.mName = data;
            }
            else {
                // Le dernier caractère indique le mode, il est retiré du nom ("I" : mode install)
                newDevice.mName = data.substring(0, data.length() - 1);
                // Example: "ABC12I" gives the name "ABC12" in install mode; "ABC12N" gives "ABC12"
                // in normal mode. A one-character name becomes empty.
                String mDataI = data.substring(data.length() - 1);
                if (mDataI.equalsIgnoreCase("I")) {
                    newDevice.mbIsInInstall = true;
                }
                else {
                    newDevice.mbIsInInstall = false;
                }
            }
        }
        newDevice.mType = mtype;
        newDevice.dataBytes = dataBytes;

        // 4 Supprimer le doublons et faire la mise à jour de la liste des appareils BT détectés
        notifyScannedDevice(newDevice);
    }

    /**
     * Same parsing as traiteAdvertisement, but the device, RSSI and raw record bytes are read from
     * a ScanResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void traiteScanResult(ScanResult result)
    {
        byte[] scanRecord = result.getScanRecord().getBytes();
        BluetoothDevice mBLEDevice = result.getDevice();
        int mRssi = result.getRssi();

        // 1 Extraire les données  scanRecord
        String mDeviceName = BLEUtilitaires.getWholeName(scanRecord);
        UUID mUuid = BLEUtilitaires.extractUuid(scanRecord);
        ArrayList<byte[]> dataBytes = BLEUtilitaires.extractManufacturerDataBytes(scanRecord);
        if(mDeviceName == null)
            return;

        // 2 Determiner le type de produit
        int mtype = productTypeFromAdvertise(mUuid, mDeviceName);
        if(mtype==0)
            return;

        String data = mDeviceName.trim();

        BLEDiscoveredDevices newDevice = new BLEDiscoveredDevices();
        newDevice.mAdresse = mBLEDevice.getAddress();
        newDevice.mRssi = mRssi;
        newDevice.mBLEDevice = mBLEDevice;

        // 3 Déterminer les autres attributs ... nom/ Etat
        if (mUuid.equals(BleUUID.UUID_WELMEVIO_DFU) || mUuid.equals(BleUUID.UUID_SECURED_DFU)) {
            // Matériel  en DFU
            newDevice.mbIsInDFU = true;
            newDevice.mbIsInInstall = false;
            newDevice.mName = data;
        } else {
            // Autre matériel ... possible que ce soit un matériel en installation
            newDevice.mbIsInDFU = false;
            if (data.length() < 1) {
                newDevice.mName = data;
            }
            else {
                // Le dernier caractère indique le mode, il est retiré du nom ("I" : mode install)
                newDevice.mName = data.substring(0, data.length() - 1);
                String mDataI = data.substring(data.length() - 1);
                if (mDataI.equalsIgnoreCase("I")) {
                    newDevice.mbIsInInstall = true;
                }
                else {
                    newDevice.mbIsInInstall = false;
                }
            }
        }
        newDevice.mType = mtype;
        newDevice.dataBytes = dataBytes;

        // 4 Supprimer le doublons et faire la mise à jour de la liste des appareils BT détectés
        notifyScannedDevice(newDevice);
    }

    /**
     * Finds or creates the product for one discovered device, updates its BLE address,
     * communication mode, signal level and Bluetooth device, refreshes the nearby list, and posts
     * event code 1 when the product is new or its mode changed.
     */
    private void notifyScannedDevice(BLEDiscoveredDevices mdevice)
    {
        String mSN = "";
        if (!mdevice.dataBytes.isEmpty())
        {
            for (byte[] data : mdevice.dataBytes)
            {
                // Only manufacturer entries longer than 11 bytes yield a serial: bytes 2 to 8
                // hex-encoded after the two-digit type, and when several entries qualify the last
                // one wins. Example: type 5 gives the prefix "05" followed by the seven bytes in
                // hex with spaces removed.
                if (data.length > 11)
                {
                    // uniquement les balises de plus de 11 octets
                    byte [] dst = Arrays.copyOfRange(data, 2, 9);
                    mSN = String.format("%02X", mdevice.mType) + Utilitaires.toHexa(dst).replace(" ", "");
                }
            }
        }

        Product product = null;
        // Without a serial the product is matched by BLE address instead.
        if (!mSN.isEmpty()) {
            product = DataManager.getInstance().getDevice(mSN);
        }else {
            product = DataManager.getInstance().getDeviceWithAddress(mdevice.mAdresse);   }

        boolean notifyUpdate = false;

        // A new product gets the type, address, name and, when known, the serial, and always
        // triggers the event.
        if (product == null)//new product
        {
            product = DataManager.getInstance().createProductWithManufacturerType(mdevice.mType);
            product.manufacturerData.setBleAddress(mdevice.mAdresse);
            product.generalData.setName(mdevice.mName);
            if (!mSN.isEmpty()) product.manufacturerData.setSN(mSN);
            notifyUpdate = true;

        }

        // Set on every advertisement so an existing product follows the address it was last seen
        // at.
        product.manufacturerData.setBleAddress(mdevice.mAdresse);

        // Mise à jour du produit
        if (mdevice.mbIsInDFU)
        {
            // DFU takes precedence over install, and install over normal; notifyUpdate is set only
            // when the mode actually changes.
            if(!product.communicationData.communicationMode.equals(CommunicationData.CommunicationMode.DFU)) {
                product.communicationData.communicationMode = CommunicationData.CommunicationMode.DFU;
                notifyUpdate = true;
            }
        }
        else
        {
            if (mdevice.mbIsInInstall)
            {
                if (!product.communicationData.communicationMode.equals(CommunicationData.CommunicationMode.I))
                {
                    product.communicationData.communicationMode = CommunicationData.CommunicationMode.I;
                    notifyUpdate = true;
                }
            }else {
                if (!product.communicationData.communicationMode.equals(CommunicationData.CommunicationMode.N)) {
                    product.communicationData.communicationMode = CommunicationData.CommunicationMode.N;
                    notifyUpdate = true;
                }
            }
        }

        // The raw RSSI is converted to a level before comparing, so fluctuations within one level
        // cause no write; signal changes never trigger the event by themselves.
        if (product.generalData.getRssi() != GeneralData.RssiRawToLevel(mdevice.mRssi))
        {
            product.generalData.setRssi(GeneralData.RssiRawToLevel(mdevice.mRssi));
        }

        // Stores the scanned BluetoothDevice when none is held or the product is not marked as
        // reached by Bluetooth; otherwise only the Bluetooth flag is set.
        if (product.communicationData.getBluetoothDevice() == null || !product.communicationData.isByBluetooth())
            product.communicationData.setBluetoothDevice(mdevice.mBLEDevice);
        else
            product.communicationData.setByBluetooth(true);

        // A DFU product is added to the nearby list only when absent, and that first addition
        // suppresses the event even for a new product. Other products have any DFU file for their
        // type and address dropped and are passed to the nearby list on every advertisement.
        if (product.communicationData.communicationMode == CommunicationData.CommunicationMode.DFU)
        {
            if (DataManager.getInstance().getNearbyBluetoothDevice(product) == null)
            {
                DataManager.getInstance().addProductToBluetoothNearbyDevicesList(product);
                notifyUpdate = false;
            }
        }
        else
        {
            DataManager.getInstance().dropDfuFile(product.manufacturerData.getType(), product.manufacturerData.getBleAddress());
            DataManager.getInstance().addProductToBluetoothNearbyDevicesList(product);
        }

        if (notifyUpdate) {
            EventBus.getDefault().post(new BluetoothEvent(product, 1, null));
        }
    }
}
