/*
 * Edits one sensor input of the current product: the input is taken from the device cache at the
 * index given by the "fr.welmevio.solemwf.input" extra. The fields are filled from that input when
 * the screen is created. They are written back into the same Input object only when the screen is
 * left by back or by the toolbar's up arrow. Integer.MAX_VALUE stands for "no threshold" and
 * appears as an empty field.
 */
package fr.welmevio.solemwf.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.models.Input;

/**
 * Settings of one sensor input of the current product: its name and its low and high thresholds
 * (empty for none), written to the device cache on leaving.
 */
public class SensorInputSettingsActivity extends WFBLActivity {
    /**
     * This is the array element inside the device cache itself, so the setters in onBackPressed
     * change the cached data directly.
     */
    private Input mInput;
    private EditText mName;
    private EditText mLowThreshold;
    private EditText mHighThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_input_settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow goes through onBackPressed, so both ways out save the fields.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.enteteTextView)).setText(R.string.reglages);

        // A missing extra selects input 0, and an index outside mInputs throws
        // ArrayIndexOutOfBoundsException.
        mInput = DataManager.getInstance().getDeviceCache(device).inputsData.mInputs[getIntent().getIntExtra("fr.welmevio.solemwf.input", 0)];
        mName = findViewById(R.id.nameEditText);
        mLowThreshold = findViewById(R.id.lowThresholdEditText);
        mHighThreshold = findViewById(R.id.highThresholdEditText);
        mName.setText(mInput.getName());
        mLowThreshold.setText(threshold(mInput.getLowThreshold()));
        mHighThreshold.setText(threshold(mInput.getHighThreshold()));
    }

    /**
     * The no-threshold marker shows as an empty field; any other value shows as its digits, so 25
     * gives "25".
     */
    private static String threshold(int value) {
        return (value == Integer.MAX_VALUE) ? "" : String.valueOf(value);
    }

    /**
     * A blank field gives Integer.MAX_VALUE, meaning no threshold. Text that is not an int, such
     * as "12.5" or "abc", keeps the previous value, so a typo neither clears nor changes the
     * threshold.
     */
    private static int threshold(EditText field, int previous) {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) return Integer.MAX_VALUE;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return previous;
        }
    }

    @Override
    public void onBackPressed() {
        mInput.setName(mName.getText().toString().trim());
        mInput.setLowThreshold(threshold(mLowThreshold, mInput.getLowThreshold()));
        mInput.setHighThreshold(threshold(mHighThreshold, mInput.getHighThreshold()));
        // The setters run before this call, so the input is updated before the screen finishes.
        super.onBackPressed();
    }
}
