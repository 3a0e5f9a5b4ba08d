/*
 * Wraps the server's club endpoints: most public methods check that the preferences hold a
 * signature, uid and password, build the request fields, and return the RetVal from runCommand for
 * a named script. When any of the three credentials is null, those methods send nothing and return
 * a new RetVal whose err_type is FAIL. Plain requests use name-value pairs, while updateClub,
 * addChallenge and addChatImage build multipart entities so that UTF-8 text or files can travel
 * with the credentials. getMyClub is the only method that reads from and writes to the API cache
 * kept by the preference object.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.util.Log;

import com.miviria.m1app.datas.CacheApi;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stateless apart from the inherited preference reference, so each call builds its request from
 * scratch and reads the credentials again at call time.
 */
public class MwClub extends MwBase {

	private static final String PROPERTY = "0";
	/**
	 * Script names handed to runCommand; a method picks its endpoint by passing one of these or a
	 * literal such as "getMyClub.php".
	 */
	private static final String ADD_CLUB_CHAT = "addClubChat.php";
	
	/**
	 * Shared by getClubConsecutiveRanking and by getClubRanking when rankType selects the
	 * consecutive ranking.
	 */
	private static final String GET_CLUB_CONSECUTIVE_RANKING = "getClubConsecutiveRanking.php";
	// 圈圈聊天
	private static final String ADD_CHAT_IMAGE = "addClubChatImage.php";
	private static final String GET_CLUB_CHAT = "getClubChat.php";
	// Notify
	private static final String GET_CLUB_NOTIFY_SETTING = "getNotifySetting.php";
	/**
	 * Both notify scripts take club_id only when the caller passes a non-null one.
	 */
	private static final String SET_CLUB_NOTIFY_SETTING = "setNotifySetting.php";
	
	// 取得新版圈圈資訊
	private static final String GET_CLUB_NEW = "getClubNew.php";
	
	// 圈圈排行榜
	private static final String GET_CLUB_NORMAL_RANKING = "getClubRanking.php";
	
	// 刪除圈圈成員
	private static final String KICK_CLUB_MEMBER = "kickClubMember.php";
	
	// 搜尋更多使用者
	private static final String SEARCH_MORE_USER = "searchFriend.php";
	
	// 取得挑戰列表
	private static final String GET_CLUB_CHALLENGES = "getGroupChallengeList.php";
	
	// 取得我的挑戰列表
	private static final String GET_MY_CHALLENGES = "getMyChallengeList.php";
	
	// 取得完成挑戰的名次
	private static final String GET_FINISH_CHALLENGER = "getFinishedChallengeList.php";
	
	// 新增挑戰
	private static final String ADD_CHALLENGE = "addChallenge.php";
	
	// 取得挑戰資料
	private static final String GET_CHALLENGE_INFO = "getChallengeInfo.php";
	
	// 取得圈圈資料
	private static final String GET_CLUB_INFO = "getClubInfo.php";
	
	//取得圈圈會員 群組成員
	private static final String GET_CLUB_MEMBERS = "getClubMembers.php";
	
	/**
	 * pref is passed to the base class, and every method here reads signature, uid and password
	 * through the inherited _mw_pref.
	 */
	public MwClub(MwPref pref) {
		super(pref);
	}

	//由圈圈查排行榜
	public RetVal getClubConsecutiveRanking(String club_id, String type) {
		// All three values are needed because the token is computed from signature and password
		// and the uid is sent as its own field; if any is null, the else branch returns FAIL
		// without contacting the server.
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("auth", getAuth()));
			// The token is built from the current signature and password on each call, so changed
			// credentials take effect on the next request.
			params.add(new BasicNameValuePair("token",getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
			params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
			params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("type", type));
			// Returns the server result as is, with no caching or post-processing.
			return runCommand(GET_CLUB_CONSECUTIVE_RANKING, params);
		}
		else {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
	}
	
