/*
 * Plain holder of public fields pairing a RecordSummaryNew and its year and month with user
 * identification.
 */
package com.miviria.m1app.datas;

public class RecordSummaryData {
    public UserProfile _user_profile;
    public long _personal_id = -1;
    public String _personal_name;
    public boolean _is_personal = true;

    public int type;
    public RecordSummaryNew recordSummary;
    public int year;
    public int month;
}
