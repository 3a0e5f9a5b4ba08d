/*
 * Holds two app-wide constants: a map debug key string and a debug-log switch.
 */
package com.miviria.m1app.utils;

public class GdCONSTS {

    public static final String MAP_DEBUG_KEY = "YOUR_MAP_DEBUG_KEY";

    public static final boolean ENABLE_DEBUG_LOG = true;
}
