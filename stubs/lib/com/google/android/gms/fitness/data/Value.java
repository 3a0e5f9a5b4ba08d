/*
 * A stand-in for the Google Fit library's Value, written from the app's calls: the value of one field of a
 * data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {
    private final int value;

    Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
