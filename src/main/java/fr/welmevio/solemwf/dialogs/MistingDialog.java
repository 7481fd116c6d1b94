package fr.welmevio.solemwf.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fr.welmevio.solemwf.R;

/**
 * A dialog of number pickers whose OK sends the caller's Handler a message of its own what with
 * the picked values in its Bundle.
 */
abstract class MistingDialog extends AlertDialog {
    private final LinearLayout mPickers;

    MistingDialog(Context context, final Handler handler, final int what) {
        super(context);
        mPickers = new LinearLayout(context);
        mPickers.setGravity(Gravity.CENTER);
        setView(mPickers);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message message = handler.obtainMessage(what);
                message.setData(result());
                handler.sendMessage(message);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.annuler), (DialogInterface.OnClickListener) null);
    }

    /**
     * Adds a picker from min to max showing value, followed by a unit label.
     */
    protected NumberPicker addPicker(int min, int max, int value, int unit) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(Math.max(min, max));
        picker.setValue(Math.max(min, Math.min(value, max)));
        mPickers.addView(picker);
        TextView label = new TextView(getContext());
        label.setText(unit);
        label.setPadding(8, 0, 24, 0);
        mPickers.addView(label);
        return picker;
    }

    /**
     * The picked values, under the keys the caller reads.
     */
    protected abstract Bundle result();
}
