/* Stand-in for the chart library (see components.ComponentBase): unit helpers. */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public class Utils {
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
