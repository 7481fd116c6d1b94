/*
 * Holds the settings of one irrigation station: a name, a program index, a duration and two flags
 * for the master valve and the sensor. Setters clamp the program and duration, but the JSON
 * decoders and the Parcel constructor store values as read. Two JSON layouts use different key
 * spellings (capitalised keys versus lowercase "program"-style keys), and the Parcel form writes
 * and reads the fields in one fixed order. Reading the name rewrites a leading localized station
 * word into the current locale's word.
 */
package fr.welmevio.solemwf.data_model.models;

import android.os.Parcel;
import android.os.Parcelable;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.App;

import org.json.JSONException;
import org.json.JSONObject;

public class IrrigationStation implements Parcelable {

    private String mName;
    private int mPgm;
    private int mDuration;
    private boolean mUseMasterValve;
    private boolean mUseSensor;

    /**
     * Prefix words matched by checkTrads; entries are tried in array order and only the first
     * match is used.
     */
    private static String[] trads = {"Station", "Stanica", "Sekce", "Station", "Station", "Στάση", "Kör", "Stazione", "Sekcja", "Estação", "Zona", "Estación", "İstasyon"};

    // Replaces a known translated "Station" prefix with the word of the current locale
    private void checkTrads(){
        for (String word : trads) {
            // The trailing space is required, so a name such as "Stationary" is not matched but
            // "Zona 3" is.
            if (mName.startsWith(word + " ")) {
                // replaceFirst changes only the leading word and keeps the rest, so "Zona 3"
                // becomes the app's station string followed by " 3"; mName is overwritten, so the
                // rewrite persists.
                mName = mName.replaceFirst(word, App.getInstance().getString(R.string.station));
                break;
            }
        }
    }

    public String getName() {
        // Every read of the name runs the prefix rewrite first, so this getter can change mName.
        checkTrads();
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getPgm() {
        return mPgm;
    }

    public void setPgm(int pgm) {
        // Values of 3 and above fall back to 0, while negative values are kept as given.
        if (pgm < 3) {
            this.mPgm = pgm;
        }else {
            this.mPgm = 0;
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        // Accepts 0 through 720 (12*60) inclusive; 721 or -1 both become 0.
        if ((duration >= 0) && (duration <= 12*60)) {
            this.mDuration = duration;
        }else{
            this.mDuration = 0;
        }
    }

    public boolean getUseMasterValve() {
        return mUseMasterValve;
    }

    public void setUseMasterValve(boolean useMasterValve) {
        this.mUseMasterValve = useMasterValve;
    }

    public boolean getUseSensor() {
        return mUseSensor;
    }

    public void setUseSensor(boolean useSensor) {
        this.mUseSensor = useSensor;
    }

    private final static String JSON_CTES_NAME = "Name";
    private final static String JSON_CTES_PGM = "Pgm";
    private final static String JSON_CTES_DURATION = "Duration";
    private final static String JSON_CTES_USEMASTERVALVE = "UseMasterValve";
    private final static String JSON_CTES_USESENSOR = "UseSensor";


    private final static String JSON_CTES_WEB_NAME = "name";
    private final static String JSON_CTES_WEB_PGM = "program";
    private final static String JSON_CTES_WEB_DURATION = "duration";
    private final static String JSON_CTES_WEB_USEMASTERVALVE = "useMasterValve";
    private final static String JSON_CTES_WEB_USESENSOR = "useSensor";


    ///////////////////////////////////////////////////////////////////////////////
    //        CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////
    public IrrigationStation() {
        resetAll();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //        METHODS
    ///////////////////////////////////////////////////////////////////////////////

    public void resetAll() {
        this.mName = "";
        this.mPgm = 0;
        this.mDuration = 0;
        // Both flags start true, which is the state isReset reports.
        this.mUseMasterValve = true;
        this.mUseSensor = true;
    }

    public boolean isReset() {
        // Only the two flags are checked; name, program and duration do not affect the result.
        return (mUseMasterValve && mUseSensor);
    }

    public void copyFieldsToValve(IrrigationStation dest) {
        // Writes mName directly, so the destination name is not passed through checkTrads here.
        dest.mName = new String(this.mName);
        // Goes through the clamping setters, so a program of 5 read from JSON arrives in dest as
        // 0.
        dest.setPgm(this.mPgm);
        dest.setDuration(this.mDuration);
        dest.setUseMasterValve(this.mUseMasterValve);
        dest.setUseSensor(this.mUseSensor);
    }

    public boolean isDifferent(IrrigationStation newValve) {
        // Compares names through getName, which rewrites the prefix on both objects first; program
        // and duration are not compared.
        return ((!newValve.getName().equals(getName())) ||
                (newValve.mUseMasterValve != this.mUseMasterValve) ||
                (newValve.mUseSensor != this.mUseSensor));
    }

    public JSONObject jsonEncode() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put(JSON_CTES_NAME, mName);
            jsonObject.put(JSON_CTES_PGM, mPgm);
            jsonObject.put(JSON_CTES_DURATION, mDuration);
            jsonObject.put(JSON_CTES_USEMASTERVALVE, mUseMasterValve);
            jsonObject.put(JSON_CTES_USESENSOR, mUseSensor);

        } catch (JSONException e) {
        }

        return jsonObject;
    }

    public JSONObject jsonIJCEncode() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put(JSON_CTES_WEB_NAME, mName);
            jsonObject.put(JSON_CTES_WEB_PGM, mPgm);
            jsonObject.put(JSON_CTES_WEB_DURATION, mDuration);
            jsonObject.put(JSON_CTES_WEB_USEMASTERVALVE, mUseMasterValve);
            jsonObject.put(JSON_CTES_WEB_USESENSOR, mUseSensor);

        } catch (JSONException e) {
        }

