/*
 * Wraps the notification endpoints. Each method checks the stored signature, uid and password,
 * returns a FAIL RetVal if any is null, and otherwise builds auth, token and uid pairs before
 * adding its own fields and calling runCommand. When the caller passes no type filter, the two
 * list and count queries fall back to a shared default type string.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwNotify extends MwBase{
	private final static String GET_MUST_READ_NOTIFY = "getMustReadNotify.php";

	// notification types mapped to their behaviours, sent when no types are given
	public final static String NOTIFY_DEFAULT_TYPE_STR = "" + 
			"{\"" + 2 + "\":[\"" + 1 + "\",\"" + 2 + "\",\"5\",\"" + 13 + "\"]," + 
			"" + "\"" + 6 + "\":[\"1\",\"2\",\"5\"]," + 
			"" + "\"" + 9 + "\":[\"1\",\"2\",\"5\",\"" + 12 + "\",\"" + 13 + "\"]," + 
			"" + "\"" + 15 + "\":[\"1\",\"2\",\"5\",\"" + 13 + "\"]," + 
			"\"" + 24 + "\":[\"0\"]," + 
			"\"" + 25 + "\":[\"0\"]," + 
			"\"" + 26 + "\":[\"0\"]," + 
			"\"" + 27 + "\":[\"0\"]," + 
			"\"" + 28 + "\":[\"0\"]," + 
			"\"" + 29 + "\":[\"0\"]," + 
			"\"" + 101 + "\":[\"0\"]," + 
			"\"" + 102 + "\":[\"0\"]}";
	
	public static final int GET_FRIEND_INFO_ID =  110100993;
	
	public MwNotify(MwPref pref) { super(pref); }
	
	/**
	 * before and limit are sent as decimal strings. Only a null types value is replaced by the
	 * default; an empty string is sent as-is.
	 */
	public RetVal queryNotifyListByDate(String types, long before, int limit) {
		
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		if (types == null) 
		{
			types = NOTIFY_DEFAULT_TYPE_STR;
		}
		
		// Auth fields are written out here instead of coming from AuthPairs, in the order auth,
		// token, uid.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("types", String.valueOf(types)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		params.add(new BasicNameValuePair("before", String.valueOf(before)));
		
		return runCommand("getNotificationListWithDate.php", params);
	}
	
	
	/**
	 * Uses the same default-type fallback as queryNotifyListByDate, so both queries filter the
	 * same set when called with null.
	 */
	public RetVal getNotifyUnreadCount(String types)
	{
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		if (types == null) 
		{
			types = NOTIFY_DEFAULT_TYPE_STR;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("types", types));
		
		return runCommand("getNotificationUnreadCnt.php", params);
	}
	
	public RetVal setNotifyViewed(String notification_id)
	{
		// A null or empty id fails here together with missing credentials, so no request is sent
		// for it.
		if(TextUtils.isEmpty(notification_id) || _mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("notification_id", notification_id));
		
		return runCommand("setNotificationViewed.php", params);
	}
	
	public RetVal getMustReadNotify()
	{
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			
			return retVal;
		}
		
		// Needs no fields beyond authentication.
		List<NameValuePair> params = AuthPairs();
		
		return runCommand(GET_MUST_READ_NOTIFY, params);
	}
}
