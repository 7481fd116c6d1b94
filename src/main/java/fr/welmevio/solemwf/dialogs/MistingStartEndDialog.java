/*
 * Builds a four-picker dialog on MistingDialog's addPicker: start hours, start minutes, end hours
 * and end minutes. The constructor seeds the pickers by splitting the given minutes of the day.
 * result() then reads the pickers and applies the minimum-duration rule and, after it, the
 * same-day rule. The rules act on the final choice only, not on each turn of a picker.
 */
package fr.welmevio.solemwf.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.NumberPicker;

import fr.welmevio.solemwf.R;

/**
 * The start and end of a misting window, in minutes of the day; answers "misting_start_result"
 * and "misting_end_result". The end is kept at least minimumDuration after the start and, with
 * sameDayOnly, before midnight; an unset time shows as 00:00.
 */
public class MistingStartEndDialog extends MistingDialog {
    private final int mMinimumDuration;
    private final boolean mSameDayOnly;
    private final NumberPicker mFromHours;
    private final NumberPicker mFromMinutes;
    private final NumberPicker mUptoHours;
    private final NumberPicker mUptoMinutes;

    public MistingStartEndDialog(Context context, Handler handler, int minimumDuration, int from, int upto, boolean sameDayOnly) {
        super(context, handler, 1397051211);
        setTitle(context.getString(R.string.debut) + " / " + context.getString(R.string.fin));
        mMinimumDuration = minimumDuration;
        mSameDayOnly = sameDayOnly;
        // A negative (unset) start or end becomes 0. Otherwise from / 60 and from % 60 would be
        // negative and fall outside the pickers' 0–23 and 0–59 ranges.
        from = Math.max(from, 0);
        upto = Math.max(upto, 0);
        mFromHours = addPicker(0, 23, from / 60, R.string.compactHour);
        mFromMinutes = addPicker(0, 59, from % 60, R.string.compactMinute);
        mUptoHours = addPicker(0, 23, upto / 60, R.string.compactHour);
        mUptoMinutes = addPicker(0, 59, upto % 60, R.string.compactMinute);
    }

    @Override
    protected Bundle result() {
        int from = mFromHours.getValue() * 60 + mFromMinutes.getValue();
        int upto = mUptoHours.getValue() * 60 + mUptoMinutes.getValue();
        // The gap is taken modulo a day, so an end past midnight counts forward. From 1320 (22:00)
        // to 120 (02:00) gives (120 - 1320 + 1440) % 1440 = 240. An equal start and end gives 0. A
        // short gap moves the end to start plus minimum, wrapping; from 1430 with minimum 30, the
        // end becomes 20.
        if (((upto - from + 1440) % 1440) < mMinimumDuration) {
            upto = (from + mMinimumDuration) % 1440;
        }
        // This runs after the minimum rule, so it also sees an end that the minimum rule wrapped.
        // From 1430 with an end of 20, the end becomes 1439 (23:59).
        if (mSameDayOnly && (upto < from)) {
            upto = 1439;
        }
        Bundle data = new Bundle();
        data.putInt("misting_start_result", from);
        data.putInt("misting_end_result", upto);
        return data;
    }
}
