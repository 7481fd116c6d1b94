/*
 * Describes one misting window: a start and end time in minutes of the day, with an on time and an
 * off interval in seconds that repeat between them. The window may cross midnight, and
 * getDuration, getClapNumber and getTotalWateringTime derive lengths from it. A reset window,
 * marked by a start and end of -1, has zero duration. The same four fields are copied, compared,
 * parcelled and encoded to two JSON shapes: internal keys for jsonEncode and jsonDecode, and
 * start, end, on and off for the jsonIJC pair.
 */
package fr.welmevio.solemwf.data_model.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BLAGMistingStartEnd implements Parcelable {
    private int mFromTime;     // minutes of the day
    private int mUptoTime;     // minutes of the day
    private int mMistingTime;  // in seconds
    private int mIntervalTime; // in seconds

    public BLAGMistingStartEnd() {
        doReset();
    }

    public void doReset() {
        // Setting both times to -1 marks an unset window; isReset and getDuration test for it.
        mFromTime = -1;
        mUptoTime = -1;
        mMistingTime = 0;
        mIntervalTime = 0;
    }

    public boolean isReset() {
        return ((mFromTime == -1) && (mUptoTime == -1) && (mMistingTime == 0) && (mIntervalTime == 0));
    }

    public void setTime(int from_time, int upto_time) {
        // Both times must lie in 0 to 1439, or both are reset to -1; misting and interval times
        // are untouched either way. setFromTime and setUptoTime below do no such check.
        if ((from_time >= 0) && (from_time < 1440) && (upto_time >= 0) && (upto_time < 1440)) {
            mFromTime = from_time;
            mUptoTime = upto_time;
        }
        else {
            mFromTime = -1;
            mUptoTime = -1;
        }
    }

    /**
     * Results are returned through the first element of each caller-supplied array.
     */
    public void getTime(int[] from_time, int[] upto_time) {
        from_time[0] = mFromTime;
        upto_time[0] = mUptoTime;
    }

    public int getFromTime() {
        return mFromTime;
    }

    public int getUptoTime() {
        return mUptoTime;
    }

    public void setFromTime(int from_time) {
        mFromTime = from_time;
    }

    public void setUptoTime(int upto_time) {
        mUptoTime = upto_time;
    }

    public int getDuration() {
        int duration;
        // A window that ends before it starts wraps past midnight: 1380 to 60 gives 1440 - 1320 =
        // 120 minutes, and an equal start and end gives a full 1440.
        if (mFromTime < 0) duration = 0;
        else if (mFromTime < mUptoTime) duration = mUptoTime - mFromTime;
        else duration = 1440 - (mFromTime - mUptoTime);
        return duration;
    }

    public boolean isOnTwoDays() {
        // An equal start and end also counts as spanning two days, which matches the full-day
        // duration above.
        return mFromTime >= mUptoTime;
    }

    public int getClapNumber() {
        int clap_number = 0;
        if (getDuration() == 0)
            clap_number = 0;
        else if (mIntervalTime == 0)
            clap_number = 2;
        else {
            // Cycles are rounded up, then doubled: 60 minutes with 50 s on and 20 s off gives 3600
            // / 70 = 51, remainder 30 makes 52, and the result is 104. A zero interval with a
            // non-zero duration gives 2.
            clap_number = getDuration() * 60 / (mMistingTime + mIntervalTime);
            if ((getDuration() * 60 % (mMistingTime + mIntervalTime)) != 0)
                clap_number++;
            clap_number *= 2;
        }
        return clap_number;
    }

    /**
     * Result in seconds: full cycles times misting time, plus the partial cycle's remainder capped
     * at the misting time. Example: 60 minutes, 50 s on, 20 s off gives 51 * 50 + min(30, 50) =
     * 2580. A zero interval, continuous watering, gives the whole duration.
     */
    public int getTotalWateringTime() {
        int total_time = 0;
        if (getDuration() == 0)
            total_time = 0;
        else if (mIntervalTime == 0)
            total_time = getDuration() * 60;
        else {
            int clap_number = getDuration() * 60 / (mMistingTime + mIntervalTime);
            int rest_time_second = (getDuration() * 60) % (mMistingTime + mIntervalTime);
            total_time = clap_number * mMistingTime;
            if (rest_time_second != 0) {
                total_time += Math.min(rest_time_second, mMistingTime);
            }
        }

        return total_time;
    }

    public String getStringRepresentation(Context context) {
        // Hours and minutes are split from minutes of the day; for example, 810 becomes 13 and 30.
        final int from_t_h = getFromTime()/60;
        final int from_t_m = getFromTime()%60;
        final int upto_t_h = getUptoTime()/60;
        final int upto_t_m = getUptoTime()%60;

        if (DateFormat.is24HourFormat(context)) {
            return String.format("%02d:%02d / %02d:%02d",from_t_h, from_t_m, upto_t_h, upto_t_m);
        }
        else {
            String txt = "";
            // The 12-hour form maps hour 0 to 12 AM, 12 to 12 PM and 13 to 1 PM, so 810 shows as
            // 01:30 PM.
            if (from_t_h < 12)  {
                txt = String.format("%02d:%02d AM",(from_t_h == 0) ? 12 : from_t_h, from_t_m);
            }
            else {
                txt = String.format("%02d:%02d PM",(from_t_h > 12) ? (from_t_h - 12) : from_t_h, from_t_m);
            }

            if (upto_t_h < 12)  {
                txt += String.format(" / %02d:%02d AM",(upto_t_h == 0) ? 12 : upto_t_h, upto_t_m);
            }
            else {
                txt += String.format(" / %02d:%02d PM",(upto_t_h > 12) ? (upto_t_h - 12) : upto_t_h, upto_t_m);
            }

            return txt;
        }
    }

    public int getMistingTime() {
        return mMistingTime;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public void setMistingTime(int misting_time) {
        mMistingTime = misting_time;
    }

    public void setIntervalTime(int interval_time) {
        mIntervalTime = interval_time;
    }

    public void copyFieldsToStartEnd(BLAGMistingStartEnd data) {
        // Goes through setTime, so out-of-range times arrive at the target as -1.
        data.setTime(mFromTime, mUptoTime);
        data.setMistingTime(mMistingTime);
        data.setIntervalTime(mIntervalTime);
    }

    public boolean isDifferent(BLAGMistingStartEnd data) {
        boolean is_different = false;

        int[] fst = new int[1], snd = new int[1];
        data.getTime(fst, snd);
        // Any one of the four fields differing is enough to return true.
        if ((fst[0] != mFromTime) ||
                (snd[0] != mUptoTime) ||
                (data.mMistingTime != mMistingTime) ||
                (data.mIntervalTime != mIntervalTime) ||
                (data.getMistingTime() != getMistingTime()) ||
                (data.getIntervalTime() != getIntervalTime()) ) {
            is_different = true;
        }

        return is_different;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: from, upto, misting, interval.
        dest.writeInt(mFromTime);
        dest.writeInt(mUptoTime);
        dest.writeInt(mMistingTime);
        dest.writeInt(mIntervalTime);
    }

    private BLAGMistingStartEnd(Parcel in) {
        mFromTime = in.readInt();
        mUptoTime = in.readInt();
        mMistingTime = in.readInt();
        mIntervalTime = in.readInt();
    }

    public static final Parcelable.Creator<BLAGMistingStartEnd> CREATOR = new Parcelable.Creator<BLAGMistingStartEnd>() {
        @Override
        public BLAGMistingStartEnd createFromParcel(Parcel in) {
            return new BLAGMistingStartEnd(in);
        }

        @Override
        public BLAGMistingStartEnd[] newArray(int size) {
            return new BLAGMistingStartEnd[size];
        }
    };

    private static final String JSON_CTES_FROMTIME                = "FromTime";
    private static final String JSON_CTES_UPTOTIME                = "UptoTime";
    private static final String JSON_CTES_MISTINGTIME             = "MistingTime";
    private static final String JSON_CTES_INTERVALTIME            = "IntervalTime";
    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        // A JSONException is swallowed, so the returned object may hold fewer than four keys.
        try {
            obj.put(JSON_CTES_FROMTIME, mFromTime);
            obj.put(JSON_CTES_UPTOTIME, mUptoTime);
            obj.put(JSON_CTES_MISTINGTIME, mMistingTime);
            obj.put(JSON_CTES_INTERVALTIME, mIntervalTime);
        }
        catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        // getInt throws at the first missing or non-integer key; fields already assigned keep
        // their new values and the rest keep their old ones.
        try {
            mFromTime = obj.getInt(JSON_CTES_FROMTIME);
            mUptoTime = obj.getInt(JSON_CTES_UPTOTIME);
            mMistingTime = obj.getInt(JSON_CTES_MISTINGTIME);
            mIntervalTime = obj.getInt(JSON_CTES_INTERVALTIME);
        }
        catch (JSONException e) {
        }
    }

    private static final String JSON_CTES_WEB_FROMTIME                = "start";
    private static final String JSON_CTES_WEB_UPTOTIME                = "end";
    private static final String JSON_CTES_WEB_MISTINGTIME             = "on";
    private static final String JSON_CTES_WEB_INTERVALTIME            = "off";

    public JSONObject jsonIJCEncode() {
        JSONObject obj = new JSONObject();
        // Puts the same four values as jsonEncode, under the start, end, on and off keys.
        try {
            obj.put(JSON_CTES_WEB_FROMTIME, mFromTime);
            obj.put(JSON_CTES_WEB_UPTOTIME, mUptoTime);
            obj.put(JSON_CTES_WEB_MISTINGTIME, mMistingTime);
            obj.put(JSON_CTES_WEB_INTERVALTIME, mIntervalTime);
        }
        catch (JSONException e) {
        }
        return obj;
    }

    public void jsonIJCDecode(JSONObject obj) {
        try {
            // A missing key gives the same partial update as in jsonDecode.
            mFromTime = obj.getInt(JSON_CTES_WEB_FROMTIME);
            mUptoTime = obj.getInt(JSON_CTES_WEB_UPTOTIME);
            mMistingTime = obj.getInt(JSON_CTES_WEB_MISTINGTIME);
            mIntervalTime = obj.getInt(JSON_CTES_WEB_INTERVALTIME);
        }
        catch (JSONException e) {
        }
    }


}
