package fr.welmevio.solemwf.data_model.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One lighting slot: start and end in minutes of the day (-1 when unset) and the days it runs,
 * one bit a day with Monday at bit 0.
 */
public class RelaySlot {
    private int mStart = -1;
    private int mEnd = -1;
    private int mDays;

    public void getTime(int[] start, int[] end) {
        start[0] = mStart;
        end[0] = mEnd;
    }

    public void setTime(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public int getDays() { return mDays; }

    public void setDays(int days) { mDays = days; }

    /**
     * Short name of the day shown at a position of the week, counted from the locale's first day
     * of the week: position 0 is Monday in France and Sunday in the United States.
     */
    public static String getWeekdayName(int displayPosition) {
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        int day = ((firstDay - Calendar.SUNDAY + displayPosition) % 7) + Calendar.SUNDAY;
        return new DateFormatSymbols().getShortWeekdays()[day];
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Start", mStart);
            obj.put("End", mEnd);
            obj.put("Days", mDays);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        mStart = obj.optInt("Start", mStart);
        mEnd = obj.optInt("End", mEnd);
        mDays = obj.optInt("Days", mDays);
    }
}
