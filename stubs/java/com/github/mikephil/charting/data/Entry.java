/* Stand-in for the chart library (see components.ComponentBase): a point of a data set, with an optional icon. */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float mX;
    private final float mY;
    private Drawable mIcon;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public void setIcon(Drawable icon) { mIcon = icon; }

    public Drawable getIcon() { return mIcon; }
}