        return jsonObject;
    }

    public void jsonDecode(JSONObject jsonObject) {

        try {
            // All five reads share one try block, so a missing key stops the decode and the fields
            // after it keep their previous values.
            mName = jsonObject.getString(JSON_CTES_NAME);
            mPgm = jsonObject.getInt(JSON_CTES_PGM);
            mDuration = jsonObject.getInt(JSON_CTES_DURATION);
            mUseMasterValve = jsonObject.getBoolean(JSON_CTES_USEMASTERVALVE);
            mUseSensor = jsonObject.getBoolean(JSON_CTES_USESENSOR);

        } catch (JSONException e) { }

    }

    public void jsonIJCDecode(JSONObject jsonObject) {

        // Each key has its own try block, so a missing or mistyped key leaves only that field
        // unchanged.
        try {
            mName = jsonObject.getString(JSON_CTES_WEB_NAME);
        } catch (JSONException e) {
        }

        try {
            mPgm = jsonObject.getInt(JSON_CTES_WEB_PGM);
        } catch (JSONException e) {
        }

        try {
            mDuration = jsonObject.getInt(JSON_CTES_WEB_DURATION);
        } catch (JSONException e) {
        }

        try {
            mUseMasterValve = jsonObject.getBoolean(JSON_CTES_WEB_USEMASTERVALVE);
        } catch (JSONException e) {
        }
        try {
            mUseSensor = jsonObject.getBoolean(JSON_CTES_WEB_USESENSOR);
        } catch (JSONException e) {
        }
    }


    public static final Parcelable.Creator<IrrigationStation> CREATOR
            = new Parcelable.Creator<IrrigationStation>() {
        public IrrigationStation createFromParcel(Parcel in) {
            return new IrrigationStation(in);
        }

        public IrrigationStation[] newArray(int size) {
            return new IrrigationStation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly.
        dest.writeString(mName);
        dest.writeInt(mPgm);
        dest.writeInt(mDuration);
        boolean boolArray[] = {mUseMasterValve, mUseSensor};
        dest.writeBooleanArray(boolArray);
    }

    private IrrigationStation(Parcel in) {
        mName = in.readString();
        mPgm = in.readInt();
        mDuration = in.readInt();
        // The array length must be 2 to match the two booleans written in writeToParcel.
        boolean boolArray[] = new boolean[2];
        in.readBooleanArray(boolArray);
        mUseMasterValve = boolArray[0];
        mUseSensor = boolArray[1];
    }
}
