/* Stand-in for the chart library (see ComponentBase): a labelled horizontal line at a value. */
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition {LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM}

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 1f;
    private float mTextSize = 10f;
    private float[] mDash;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() { return mLimit; }

    public String getLabel() { return mLabel; }

    public void setLineWidth(float width) { mLineWidth = width; }

    public float getLineWidth() { return mLineWidth; }

    /**
     * The phase argument is ignored here, unlike the library, which passes it to the line's dash
     * effect.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[] {lineLength, spaceLength};
    }

    public float[] getDash() { return mDash; }

    public void setLabelPosition(LimitLabelPosition position) { mLabelPosition = position; }

    public LimitLabelPosition getLabelPosition() { return mLabelPosition; }

    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }
}
