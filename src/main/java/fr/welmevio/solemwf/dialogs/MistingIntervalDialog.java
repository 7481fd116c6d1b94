/*
 * Picks an interval with a minutes picker and a seconds picker, capped at max seconds, and returns
 * it in seconds under "misting_interval_result" in the message the base dialog sends on OK.
 */
package fr.welmevio.solemwf.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.NumberPicker;

import fr.welmevio.solemwf.R;

/**
 * The drying time between two mistings, in minutes and seconds; answers
 * "misting_interval_result" in seconds, from 0 to max.
 */
public class MistingIntervalDialog extends MistingDialog {
    private final int mMax;
    private final NumberPicker mMinutes;
    private final NumberPicker mSeconds;

    public MistingIntervalDialog(Context context, Handler handler, int seconds, int max) {
        super(context, handler, 4804427);
        setTitle(R.string.ressuyage);
        // A negative max becomes 0. With max 150, the minutes picker runs from 0 to 2 and the
        // seconds picker from 0 to 59.
        mMax = Math.max(0, max);
        // addPicker clamps the start value, so an initial 200 seconds with max 150 shows 2
        // minutes, since 3 exceeds the range, and 20 seconds.
        mMinutes = addPicker(0, mMax / 60, seconds / 60, R.string.compactMinute);
        mSeconds = addPicker(0, 59, seconds % 60, R.string.compactSecond);
    }

    @Override
    protected Bundle result() {
        Bundle data = new Bundle();
        // The cap applies after combining the two pickers: 2 minutes 59 seconds with max 150 gives
        // min(150, 179) = 150.
        data.putInt("misting_interval_result", Math.min(mMax, mMinutes.getValue() * 60 + mSeconds.getValue()));
        return data;
    }
}
