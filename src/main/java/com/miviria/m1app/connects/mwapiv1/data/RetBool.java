/*
 * Mutable holder for one boolean whose public value can be changed after construction.
 */
package com.miviria.m1app.connects.mwapiv1.data;

public class RetBool {
    public boolean value = false;
    public RetBool(boolean val) {
        value = val;
    }
}
