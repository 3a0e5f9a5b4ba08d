/*
 * Fetches a record summary for a given user through one script, in two forms. The first sends a
 * numeric query uid with hand-built auth pairs. The second sends a string uid plus version "2",
 * starting from AuthPairs. Both return FAIL without a request when the stored signature, uid or
 * password is null.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.util.Log;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwRaceRecord extends MwWorkout{
	private static final String GET_RECORD_SUMMARY = "getRecordSummary.php";

	public MwRaceRecord(MwPref pref) { super(pref); }

	/**
	 * The long is turned into a decimal string for query_uid, so a value such as 42 is sent as
	 * "42".
	 */
	public RetVal getRecordSummary(long queryUidInt) {
		Log.e(TAG, "1 queryId: " + queryUidInt);
		Log.e(TAG, "1 getUid: " + _mw_pref.getUid());
		
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("query_uid", String.valueOf(queryUidInt)));

		return runCommand(GET_RECORD_SUMMARY, params);
	}

	/**
	 * Same script as getRecordSummary. The extra version field "2" is the only other difference,
	 * and queryUidStr is sent unchanged, even if null.
	 */
	public RetVal getRecordSummaryNew(String queryUidStr) {
		Log.e(TAG, "2 queryId: " + queryUidStr);
		Log.e(TAG, "2 getUid: " + _mw_pref.getUid());

		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = AuthPairs();
		params.add(new BasicNameValuePair("query_uid", queryUidStr));
		params.add(new BasicNameValuePair("version", "2"));

		return runCommand(GET_RECORD_SUMMARY, params);
	}
}
