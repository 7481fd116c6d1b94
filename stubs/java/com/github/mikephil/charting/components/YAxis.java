/* Stand-in for the chart library (see ComponentBase): a vertical axis. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
