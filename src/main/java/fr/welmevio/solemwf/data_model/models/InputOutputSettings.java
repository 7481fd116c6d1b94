/*
 * Holds how one input acts on one output and carries these settings as a positional JSON array of
 * eight integers. jsonEncode and jsonDecode share one order: settling time on; low, nominal and
 * high raw values; low and high actions; settling time off; leak alert volume. Both methods must
 * change together, or saved settings load into the wrong fields.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * How one input acts on one output: settling times, raw low/nominal/high values and the actions
 * taken on them, and the leak alert volume. Integer.MAX_VALUE stands for an unset value.
 */
public class InputOutputSettings {
    private int mOutputSettlingTimeOn;
    /**
     * Integer.MAX_VALUE marks an unset raw value or volume; settling times and actions start at 0.
     */
    private int mOutputLowRawValue = Integer.MAX_VALUE;
    private int mOutputNominalRawValue = Integer.MAX_VALUE;
    private int mOutputHighRawValue = Integer.MAX_VALUE;
    private int mOutputLowRawValueAction;
    private int mOutputHighRawValueAction;
    private int mOutputSettlingTimeOff;
    private int mOutputLeakAlertVolumeRawValue = Integer.MAX_VALUE;

    public int getOutputSettlingTimeOn() { return mOutputSettlingTimeOn; }

    public void setOutputSettlingTimeOn(int value) { mOutputSettlingTimeOn = value; }

    public int getOutputLowRawValue() { return mOutputLowRawValue; }

    public void setOutputLowRawValue(int value) { mOutputLowRawValue = value; }

    public int getOutputNominalRawValue() { return mOutputNominalRawValue; }

    public void setOutputNominalRawValue(int value) { mOutputNominalRawValue = value; }

    public int getOutputHighRawValue() { return mOutputHighRawValue; }

    public void setOutputHighRawValue(int value) { mOutputHighRawValue = value; }

    public int getOutputLowRawValueAction() { return mOutputLowRawValueAction; }

    public void setOutputLowRawValueAction(int value) { mOutputLowRawValueAction = value; }

    public int getOutputHighRawValueAction() { return mOutputHighRawValueAction; }

    public void setOutputHighRawValueAction(int value) { mOutputHighRawValueAction = value; }

    public int getOutputSettlingTimeOff() { return mOutputSettlingTimeOff; }

    public void setOutputSettlingTimeOff(int value) { mOutputSettlingTimeOff = value; }

    public int getOutputLeakAlertVolumeRawValue() { return mOutputLeakAlertVolumeRawValue; }

    public void setOutputLeakAlertVolumeRawValue(int value) { mOutputLeakAlertVolumeRawValue = value; }

    public JSONArray jsonEncode() {
        // Unset values are written as 2147483647 and read back unchanged.
        return new JSONArray().put(mOutputSettlingTimeOn).put(mOutputLowRawValue).put(mOutputNominalRawValue)
                .put(mOutputHighRawValue).put(mOutputLowRawValueAction).put(mOutputHighRawValueAction)
                .put(mOutputSettlingTimeOff).put(mOutputLeakAlertVolumeRawValue);
    }

    public void jsonDecode(JSONArray array) {
        // getInt throws on a missing index or a non-numeric entry. Fields before that index are
        // already set and the rest keep their values, so a five-entry array updates only the first
        // five.
        try {
            mOutputSettlingTimeOn = array.getInt(0);
            mOutputLowRawValue = array.getInt(1);
            mOutputNominalRawValue = array.getInt(2);
            mOutputHighRawValue = array.getInt(3);
            mOutputLowRawValueAction = array.getInt(4);
            mOutputHighRawValueAction = array.getInt(5);
            mOutputSettlingTimeOff = array.getInt(6);
            mOutputLeakAlertVolumeRawValue = array.getInt(7);
        } catch (JSONException e) {
        }
    }
}
