/*
 * Lists four result codes a task can report, two OK cases and two NG cases.
 */
package com.miviria.m1app.frgs.utils;

public enum TaskResult {
    OK,
    OK_NO_DATA,
    NG,
    NG_NO_NETWORK
}
