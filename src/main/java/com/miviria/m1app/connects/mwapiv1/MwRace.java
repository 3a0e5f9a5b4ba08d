/*
 * Sends the app's race-related requests to a web API. Most public methods first check their inputs
 * and the signature, uid and password held in _mw_pref, returning FAIL without a request when any
 * is missing. They then build an ordered list of name/value pairs and pass it, with a PHP endpoint
 * name, to runCommand inherited from MwBase. Some methods build the auth, token and uid pairs
 * inline, while others start from the list AuthPairs returns and append to it. A few reads are
 * cached: getRaceList, getRaceListWithDay and getRacePlans use _cache_utils, keyed by a numeric id
 * plus the rendered pair list, and getRacePlansByUser and getBestRaces store whole RetVal objects
 * in _mw_pref for the signed-in user.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;
import android.util.Log;

import com.miviria.m1app.connects.mwapiv1.data.RetBool;
import com.miviria.m1app.contents.MWApi;
import com.miviria.m1app.datas.CacheApi;
import com.miviria.m1app.datas.RaceCondition;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no instance fields of its own; _mw_pref, _cache_utils and TAG are used here without
 * being declared, so they come from MwBase. Each method builds a fresh pair list per call, so no
 * request data is shared between calls.
 */
public class MwRace extends MwBase {

	/**
	 * Endpoint script names passed to runCommand. Several endpoints further down are written as
	 * literals instead, such as addRacePlan.php, deleteRacePlan.php and isPlanedRace.php.
	 */
	private final static String GET_RACES = "getRaces.php";
	private final static String GET_RACE_COUNT_BY_YEAR = "getRaceCountByYear.php";
	private final static String GET_RACE_BY_ID = "getRaceById.php";
	private final static String SET_LIKE_RACE_RATING = "setLikeRaceRating.php";
	private final static String ADD_RACE_RATING_COMMENTS = "addRaceRatingComments.php";
	private final static String GET_RACE_PLANS = "getRacePlans.php";
	private final static String SET_LIKE_RACE_PLAN = "setLikeRacePlan.php";
	private final static String ADD_RACE_PLAN_COMMENTS = "addRacePlanSubComments.php";
	private final static String GET_BEST_RACES = "getBestRaces.php";
	private final static String GET_USER_RACE_LIT = "getUserRaceList.php";
	private final static String SEARCH_RACE_BY_NAME = "searchRace.php";
	private final static String GET_RACE_STATUS_BY_RID = "getRaceStatusByRaceId.php";
	private final static String GET_RACE_NEW = "getRaceNew.php";
	private final static String GET_RACE_CONDITION = "getRaceCondition.php";
	private final static String GET_ACTIVE_ONLINE_RACE = "getActiveOnlineRace.php";
	private final static String SET_BIB_NUMBER = "preSetBibNumber.php";
	private final static String GET_RACE_FRAME_LOGO = "getRaceFrameLogo.php";
	private final static String GET_RECOMMEND_RACES = "getRecommendRaces.php";

	/**
	 * GET_RACE_LIST serves both getRaceList and getRaceListWithDay; the two differ only in the
	 * names of the date-range parameters.
	 */
	private final static String GET_RACE_LIST = "getRaceList.php";
	private final static String ADD_RACE_PLAN_NEW = "addRacePlanNew.php";

	/**
	 * Record ids under which _cache_utils stores replies. GET_RACE_LIST_ID is shared by both
	 * race-list methods, and their entries stay apart because the stored query string contains the
	 * differing parameter names.
	 */
	public final static int GET_RACE_LIST_ID = 110101761;
	public final static int GET_RACE_PLANS_ID = 15729922;

	/**
	 * Hands the preferences store to MwBase. The methods read signature, uid and password from
	 * _mw_pref on every call rather than keeping copies, so a change of login takes effect on the
	 * next request.
	 */
	public MwRace(MwPref pref) {
		super(pref);
	}

