/*
 * Wraps the friend-related server scripts. Each public method builds a list of name/value pairs
 * and hands it, with a script name, to runCommand inherited from MwBase, returning the resulting
 * RetVal. Most methods list auth, a token from the stored signature and password, and the user's
 * uid explicitly; userBlock gets its base pairs from AuthPairs instead. Credentials are read from
 * the MwPref given to the constructor on each call. Only getFriendInfo uses _cache_utils: it looks
 * a response up by GET_FRIEND_INFO_ID plus the request's string form and stores successful
 * responses, so a repeated identical request skips the network.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.contents.MWApi;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwFriend extends MwBase {
	/**
	 * Script names passed to runCommand; other methods pass their script names as inline literals.
	 */
	private static final String URL_BLOCK_USER = "blockUser.php";
	private static final String GET_FOLLOWED_FRIENDS = "getFollowdFriends.php";
	private static final String GET_SIMPLE_FOLLOWED_FRIENDS = "getSimpleFollowedFriends.php";
	private static final String GET_FRIEND_RANKING_NEW = "getFriendRankingNew.php";
	/**
	 * Cache id used by getFriendInfo for both queryApi and updateApi; MwLike declares the same
	 * value.
	 */
	public final static int GET_FRIEND_INFO_ID = 110100993;
	/**
	 * Values for userBlock's block_status, sent as their decimal text, e.g. "1" or "0".
	 */
	public final static int BLOCK_USER = 1;
	public final static int UNBLOCK_USER = 0;
	
	
	/**
	 * The pref is kept by MwBase and read on every request for signature, password and uid.
	 */
	public MwFriend(MwPref pref) {
		super(pref);
	}
	
	/**
	 * Checks the cache before the network: on a hit it builds an OK RetVal from the stored
	 * response; on a miss it runs getFriendInfo.php and caches the reply only when it succeeds.
	 */
	public RetVal getFriendInfo(String fid) {
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("fid", fid));
		
		// The key is ArrayList.toString of the pairs, e.g. "[auth=..., token=..., uid=...,
		// fid=...]", so an entry matches only when every pair value, including token, is
		// identical.
		String m_qstr = params.toString();
		MWApi mwa = _cache_utils.queryApi(GET_FRIEND_INFO_ID, m_qstr);

		if(mwa == null) {
			RetVal rt = runCommand("getFriendInfo.php", params);
			// Failed replies are not stored, so the next call with the same parameters goes to the
			// server again.
			if(rt.isOK()) {
				mwa = new MWApi();
				mwa.setMWApiId(GET_FRIEND_INFO_ID);
				mwa.setQStr(m_qstr);
				mwa.setRStr(rt.ret_str);
				_cache_utils.updateApi(mwa);
			}
			return rt;
		}	
		else {
			// A cache hit fills only err_type and ret_str; any other RetVal fields keep their
			// defaults.
			RetVal ret_val = new RetVal();
			ret_val.err_type = ErrorType.OK;
			ret_val.ret_str = mwa.getRStr();
			return ret_val;
		}
	}
	
	/**
	 * An empty or null target, or any missing credential, yields a FAIL RetVal without contacting
	 * the server.
	 */
	public RetVal followFriend(String follow_uid) {
		if(TextUtils.isEmpty(follow_uid)|| (null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
		    RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		    return one;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("follow_uid", follow_uid));
		
		return runCommand("FollowFriend.php", params);
	}
	
	/**
	 * Sends the id being unfollowed as followed_uid, next to the usual auth, token and uid pairs.
	 */
	public RetVal unfollowFriend(String followed_uid) {
		if(TextUtils.isEmpty(followed_uid)|| (null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("followed_uid", followed_uid));
			
		return runCommand("UnfollowFriend.php", params);
	}
	
	public RetVal getFollowedFriends(String query_uid) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		
		// The query_uid pair is added only when non-null; otherwise the request carries just the
		// three base pairs.
		if(null != query_uid)
			params.add(new BasicNameValuePair("query_uid",query_uid));

		return runCommand(GET_FOLLOWED_FRIENDS, params);
	}
	
	/**
	 * Same request shape as getFollowedFriends, sent to the simple variant of the script.
	 */
	public RetVal getSimpleFollowedFriends(String query_uid) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		
		if(null != query_uid)
			params.add(new BasicNameValuePair("query_uid",query_uid));
		
		return runCommand(GET_SIMPLE_FOLLOWED_FRIENDS, params);
	}

	/**
	 * Asks the server about one id, sent as fid with the base pairs.
	 */
	public RetVal isFollowedFriend(String fid) {
		if(TextUtils.isEmpty(fid)|| (null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("fid", fid));
			
		return runCommand("isFollowedFriend.php", params);
	}
	
	public RetVal searchFriends(String friend_name, int offset, int limit) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("friend_name", friend_name));
		// Paging values go as decimal strings, e.g. offset 20 and limit 10 become "20" and "10".
		params.add(new BasicNameValuePair("offset", Integer.toString(offset)));
		params.add(new BasicNameValuePair("limit", Integer.toString(limit)));
			
		return runCommand("searchFriend.php", params);	
	}
	
	/**
	 * Same parameters as searchFriends, sent to searchFriendSimple.php.
	 */
	public RetVal searchFriendSimple(String friend_name, int offset, int limit) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("friend_name", friend_name));
		params.add(new BasicNameValuePair("offset", Integer.toString(offset)));
		params.add(new BasicNameValuePair("limit", Integer.toString(limit)));
			
		return runCommand("searchFriendSimple.php", params);	
	}
	
	/**
	 * Returns FAIL before any request when signature, uid or password is null.
	 */
	public RetVal getFriendRanking() {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
			one.err_type = ErrorType.FAIL;
			return one;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
			
		return runCommand("getFriendRanking.php", params);	
	}
	
	/**
	 * The type pair is always sent; query_uid only when non-null.
	 */
	public RetVal getFriendRankingNew(String type, String query_uid) {
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
			one.err_type = ErrorType.FAIL;
			return one;
		}
		final List<NameValuePair> params;	
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		params.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		params.add(new BasicNameValuePair("type", type));
		if(null != query_uid)
			params.add(new BasicNameValuePair("query_uid", query_uid));
			
		return runCommand(GET_FRIEND_RANKING_NEW, params);	
	}
	
	/**
	 * block_status is normally BLOCK_USER or UNBLOCK_USER and is sent with String.valueOf next to
	 * block_id; FAIL is returned early when any credential is null.
	 */
	public RetVal userBlock(String BlockId, int block_status) {
	    Log.d(TAG, "userBlock, " + BlockId + ", status: " + block_status);
		if((null == _mw_pref.getSignature())|| (null==_mw_pref.getUid())||(null==_mw_pref.getPassword())) {			
			RetVal one = new RetVal();
		    one.err_type = ErrorType.FAIL;
		    return one;
		}
		final List<NameValuePair> params;	
		params = AuthPairs();
	    params.add(new BasicNameValuePair("block_id", BlockId));
	    params.add(new BasicNameValuePair("block_status", String.valueOf(block_status)));	
	
		return runCommand(URL_BLOCK_USER, params);
	}
}
