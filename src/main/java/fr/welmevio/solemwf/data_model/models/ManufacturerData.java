/*
 * Holds a product's identity fields; the string setters turn null into an empty string. The
 * software version is kept as three ints but travels in JSON as one dotted string, built by
 * getVSoftString and split back in jsonDecode. Decoding keeps the current value of any absent key,
 * so a partial JSON object updates only what it names.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity of a product as its maker gives it: type, serial number, addresses, output and input
 * counts, software version, client code and its id on the web platform.
 */
public class ManufacturerData {
    private int mType;
    private String mSN = "";
    private String mBleAddress = "";
    private String mWifiAddress = "";
    private int mNbOut;
    private int mNbIn;
    private int mMajorVSoft;
    private int mMinorVSoft;
    private int mBuildVSoft;
    private String mClientCode = "";
    private String mIdIJC = "";

    /**
     * Only the type is set here. Every other field starts empty or zero until a setter or
     * jsonDecode fills it.
     */
    public ManufacturerData(int type) {
        mType = type;
    }

    public int getType() { return mType; }

    public String getSN() { return mSN; }

    public void setSN(String sn) { mSN = (sn != null) ? sn : ""; }

    public String getBleAddress() { return mBleAddress; }

    public void setBleAddress(String address) { mBleAddress = (address != null) ? address : ""; }

    public String getWifiAddress() { return mWifiAddress; }

    public void setWifiAddress(String address) { mWifiAddress = (address != null) ? address : ""; }

    public int getNbOut() { return mNbOut; }

    public void setNbOut(int nbOut) { mNbOut = nbOut; }

    public int getNbIn() { return mNbIn; }

    public void setNbIn(int nbIn) { mNbIn = nbIn; }

    public int getMajorVSoft() { return mMajorVSoft; }

    public int getMinorVSoft() { return mMinorVSoft; }

    public int getBuildVSoft() { return mBuildVSoft; }

    public void setVSoft(int major, int minor, int build) {
        mMajorVSoft = major;
        mMinorVSoft = minor;
        mBuildVSoft = build;
    }

    /**
     * Major, minor and build joined with dots, so 2, 5 and 13 give "2.5.13". This is the form
     * jsonDecode parses back.
     */
    public String getVSoftString() {
        return mMajorVSoft + "." + mMinorVSoft + "." + mBuildVSoft;
    }

    public String getClientCode() { return mClientCode; }

    public void setClientCode(String clientCode) { mClientCode = (clientCode != null) ? clientCode : ""; }

    public String getIdIJC() { return mIdIJC; }

    public void setIdIJC(String id) { mIdIJC = (id != null) ? id : ""; }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Type", mType);
            obj.put("SN", mSN);
            obj.put("BleAddress", mBleAddress);
            obj.put("WifiAddress", mWifiAddress);
            obj.put("NbOut", mNbOut);
            obj.put("NbIn", mNbIn);
            obj.put("VSoft", getVSoftString());
            obj.put("ClientCode", mClientCode);
            obj.put("IdIJC", mIdIJC);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        mType = obj.optInt("Type", mType);
        mSN = obj.optString("SN", mSN);
        mBleAddress = obj.optString("BleAddress", mBleAddress);
        mWifiAddress = obj.optString("WifiAddress", mWifiAddress);
        mNbOut = obj.optInt("NbOut", mNbOut);
        mNbIn = obj.optInt("NbIn", mNbIn);
        String[] parts = obj.optString("VSoft", getVSoftString()).split("\\.");
        try {
            setVSoft(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
        }
        mClientCode = obj.optString("ClientCode", mClientCode);
        mIdIJC = obj.optString("IdIJC", mIdIJC);
    }
}