	/**
	 * Returns the race list for a country and a date range, served from _cache_utils when an
	 * identical request was answered before. It fails without a request when country_id is null or
	 * empty, or when any of signature, uid or password is null. start_date and end_date are passed
	 * through unchecked, in whatever format the caller supplies.
	 */
	public RetVal getRaceList(String country_id, String start_date, String end_date) {
		if (!TextUtils.isEmpty(country_id)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("country_id", country_id));
				nameValuePairs.add(new BasicNameValuePair("start_date", start_date));
				nameValuePairs.add(new BasicNameValuePair("end_date", end_date));

                // The rendered list is the cache key. BasicNameValuePair prints as name=value
                // inside the list's brackets, so the key reads like [auth=..., token=..., uid=...,
                // country_id=..., start_date=..., end_date=...]. A change in any value, including
                // auth or token, misses the cache, and the pair order above must stay fixed for
                // keys to match earlier entries.
                final String p_string = nameValuePairs.toString();
                MWApi api = _cache_utils.queryApi(GET_RACE_LIST_ID, p_string);
                if (api == null) {
                    // Cache miss. Only an OK reply is stored, so an error reaches the caller once
                    // and the same request is sent again on the next call.
                    RetVal ret = runCommand(GET_RACE_LIST, nameValuePairs);
                    if (ret.isOK()) {
                        api = new MWApi();
                        api.setMWApiId(GET_RACE_LIST_ID);
                        api.setQStr(p_string);
                        api.setRStr(ret.ret_str);
                        _cache_utils.updateApi(api);
                    }
                    return ret;
                }
                else {
                    // Cache hit: a new RetVal carrying OK and the stored reply text is returned
                    // without contacting the server. Its other fields keep RetVal's defaults.
                    RetVal ret = new RetVal();
                    ret.err_type = ErrorType.OK;
                    ret.ret_str = api.getRStr();
                    return ret;
                }
			} else {
				// Credentials incomplete: FAIL is returned and nothing is sent.
				RetVal ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			// Empty or null country_id: FAIL is returned before the credentials are even looked
			// at.
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

    /**
     * Same flow and cache as getRaceList. The only difference is that the dates go out as
     * start_date_with_day and end_date_with_day.
     */
    public RetVal getRaceListWithDay(String country_id, String start_date, String end_date) {
        if (!TextUtils.isEmpty(country_id)) {
            if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
                nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
                        .getPassword())));
                nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
                nameValuePairs.add(new BasicNameValuePair("country_id", country_id));
                nameValuePairs.add(new BasicNameValuePair("start_date_with_day", start_date));
                nameValuePairs.add(new BasicNameValuePair("end_date_with_day", end_date));

