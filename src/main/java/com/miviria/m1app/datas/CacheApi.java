/*
 * Plain holder for one cached API result: a type code from the constants below, a time, a string
 * and a MwBase.RetVal, all in public fields with no behaviour of their own.
 */
package com.miviria.m1app.datas;

import com.miviria.m1app.connects.mwapiv1.MwBase;

public class CacheApi {
    public int type;
    public long time;
    public String str;

    public MwBase.RetVal ret_val;

    /**
     * CACHE_TYPE_ALL is 0, and each API-specific type after it takes the next integer, from 1
     * through 12.
     */
    public static final int CACHE_TYPE_ALL = 0;
    public static final int CACHE_TYPE_API_MEDAL = 1;
    public static final int CACHE_TYPE_API_GOAL = 2;
    public static final int CACHE_TYPE_API_CLUB = 3;
    public static final int CACHE_TYPE_API_PB = 4;
    public static final int CACHE_TYPE_API_RSF_CNT = 5;
    public static final int CACHE_TYPE_API_MW_COIN = 6;
    public static final int CACHE_TYPE_API_RACE_PLAN = 7;
    public static final int CACHE_TYPE_API_KEEP_SPORT_DAY = 8;
    public static final int CACHE_TYPE_API_OM_STATUS = 9;
    public static final int CACHE_TYPE_API_TRACKS = 10;
    public static final int CACHE_TYPE_API_GOMORE = 11;
    public static final int CACHE_TYPE_API_PROFILE = 12;

}
