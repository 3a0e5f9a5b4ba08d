/*
 * Requests like lists for records, events and shares. Each method builds pairs from the MwPref
 * credentials plus one item id and passes them to runCommand, returning its RetVal as is. No
 * method here reads or writes the cache.
 */
package com.miviria.m1app.connects.mwapiv1;

import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwLike extends MwBase {
	private static final String GET_EVENT_LIKE_LIST_V2 = "getEventLikeListV2.php";
	/**
	 * Same value as MwFriend.GET_FRIEND_INFO_ID; nothing in this class reads it.
	 */
	public final static int GET_FRIEND_INFO_ID = 110100993;
	
	
	public MwLike(MwPref pref) {
		super(pref);
	}
	
	/**
	 * Sends the given id as record_id to getRecordLikeList.php with the auth, token and uid pairs.
	 */
	public RetVal getLikeListRecord(final String id) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("record_id", id));		
		
		return runCommand("getRecordLikeList.php", params);
	}
	
	public RetVal getEventLikeList(final String link_id) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		// like_type is fixed at "13" for every event request; callers cannot choose another value.
		params.add(new BasicNameValuePair("like_type", "13"));
		params.add(new BasicNameValuePair("link_id", link_id));		
		
		return runCommand("getEventLikeList.php", params);
	}
	
	/**
	 * Returns FAIL early when any credential is null; otherwise uses the V2 script with AuthPairs
	 * and a fixed record_type of "3".
	 */
	public RetVal getShareLikeList(final String event_id) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		    return one;
		}
		final List<NameValuePair> params;	
		params = AuthPairs();
		params.add(new BasicNameValuePair("record_type", "3"));
		// String.valueOf on a String returns it unchanged, but a null event_id becomes the text
		// "null" rather than a null value.
		params.add(new BasicNameValuePair("event_id", String.valueOf(event_id)));		
		
		return runCommand(GET_EVENT_LIKE_LIST_V2, params);
	}

}