                // Because the parameter names are part of this key text, a list fetched with the
                // same dates here and in getRaceList yields two separate cache entries under
                // GET_RACE_LIST_ID.
                final String p_string = nameValuePairs.toString();
                MWApi api = _cache_utils.queryApi(GET_RACE_LIST_ID, p_string);
                if (api == null) {
                    RetVal ret = runCommand(GET_RACE_LIST, nameValuePairs);
                    if (ret.isOK()) {
                        api = new MWApi();
                        api.setMWApiId(GET_RACE_LIST_ID);
                        api.setQStr(p_string);
                        api.setRStr(ret.ret_str);
                        _cache_utils.updateApi(api);
                    }
                    return ret;
                }
                else {
                    RetVal ret = new RetVal();
                    ret.err_type = ErrorType.OK;
                    ret.ret_str = api.getRStr();
                    return ret;
                }
            } else {
                RetVal ret = new RetVal();
                ret.err_type = ErrorType.FAIL;
                return ret;
            }
        } else {
            RetVal ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }
    }

	/**
	 * Returns one page of plans for a race, cached under GET_RACE_PLANS_ID. offset and limit go
	 * out as decimal text; for example, offset 20 and limit 10 are sent as "20" and "10". It fails
	 * without a request on an empty race_id or missing credentials.
	 */
	public RetVal getRacePlans(String race_id, int offset, int limit) {
		if (!TextUtils.isEmpty(race_id)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_id", race_id));
				nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
				nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));

                // offset and limit are part of this key, so every page is cached as its own entry.
                // A hit for one page says nothing about the others.
                final String qstr = nameValuePairs.toString();
                MWApi api = _cache_utils.queryApi(GET_RACE_PLANS_ID, qstr);
                if (api == null) {
                    RetVal ret = runCommand(GET_RACE_PLANS, nameValuePairs);
                    if (ret.isOK()) {
                        api = new MWApi();
                        api.setMWApiId(GET_RACE_PLANS_ID);
                        api.setQStr(qstr);
                        api.setRStr(ret.ret_str);
                        _cache_utils.updateApi(api);
                    }
                    return ret;
                }
                else {
                    RetVal ret = new RetVal();
                    ret.err_type = ErrorType.OK;
                    ret.ret_str = api.getRStr();
                    return ret;
                }
			} else {
				RetVal ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Returns the plans of queryUid, or of the signed-in user when queryUid is null. Only the null
	 * case reads and writes the _mw_pref cache, under the key getRacePlansByUser.php, so looking
	 * up another user always goes to the server.
	 */
	public RetVal getRacePlansByUser(String queryUid) {
		Log.e(TAG, "getRacePlansByUser>> " + queryUid);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
		nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
				.getPassword())));
		nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
		if (queryUid != null) {
			nameValuePairs.add(new BasicNameValuePair("query_uid", queryUid));
		}
		else {
			nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
			
			// A stored RetVal is returned as it is, before any request is made.
			CacheApi api = _mw_pref.getApiCacheNew("getRacePlansByUser.php");
			if (api != null) {
				return api.ret_val;
			}
		}
		
		RetVal ret = runCommand("getRacePlansByUser.php", nameValuePairs);
		// Only a successful reply is stored, so a failed result is not served from the cache later.
		if (queryUid == null && ret.isOK()) {
			CacheApi api = new CacheApi();
			// The entry stamps the time in whole seconds by integer division; for example,
			// 12345678 ms becomes 12345.
			api.type = 7;
			api.str = "getRacePlansByUser.php";
			api.time = System.currentTimeMillis() / 1000;
			api.ret_val = ret;
			_mw_pref.cacheApiResponse("getRacePlansByUser.php", api);
		}		 
		return ret;
	}

	/**
	 * Asks whether the signed-in user has planned race_id and reports the answer through isPlaned,
	 * returning the request's ErrorType. isPlaned is touched only after an OK reply parses as
	 * JSON. On a failed request or an unparsable reply it keeps whatever the caller set, and an
	 * unparsable reply still returns OK.
	 */
	public ErrorType isPlanedRace(String race_id, RetBool isPlaned) {
		if (!TextUtils.isEmpty(race_id)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				// query_id repeats the signed-in uid, so the check is always about the caller's
				// own plans.
				nameValuePairs.add(new BasicNameValuePair("query_id", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_id", race_id));
				RetVal ret = runCommand("isPlanedRace.php", nameValuePairs);
				if (ret.isOK()) {
					try {
						JSONObject object = new JSONObject(ret.ret_str);
						// Reset first, so a missing or JSON-null isPlaned key reads as not
						// planned.
						isPlaned.value = false;
						if (!object.isNull("isPlaned")) {
							String isPlanedStr = object.getString("isPlaned");
							// Only the exact text "1" counts as planned. "0", "true" or an empty
							// string all leave false.
							if (TextUtils.equals("1", isPlanedStr)) {
								isPlaned.value = true;
							}
						}
					} catch (JSONException e) {
					}
				}
				return ret.err_type;
			} else {
				return ErrorType.FAIL;
			}
		} else {
			return ErrorType.FAIL;
		}
	}

    /**
     * Adds a plan for a race item through addRacePlanNew.php, with the same pairs as addRacePlan.
     * The comment is sent only when it is non-empty, so null and "" both omit the pair. raceItemId
     * is not checked and goes out as given. Only the ErrorType reaches the caller.
     */
    public ErrorType addRacePlanNew(String raceId, String raceItemId, String raceComment) {
        if (!TextUtils.isEmpty(raceId)) {
            if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
                nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
                        .getPassword())));
                nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
                nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
                nameValuePairs.add(new BasicNameValuePair("race_item_id", raceItemId));
                if (!TextUtils.isEmpty(raceComment)) {
                    nameValuePairs.add(new BasicNameValuePair("comment", raceComment));
                }
                RetVal ret = runCommand(ADD_RACE_PLAN_NEW, nameValuePairs);
                return ret.err_type;
            } else {
                return ErrorType.FAIL;
            }
        } else {
            return ErrorType.FAIL;
        }
    }
	
	/**
	 * Same request as addRacePlanNew, sent to addRacePlan.php. The reply body is dropped, and only
	 * its ErrorType is returned.
	 */
	public ErrorType addRacePlan(String raceId, String raceItemId, String raceComment) {
		if (!TextUtils.isEmpty(raceId)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
				nameValuePairs.add(new BasicNameValuePair("race_item_id", raceItemId));
				if (!TextUtils.isEmpty(raceComment)) {
					nameValuePairs.add(new BasicNameValuePair("comment", raceComment));
				}
				RetVal ret = runCommand("addRacePlan.php", nameValuePairs);
				return ret.err_type;
			} else {
				return ErrorType.FAIL;
			}
		} else {
			return ErrorType.FAIL;
		}
	}
	
	/**
	 * Deletes the plan identified by raceId and raceItemId through deleteRacePlan.php. Only raceId
	 * is checked for emptiness.
	 */
	public ErrorType removeRacePlan(String raceId, String raceItemId) {
		if (!TextUtils.isEmpty(raceId)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
				nameValuePairs.add(new BasicNameValuePair("race_item_id", raceItemId));
				RetVal ret = runCommand("deleteRacePlan.php", nameValuePairs);
				return ret.err_type;
			} else {
				return ErrorType.FAIL;
			}
		} else {
			return ErrorType.FAIL;
		}
	}

	/**
	 * Posts a comment under a race plan, sending raceItemPlanId as race_plan_id. It uses the same
	 * endpoint as addRacePlanComment, but adds the empty-id check and builds the pairs inline.
	 */
	public RetVal addRacePlanSubComments(String raceItemPlanId, String comment) {
		if (!TextUtils.isEmpty(raceItemPlanId)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_plan_id", raceItemPlanId));
				nameValuePairs.add(new BasicNameValuePair("comment", comment));
				return runCommand(ADD_RACE_PLAN_COMMENTS, nameValuePairs);
			} else {
				RetVal ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Queries a plan's like state and returns the raw RetVal. Unlike isSetShareLike, the reply is
	 * not parsed here, so the caller reads the result from ret_str.
	 */
	public RetVal isSetLikeRacePlan(String race_plan_id, boolean isLike) {
		if (!TextUtils.isEmpty(race_plan_id)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(),
						_mw_pref.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_plan_id", race_plan_id));
				return runCommand("isSetLikeRacePlan.php", nameValuePairs);
			} else {
				RetVal ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Comments on a shared item. The raceRatingID argument is sent as share_id. The comment itself
	 * is not checked, so an empty one is still sent.
	 */
	public RetVal addShareComment(String raceRatingID, String comment) {
		if (!TextUtils.isEmpty(raceRatingID)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("share_id", raceRatingID));
				nameValuePairs.add(new BasicNameValuePair("comment", comment));
				return runCommand("addShareComment.php", nameValuePairs);
			} else {
				RetVal ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}


    /**
     * Fills isLike from the is_like field of the reply and returns the request's ErrorType. isLike
     * changes only when the reply is OK, parses, and has a non-null is_like. Then exactly "true"
     * gives true, and any other text, such as "1" or "TRUE", gives false.
     */
    public ErrorType isSetShareLike(String raceRatingId, RetBool isLike) {
        if (!TextUtils.isEmpty(raceRatingId)) {
            if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null &&  _mw_pref.getPassword() != null) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
                nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
                nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
                nameValuePairs.add(new BasicNameValuePair("share_id", raceRatingId));
                RetVal ret = runCommand("isSetShareLike.php", nameValuePairs);
                if (ret.isOK()) {
                    try {
                        JSONObject object = new JSONObject(ret.ret_str);
                        if (!object.isNull("is_like")) {
                            String isLikeStr = object.getString("is_like");
                            isLike.value = TextUtils.equals(isLikeStr, "true");
                        }
                    } catch (JSONException e) {
                    }
                }
                return ret.err_type;
            } else {
                return ErrorType.FAIL;
            }
        } else {
            return ErrorType.FAIL;
        }
    }
	
	/**
	 * Sends setShareLike.php for shareId and returns only the ErrorType. It fails early on an
	 * empty id or missing credentials.
	 */
	public ErrorType setShareLike(String shareId) {
		if (!TextUtils.isEmpty(shareId)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null &&  _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("share_id", shareId));
				RetVal ret = runCommand("setShareLike.php", nameValuePairs);
				return ret.err_type;
			} else {
				return ErrorType.FAIL;
			}
		} else {
			return ErrorType.FAIL;
		}
	}
	
	/**
	 * Fetches one page of ratings for raceId, with offset and limit sent as decimal text. Nothing
	 * here is cached, so every call reaches the server.
	 */
	public RetVal getRaceRatings(String raceId, int offset, int limit) {
		RetVal ret;
		if (!TextUtils.isEmpty(raceId)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
				nameValuePairs.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref
						.getPassword())));
				nameValuePairs.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
				nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
				nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
				nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
				
				nameValuePairs.toString();
				
				ret = runCommand("getRaceRatings.php", nameValuePairs);
				return ret;
			} else {
				ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Works like getRacePlansByUser. For a null queryUid the signed-in user's result is read from
	 * or written to _mw_pref under GET_BEST_RACES, while other users are always fetched. The
	 * credential check comes first, so with credentials missing even a stored result is not
	 * returned.
	 */
	public RetVal getBestRaces(String queryUid) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			if (queryUid != null) {
				nameValuePairs.add(new BasicNameValuePair( "query_uid", queryUid ));
			}
			else {
				nameValuePairs.add(new BasicNameValuePair( "query_uid", _mw_pref.getUid() ));
				
				CacheApi api = _mw_pref.getApiCacheNew(GET_BEST_RACES);
				if (api != null) {
					return api.ret_val;
				}
			}
			
			RetVal ret = runCommand(GET_BEST_RACES, nameValuePairs);
			// The whole RetVal is cached for the signed-in user when it succeeded.
			if (queryUid == null && ret.isOK()) {
				CacheApi api = new CacheApi();
				// The entry is tagged with type 4, while getRacePlansByUser uses 7. Both stamp the
				// time in seconds.
				api.type = 4;
				api.str = GET_BEST_RACES;
				api.time = System.currentTimeMillis() / 1000;
				api.ret_val = ret;
				_mw_pref.cacheApiResponse(GET_BEST_RACES, api);
			}
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Fetches the race list of queryUid, or of the signed-in user when queryUid is null, always
	 * from the server. The fixed ver=2 pair is appended after query_uid.
	 */
	public RetVal getUserRaceList(String queryUid) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			if (queryUid != null) {
				nameValuePairs.add(new BasicNameValuePair( "query_uid", queryUid ));
			}
			else {
				nameValuePairs.add(new BasicNameValuePair( "query_uid", _mw_pref.getUid() ));
			}
			nameValuePairs.add(new BasicNameValuePair("ver", "2"));
			
			RetVal ret = runCommand(GET_USER_RACE_LIT, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Searches races by a name fragment. millis goes out as decimal text, so 1500L becomes "1500",
	 * and the page size is fixed at 30, with version=2. partOfName is not checked, so an empty or
	 * null fragment is still sent.
	 */
	public RetVal searchRaceByPartOfNameAndMillis(String partOfName, long millis) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair( "race_name", partOfName ));
			nameValuePairs.add(new BasicNameValuePair( "millis", Long.toString(millis) ));
			nameValuePairs.add(new BasicNameValuePair( "limit", "30" ));
			nameValuePairs.add(new BasicNameValuePair("version", "2"));
			RetVal ret = runCommand(SEARCH_RACE_BY_NAME, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Fetches races for a country, applying the given filter item and filter mode. It needs a
	 * non-empty country_id. millis is sent as decimal text and bFullObj is always "0". The debug
	 * log runs before any check, including for an empty country_id.
	 */
	public RetVal getRaces(String country_id, long millis, String filter_item, String filter_apply) {
		Log.d(TAG, "getRaces country_id>> " + country_id + ", millis>> " + millis + ", filterIndex>> " + filter_item + ", filterApply>> " + filter_apply);
		if (!TextUtils.isEmpty(country_id)) {
			if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
				List<NameValuePair> nameValuePairs = AuthPairs();
				nameValuePairs.add(new BasicNameValuePair("country_id", country_id));
				nameValuePairs.add(new BasicNameValuePair("millis", Long.toString(millis)));
				nameValuePairs.add(new BasicNameValuePair("filter_item", filter_item));
				nameValuePairs.add(new BasicNameValuePair("bFullObj", "0"));
				nameValuePairs.add(new BasicNameValuePair("filter_apply", filter_apply));				
				RetVal ret = runCommand(GET_RACES, nameValuePairs);
				return ret;
			} else {
				RetVal ret = new RetVal();
				ret.err_type = ErrorType.FAIL;
				return ret;
			}
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Fetches one race. race_id is not checked, so null or empty values are sent as they are.
	 */
	public RetVal getRaceById(String race_id) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_id", race_id));
			RetVal ret = runCommand(GET_RACE_BY_ID, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Sends only the AuthPairs list to getRaceCountByYear.php and returns the raw reply.
	 */
	public RetVal getRaceCount() {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			RetVal ret = runCommand(GET_RACE_COUNT_BY_YEAR, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Likes a race rating, sending the id as race_rating_id with no emptiness check.
	 */
	public RetVal setLikeRaceRating(String raceRatingId) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_rating_id", raceRatingId));
			RetVal ret = runCommand(SET_LIKE_RACE_RATING, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Adds a comment to a race rating. Neither the id nor the comment is checked before sending.
	 */
	public RetVal addRaceRatingComment(String raceRatingId, String comment) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_rating_id", raceRatingId));
			nameValuePairs.add(new BasicNameValuePair("comment", comment));
			RetVal ret = runCommand(ADD_RACE_RATING_COMMENTS, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Uses the same endpoint and paging pairs as getRacePlans but starts from AuthPairs. It has no
	 * race_id check and no caching, so every call reaches the server.
	 */
	public RetVal getRacePlansNew(String raceId, int offset, int limit) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_id", raceId));
			nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offset)));
			nameValuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
			RetVal ret = runCommand(GET_RACE_PLANS, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Likes a race plan through setLikeRacePlan.php. The id is sent unchecked.
	 */
	public RetVal setLikeRacePlan(String racePlanId) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_plan_id", racePlanId));
			RetVal ret = runCommand(SET_LIKE_RACE_PLAN, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Comments on a race plan through the same endpoint as addRacePlanSubComments, without its
	 * empty-id check.
	 */
	public RetVal addRacePlanComment(String racePlanId, String comment) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_plan_id", racePlanId));
			nameValuePairs.add(new BasicNameValuePair("comment", comment));
			RetVal ret = runCommand(ADD_RACE_PLAN_COMMENTS, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Fetches a race's status by race_id and returns the raw reply for the caller to parse.
	 */
	public RetVal getRaceStatus(String race_id) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_id", race_id));
			RetVal ret = runCommand(GET_RACE_STATUS_BY_RID, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Fetches races filtered by the RaceCondition stored in _mw_pref. With no stored condition,
	 * only the AuthPairs list is sent. With a condition, it sends area_index, the optional
	 * race_item_info JSON and filter_sign_up, each converted to text.
	 */
	public RetVal getRaceNew() {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			RaceCondition cond = _mw_pref.getRaceCondition();
			if (cond != null) {
				nameValuePairs.add(new BasicNameValuePair("area_index", String.valueOf(cond.getAreaIndex())));

				// Race type filter is sent only when at least one type is selected
				if (cond.getRaceOther() != 0 || cond.getRaceHalf() != 0
						|| cond.getRaceMarathon() != 0 || cond.getRaceTriathlon() != 0) {
					// Each selected type becomes a key set to 1, and unselected types are omitted
					// rather than sent as 0. For example, selecting half and marathon yields an
					// object holding TYPE_RACE_HALF and TYPE_RACE_MARATHON, each equal to 1.
					JSONObject object = new JSONObject();
					try {
						if (cond.getRaceOther() != 0) {
							object.put("TYPE_RACE_OTHER", 1);
						}
						if (cond.getRaceHalf() != 0) {
							object.put("TYPE_RACE_HALF", 1);
						}
						if (cond.getRaceMarathon() != 0) {
							object.put("TYPE_RACE_MARATHON", 1);
						}
						if (cond.getRaceTriathlon() != 0) {
							object.put("TYPE_RACE_TRIATHLON", 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// String.valueOf renders the object as its JSON text, which is sent as a
					// single parameter value.
					nameValuePairs.add(new BasicNameValuePair("race_item_info", String.valueOf(object)));
				}
				nameValuePairs.add(new BasicNameValuePair("area_index", String.valueOf(cond.getAreaIndex())));
				nameValuePairs.add(new BasicNameValuePair("filter_sign_up", String.valueOf(cond.getRaceSignUp())));

			}
			RetVal ret = runCommand(GET_RACE_NEW, nameValuePairs);

			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Fetches the available filter options. It only returns the reply and does not update the
	 * RaceCondition held in _mw_pref.
	 */
	public RetVal getRaceCondition() {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			RetVal ret = runCommand(GET_RACE_CONDITION, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	
	/**
	 * Sends the screen size read from _mw_pref, together with version=2. Float.toString always
	 * keeps a decimal part, so a width of 1080 goes out as "1080.0".
	 */
	public RetVal getActiveOnlineRace() {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("device_width", Float.toString(_mw_pref.getDisplayWidth())));
			nameValuePairs.add(new BasicNameValuePair("device_height", Float.toString(_mw_pref.getDisplayHeight())));
			nameValuePairs.add(new BasicNameValuePair("version", "2"));
			RetVal ret = runCommand(GET_ACTIVE_ONLINE_RACE, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * raceId is a long here and is sent as decimal text; for example, 42 becomes "42".
	 */
	public RetVal getRaceFrameLogo(long raceId) {
		if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_id", String.valueOf(raceId)));
			RetVal ret = runCommand(GET_RACE_FRAME_LOGO, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Pre-sets a bib number for a race item. None of the three values is checked, so null or empty
	 * values go out as given.
	 */
	public RetVal preSetBibNumber(String race_id, String race_item_id, String bib_number) {
		if (_mw_pref.getSignature() != null &&  _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			nameValuePairs.add(new BasicNameValuePair("race_id", race_id));
			nameValuePairs.add(new BasicNameValuePair("race_item_id", race_item_id));
			nameValuePairs.add(new BasicNameValuePair("bib_number", bib_number));
			RetVal ret = runCommand(SET_BIB_NUMBER, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * show=1 is added only when show_all is true. Otherwise the pair is absent altogether rather
	 * than sent as 0.
	 */
	public RetVal getRecommendRaces(boolean show_all) {
		if (_mw_pref.getSignature() != null &&  _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
			List<NameValuePair> nameValuePairs = AuthPairs();
			if (show_all) {
				nameValuePairs.add(new BasicNameValuePair("show", "1"));
			}
			RetVal ret = runCommand(GET_RECOMMEND_RACES, nameValuePairs);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
		
	}
	
}
