package fr.welmevio.solemwf.data_model.models;

import android.bluetooth.BluetoothDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the product is reached now: by Bluetooth, by the local network, by the web server, and the
 * mode it advertises (N normal, I installation, DFU firmware update).
 */
public class CommunicationData {
    public enum CommunicationMode {N, I, DFU}

    public CommunicationMode communicationMode = CommunicationMode.N;

    private boolean mByBluetooth;
    private boolean mByNet;
    private boolean mByWebSrv;
    private boolean mOnline;
    private BluetoothDevice mBluetoothDevice;
    private String mIPAddress = "";

    public boolean isByBluetooth() { return mByBluetooth; }

    public void setByBluetooth(boolean byBluetooth) { mByBluetooth = byBluetooth; }

    public boolean isByNet() { return mByNet; }

    public void setByNet(boolean byNet) { mByNet = byNet; }

    public boolean isByWebSrv() { return mByWebSrv; }

    public void setByWebSrv(boolean byWebSrv) { mByWebSrv = byWebSrv; }

    public BluetoothDevice getBluetoothDevice() { return mBluetoothDevice; }

    /**
     * A device seen by Bluetooth is reached by Bluetooth until told otherwise.
     */
    public void setBluetoothDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
        mByBluetooth = (device != null);
    }

    public String getIPAddress() { return mIPAddress; }

    public void setIPAddress(String address) { mIPAddress = (address != null) ? address : ""; }

    /**
     * True while one of the three links reaches the product.
     */
    public boolean isAccessible() {
        return mByBluetooth || mByNet || mByWebSrv;
    }

    /**
     * A product is online when reached, or when it was said to be (a demo, a product that the web
     * platform reports).
     */
    public boolean isOnline() {
        return mOnline || isAccessible();
    }

    public void setOnline(boolean online) { mOnline = online; }

    /**
     * Only the address and the online flag are kept: the links are found again at each run.
     */
    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Online", mOnline);
            obj.put("IPAddress", mIPAddress);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        mOnline = obj.optBoolean("Online", mOnline);
        mIPAddress = obj.optString("IPAddress", mIPAddress);
    }
}
