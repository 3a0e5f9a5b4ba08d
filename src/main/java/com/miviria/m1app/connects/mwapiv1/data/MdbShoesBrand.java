/*
 * Adds nothing to MdbObj and serves as a distinct type for brand entries.
 */
package com.miviria.m1app.connects.mwapiv1.data;

public class MdbShoesBrand extends MdbObj{
     
}
