/*
 * Keeps the descriptive fields of a product and moves them to and from a flat JSON object with
 * capitalised keys. Every string setter turns null into an empty string, so the getters never
 * return null. RssiRawToLevel turns a signal strength in dBm into a level from 0 to 4 for display.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user and the product say of it: its name, web server flag and URL, signal level, the
 * network it was installed on, its Bluetooth key, the relay it hangs from and where it stands.
 */
public class GeneralData {
    private String mName = "";
    private int mWebSrv;
    private String mWebURL = "";
    private int mRssi;
    private String mSsidInstall = "";
    private String mBluetoothKey = "";
    private String mParentSN = "";
    private String mLocationLabel = "";

    /**
     * Signal level from 0 (none) to 4 (excellent) for a strength in dBm.
     */
    public static int RssiRawToLevel(int dBm) {
        // Bands are 10 dBm wide and tested from strongest down, so the first match wins: -65 gives
        // 3, -60 gives 4, -95 gives 0.
        if (dBm >= -60) return 4;
        if (dBm >= -70) return 3;
        if (dBm >= -80) return 2;
        if (dBm >= -90) return 1;
        return 0;
    }

    public String getName() { return mName; }

    /**
     * Null becomes an empty string here and in each other string setter.
     */
    public void setName(String name) { mName = (name != null) ? name : ""; }

    public int getWebSrv() { return mWebSrv; }

    public void setWebSrv(int webSrv) { mWebSrv = webSrv; }

    public String getWebURL() { return mWebURL; }

    public void setWebURL(String url) { mWebURL = (url != null) ? url : ""; }

    public int getRssi() { return mRssi; }

    public void setRssi(int rssi) { mRssi = rssi; }

    public String getSsidInstall() { return mSsidInstall; }

    public void setSsidInstall(String ssid) { mSsidInstall = (ssid != null) ? ssid : ""; }

    public String getBluetoothKey() { return mBluetoothKey; }

    public void setBluetoothKey(String key) { mBluetoothKey = (key != null) ? key : ""; }

    public String getParentSN() { return mParentSN; }

    public void setParentSN(String parentSN) { mParentSN = (parentSN != null) ? parentSN : ""; }

    public String getLocationLabel() { return mLocationLabel; }

    public void setLocationLabel(String label) { mLocationLabel = (label != null) ? label : ""; }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        // On a JSONException the object is returned with the keys put so far.
        try {
            obj.put("Name", mName);
            obj.put("WebSrv", mWebSrv);
            obj.put("WebURL", mWebURL);
            obj.put("Rssi", mRssi);
            obj.put("SsidInstall", mSsidInstall);
            obj.put("BluetoothKey", mBluetoothKey);
            obj.put("ParentSN", mParentSN);
            obj.put("LocationLabel", mLocationLabel);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        // Each current value is the fallback, so a key absent from the object leaves its field
        // unchanged. The key names must match the ones jsonEncode writes, or the values are never
        // read back.
        mName = obj.optString("Name", mName);
        mWebSrv = obj.optInt("WebSrv", mWebSrv);
        mWebURL = obj.optString("WebURL", mWebURL);
        mRssi = obj.optInt("Rssi", mRssi);
        mSsidInstall = obj.optString("SsidInstall", mSsidInstall);
        mBluetoothKey = obj.optString("BluetoothKey", mBluetoothKey);
        mParentSN = obj.optString("ParentSN", mParentSN);
        mLocationLabel = obj.optString("LocationLabel", mLocationLabel);
    }
}
