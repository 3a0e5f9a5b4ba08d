/*
 * Holds no requests of its own; it only passes the preferences to MwBase.
 */
package com.miviria.m1app.connects.mwapiv1;

import com.miviria.m1app.utils.prefs.MwPref;

public class MwWeb extends MwBase{
	public MwWeb(MwPref pref) { super(pref); }
}
