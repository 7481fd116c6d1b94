package fr.welmevio.solemwf.data_model.models;

/**
 * One measure of a sensor input: its position, its GMT time text and its value.
 */
public class InputMeasure {
    private int mIndex;
    private String mTimestamp = "";
    private double mValue;

    public int getIndex() { return mIndex; }

    public void setIndex(int index) { mIndex = index; }

    public String getTimestamp() { return mTimestamp; }

    public void setTimestamp(String timestamp) { mTimestamp = timestamp; }

    public double getValue() { return mValue; }

    public void setValue(double value) { mValue = value; }
}
