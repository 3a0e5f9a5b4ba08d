/*
 * Holds the login result fields parsed from a JSON response: signature, uid and the login method
 * string. Every key is optional, and an absent or JSON null key leaves its field null.
 */
package com.miviria.m1app.connects.mwapiv1.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MdbLogin {
	String _signature;
	String _uid;
	
	String loginMethod;
	
    public void setLoginMethod(String method) {
        this.loginMethod = method;
    }
    
    public String getLoginMethod() {
        return this.loginMethod;
    }
    
	public MdbLogin() {
	}
	
	public static MdbLogin getInstance(String json) {
		MdbLogin mdb = new MdbLogin();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.isNull("signature")) 
			    mdb.setSignature(jsonObject.getString("signature"));
			if (!jsonObject.isNull("uid")) 
			    mdb.setUid(jsonObject.getString("uid"));
			// Read after signature, so when both keys are present, signature_string overwrites it.
			if (!jsonObject.isNull("signature_string")) 
			    mdb.setSignature(jsonObject.getString("signature_string"));
			if (!jsonObject.isNull("login")) 
			    mdb.setLoginMethod(jsonObject.getString("login"));
		} catch (JSONException e) {
			// Invalid JSON returns an object with every field null.
			e.printStackTrace();
		}
		return mdb;
	}
	
	public void setSignature(String signature) {
		_signature = signature;
	}
	
	public String getSignature() {
		return _signature;
	}
	
	public void setUid(String uid) {
		_uid = uid;
	}
	
	public String getUid() {
		return _uid;
	}
	  
}
