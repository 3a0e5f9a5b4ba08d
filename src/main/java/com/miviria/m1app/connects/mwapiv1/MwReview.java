/*
 * Requests review data: a comparison between two time ranges, or the last-week report. Both
 * methods check the stored credentials and then build the auth, token and uid pairs by hand before
 * calling runCommand.
 */
package com.miviria.m1app.connects.mwapiv1;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwReview extends MwBase{
	public MwReview(MwPref pref) { super(pref); }

	/**
	 * All four bounds are sent as decimal strings with no check on their order or on overlap
	 * between the main and compare ranges.
	 */
	public RetVal getReviewPeriod(long start_time, long end_time, long compare_start_time, long compare_end_time) {

		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("start_time", String.valueOf(start_time)));
		params.add(new BasicNameValuePair("end_time", String.valueOf(end_time)));
		params.add(new BasicNameValuePair("compare_start_time", String.valueOf(compare_start_time)));
		params.add(new BasicNameValuePair("compare_end_time", String.valueOf(compare_end_time)));

		return runCommand("GetReview.php", params);
	}

	/**
	 * Sends only the authentication fields; which week is reported is left to the script.
	 */
	public RetVal getLastWeekReport() {

		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

		return runCommand("GetLastWeekReport.php", params);
	}

}
