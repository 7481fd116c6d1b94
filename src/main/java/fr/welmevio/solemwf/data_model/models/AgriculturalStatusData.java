/*
 * Holds per-output program status for an agricultural product: origin, off state and remaining
 * duration in three int arrays sized at construction, plus one sensor alert flag. Indexed getters
 * and setters read and write those arrays. copyFieldsTo moves values into another instance, and
 * the object round-trips through a Parcel and through JSON. An index at or beyond the output count
 * throws ArrayIndexOutOfBoundsException.
 */
package fr.welmevio.solemwf.data_model.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgriculturalStatusData implements Parcelable {
    public int getOffState(int prog) {
        return mProgramsOffState[prog];
    }

    public void setOffState(int prog, int off_state) {
        // Accepts 0 to 15, or 0xFF as a special value; any other value, such as 16 or -1, is
        // ignored and the previous state is kept.
        if ((off_state < 0) || (off_state > 15)) {
            if (off_state == 0xFF) {
                mProgramsOffState[prog] = off_state;
            }
        }
        else {
            mProgramsOffState[prog] = off_state;
        }
    }

    public int getOrigin(int prog) {
        return mProgramsOrigin[prog];
    }

    public void setOrigin(int prog, int origin) {
        mProgramsOrigin[prog] = origin;
    }

    public int getDureeRestante(int prog) {
        return mProgramsDureeRestante[prog];
    }

    public void setDureeRestante(int prog, int duree_restante) {
        mProgramsDureeRestante[prog] = duree_restante;
    }

    public boolean getSensorAlert() {
        return mSensorAlert;
    }

    public void setSensorAlert(boolean alert) {
        mSensorAlert = alert;
    }

    /**
     * All three arrays get the same length, which jsonDecode relies on when it uses
     * mProgramsOrigin's length to loop over all of them.
     */
    public AgriculturalStatusData(int number_of_outputs) {
        mProgramsOrigin = new int[number_of_outputs];
        for (int j = 0; j < mProgramsOrigin.length; j++)
            mProgramsOrigin[j] = 0;
        mProgramsOffState = new int[number_of_outputs];
        for (int j = 0; j < mProgramsOffState.length; j++)
            mProgramsOffState[j] = 0;
        mProgramsDureeRestante = new int[number_of_outputs];
        for (int j = 0; j < mProgramsDureeRestante.length; j++)
            mProgramsDureeRestante[j] = 0;
        mSensorAlert = false;
    }

    public void copyFieldsTo(AgriculturalStatusData data) {
        // Copies only up to the shorter array, so copying from 4 outputs into 8 leaves the
        // target's last four entries unchanged.
        for (int j = 0; (j < mProgramsOrigin.length) && (j < data.mProgramsOrigin.length); j++) {
            data.mProgramsOrigin[j] = mProgramsOrigin[j];
        }
        for (int j = 0; (j < mProgramsOffState.length) && (j < data.mProgramsOffState.length); j++) {
            data.mProgramsOffState[j] = mProgramsOffState[j];
        }
        for (int j = 0; (j < mProgramsDureeRestante.length) && (j < data.mProgramsDureeRestante.length); j++) {
            data.mProgramsDureeRestante[j] = mProgramsDureeRestante[j];
        }
        data.setSensorAlert(mSensorAlert);
    }

    private int[] mProgramsOrigin;
    private int[] mProgramsOffState;
    private int[] mProgramsDureeRestante;
    private boolean mSensorAlert;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: alert byte, remaining
        // durations, off states, origins.
        dest.writeByte((byte) (mSensorAlert ? 1 : 0));
        dest.writeIntArray(mProgramsDureeRestante);
        dest.writeIntArray(mProgramsOffState);
        dest.writeIntArray(mProgramsOrigin);
    }

    private AgriculturalStatusData(Parcel in) {
        mSensorAlert = in.readByte() != 0;
        mProgramsDureeRestante = in.createIntArray();
        mProgramsOffState = in.createIntArray();
        mProgramsOrigin = in.createIntArray();
    }

    public static final Parcelable.Creator<AgriculturalStatusData> CREATOR = new Parcelable.Creator<AgriculturalStatusData>() {
        @Override
        public AgriculturalStatusData createFromParcel(Parcel in) {
            return new AgriculturalStatusData(in);
        }

        @Override
        public AgriculturalStatusData[] newArray(int size) {
            return new AgriculturalStatusData[size];
        }
    };


    /**
     * Arrays are written under fixed keys that jsonDecode reads back; a JSONException is
     * swallowed, and the object holds whatever was put before it.
     */
    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Origins", new JSONArray(mProgramsOrigin));
            obj.put("OffStates", new JSONArray(mProgramsOffState));
            obj.put("DureesRestantes", new JSONArray(mProgramsDureeRestante));
            obj.put("SensorAlert", mSensorAlert);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        // A missing key gives a null array and leaves that field unchanged; a short array keeps
        // the current values past its end through optInt's fallback, and extra entries are
        // ignored.
        JSONArray origins = obj.optJSONArray("Origins");
        JSONArray offStates = obj.optJSONArray("OffStates");
        JSONArray durees = obj.optJSONArray("DureesRestantes");
        for (int j = 0; j < mProgramsOrigin.length; j++) {
            if (origins != null) mProgramsOrigin[j] = origins.optInt(j, mProgramsOrigin[j]);
            if (offStates != null) mProgramsOffState[j] = offStates.optInt(j, mProgramsOffState[j]);
            if (durees != null) mProgramsDureeRestante[j] = durees.optInt(j, mProgramsDureeRestante[j]);
        }
        mSensorAlert = obj.optBoolean("SensorAlert", mSensorAlert);
    }
}
