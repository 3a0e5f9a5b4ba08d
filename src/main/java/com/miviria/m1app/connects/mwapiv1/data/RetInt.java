/*
 * Mutable holder for one int whose public value can be changed after construction.
 */
package com.miviria.m1app.connects.mwapiv1.data;

public class RetInt {
    public int value = 0;
    public RetInt(int val) {
        value = val;
    }
}
