/*
 * Parses a login response into the inherited signature and uid plus a new-user flag string.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MdbFbLogin extends MdbLogin {
	String _is_new;
	
	public MdbFbLogin() {
	}
	
	public static MdbFbLogin getInstance(String json) {
		MdbFbLogin mdb = new MdbFbLogin();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Both signature and uid must be present; if either is absent, the returned object has
			// every field null.
			if (jsonObject.isNull("signature") || jsonObject.isNull("uid"))
				return mdb;
			mdb.setSignature(jsonObject.getString("signature"));
			mdb.setUid(jsonObject.getString("uid"));
			if (!jsonObject.isNull("isNew")) 
			    mdb.setIsNew(jsonObject.getString("isNew"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mdb;
	}
	
	public void setIsNew(String isNew) {
		_is_new = isNew;
	}
	
	public String getIsNew() {
		return _is_new;
	}
	/**
	 * Only the exact string "1" counts; null, "0" or "true" all give false.
	 */
	public boolean isNew() {
		if (_is_new != null && TextUtils.equals(_is_new, "1"))
			return true;
		else
			return false;
	}
}
