/*
 * Submits a race rating with a score and an optional description, after the usual null check on
 * the stored credentials.
 */
package com.miviria.m1app.connects.mwapiv1;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwRating extends MwBase {
	public MwRating(MwPref pref) { super(pref); }
	
	public RetVal addRaceRating(String race_id, int score, String desc)
	{
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			
			return retVal;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("race_id", race_id));
		params.add(new BasicNameValuePair("score", String.valueOf(score)));
		
		// A null or empty description is left out entirely, so the request then carries only auth,
		// token, uid, race_id and score.
		if(desc!=null && !desc.isEmpty())
		{
			params.add(new BasicNameValuePair("desc", desc));
		}
		return runCommand("addRaceRating.php", params);
	}
}
