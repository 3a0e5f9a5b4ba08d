/*
 * A stand-in for the MPAndroidChart library's ViewPortHandler, written from the app's calls: handed to value
 * formatters, which don't read it.
 */
package com.github.mikephil.charting.utils;

/**
 * Empty here, unlike MPAndroidChart, where it holds the chart's content area.
 */
public class ViewPortHandler {
}
