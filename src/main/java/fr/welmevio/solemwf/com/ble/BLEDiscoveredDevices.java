package fr.welmevio.solemwf.com.ble;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * What one advertisement tells of a device, as BLE_Scanner reads it.
 */
public class BLEDiscoveredDevices {
    public String mAdresse;
    public int mRssi;
    public BluetoothDevice mBLEDevice;
    public boolean mbIsInDFU;
    public boolean mbIsInInstall;
    public String mName;
    public int mType;
    public ArrayList<byte[]> dataBytes;
}
