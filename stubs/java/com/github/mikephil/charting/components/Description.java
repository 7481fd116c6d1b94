/* Stand-in for the chart library (see ComponentBase): the chart's description, shown or not. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
