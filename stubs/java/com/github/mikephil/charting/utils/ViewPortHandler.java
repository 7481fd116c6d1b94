/* Stand-in for the chart library (see components.ComponentBase): the drawn area, handed to formatters. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    public final RectF contentRect = new RectF();
}
