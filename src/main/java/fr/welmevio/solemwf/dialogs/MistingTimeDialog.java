/*
 * Shows an hours picker (0–23) and a minutes picker (0–59), seeded by splitting the given minutes.
 * It answers their sum in minutes. So the answer ranges from 0 up to 23 × 60 + 59 = 1439; 90 seeds
 * 1 h 30 min and answers 90 if left unchanged.
 */
package fr.welmevio.solemwf.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.NumberPicker;

import fr.welmevio.solemwf.R;

/**
 * The duration of a manual command, in hours and minutes; answers "misting_time_result" in
 * minutes.
 */
public class MistingTimeDialog extends MistingDialog {
    private final NumberPicker mHours;
    private final NumberPicker mMinutes;

    public MistingTimeDialog(Context context, Handler handler, int minutes) {
        super(context, handler, 5066575);
        setTitle(R.string.duree);
        mHours = addPicker(0, 23, minutes / 60, R.string.compactHour);
        mMinutes = addPicker(0, 59, minutes % 60, R.string.compactMinute);
    }

    @Override
    protected Bundle result() {
        Bundle data = new Bundle();
        data.putInt("misting_time_result", mHours.getValue() * 60 + mMinutes.getValue());
        return data;
    }
}
