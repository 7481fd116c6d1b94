package fr.welmevio.solemwf.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.NumberPicker;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.products.Product;

/**
 * The misting time, in minutes and seconds; answers "misting_span_result" in seconds, between the
 * product's minimum (5 s for a misting product of two outputs or fewer, else 10 s) and max.
 */
public class MistingSpanDialog extends MistingDialog {
    private final int mMin;
    private final int mMax;
    private final NumberPicker mMinutes;
    private final NumberPicker mSeconds;

    public MistingSpanDialog(Context context, Product device, Handler handler, int seconds, int max) {
        super(context, handler, 5066571);
        setTitle(R.string.arrosage);
        mMin = (device.isAgricultural() && (device.manufacturerData.getNbOut() <= 2)) ? 5 : 10;
        mMax = Math.max(mMin, max);
        mMinutes = addPicker(0, mMax / 60, seconds / 60, R.string.compactMinute);
        mSeconds = addPicker(0, 59, seconds % 60, R.string.compactSecond);
    }

    @Override
    protected Bundle result() {
        Bundle data = new Bundle();
        data.putInt("misting_span_result", Math.max(mMin, Math.min(mMax, mMinutes.getValue() * 60 + mSeconds.getValue())));
        return data;
    }
}
