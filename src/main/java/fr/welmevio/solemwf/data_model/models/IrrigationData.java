/*
 * Holds watering settings as public fields and copies them to and from a flat JSON object, with
 * the twelve monthly budgets sent as the array "MonthWB". Decoding is partial: a key that is
 * absent or not an int keeps the field's current value, so decoding into a fresh instance falls
 * back to the constructor and field defaults.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watering settings: programming type, monthly water budgets in percent, the calendar day off
 * (-1 for none) and the master valve delay.
 */
public class IrrigationData {
    public int mProgrammationType;
    /**
     * Twelve entries, one per month, indexed 0 to 11.
     */
    public int[] mMonthWB = new int[12];
    public int mCalendarDayOffDay = -1;
    public int mCalendarDayOffMonth = -1;
    public int mTempoMasterValve;

    /**
     * Starting each month at 100 means a JSON object without "MonthWB" leaves every month at 100
     * percent.
     */
    public IrrigationData() {
        for (int i = 0; i < mMonthWB.length; i++) {
            mMonthWB[i] = 100;
        }
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ProgrammationType", mProgrammationType);
            JSONArray months = new JSONArray();
            for (int month : mMonthWB) {
                months.put(month);
            }
            obj.put("MonthWB", months);
            obj.put("CalendarDayOffDay", mCalendarDayOffDay);
            obj.put("CalendarDayOffMonth", mCalendarDayOffMonth);
            obj.put("TempoMasterValve", mTempoMasterValve);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        mProgrammationType = obj.optInt("ProgrammationType", mProgrammationType);
        JSONArray months = obj.optJSONArray("MonthWB");
        // Only the first twelve entries are read. A shorter array updates only the leading months,
        // so [80, 90] changes months 0 and 1 and leaves the other ten as they were. A non-numeric
        // entry keeps that month's value.
        for (int i = 0; (months != null) && (i < months.length()) && (i < mMonthWB.length); i++) {
            mMonthWB[i] = months.optInt(i, mMonthWB[i]);
        }
        mCalendarDayOffDay = obj.optInt("CalendarDayOffDay", mCalendarDayOffDay);
        mCalendarDayOffMonth = obj.optInt("CalendarDayOffMonth", mCalendarDayOffMonth);
        mTempoMasterValve = obj.optInt("TempoMasterValve", mTempoMasterValve);
    }
}
