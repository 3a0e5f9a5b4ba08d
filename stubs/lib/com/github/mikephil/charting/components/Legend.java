/*
 * A stand-in for the MPAndroidChart library's Legend, written from the app's calls: when enabled, the chart
 * draws a colour box and the label of each labelled data set under its data.
 */
package com.github.mikephil.charting.components;

/**
 * Has no settings here, unlike MPAndroidChart's Legend, which sets position, form and text.
 */
public class Legend extends ComponentBase {
}
