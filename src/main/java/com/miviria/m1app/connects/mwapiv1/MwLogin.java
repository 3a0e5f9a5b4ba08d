/*
 * Handles account sessions: email login, Facebook login, signup and logout. Each method builds
 * name/value pairs and calls runCommand with a script name. login, fbLogin, logout and both
 * signups derive the token from secrets passed in as arguments, while fbLogout reads stored
 * credentials from MwPref. logout and both signup overloads clear the cached user info, stat and
 * goal entries keyed by MwUser ids before sending, so a previous account's cached responses are
 * not reused.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.util.Log;

import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwLogin extends MwBase {
	/**
	 * Used by fbLogout; logout names the same script with a literal.
	 */
	private static final String LOGOUT = "logout.php";
	public MwLogin(MwPref pref) {
		super(pref);
	}
	
	/**
	 * The token is derived from pwd alone; notif_token is added only when non-null.
	 */
	public RetVal login(String email, String pwd, String notification_token) {
		final List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(pwd)));
		params.add(new BasicNameValuePair("email", email));
		if (notification_token!=null) 
			params.add(new BasicNameValuePair("notif_token", notification_token));
		return runCommand("login.php", params);
	}
	
	/**
	 * Returns FAIL before touching the stored password when signature, uid or password is null.
	 */
	public RetVal fbLogout() {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		    return one;
		}
		
		final List<NameValuePair> params;
		params = AuthPairs();
		String pwd = _mw_pref.getPassword();
		
		// stored password is the FB uid (leading digits) followed by the access token
		int pos = 0;
		for(int i=0;i<pwd.length();i++) {
			if (!Character.isDigit(pwd.charAt(i)))
				break;
			pos = i;
		}
		
		params.add(new BasicNameValuePair("FBUid", pwd.substring(0, pos+1)));
		params.add(new BasicNameValuePair("FBAccToken", pwd.substring(pos+1, pwd.length())));
		
		return runCommand(LOGOUT, params);
	}
	
	/**
	 * The token comes from fb_uid followed by fb_aToken, the same uid-then-token order that
	 * fbLogout splits apart.
	 */
	public RetVal fbLogin(String email, String fb_uid, String fb_aToken, long expiry, String notification_token) {
		Log.e(TAG, "fbLogin>> " + email + ", " + fb_uid + ", " + expiry + ", " + notification_token);
		final List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(""+fb_uid+fb_aToken)));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("FBUid", fb_uid));
		params.add(new BasicNameValuePair("FBAccToken", fb_aToken));
		// Integer division drops the last three digits, e.g. an expiry of 3600999 is sent as
		// "3600".
		params.add(new BasicNameValuePair("FBATExpiry", ""+(expiry/1000)));
		
		if (notification_token!=null) 
			params.add(new BasicNameValuePair("notif_token", notification_token));
		return runCommand("FBlogin.php", params);
	}
	
	/**
	 * Credentials come from the arguments, not MwPref, and the token from signature followed by
	 * pwd; only err_type is returned, so the reply text is dropped.
	 */
	public ErrorType logout(String signature, String pwd, String uid, String notif_token, String fb_uid, String fb_aToken) {
	    // The cache is cleared before the request, so these entries are gone even if the logout
	    // request fails.
	    _cache_utils.clearApi(MwUser.GET_USER_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_STAT_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_GOAL_ID);
		
		final List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(signature+pwd)));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("FBUid", fb_uid));
		params.add(new BasicNameValuePair("FBAccToken", fb_aToken));

		if (notif_token!=null) 
			params.add(new BasicNameValuePair("notif_token", notif_token));
		RetVal rv = runCommand("logout.php", params);
	    return rv.err_type;
	}
	
	/**
	 * pwd feeds the token and is also sent as its own pair; numeric profile fields go as decimal
	 * strings.
	 */
	public RetVal signup(String email, String pwd, UserProfile profile) {
	    _cache_utils.clearApi(MwUser.GET_USER_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_STAT_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_GOAL_ID);
		
		final List<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(pwd)));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("name", profile.name));
		params.add(new BasicNameValuePair("birth_year", String.valueOf(profile.b_year)));
		params.add(new BasicNameValuePair("birth_month", String.valueOf(profile.b_month)));
		params.add(new BasicNameValuePair("birth_day", String.valueOf(profile.b_day)));
		params.add(new BasicNameValuePair("gender", String.valueOf(profile.gender)));
		params.add(new BasicNameValuePair("country_id", String.valueOf(profile.country_id)));
		params.add(new BasicNameValuePair("city_id", String.valueOf(profile.city_id)));
		params.add(new BasicNameValuePair("language_id", String.valueOf(profile.language_id)));
		
		return runCommand("signup.php", params);
	}
	
	/**
	 * Reduced overload sending only name, email and password, after the same cache clearing as the
	 * profile version.
	 */
	public RetVal signup(String name, String email, String password) {
		//clear related cache data
	    _cache_utils.clearApi(MwUser.GET_USER_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_STAT_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_GOAL_ID);
		
		final List<NameValuePair> params;
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(password)));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("pwd", password));
		params.add(new BasicNameValuePair("name", name));
		
		return runCommand("signup.php", params);
	}
}
