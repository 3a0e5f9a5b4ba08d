package com.miviria.m1app.connects.mwapiv1;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.contents.MyCacheProviderUtils;
import com.miviria.m1app.contents.MyCacheProviderUtilsImpl;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the backend clients. A command is a POST of form name/value pairs (or a multipart
 * entity) to base URL + "xxx.php"; the answer is one JSON object whose "error_type" (0 = OK) gives
 * the result and whose body is handed back whole in RetVal.ret_str, on failure too.
 * The main API base is read from the default SharedPreferences key "api_base_url"; a base that a
 * client passes to runCommandNew (the mall's) is replaced by the key "mall_base_url" when it is set.
 */
public class MwBase {
	protected static final String TAG = "MwBase";

	public static final String DEFAULT_API_BASE_URL = "https://www.fitnessapp.example/api/v1/";
	public static final String PREF_API_BASE_URL = "api_base_url";
	public static final String PREF_MALL_BASE_URL = "mall_base_url";

	// the app key sent as "auth"; a stand-in's key, the real one is unknown
	private static final String AUTH_KEY = "m1app-android";
	/**
	 * This applies to connect and to read separately, so one stalled call can take about 30 s + 30
	 * s = 60 s before it fails.
	 */
	private static final int TIMEOUT_MS = 30000;

	protected MwPref _mw_pref;
	protected MyCacheProviderUtils _cache_utils;

	public enum ErrorType {
		OK(0), FAIL(1), SIGNUP_EMAIL_EXIST(2), SIGNATURE_EXPIRED(3), RECORD_ALREADY_EXIST(4);

		private final int code;

		ErrorType(int code) {
			this.code = code;
		}

		/**
		 * Any code that is not listed maps to FAIL.
		 */
		static ErrorType fromCode(int code) {
			for (ErrorType t : values()) {
				if (t.code == code) return t;
			}
			return FAIL;
		}
	}

	/**
	 * Result of one command; plain fields so that Gson can store it (datas/CacheApi).
	 */
	public static class RetVal {
		/**
		 * Starts as FAIL, so a RetVal returned early (a failed multipart write) reads as failure,
		 * with ret_str null.
		 */
		public ErrorType err_type = ErrorType.FAIL;
		public String ret_str;

		public boolean isOK() {
			return err_type == ErrorType.OK;
		}

		public boolean isRecordAlreadyExist() {
			return err_type == ErrorType.RECORD_ALREADY_EXIST;
		}

		public boolean isSignatureExpired() {
			return err_type == ErrorType.SIGNATURE_EXPIRED;
		}
	}

	public MwBase(MwPref pref) {
		_mw_pref = pref;
		_cache_utils = new MyCacheProviderUtilsImpl(pref.getContext());
	}

	public static String getAuth() {
		return AUTH_KEY;
	}

	/**
	 * Lowercase hex SHA-256 of the UTF-8 bytes of s.
	 */
	public static String getToken(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// String.valueOf turns a null s into "null", so those four characters are hashed
			// instead of throwing.
			return Consts.byteArrayToHexString(md.digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	public static String getToken(String a, String b) {
		// Plain concatenation: ("ab", "c") and ("a", "bc") give the same token, and a null part
		// hashes as "null".
		return getToken(a + b);
	}

	/**
	 * The signed triple (auth, token, uid) as a query string, for a partner app.
	 */
	public static String getOauthTokenStr(MwPref p) {
		return URLEncodedUtils.format(authPairs(p), "UTF-8");
	}

	private static List<NameValuePair> authPairs(MwPref p) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", getAuth()));
		// Signature followed by password; the password goes into the request only through this
		// hash.
		params.add(new BasicNameValuePair("token", getToken(p.getSignature(), p.getPassword())));
		params.add(new BasicNameValuePair("uid", p.getUid()));
		return params;
	}

	/**
	 * A new, mutable list with auth, token and uid; callers add their own fields to it.
	 */
	protected List<NameValuePair> AuthPairs() {
		return authPairs(_mw_pref);
	}

	public RetVal runCommand(String php, List<NameValuePair> params) {
		return post(getApiBaseUrl() + php, formBody(params), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public RetVal runCommand(String php, MultipartEntity entity) {
		// The whole entity is buffered in memory so post can send a fixed length. A large upload
		// costs that much heap.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entity.writeTo(out);
		} catch (IOException e) {
			Log.e(TAG, "runCommand " + php + " multipart: " + e);
			return new RetVal();
		}
		// The entity's content type carries its multipart boundary, which must match the bytes
		// just written.
		return post(getApiBaseUrl() + php, out.toByteArray(), entity.getContentType().getValue());
	}

	protected RetVal runCommandNew(String baseUrl, String php, List<NameValuePair> params) {
		// A non-empty mall setting always wins. baseUrl is used only when the key is missing or
		// empty.
		String base = getSetting(PREF_MALL_BASE_URL, null);
		if (TextUtils.isEmpty(base)) base = baseUrl;
		return post(withSlash(base) + php, formBody(params), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * Maps the "error_type" of an answer body to an ErrorType; a body that is not such an object
	 * gives FAIL.
	 */
	protected ErrorType cmdSucceed(String body) {
		if (TextUtils.isEmpty(body)) return ErrorType.FAIL;
		try {
			JSONObject json = new JSONObject(body);
			// A missing or null "error_type" counts as FAIL, never OK. A non-numeric one throws
			// below and also gives FAIL.
			if (json.isNull("error_type")) return ErrorType.FAIL;
			return ErrorType.fromCode(json.getInt("error_type"));
		} catch (JSONException e) {
			return ErrorType.FAIL;
		}
	}

	/**
	 * Drops the cached user statistics, goal and summary answers after the user's data changed.
	 */
	protected void cleanUserStatic() {
		_cache_utils.clearApi(MwUser.GET_USER_STAT_INFO_ID);
		_cache_utils.clearApi(MwUser.GET_USER_GOAL_ID);
		_cache_utils.clearApi(MwUser.GET_USER_SUMMARY_ID);
		// a null entry reads back as no cache
		_mw_pref.cacheApiResponse("getPersonalGoal.php", null);
		_mw_pref.cacheApiResponse("getUserProfile.php", null);
	}

	/**
	 * Downloads the owner's photo to MwPref.getUserImagePath().
	 */
	public boolean downloadImg(String url) {
		if (TextUtils.isEmpty(url)) return false;
		return download(url, new File(_mw_pref.getUserImagePath()));
	}

	/**
	 * Downloads an image to its temp file (getTempImageFile).
	 */
	public boolean downloadImageNew(String url) {
		File file = getTempImageFile(url);
		return file != null && download(url, file);
	}

	/**
	 * The temp file an image URL is kept in: its last path segment under the M1 "Temp" folder.
	 */
	public File getTempImageFile(String url) {
		if (TextUtils.isEmpty(url)) return null;
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) return null;
		String path = _mw_pref.getTempImagePath(name);
		return path == null ? null : new File(path);
	}

	private boolean download(String url, File dest) {
		HttpURLConnection conn = null;
		// The download goes to "<dest>.tmp" first, so the previous file is kept until the copy has
		// completed.
		File tmp = new File(dest.getPath() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 returns false before the temp file is created. The finally
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			// The old file is removed first, so the rename does not rely on overwriting an
			// existing file.
			dest.delete();
			return tmp.renameTo(dest);
		} catch (IOException e) {
			Log.e(TAG, "download " + url + ": " + e);
			tmp.delete();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private RetVal post(String url, byte[] body, String contentType) {
		RetVal ret = new RetVal();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode needs the exact byte count; null params give a zero-length body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Statuses of 400 and above read the error stream, so the server's JSON still reaches
			// ret_str. A null error stream leaves ret_str null, which gives FAIL.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				copy(in, buf);
				in.close();
				ret.ret_str = buf.toString("UTF-8");
			}
			// The answer's error_type decides the result, not the HTTP status.
			ret.err_type = cmdSucceed(ret.ret_str);
		} catch (IOException e) {
			Log.e(TAG, "post " + url + ": " + e);
			// ret_str is only assigned after a full read, so here it stays null.
			ret.err_type = ErrorType.FAIL;
		} finally {
			if (conn != null) conn.disconnect();
		}
		return ret;
	}

	private static byte[] formBody(List<NameValuePair> params) {
		if (params == null) return new byte[0];
		return URLEncodedUtils.format(params, "UTF-8").getBytes(StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// The loop stops at -1 (end of stream). It would also stop at 0, which a blocking read
		// returns only for an empty buffer.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	private String getApiBaseUrl() {
		// Both ".../v1" and ".../v1/" in the preference join to ".../v1/xxx.php".
		return withSlash(getSetting(PREF_API_BASE_URL, DEFAULT_API_BASE_URL));
	}

	private String getSetting(String key, String def) {
		Context ctx = _mw_pref.getContext();
		// Without a context the default is used; for the mall that is the baseUrl that was passed
		// in.
		if (ctx == null) return def;
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, def);
	}

	private static String withSlash(String base) {
		// base must not be null.
		return base.endsWith("/") ? base : base + "/";
	}
}
