/*
 * Wraps the message endpoints of the remote API. Each public method builds the request fields for
 * one server script and passes them to runCommand, inherited from MwBase, then returns the RetVal
 * it produces. addMessage sends a multipart body so that an image file can be attached. The other
 * methods send name–value pairs that start from AuthPairs. Every method except addMessage first
 * checks that the signature, uid and password stored in _mw_pref are all non-null; if any is
 * missing it returns a RetVal with err_type FAIL and never reaches runCommand.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.util.Log;

import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class MwMessage extends MwBase{
	/**
	 * Script names appended by runCommand; each constant is used by exactly one method below.
	 */
	private final static String MESSAGE_ADD = "addMessage.php";
	private final static String MESSAGE_GET = "getMessage.php";
	private final static String GET_MESSAGE_UNREAD = "getMessageUnread.php";
	private final static String DELETE_MESSAGE = "deleteMessage.php";
	private final static String CREATE_TOP_CHAT = "createTopChat.php";
	private final static String DELETE_TOP_CHAT = "deleteTopChat.php";
	
	public MwMessage(MwPref pref) { super(pref); }
	
	/**
	 * Builds the multipart form field by field: auth, token, uid, then the three numeric ids as
	 * decimal strings, then optional content and image. No credential check runs first, so null
	 * preference values go straight into the StringBody constructors.
	 */
	public RetVal addMessage(long target_id, long receiver_type, int content_type, String content, File image)
	{
		Log.d(TAG, "addMessage target_id>> " + target_id + ", receiver_type>> " + receiver_type + ", content_type>> " + content_type + ", content>> " + content + ", image>> " + image);
		
		// BROWSER_COMPATIBLE mode writes the parts the way a browser form upload does, so the
		// image part goes out with a plain filename header.
		MultipartEntity multi = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		try {
			multi.addPart("auth", new StringBody(getAuth()));
			// The token is derived from the stored signature and password through getToken, the
			// same way as in the pair-based requests.
			multi.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
			multi.addPart("uid", new StringBody(_mw_pref.getUid()));
			multi.addPart("target_id", new StringBody(String.valueOf(target_id)));
			multi.addPart("receiver_type", new StringBody(String.valueOf(receiver_type)));
			multi.addPart("content_type", new StringBody(String.valueOf(content_type)));
			
			// When content is null the content part is left out entirely; otherwise it is sent as
			// text/plain in UTF-8, so non-ASCII text keeps its bytes.
			if(content != null) {
				// messages to this target carry the device info
				if (target_id == 307204) {
					content = content + "\n\n" + _mw_pref.getDeviceInfo();
				}
				
				multi.addPart("content", new StringBody(content, "text/plain", Charset.forName("UTF-8")));
			}
			// The image part is added only for an existing regular file; a null, missing or
			// directory path is skipped silently and the message goes out without it.
			if(image!=null && image.isFile()) {
				multi.addPart("image", new FileBody(image));
			}
			
			return runCommand(MESSAGE_ADD, multi);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Reached only when building a StringBody throws UnsupportedEncodingException. Nothing is
		// sent in that case, and the returned RetVal carries err_type OK.
		RetVal retVal = new RetVal();
    	retVal.err_type = ErrorType.OK;
    	
		return retVal;
	}
	
	/**
	 * Sends the date window and limit exactly as given. The order of start_date and end_date is
	 * not checked, and a limit of 0 is passed through unchanged.
	 */
	public RetVal getMessage(long target_id, long receiver_type, long start_date, long end_date, long limit)
	{
		Log.d(TAG, "getMessage target_id>> " + target_id + ", receiver_type>> " + receiver_type + ", start_date>> " + start_date + ", end_date>> " + end_date + ", limit>> " + limit);
		
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
	    	retVal.err_type = ErrorType.FAIL;
	    	
	    	return retVal;
		}
		
		List<NameValuePair> params = AuthPairs();
		
		params.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
		params.add(new BasicNameValuePair("receiver_type", String.valueOf(receiver_type)));
		params.add(new BasicNameValuePair("start_date", String.valueOf(start_date)));
		params.add(new BasicNameValuePair("end_date", String.valueOf(end_date)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		
		return runCommand(MESSAGE_GET, params);
	}
	
	/**
	 * When full_list is false the field is omitted rather than sent as "false". The company field
	 * is always sent as "0".
	 */
	public RetVal getMessageUnread(boolean full_list)
	{
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
	    	retVal.err_type = ErrorType.FAIL;
	    	
	    	return retVal;
		}
		
		List<NameValuePair> params = AuthPairs();
		
		if (full_list) {
			params.add(new BasicNameValuePair("full_list", "true"));	
		}
		// Added unconditionally, after the optional full_list pair.
		params.add(new BasicNameValuePair("company", "0"));
		
		return runCommand(GET_MESSAGE_UNREAD, params);
	}
	
	public RetVal deleteMessage(long target_id)
	{
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
	    	retVal.err_type = ErrorType.FAIL;
	    	
	    	return retVal;
		}
		
		List<NameValuePair> params = AuthPairs();
		
		params.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
		
		return runCommand(DELETE_MESSAGE, params);
	}


	/**
	 * createTopChat and deleteTopChat send the same two fields and differ only in the script
	 * called. Both log at error level before the credential check.
	 */
	public RetVal createTopChat(long target_id, long type) {
		Log.e(TAG, "createTopChat>> " + target_id + ", " + type);
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = AuthPairs();

		params.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));

		return runCommand(CREATE_TOP_CHAT, params);
	}

	public RetVal deleteTopChat(long target_id, long type) {
		Log.e(TAG, "deleteTopChat>> " + target_id + ", " + type);
		if(_mw_pref.getSignature()==null || _mw_pref.getUid()==null || _mw_pref.getPassword()==null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		List<NameValuePair> params = AuthPairs();

		params.add(new BasicNameValuePair("target_id", String.valueOf(target_id)));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));

		return runCommand(DELETE_TOP_CHAT, params);
	}
}
