/*
 * A stand-in for the MPAndroidChart library's Easing, written from the app's calls: the names of the easing
 * curves a chart animation may ask for.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    private Easing() {
    }

    public enum EasingOption {
        EaseInOutCubic,
        EaseInBack
    }
}
