/*
 * Serves workout type and status lists from a local cache, calling the server only on a miss and
 * storing each successful reply under the endpoint id and query key.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;

import com.miviria.m1app.contents.MWApi;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MwWorkout extends MwBase {
	public static final int GET_WORKOUT_TYPE_LIST_ID = 440404481;
	public static final int GET_WORKOUT_STATUS_LIST_ID = 440404482;
	
	public MwWorkout(MwPref setting) {
		super(setting);
	}
	
	public RetVal getWorkoutTypeList(int language_id, int getRaceType) {
		// Zero is replaced by 2 before the key is built, so language 0 and language 2 read and
		// write the same cache row.
		if (language_id == 0) {
			language_id = 2;//read de default one
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("language_id", 
		    String.valueOf(language_id)));
		nameValuePairs.add(new BasicNameValuePair("getRaceType", 
		    String.valueOf(getRaceType)));
		// The key depends on parameter order as well as values, so adding the pairs in a different
		// order would miss every row stored earlier.
		String q_str = nameValuePairs.toString();//list toString is the cache key
		MWApi db_c = _cache_utils.queryApi(GET_WORKOUT_TYPE_LIST_ID, 
		    q_str);//Query and see if local cache DB have this data
		// Refetches when no row exists, when the stored text is empty, or when cmdSucceed reports
		// the stored response as not OK.
		if (db_c == null || TextUtils.isEmpty(db_c.getRStr()) 
		    || cmdSucceed(db_c.getRStr()) != ErrorType.OK) {
			
			RetVal ret = runCommand("getWorkoutTypeList.php", nameValuePairs);
			// Failed calls are returned without being cached, so the next call tries the server
			// again.
			if (ret.isOK()) {//succeed
				db_c = new MWApi();
				db_c.setMWApiId(GET_WORKOUT_TYPE_LIST_ID);
				db_c.setQStr(q_str);
				db_c.setRStr(ret.ret_str);
				_cache_utils.updateApi(db_c);
			}
			return ret;
			
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str  = db_c.getRStr();//get from db
			return ret;
		}
	}
	
	public RetVal getWorkoutStatusList(int language_id) {
		if (language_id == 0) {
			language_id = 2;//read de default one
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("language_id", 
		    String.valueOf(language_id)));
		
		String q_str = nameValuePairs.toString();
		MWApi db_c = _cache_utils.queryApi(GET_WORKOUT_STATUS_LIST_ID, q_str);
		// Any stored row is returned as is, without the emptiness or cmdSucceed checks used for
		// the type list.
		if (db_c == null) {
			
			RetVal ret = runCommand("getWorkoutStatusList.php", nameValuePairs);
			if (ret.isOK()) {
				db_c = new MWApi();
				db_c.setMWApiId(GET_WORKOUT_STATUS_LIST_ID);
				db_c.setQStr(q_str);
				db_c.setRStr(ret.ret_str);
				_cache_utils.updateApi(db_c);
			}
			return ret;
			
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str  = db_c.getRStr();
			return ret;
		}
		
	}
	
}
