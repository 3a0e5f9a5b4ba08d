/*
 * Maps watch device names to integer type codes, drawable ids and display strings, and stores the
 * chosen watch type and address through the MwPref passed to the constructor. getGPSType folds
 * every recognized name, the CR5 and GG names included, into MYWATCH_TYPE, so the CR5 and GG codes
 * are only reached when a caller passes them to getGPSTypeString. The setter and getters reach
 * MwPref only when it is non-null; otherwise the setter does nothing and the getters return
 * UNKNOWN_TYPE or null.
 */
package com.miviria.m1app.utils;

import android.text.TextUtils;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.prefs.MwPref;

public class GPSWatchMgr {
    public static final int UNKNOWN_TYPE = 0;
    public static final int MYWATCH_TYPE = 1;
    public static final int MYWATCH_TYPE_CR5 = 2;
    public static final int MYWATCH_TYPE_GG = 3;
    public static final String GG = "GENESIS-Graviton";
    public static final String CR5 = "CREST-CR5";
    public static final String MYWATCH_STR = "MyWatch";
    public static final String MYWATCH_V2 = "MW Watch";
    public static final String MYWATCH_V3 = "MWS Watch";
    public static final String MYWATCH_NEW =  "MW2 Watch";
    public static final String MYWATCH_NEW3 =  "MW3 Watch";

    MwPref _pref;
    public GPSWatchMgr(MwPref pref) {
        _pref = pref;
    }

    /**
     * Matching is exact and case-sensitive; a null or unlisted name gives UNKNOWN_TYPE, and
     * "CREST-CR5" gives 1, not MYWATCH_TYPE_CR5.
     */
    public int getGPSType(String gpsType) {
        if (TextUtils.equals(gpsType, MYWATCH_STR) || TextUtils.equals(gpsType, MYWATCH_V2)
          || TextUtils.equals(gpsType, MYWATCH_V3) || TextUtils.equals(gpsType, MYWATCH_NEW)
          || TextUtils.equals(gpsType, MYWATCH_NEW3) || TextUtils.equals(gpsType, CR5)
          || TextUtils.equals(gpsType, GG)){
            return MYWATCH_TYPE;
        }
        return UNKNOWN_TYPE;
    }


    /**
     * True for the MW2, MW3, CR5 and GG names; "MyWatch", "MW Watch" and "MWS Watch" give false.
     */
    public boolean isMwWatch2Or3(String name){
        if (TextUtils.equals(name, MYWATCH_NEW) || TextUtils.equals(name, MYWATCH_NEW3)
          || TextUtils.equals(name, MYWATCH_NEW3) || TextUtils.equals(name, CR5)
          || TextUtils.equals(name, GG)){
            return true;
        }
        return false;
    }

    public String getGPSTypeString(int type) {
        switch (type) {
            case MYWATCH_TYPE:
                return MYWATCH_STR;
            case MYWATCH_TYPE_CR5:
                return CR5;
            case MYWATCH_TYPE_GG:
            case UNKNOWN_TYPE:
            default:
                return "unknown device";
        }
    }

    /**
     * Only three names have an image; any other name, "MW3 Watch" included, returns 0, which
     * callers must treat as no drawable.
     */
    public int getWatchResId(String name){
        if (TextUtils.equals(name, MYWATCH_V2)){
            return R.drawable.ic_mw;
        }else if(TextUtils.equals(name, MYWATCH_V3)){
            return R.drawable.ic_mws;
        }else if(TextUtils.equals(name, MYWATCH_NEW)){
            return R.drawable.ic_mw2;
        }
        return 0;
    }

    /**
     * The address is written only for a known type, so storing UNKNOWN_TYPE keeps whatever address
     * was saved before.
     */
    public void setGPSWatch(int gpsType, String address) {
        if (_pref == null) return ;
        _pref.setGPSWatchType(gpsType);
        if (gpsType != UNKNOWN_TYPE)
            _pref.setGPSWatchAddress(address);
    }

    public int getGPSWatchType() {
        if(_pref != null) {
            return _pref.getGPSWatchType();
        }
        return UNKNOWN_TYPE;
    }

    public String getGPSWatchAddress() {
        if (_pref != null) {
            return _pref.getGPSWatchAddress();
        }
        return null;
    }
}
