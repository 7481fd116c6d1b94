/* Stand-in for the chart library (see components.ComponentBase): a set of bars. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarDataSet;

public interface IBarDataSet {
    BarDataSet asBars();
}