	/**
	 * Searches clubs by the caller's text, sent unchanged under query_string after the same
	 * credential fields as the other requests.
	 */
	public RetVal searchClubListWithQueryString(String queryStr) {

        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
        	
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", getAuth()));
			params.add(new BasicNameValuePair("token",getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
			params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
			params.add(new BasicNameValuePair("query_string", queryStr));

            return runCommand("searchClubList.php", params);
        }
        else {
            RetVal retVal = new RetVal();
            retVal.err_type = ErrorType.FAIL;
            return retVal;
        }
    }
	
	// 取得我的圈圈 (結果會快取)
	public RetVal getMyClub() {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			// The cache is keyed by the script name; a non-null entry is returned directly, so no
			// request is made and the stored RetVal object is shared with earlier callers.
			CacheApi cache_api = this._mw_pref.getApiCacheNew("getMyClub.php");
			if(cache_api!=null) {
				return cache_api.ret_val;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", getAuth()));
			params.add(new BasicNameValuePair("token",getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
			params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));

			// The response is cached only when its err_type is OK, so a failed result is not
			// served from the cache and the next call asks the server again.
			RetVal ret_val = runCommand("getMyClub.php", params);
			// The entry records a type code of 3, the script name as key, and the time in whole
			// seconds, e.g. 1,234,567 ms gives 1,234 s after integer division.
			CacheApi api = new CacheApi();
			api.type = 3;
			api.str = "getMyClub.php";
			api.time = System.currentTimeMillis() / 1000;
			api.ret_val = ret_val;
			if(ret_val.err_type == ErrorType.OK)
				this._mw_pref.cacheApiResponse("getMyClub.php", api);
			return ret_val;
		} else {
			RetVal ret_val = new RetVal();
			ret_val.err_type = ErrorType.FAIL;
			return ret_val;
		}
	}
	
	// 新增/更新圈圈
	public RetVal updateClub(String club_id, String club_name, String club_property, String club_permission,
							 File club_logo_file, String invite_ids) {
		
		Log.d(TAG, "updateClub: " + club_id + ", " + club_name + ", " + club_property + ", " + club_permission + ", " + club_logo_file + ", " + invite_ids);
		
		// BROWSER_COMPATIBLE mode is used for all three multipart requests in this class.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("auth", new StringBody(getAuth()));
			entity.addPart("token",new StringBody(getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
			entity.addPart("uid", new StringBody(_mw_pref.getUid()));
			entity.addPart("club_id", new StringBody(club_id));
			
			// club_name is given an explicit UTF-8 charset so non-ASCII names keep their
			// characters; the other text parts use the StringBody constructor without a charset
			// argument.
			entity.addPart("club_name", new StringBody(club_name, "text/plain", Charset.forName("UTF-8")));
			entity.addPart("club_property", new StringBody(club_property));
			entity.addPart("club_permission", new StringBody(club_permission));
			// The description field is always sent as an empty string, whatever the club currently
			// has.
			entity.addPart("club_desc", new StringBody(""));
			entity.addPart("invite_ids", new StringBody(invite_ids));
			
			// The logo part is added only for an existing regular file; for null, a directory or a
			// missing path the request simply has no club_logo part.
			if(club_logo_file!=null && club_logo_file.isFile()) {
				entity.addPart("club_logo", new FileBody(club_logo_file));
			}
			
			// Uses the runCommand overload that takes an entity rather than a parameter list.
			return runCommand("updateClub.php", entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RetVal retval = new RetVal();
		retval.err_type = ErrorType.OK;
		return retval;
	}
	
	// 申請加入圈圈
	public RetVal sendClubApply(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			// AuthPairs supplies the starting parameter list; this method only appends club_id
			// before sending.
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			return runCommand("sendClubApply.php", params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
		
	}
	
	// 離開圈圈
	public RetVal leaveClub(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			return runCommand("leaveClub.php", params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 加入/拒絕圈圈邀請
	public RetVal replyClubInviteOrApply(String club_id, String type, String to_uid) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("type", type));
			// to_uid is optional: with null the field is left out entirely rather than sent empty.
			if(to_uid!=null)
				params.add(new BasicNameValuePair("to_uid", to_uid));
			RetVal retVal = runCommand("replyClubInviteOrApply.php", params);
			return retVal;
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 取得圈圈申請列表
	public RetVal getClubApplicant(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			return runCommand("getClubApplicant.php", params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 圈圈邀請
	public RetVal clubInvite(String club_id, String invite_ids) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("invite_ids", invite_ids));
			return runCommand("clubInvite.php", params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 取得圈圈成員資訊
	public RetVal getClubMembers(String club_id) {
		// Credentials are checked first; club_id is then appended to the AuthPairs list and sent
		// to the members script.
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			
			return runCommand(GET_CLUB_MEMBERS, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 取得該圈圈的資訊
	public RetVal getClubInfo(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			return runCommand(GET_CLUB_INFO, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	public RetVal getNotifySetting(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			// A null club_id produces a request without that field, so the same script serves
			// calls with and without a club.
			if(club_id!=null)
				params.add(new BasicNameValuePair("club_id", club_id));
			return runCommand(GET_CLUB_NOTIFY_SETTING, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 設定好友/圈圈通知狀態
	public RetVal setNotifySetting(String club_id, String notifyType, String notifyStatus) {
		Log.d(TAG, "setNotifySetting, club_id: " + club_id + ", notifyType: " + notifyType + ", notifyStatus: " + notifyStatus);
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			// Like getNotifySetting, club_id is included only when non-null, while notify_type and
			// on_off are always sent.
			if (club_id != null) params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("notify_type", notifyType));
			// notifyStatus goes out under the key on_off, unchanged.
			params.add(new BasicNameValuePair("on_off", notifyStatus));
			return runCommand(SET_CLUB_NOTIFY_SETTING, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	// 取得圈圈排行榜
	//取得圈圈每日/連續排行榜
	public RetVal getClubRanking(String club_id, int rankType, String type) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("auth", getAuth()));
			params.add(new BasicNameValuePair("token",getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
			params.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
			params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("type", type));
			
			// rankType only chooses the script: a value equal to Group.CLUB_RANKING_CONSECUTIVE
			// posts to the consecutive ranking, and any other int, such as 0 when that constant
			// differs, posts to the normal ranking with the same fields.
			if(rankType == Group.CLUB_RANKING_CONSECUTIVE) {
				return runCommand(GET_CLUB_CONSECUTIVE_RANKING, params);
			} else {
				return runCommand(GET_CLUB_NORMAL_RANKING, params);
			}
		}
		else {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
	}
	
	//刪除圈圈成員
	public RetVal clubKickMember(String club_id, String kick_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("kick_id", kick_id));
			
			return runCommand(KICK_CLUB_MEMBER, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}

	// 搜尋更多使用者
	public RetVal searchMoreUser(String searchString, int offset, int num) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			// searchString goes out under friend_name, and this request carries no club_id.
			params.add(new BasicNameValuePair("friend_name", searchString));
			// offset and num are sent as decimal strings, e.g. offset 20 and num 10 become "20"
			// and "10" under offset and limit.
			params.add(new BasicNameValuePair("offset", Integer.toString(offset)));
			params.add(new BasicNameValuePair("limit", Integer.toString(num)));

			return runCommand(SEARCH_MORE_USER, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	//取得圈圈挑戰列表
	public RetVal getClubChallenges(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));

			return runCommand(GET_CLUB_CHALLENGES, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	//取得我的挑戰列表
	public RetVal getMyChallenges(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			// version is always sent as "2" with this request.
			params.add(new BasicNameValuePair("version", "2"));

			return runCommand(GET_MY_CHALLENGES, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	//取得挑戰完成名次列表
	public RetVal getFinishChallengers(String challenge_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			// Keyed by challenge_id rather than club_id.
			params.add(new BasicNameValuePair("challenge_id", challenge_id));

			return runCommand(GET_FINISH_CHALLENGER, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	//新增挑戰
	public RetVal addChallenge(ChallengeInfo info) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			// Multipart is used so the challenge name and description can carry an explicit UTF-8
			// charset.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				entity.addPart("auth", new StringBody(getAuth()));
				entity.addPart("token",new StringBody(getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
				entity.addPart("uid", new StringBody(_mw_pref.getUid()));
				// The group id is converted with String.valueOf, so a numeric id such as 15 is
				// sent as "15".
				entity.addPart("club_id", new StringBody(String.valueOf(info.getGroupId())));
				
				// Name and description are the only UTF-8 parts, which keeps non-ASCII text
				// intact.
				entity.addPart("challenge_name", new StringBody(info.getChallengeName(), "text/plain", Charset.forName("UTF-8")));
				entity.addPart("challenge_type", new StringBody(String.valueOf(info.getChallengeType())));
				entity.addPart("challenge_goal", new StringBody(String.valueOf(info.getChallengeGoal())));
				// Start and end times are sent as String.valueOf of the ChallengeInfo getters, in
				// whatever unit those getters return.
				entity.addPart("start_time", new StringBody(String.valueOf(info.getStartTime())));
				entity.addPart("end_time", new StringBody(String.valueOf(info.getEndTime())));
				entity.addPart("challenge_desc", new StringBody(info.getDescription(), "text/plain", Charset.forName("UTF-8")));
				
				return runCommand(ADD_CHALLENGE, entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			RetVal retval = new RetVal();
			retval.err_type = ErrorType.OK;
			return retval;
		}
		RetVal retval = new RetVal();
		retval.err_type = ErrorType.FAIL;
		return retval;
	}
	
	//新增群組對話
	public RetVal addClubChat(String club_id, String content) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			// The chat text is sent as an ordinary form field under content.
			params.add(new BasicNameValuePair("club_id", club_id));
			params.add(new BasicNameValuePair("content", content));

			return runCommand(ADD_CLUB_CHAT, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	//取得聊天內容列表
	public RetVal getClubChat(String club_id, long date, int limit) {
		Log.d(TAG, "getClubChat club_id= " + club_id + ", date= " + date + ", limit= " + limit);
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			// date and limit are sent as decimal strings; date is a long, so values beyond the int
			// range are sent in full.
			params.add(new BasicNameValuePair("date", Long.toString(date)));
			params.add(new BasicNameValuePair("limit", Integer.toString(limit)));
			return runCommand(GET_CLUB_CHAT, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
	/**
	 * Uploads a chat image for the club as a multipart request with the credentials and club_id.
	 */
	public RetVal addChatImage(String club_id, File image_file) {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("auth", new StringBody(getAuth()));
			entity.addPart("token",new StringBody(getToken(_mw_pref.getSignature(),_mw_pref.getPassword())));
			entity.addPart("uid", new StringBody(_mw_pref.getUid()));
			entity.addPart("club_id", new StringBody(club_id));
			
			// The image part is attached only for an existing regular file; otherwise the request
			// carries only credentials and club_id.
			if(image_file!=null && image_file.isFile()) {
				entity.addPart("image", new FileBody(image_file));
			}
			
			return runCommand(ADD_CHAT_IMAGE, entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RetVal retval = new RetVal();
		retval.err_type = ErrorType.OK;
		return retval;
	}

	// 取得新版圈圈資訊
	public RetVal getClub(String club_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("club_id", club_id));
			return runCommand(GET_CLUB_NEW, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal
				;
	}
	
	/**
	 * Fetches one challenge by challenge_id after the same credential check as the other methods.
	 */
	public RetVal getChallengeInfo(String challenge_id) {
		if(_mw_pref.getSignature()!=null && _mw_pref.getUid()!=null && _mw_pref.getPassword()!=null) {
			List<NameValuePair> params = AuthPairs();
			params.add(new BasicNameValuePair("challenge_id", challenge_id));
			return runCommand(GET_CHALLENGE_INFO, params);
		}
		RetVal retVal = new RetVal();
		retVal.err_type = ErrorType.FAIL;
		return retVal;
	}
	
}
