/*
 * Holds one training or race record and turns server JSON into it, along with its maps, waypoints,
 * analysis, weather, equipment, comments, likes and multi-sport splits. The static factories on
 * the outer class build records from a full record object or from a wall feed entry, and nested
 * types parse their own JSON pieces. Parsing is lenient: a key that is absent or null leaves the
 * field at its default, and a JSONException usually ends the parse while keeping what was filled
 * in so far. After parsing, the instance methods change the comment, like and photo lists in
 * place. The privacy helpers convert between stored privacy codes and list positions.
 */
package com.miviria.m1app.datas;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.consts.Consts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingRecord {
	private static final String TAG = "TrainingRecord";
	/**
	 * Set only when the JSON carries "isRace", and true only when that value is the string "1".
	 */
	public boolean _is_race = false;
	public String _id;
	public Owner _owner;
	/**
	 * Filled from "status_id", and only when that value is not an empty string.
	 */
	public int _status;
	public String _shoed_id;
	public String _bike_id;
	/**
	 * Milliseconds since the epoch. The JSON holds seconds, so the parsers multiply by 1000 and
	 * getDateTimeUTCStr divides back.
	 */
	public long _date_time_utc;
	public double _distance_km;
	/**
	 * Filled from "time_interval". The full parser takes it with getLong, and the wall parser
	 * rounds a decimal value.
	 */
	public long _time_interval;
	public int _workout_type;
	/**
	 * Kept as text. The default is ANDROID_MANUAL's value, so a record with no "device_id" reports
	 * 8 from getUploadType.
	 */
	public String _upload_type = UploadType.ANDROID_MANUAL.getValue()+"";
	public String _device_name;
	/**
	 * Defaults to 1 when the JSON has no "wtype"; "wvalue" fills _cond_val the same way.
	 */
	public int _cond_type = 1;
	public int _cond_val = 0;
	public String _weather;
	public String _place;
	public String _description;
	public String _fb_share_dsc;
	/**
	 * Created on the first addPhoto. It stays null, and photoNum returns 0, until some photo is
	 * added.
	 */
	public ArrayList<PhotoItem> _photos;
	/**
	 * The default constructor fills this from Consts.getCurrentTimeDiff(). The Training
	 * constructor copies it from the Training object instead.
	 */
	public int _time_diff_in_min =0;
	public int _view_level =0;
	public long _create_time;
	public long _modify_time;
	
	/**
	 * Returned by getDistance for the swim type, and _dist_bike for the bicycle and bike race
	 * types, in place of _distance_km.
	 */
	public double _dist_swim;
	public double _dist_bike;
	
	public Analysis _ana;
	public WPT _wpt;
	public WeatherContent _wc;	
	public Summary _summary;
	public Equip _equip_shoes;
	public Equip _equip_bike;
	public boolean _is_liked;	
	/**
	 * Comment count as sent by the server. addCommentByOwner raises it, but addComment and
	 * replaceComments leave it unchanged.
	 */
	public int _comment_cnt;
	/**
	 * Private, so that changes go through set_like_cnt, addLikeToFront and removeLike, which keep
	 * it in step with likeUsers.
	 */
	private int _like_cnt;
	public ArrayList<Comment> _comments;
	
	public int _calories;
	/**
	 * The heart-rate series stay as raw JSON arrays. Only hrSection is turned into numbers while
	 * parsing.
	 */
	public JSONArray hrKmBpm;
    public JSONArray hrBpm100m;
    public JSONArray hrMin;
    /**
     * One value per zone, in the order of the "hr_section" keys "1", "2", "3" and so on.
     */
    public Float[] hrSection;
    public int avgBpm;
    public int hrMax;
    private int commentTotal;
    private ArrayList<UserBasicInfo> likeUsers;
    public String raceCountryId;

	public String raceName;
	public String raceItemId;
	public long raceOfficialTime;
    /**
     * 1 for a training record, and 2 or 3 for a wall event, as set by getInstanceForWall and read
     * by getIDDateListForWall.
     */
    public int recordType;
    public int eventType;
    /**
     * Raw event payload for wall events. parsePhotoFromJson reads its "images" to fill _photos.
     */
    public JSONObject eventJson;
    /**
     * True only when "mw_multi_bool" equals 1. Only in that case are multiSports and
     * multiSportDatas filled.
     */
    public boolean isMultiSport = false;
    public ArrayList<MultiSport> multiSports;
    public ArrayList<MultiSportData> multiSportDatas;
    public int hasMap=0;
    private long raceId;
    private String racePlanDeclaration;
    public int cadence;
    long avgRPM = 0;

    public void setCadence(int rpm)
    {
    	cadence = rpm;
    }
    
    public int getCadence()
    {
    	return cadence;
    }    
    
    public void setCommentTotal(int total)
    {
    	commentTotal = total;
    }
    
    public int getCommentTotal()
    {
    	return commentTotal;
    }    
    
    public void set_like_cnt(int cnt)
    {
    	_like_cnt = cnt;
    }
    
    public int get_like_cnt()
    {
    	return _like_cnt;
    }    
    
    public void setLikeUsers(ArrayList<UserBasicInfo> users)
    {
    	likeUsers = users;
    }
    
    public ArrayList<UserBasicInfo> getLikeUsers()
    {
    	return likeUsers;
    }
    
    public void setAvgRPM(long arpm)
    {
    	avgRPM = arpm;
    }
    
    public long getAvgRPM()
    {
    	return avgRPM;
    }
    
    /**
     * Picks the distance field that matches the workout type, so a bike ride reports _dist_bike
     * even when _distance_km also holds a value. The race types and "others" are checked first and
     * return _distance_km. The switch then handles training types, and any type it does not list
     * gives 0.
     */
    public double getDistance(){
		if (_workout_type == WorkoutTypeMgr.RACE_OTHER_TITLE_ID || _workout_type == WorkoutTypeMgr.RACE_MARATHON_ID || _workout_type == WorkoutTypeMgr.RACE_HALF_MARATHON_ID || _workout_type == WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID || _workout_type == WorkoutTypeMgr.TRAINING_OTHERS_ID)
			return _distance_km;
    	switch(_workout_type){
    	case WorkoutTypeMgr.TRAINING_RUNNING_ID:
    	case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
    	case WorkoutTypeMgr.TRAINING_HIKING_ID:
    	case WorkoutTypeMgr.TRAINING_YOGA_ID:
    		return _distance_km;
    	case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
    	case WorkoutTypeMgr.RACE_BIKE_ID:
    		return _dist_bike;
    	case WorkoutTypeMgr.TRAINING_SWIM_ID:
    		return _dist_swim;
    	}
    	return 0;
    }

	/**
	 * Used by the JSON factories. The time-zone offset comes from the device here, because the
	 * JSON parsers never set it.
	 */
	public TrainingRecord()
	{
		_time_diff_in_min = Consts.getCurrentTimeDiff();
	}

    //create Training object to store
	public TrainingRecord(Training t)
	{
		_id				= t.getRid();
		_workout_type	= t.getWorkoutType();
		_time_diff_in_min	= t.getTimeDiff();
		_date_time_utc	= t.getDateTime();
		_distance_km	= t.getDistance();
		_time_interval	= t.getInterval();		
		_status			= t.getStatus();
		_shoed_id		= t.getShoesId();
		_bike_id		= t.getBikeId();
		_view_level		= t.getViewLevel();
		_weather		= t.getWeather();
		_place			= t.getPlace();
		_description	= t.getDescription();
		_fb_share_dsc	= t.getFBShareDsc();
		_photos			= t.getPhotoItems();
		_failed_up_num	= t.getFailedUpNum();
		_uptime			= t.getUpTime();		
		_fb_up			= t.getFBUp();
		raceItemId = t.getRaceItemId();
		raceOfficialTime = t.getRaceOfficialTime();
		cadence = t.getCadence();
	}

    /**
     * Fills _photos from eventJson, so eventJson has to be assigned before this is called. Nothing
     * happens when eventJson is null or lacks "image_count" or "images".
     */
    private static void parsePhotoFromJson(TrainingRecord trainingRecord) {
        if (trainingRecord.eventJson == null) {
            return;
        }

        JSONObject json = trainingRecord.eventJson;
        if (json.isNull("image_count") || json.isNull("images")) {
            return;
        }

        try {
            // The count is read and not kept. If the value is not a number, getInt throws, and the
            // photo loop is skipped through the catch below.
            json.getInt("image_count");
            JSONArray pic = json.getJSONArray("images");
            PhotoItem pi;
            if (pic != null) {
                for (int p = 0; p < pic.length(); p++) {
                    JSONObject xpic = pic.getJSONObject(p);
                    // An image without "thumb_link" is skipped. Link, description and size are
                    // optional.
                    if (!xpic.isNull("thumb_link")) {
                        pi = new PhotoItem();
                        // event photos carry no id
                        pi._id = null;
                        pi.urlThumbnail = xpic.getString("thumb_link");
                        if (!xpic.isNull("photo_link")) {
                            pi.url = xpic.getString("photo_link");
                        }

                        if (!xpic.isNull("photo_description")) {
                            pi.description = xpic.getString("photo_description");
                        }

                        // Width and height are parsed on their own, so a bad width still lets the
                        // height be set. A dimension that is not a number stays at the PhotoItem
                        // default.
                        if (!xpic.isNull("size")) {
                            JSONObject sizeJson = xpic.getJSONObject("size");
                            try {
                                pi.width = Integer.valueOf(sizeJson.getString("width"));
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }

                            try {
                                pi.height = Integer.valueOf(sizeJson.getString("height"));
                            } catch (NumberFormatException e1) {
                                e1.printStackTrace();
                            }
                        }
                        trainingRecord.addPhoto(pi);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns null for an empty string and for text that is not a JSON object. Otherwise it hands
	 * over to the JSONObject overload.
	 */
	public static TrainingRecord getInstance(String jsonStr){
		if(TextUtils.isEmpty(jsonStr)){
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			return getInstance(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Parses a full record. It returns null when "record_id" is missing. Once the record exists, a
     * JSONException on any later key stops the parse and returns the record filled up to that
     * point. Each optional key is guarded by isNull, so an absent key keeps the field default.
     */
    public static TrainingRecord getInstance(JSONObject json){
        TrainingRecord tr = null;

        try {
            if(!json.isNull("record_id")){
                tr = new TrainingRecord();
                tr._id = json.getString("record_id");
                if(!json.isNull("owner")){
                    tr._owner = Owner.getInstance(json.getJSONObject("owner"));
                }
                // The race-only keys (item, country, rating, race id, plan) are read only when
                // "isRace" is present, even if its value is "0".
                if(!json.isNull("isRace")){
                    if (TextUtils.equals("1", json.getString("isRace"))) {
                        tr._is_race = true;
                    } else {
                        tr._is_race = false;
                    }

                    if (!json.isNull("race_item_id")) {
                        tr.raceItemId = json.getString("race_item_id");
                    }

                    if (!json.isNull("race_country_id")) {
                        tr.raceCountryId = json.getString("race_country_id");
                    }

                    if(!json.isNull("race_rating_score")){
                        tr.setRatingScore(json.getInt("race_rating_score"));
                    }

                    if(!json.isNull("race_rating_desc")){
                        tr.setRatingComment(json.getString("race_rating_desc"));
                    }

                    if (!json.isNull("race_id")) {
                        tr.setRaceId(json.getLong("race_id"));
                    }

                    if (!json.isNull("race_plan_desc")) {
                        tr.setRacePlanDeclaration(json.getString("race_plan_desc"));
                    }
                }
                // "type_id" may come as a string, so it is read as text and parsed. A value that
                // is not a number leaves _workout_type at 0.
                if(!json.isNull("type_id")){
                    try{
						int typeId = Integer.parseInt(json.getString("type_id"));
			            tr._workout_type = typeId;
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }

                }
                if(!json.isNull("wtype")){
                    tr._cond_type = json.getInt("wtype");
                }
                if(!json.isNull("wvalue")){
                    tr._cond_val = json.getInt("wvalue");
                }

                if(!json.isNull("device_id")){
                    tr._upload_type = json.getString("device_id");
                }
                if(!json.isNull("device_name")){
                    tr._device_name = json.getString("device_name");
                }

                if(!json.isNull("datetime_utc")){
                    try{
                        // json time unit is sec/ getTime return ms.
                        long tm = Long.parseLong(json.getString("datetime_utc"));
                        tr._date_time_utc = tm*1000;

                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                // The empty-string check comes before getLong, because getLong on "" throws and
                // would end the whole parse.
                if(!json.isNull("time_interval") && (json.get("time_interval")!=null) && !(json.get("time_interval")).equals("")){                 
					long int_time = json.getLong("time_interval");
                    tr._time_interval = int_time;
                }
				// Each distance is parsed from its string form on its own. A value that is not a
				// number keeps the default 0, and the keys after it are still read.
				if (!json.isNull("distance")) {
					try
					{
						double distance = Double.parseDouble(json.getString("distance"));
						tr._distance_km = distance;
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				if (!json.isNull("distSwim")) {
					try
					{
						double distance = Double.parseDouble(json.getString("distSwim"));
						tr._dist_swim = distance;
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				if (!json.isNull("distBike")) {
					try
					{
						double distance = Double.parseDouble(json.getString("distBike"));
						tr._dist_bike = distance;
					}
					catch(NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				if (!json.isNull("view_level")) {
	                try{
						int view_level = Integer.parseInt(json.getString("view_level"));
						tr._view_level = view_level;
					}catch(NumberFormatException e){
				   		e.printStackTrace();
					}
				}
                // Same empty-string guard as time_interval. Without it, getInt on "" would throw
                // and stop the parse.
                if(!json.isNull("status_id") && (json.get("status_id")!=null) && !(json.get("status_id")).equals("")){

                    int satusId = json.getInt("status_id");
                    tr._status = satusId;
                }
                if(!json.isNull("weather")){
                    tr._weather = json.getString("weather");
                }
                if(!json.isNull("place")){
                    tr._place = json.getString("place");
                }
				if (!json.isNull("description")) {
					String descrip = json.getString("description");
					tr._description = descrip;
				}	
				// photos
				JSONArray photos;
	            if(!json.isNull("photos")){
                    photos = json.getJSONArray("photos");
                    if(photos!=null){
                        PhotoItem pi;
                        for(int p=0;p<photos.length();p++){
                            JSONObject photo = photos.getJSONObject(p);
                            // Only photos with both an id and a thumbnail are kept. A missing
                            // width or height leaves it at its default.
                            if(!photo.isNull("img_id") && !photo.isNull("img_thumb")){
                                pi = new PhotoItem();
                                pi._id = photo.getString("img_id");
                                pi.urlThumbnail = photo.getString("img_thumb");
                            	if (!photo.isNull("img_url")) {
                            		pi.url = photo.getString("img_url");
								}

                            	if(!photo.isNull("img_description")){
                            		pi.description = photo.getString("img_description");
                            	}
                                try{
                                	pi.width = Integer.valueOf(photo.optString("img_width"));
                                }catch(NumberFormatException e){
                                	e.printStackTrace();
                                }
                                try{
                                	pi.height = Integer.valueOf(photo.optString("img_height"));
                                }catch(NumberFormatException e){
                                	e.printStackTrace();
                                }
                                tr.addPhoto(pi);
                            }
                        }
                    }
                }
                
	            // Each nested type parses its own sub-object and can return null for null input.
	            if(!json.isNull("analysis"))
	            {
	            	tr._ana = Analysis.getInstance(json.getJSONObject("analysis"));	            	
	            }
	            if(!json.isNull("weather_content"))
	            {
	            	tr._wc = WeatherContent.getInstance(json.getJSONArray("weather_content"));
	            }
				// Any number other than 0 counts as liked, so "2" gives true.
				if(!json.isNull("is_liked")) {
                    try {
						tr._is_liked = Integer.parseInt(json.getString("is_liked")) == 0?false:true;
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
				}
				if(!json.isNull("like_cnt")) {					
					tr.set_like_cnt(json.getInt("like_cnt"));
				}				
				if(!json.isNull("comment_cnt")) {
                    try {
						tr._comment_cnt = Integer.parseInt(json.getString("comment_cnt"));
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
				}	
				if(!json.isNull("summary")) {
					JSONObject obj = json.getJSONObject("summary");
					tr._summary = Summary.getInstance(obj);
				}
				if(!json.isNull("equip_shoes")) {
					JSONObject obj = json.getJSONObject("equip_shoes");
					tr._equip_shoes = Equip.getInstance(obj);
				}
				if(!json.isNull("equip_bikes")) {
					JSONObject obj = json.getJSONObject("equip_bikes");
					tr._equip_bike = Equip.getInstance(obj);
				}
				if(!json.isNull("ModifyTime")) {
	                try{
						tr._modify_time = Long.parseLong(json.getString("ModifyTime"));
					}catch(NumberFormatException e){
				   		e.printStackTrace();
					}
				}
				if(!json.isNull("CreateTime")) {
	                try{
						tr._create_time = Long.parseLong(json.getString("CreateTime"));
					}catch(NumberFormatException e){
				   		e.printStackTrace();
					}
				}
				
				if(!json.isNull("Calories")) {
                    try{
						tr._calories = Integer.parseInt(json.getString("Calories"));
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
				}	
				// Comments that Comment.getInstance returns as null are left out. addComment
				// creates the list on the first kept comment.
				if (!json.isNull("comments")) {
					JSONArray cmtAry = json.getJSONArray("comments");
					if (cmtAry != null) {						
						for (int c = 0; c < cmtAry.length(); c++) {
							JSONObject cmtJson = cmtAry.getJSONObject(c);
							Comment cmt = Comment.getInstance(cmtJson);
							if (cmt != null) {
								tr.addComment(cmt);
							}
						}
					}
				}
				
				//likes	
				if(!json.isNull("likes")) {					
					tr.setLikeUsers(UserBasicInfo.getInstance(json.getJSONArray("likes"))); 
				}		
				
				
				if(!json.isNull("race_name")) {				
					tr.raceName = json.getString("race_name");
				}
				if(!json.isNull("hr_kmBpm")) {		
					tr.hrKmBpm = json.getJSONArray("hr_kmBpm");
				}
				if(!json.isNull("hr_bpm_100m")) {		
					tr.hrBpm100m = json.getJSONArray("hr_bpm_100m");
				}
				if(!json.isNull("minBpm")) {					
					tr.hrMin = json.getJSONArray("minBpm"); 
				}
	            // The zone object is read by the keys "1" to n, where n is its size. For example,
	            // {"1":"20","2":"35.5"} gives [20.0, 35.5]. If a key in that run is missing,
	            // getString throws, and the parse stops at this point.
	            if(!json.isNull("hr_section")) {
	            	JSONObject jo = json.getJSONObject("hr_section");
	            	tr.hrSection = new Float[jo.length()];
	            	for(int i = 0; i < jo.length(); i++)
	            	{
	            		tr.hrSection[i] = Float.parseFloat(jo.getString(String.valueOf(i+1))); 
	            	}
	            }	            
	            if(!json.isNull("avgBpm")) {
	            	tr.avgBpm = json.getInt("avgBpm");
	            }
				// Same empty-string guard as the other numeric keys, so that getLong is never
				// called on "".
				if(!json.isNull("avgRPM") && (json.get("avgRPM")!=null) && !(json.get("avgRPM")).equals("")){
					long arpm = json.getLong("avgRPM");
					tr.setAvgRPM(arpm);
				}
	            if(!json.isNull("hr_max")) {
	            	tr.hrMax = json.getInt("hr_max");
	            }
	            
	            //multi sport			
				if(!json.isNull("mw_multi_bool") &&( json.getInt("mw_multi_bool")==1)) {
					tr.isMultiSport = true;
					if (!json.isNull("mw_multi_data")) {
						JSONArray multiData = json.getJSONArray("mw_multi_data");
			            for (int mul = 0; mul < multiData.length(); mul++)
			            {
			            	JSONObject mulobj = multiData.getJSONObject(mul);
			            	MultiSport multi = MultiSport.getInstance(mulobj);
			            	tr.addMultiSportData(multi);
			            	}
					}
					
					// Each key of the detail object names a sport, and its array turns into one
					// MultiSportData. The counter caps the loop at 1000 keys. A key whose value is
					// not an array is logged and skipped, and the remaining keys are still read.
					if (!json.isNull("mw_multi_data_detail")) {
						JSONObject multiData = json.getJSONObject("mw_multi_data_detail");					
				        Iterator<?> keys = multiData.keys();
				        int max = 1000;
				        int cur = 0;
				        while (keys.hasNext() && ++cur <= max)
				        {
				            String key = (String) keys.next();
				            try
				            {
								JSONArray arrayData = multiData.getJSONArray(key);
								MultiSportData msData = MultiSportData.getInstance(key, arrayData);
								tr.addMultiSportDataDetail(msData);							
				            }	
				            catch (JSONException e)
				            {
								e.printStackTrace();
							}
				        }
					}					
					
				}
				if(!json.isNull("has_map")) {
					tr.hasMap = json.getInt("has_map");
				}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tr;
    }
	
	/**
	 * Parses one wall feed entry. Type 1 is a training record and is parsed much like getInstance.
	 * Types 2 and 3 are events, and they are built only for the listed event-type ranges. Any
	 * other type, or a missing "record_type", returns null.
	 */
	public static TrainingRecord getInstanceForWall(JSONObject json){
        TrainingRecord tr = null;

        try {
        	
        	if(!json.isNull("record_type"))
        	{
        		int type = json.getInt("record_type");

            	// For type 1 the record is created before "record_id" is checked. Without an id,
            	// the method still returns a record with default fields and recordType 0.
            	if (type == 1) {
            		tr = new TrainingRecord();
                if(!json.isNull("record_id")){
                    tr._id = json.getString("record_id");
	                if(!json.isNull("owner")){
	                    tr._owner = Owner.getInstance(json.getJSONObject("owner"));
	                }
	                if(!json.isNull("isRace")){
	                	if(TextUtils.equals("1", json.getString("isRace"))){
	                		tr._is_race = true;
	                	}else{
	                		tr._is_race = false;
	                	}
	                }

	                if(!json.isNull("type_id")){
	                    try{
	                        int typeId = Integer.parseInt(json.getString("type_id"));
	                        tr._workout_type = typeId;
	                    }catch(NumberFormatException e){
	                    	e.printStackTrace();
	                    }
	                }
	                if(!json.isNull("wtype")){
	                    tr._cond_type = json.getInt("wtype");
	                }
	                if(!json.isNull("wvalue")){
	                    tr._cond_val = json.getInt("wvalue");
	                }
	
	                if(!json.isNull("device_id")){
	                    tr._upload_type = json.getString("device_id");
	                }
	                if(!json.isNull("device_name")){
	                    tr._device_name = json.getString("device_name");
	                }

	                if(!json.isNull("datetime_utc")){
	                    try{
	                        // json time unit is sec/ getTime return ms.
	                        long tm = Long.parseLong(json.getString("datetime_utc"));
	                        tr._date_time_utc = tm*1000;
	
	                    }catch(NumberFormatException e){
	                        e.printStackTrace();
	                    }
	                }
	                // Unlike getInstance, the value is parsed as a decimal and rounded. For
	                // example, "3600.6" is stored as 3601.
	                if(!json.isNull("time_interval")){
	                	try{
							double int_time = Double.parseDouble(json.getString("time_interval"));
	                    	tr._time_interval = Math.round(int_time);
	                    }catch(NumberFormatException e){
	                    	e.printStackTrace();
	                    }
	                }
	                if(!json.isNull("distance")){
	                    try{
							double distance = Double.parseDouble(json.getString("distance"));
	                        tr._distance_km = distance;
	                    }catch(NumberFormatException e){
	                    	e.printStackTrace();
	                    }
	                }
	                if (!json.isNull("distSwim")) {
						try
						{
							double distance = Double.parseDouble(json.getString("distSwim"));
							tr._dist_swim = distance;
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
					if (!json.isNull("distBike")) {
						try
						{
							double distance = Double.parseDouble(json.getString("distBike"));
							tr._dist_bike = distance;
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
	                if(!json.isNull("view_level")){
	                	try{
							int view_level = Integer.parseInt(json.getString("view_level"));
	                    	tr._view_level = view_level;
	                    }catch(NumberFormatException e){
	                        e.printStackTrace();
	                    }
	                }
	                if(!json.isNull("status_id") && !(json.get("status_id")).equals("") && (json.get("status_id")!=null)){
	                    int satusId = json.getInt("status_id");
	                    tr._status = satusId;
	                }
	                if(!json.isNull("weather")){
	                    tr._weather = json.getString("weather");
	                }
	                if(!json.isNull("place")){
	                    tr._place = json.getString("place");
	                }
					if (!json.isNull("description")) {
						String descrip = json.getString("description");
						tr._description = descrip;
					}	
					JSONArray photos;
		            if(!json.isNull("photos")){
	                    photos = json.getJSONArray("photos");
	                    if(photos!=null){
	                        PhotoItem pi;
	                        for(int p=0;p<photos.length();p++){
	                            JSONObject photo = photos.getJSONObject(p);
	                            if(!photo.isNull("img_id") && !photo.isNull("img_thumb")){
	                                pi = new PhotoItem();
	                                pi._id = photo.getString("img_id");
	                                pi.urlThumbnail = photo.getString("img_thumb");
	                                if (!photo.isNull("img_url")) {
	                                    pi.url = photo.getString("img_url");
	                                }
	                                if(!photo.isNull("img_description")){
	                                    pi.description = photo.getString("img_description");
	                                }
	                                try{
	                                	pi.width = Integer.valueOf(photo.optString("img_width"));
	                                }catch(NumberFormatException e){
	                                	e.printStackTrace();
	                                }
	                                try{
	                                	pi.height = Integer.valueOf(photo.optString("img_height"));
	                                }catch(NumberFormatException e){
	                                	e.printStackTrace();
	                                }
	                                tr.addPhoto(pi);
	                            }
	                        }
	                    }
	                }
		            if(!json.isNull("analysis"))
		            {
		            	tr._ana = Analysis.getInstance(json.getJSONObject("analysis"));
		            }
		            if(!json.isNull("weather_content"))
		            {
		            	tr._wc = WeatherContent.getInstance(json.getJSONArray("weather_content"));
		            }
					if(!json.isNull("is_liked")) {
						try {
							tr._is_liked = Integer.parseInt(json.getString("is_liked")) == 0?false:true;
	                    }catch(NumberFormatException e){
	                        e.printStackTrace();
	                    }
					}
					if(!json.isNull("like_cnt")) {						
						tr.set_like_cnt(json.getInt("like_cnt"));
					}				
					if(!json.isNull("comment_cnt")) {
						try {
							tr._comment_cnt = Integer.parseInt(json.getString("comment_cnt"));
	                    }catch(NumberFormatException e){
	                        e.printStackTrace();
	                    }
					}
					// The wall format also carries "comment_total", which getInstance does not
					// read.
					if(!json.isNull("comment_total")) {	                   
						tr.setCommentTotal(json.getInt("comment_total"));						
					}
					if(!json.isNull("summary")) {
						JSONObject obj = json.getJSONObject("summary");
						tr._summary = Summary.getInstance(obj);
					}
					if(!json.isNull("equip_shoes")) {
						JSONObject obj = json.getJSONObject("equip_shoes");
						tr._equip_shoes = Equip.getInstance(obj);
					}
					if(!json.isNull("equip_bikes")) {
						JSONObject obj = json.getJSONObject("equip_bikes");
						tr._equip_bike = Equip.getInstance(obj);
					}
					if(!json.isNull("ModifyTime")) {
						try{
							tr._modify_time = Long.parseLong(json.getString("ModifyTime"));
						}catch(NumberFormatException e){
					   		e.printStackTrace();
						}
					}
					if(!json.isNull("CreateTime")) {
						try{
							tr._create_time = Long.parseLong(json.getString("CreateTime"));
						}catch(NumberFormatException e){
					   		e.printStackTrace();
						}
					}
					// The guard tests the value against "" before getInt runs, so an empty
					// Calories string is skipped.
					if(!json.isNull("Calories") && !(json.get("Calories")).equals("") && (json.get("Calories")!=null)){
						tr._calories = json.getInt("Calories");
					}
					if (!json.isNull("comments")) {
						JSONArray cmtAry = json.getJSONArray("comments");
						if (cmtAry != null) {						
							for (int c = 0; c < cmtAry.length(); c++) {
								JSONObject cmtJson = cmtAry.getJSONObject(c);
								Comment cmt = Comment.getInstance(cmtJson);
								if (cmt != null) {
									tr.addComment(cmt);
								}
							}
						}
					}	
					
					//likes	
					if(!json.isNull("likes")) {					
						tr.setLikeUsers(UserBasicInfo.getInstance(json.getJSONArray("likes"))); 
					}
					
		            if(!json.isNull("race_name")) {
		            	tr.raceName = json.getString("race_name");
		            }

					if(!json.isNull("hr_kmBpm")) {		
						tr.hrKmBpm = json.getJSONArray("hr_kmBpm");
					}
		            // Same key scheme as in getInstance, so the zone object must hold the keys "1"
		            // up to its size.
		            if(!json.isNull("hr_section")) {
		            	JSONObject jo = json.getJSONObject("hr_section");
		            	tr.hrSection = new Float[jo.length()];
		            	for(int i = 0; i < jo.length(); i++)
		            	{
		            		tr.hrSection[i] = Float.parseFloat(jo.getString(String.valueOf(i+1))); 
		            	}
		            }	            
		            if(!json.isNull("avgBpm")) {
		            	tr.avgBpm = json.getInt("avgBpm");
		            }	
					if(!json.isNull("avgRPM") && !(json.get("avgRPM")).equals("") && (json.get("avgRPM")!=null)){
						long arpm = json.getLong("avgRPM");
						tr.setAvgRPM(arpm);
					}	            
		            if(!json.isNull("hr_max")) {
		            	tr.hrMax = json.getInt("hr_max");
		            }	
		            
		            //multi sport			
					if(!json.isNull("mw_multi_bool") &&( json.getInt("mw_multi_bool")==1)) {
						tr.isMultiSport = true;
						if (!json.isNull("mw_multi_data")) {
							JSONArray multiData = json.getJSONArray("mw_multi_data");
				            for (int mul = 0; mul < multiData.length(); mul++)
				            {
				            	JSONObject mulobj = multiData.getJSONObject(mul);
				            	MultiSport multi = MultiSport.getInstance(mulobj);
				            	tr.addMultiSportData(multi);
				            	}
						}
						
						if (!json.isNull("mw_multi_data_detail")) {
							JSONObject multiData = json.getJSONObject("mw_multi_data_detail");					
					        Iterator<?> keys = multiData.keys();
					        int max = 1000;
					        int cur = 0;
					        while (keys.hasNext() && ++cur <= max)
					        {
					            String key = (String) keys.next();
					            try
					            {
									JSONArray arrayData = multiData.getJSONArray(key);
									MultiSportData msData = MultiSportData.getInstance(key, arrayData);
									tr.addMultiSportDataDetail(msData);							
					            }	
					            catch (JSONException e)
					            {
									e.printStackTrace();
								}
			
					        }
						}						
					}
					if(!json.isNull("has_map")) {
						tr.hasMap = json.getInt("has_map");
					}
                	// recordType is set last, and only on the branch where "record_id" was
                	// present.
                	tr.recordType = Integer.parseInt(json.getString("record_type"));
        	}	
                return tr;
            }

            	// Event entries carry a type code. Codes outside the checked ranges return null,
            	// and getInstancesForWall then drops the entry.
            	if (json.getInt("record_type") == 2 || json.getInt("record_type") == 3) {
            		int evType = 0;
            		if (!json.isNull("type")) {
            			evType = Integer.parseInt(json.getString("type"));
            		}
            		// event types that are shown as wall records
            		if ((evType >= 3 && evType <= 13) || (evType >= 17 && evType <= 31)) {
            			tr = new TrainingRecord();
            			tr.recordType = Integer.parseInt(json.getString("record_type"));
            			if (!json.isNull("id")) {
            				tr._id = json.getString("id");
            			}
            			if (!json.isNull("create_time")) {
            				tr._create_time = Long.parseLong(json.getString("create_time"));
            			}
            			if (!json.isNull("json")) {
            				// The "json" value is itself a JSON string. It is parsed into
            				// eventJson first, so that parsePhotoFromJson can read its images.
            				tr.eventJson = new JSONObject(json.getString("json"));
            				parsePhotoFromJson(tr);
            			}
            			if (!json.isNull("type")) {
            				tr.eventType = Integer.parseInt(json.getString("type"));
            			}
            			// Events carry no owner object, so the name and picture are read from flat
            			// keys. The owner id stays 0.
            			Owner owner = new Owner();
            			if (!json.isNull("user_name")) {
            				owner.name = json.getString("user_name");
            			}
            			if (!json.isNull("user_pic")) {
            				owner.photo_img = json.getString("user_pic");
            			}
            			tr._owner = owner;
            			if(!json.isNull("comment_cnt")) {
            				try {
            					tr._comment_cnt = Integer.parseInt(json.getString("comment_cnt"));
            				}catch(NumberFormatException e){
            					e.printStackTrace();
            				}
            			}
            			if(!json.isNull("comment_total")) {
            				tr.setCommentTotal(json.getInt("comment_total"));
            			}
            			if (!json.isNull("comments")) {
            				JSONArray cmtAry = json.getJSONArray("comments");
            				if (cmtAry != null) {
            					for (int c = 0; c < cmtAry.length(); c++) {
            						JSONObject cmtJson = cmtAry.getJSONObject(c);
            						Comment cmt = Comment.getInstance(cmtJson);
            						if (cmt != null) {
            							tr.addComment(cmt);
            						}
            					}
            				}
            			}
            			if(!json.isNull("like_cnt")) {
            				tr.set_like_cnt(json.getInt("like_cnt"));
            			}
            			//likes
            			if(!json.isNull("likes")) {
            				tr.setLikeUsers(UserBasicInfo.getInstance(json.getJSONArray("likes")));
            			}
            			if(!json.isNull("is_liked")) {
            				try {
            					tr._is_liked = Integer.parseInt(json.getString("is_liked")) == 0?false:true;
            				}catch(NumberFormatException e){
            					e.printStackTrace();
            				}
            			}
            			return tr;
            		}
            	}
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return tr;
    }
    
    /**
     * Returns an empty list for empty input or a missing "records" key, and never null. Entries
     * that getInstance rejects are skipped. A JSONException ends the loop and keeps the records
     * added so far.
     */
    public static ArrayList<TrainingRecord> getInstances(String jsonStr){
        ArrayList<TrainingRecord> l = new ArrayList<TrainingRecord>();
        if(TextUtils.isEmpty(jsonStr)){
            return l;
        }
        try{
            JSONObject jObj = new JSONObject(jsonStr);

            JSONArray records;
            if(!jObj.isNull("records")){
                records = jObj.getJSONArray("records");
                int size = records.length();
                for(int i=0; i<size;i++){
                    JSONObject singlejson = records.getJSONObject(i);
                    TrainingRecord tr = TrainingRecord.getInstance(singlejson);
                    if(tr!=null)
                        l.add(tr);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return l;
    }
    
	/**
	 * Same as getInstances, but each entry goes through getInstanceForWall, so events can appear
	 * next to training records.
	 */
	public static ArrayList<TrainingRecord> getInstancesForWall(String jsonStr) {
		ArrayList<TrainingRecord> l = new ArrayList<TrainingRecord>();
		if (TextUtils.isEmpty(jsonStr)) {
			return l;
		}
		try {
			JSONObject jObj = new JSONObject(jsonStr);

			JSONArray records;
			if (!jObj.isNull("records")) {
				records = jObj.getJSONArray("records");
				int size = records.length();
				for (int i = 0; i < size; i++) {
					JSONObject singlejson = records.getJSONObject(i);
					TrainingRecord tr = TrainingRecord.getInstanceForWall(singlejson);
					if (tr != null)
						l.add(tr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return l;
	}
    
    /**
     * Builds a short id/date summary for each record. An entry needs both "record_id" and
     * "CreateTime". Other keys are optional and keep their defaults. A JSONException ends the loop
     * and keeps the entries built so far.
     */
    public static ArrayList<TrainingRecordIDDate> getIDDateList(String jstr){
        ArrayList<TrainingRecordIDDate> trs = new ArrayList<TrainingRecordIDDate>();
        try {
            JSONObject record_list = new JSONObject(jstr);
            if(!record_list.isNull("records_list")){
                JSONArray records = record_list.getJSONArray("records_list");

                for(int i=0;i<records.length();i++){
                    JSONObject obj = records.getJSONObject(i);
                    if(!obj.isNull("record_id") && !obj.isNull("CreateTime")){
                        TrainingRecordIDDate rec = new TrainingRecordIDDate();
                        rec.rid = Long.parseLong(obj.getString("record_id"));
                        if(!obj.isNull("isRace")){
                            int int_is_race = Integer.parseInt(obj.getString("isRace"));
                            // Any number other than 0 marks the entry as a race.
                            rec.is_race = (int_is_race==0)?false:true;
                        }
                        if(!obj.isNull("ModifyTime")){
                            rec.modify_time = Long.parseLong(obj.getString("ModifyTime"));
                        }
                        rec.create_time = Long.parseLong(obj.getString("CreateTime"));
                        if(!obj.isNull("TimeInterval")){
                         rec.time_interval = Long.parseLong(obj.getString("TimeInterval"));
						}
						if (!obj.isNull("Distance")) {
							rec.distance = Double.parseDouble(obj.getString("Distance"));
						}
						if (!obj.isNull("DistBike")) {
							rec.dist_bike = Double.parseDouble(obj.getString("DistBike"));
						}
						if (!obj.isNull("DistSwim")) {
							rec.dist_swim = Double.parseDouble(obj.getString("DistSwim"));
						}
                        if(!obj.isNull("RaceType")){
                            rec.race_type = Long.parseLong(obj.getString("RaceType"));
                        }
                        trs.add(rec);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trs;
    }

	/**
	 * Like getIDDateList, but it also handles events. Type 1 entries need "record_id" and
	 * "CreateTime". For types 2 and 3, id and create time are taken from the nested "content"
	 * object rather than from the top level. Entries without "record_type" are skipped.
	 */
	public static ArrayList<TrainingRecordIDDate> getIDDateListForWall(String jstr){
        ArrayList<TrainingRecordIDDate> trs = new ArrayList<TrainingRecordIDDate>();
        try {
            JSONObject record_list = new JSONObject(jstr);
            if(!record_list.isNull("records_list")){
                JSONArray records = record_list.getJSONArray("records_list");

                for(int i=0;i<records.length();i++){
                    JSONObject obj = records.getJSONObject(i);

                   if(!obj.isNull("record_type")){
                   	if(obj.getInt("record_type") == 1){
                   		if(!obj.isNull("record_id") && !obj.isNull("CreateTime")){
		                 	TrainingRecordIDDate rec = new TrainingRecordIDDate();
		             	    rec.recordType = Integer.parseInt(obj.getString("record_type"));
		                    rec.rid = Long.parseLong(obj.getString("record_id"));
		                    if(!obj.isNull("isRace")){
		                        int int_is_race = Integer.parseInt(obj.getString("isRace"));
		                        rec.is_race = (int_is_race==0)?false:true;
		                    }
		                    if(!obj.isNull("ModifyTime")){
		                        rec.modify_time = Long.parseLong(obj.getString("ModifyTime"));
		                    }
		                    rec.create_time = Long.parseLong(obj.getString("CreateTime"));
		                    if(!obj.isNull("TimeInterval")){
								rec.time_interval = Long.parseLong(obj.getString("TimeInterval"));
							}
							if (!obj.isNull("Distance")) {
								rec.distance = Double.parseDouble(obj.getString("Distance"));
							}
							if (!obj.isNull("DistBike")) {
								rec.dist_bike = Double.parseDouble(obj.getString("DistBike"));
							}
							if (!obj.isNull("DistSwim")) {
								rec.dist_swim = Double.parseDouble(obj.getString("DistSwim"));
							}
		                    if(!obj.isNull("RaceType")){
		                        rec.race_type = Long.parseLong(obj.getString("RaceType"));
		                    }
		                    trs.add(rec);
	                    
	                	}
					}
					else if(obj.getInt("record_type") == 2 || obj.getInt("record_type") == 3){
						TrainingRecordIDDate eventRec = new TrainingRecordIDDate();
						
					    JSONObject jsonOb = obj.getJSONObject("content");
			            // For events, the id is read as an int and widened into the long rid.
			            eventRec.rid = jsonOb.getInt("id");
			            eventRec.create_time = Long.parseLong(jsonOb.getString("create_time"));
			            eventRec.recordType = Integer.parseInt(obj.getString("record_type"));
			            trs.add(eventRec);							
						
					}
                   }                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return trs;
    }

    /**
     * Returns -1 when the stored text is null, empty or not a number. Otherwise it returns the
     * parsed number, which matches an UploadType value such as 8 for ANDROID_MANUAL.
     */
    public int getUploadType(){
        int type = -1;
        try{
            if(_upload_type != null && !TextUtils.isEmpty(_upload_type)){
                type = Integer.parseInt(_upload_type);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return type;
    }

	/**
	 * Converts the millisecond field back to seconds as text. For example, 1500000 gives "1500".
	 */
	public String getDateTimeUTCStr(){
	    //return seconds
	    return String.valueOf(_date_time_utc/1000);
	}

	public String getTimeIntervalStr(){
	    return String.valueOf(_time_interval);
	}

    /**
     * Appends a comment and creates the list on first use. The comment count is not changed.
     */
    public void addComment(Comment cmt)
    {
				
		if (_comments == null) {
			_comments = new ArrayList<Comment>();
		}
		_comments.add(cmt);    	
    }
    
    /**
     * For a comment posted by the current user: it is put at the front of the list, and
     * _comment_cnt is raised by one.
     */
    public void addCommentByOwner(Comment cmt)
    {
		if (_comments == null) {
			_comments = new ArrayList<Comment>();
		}	
		_comment_cnt++;
		_comments.add(0,cmt);
    }
    
    /**
     * Returns null when the input is empty, or when it has no "comments" key. It returns an empty
     * list when the key is there but no comment parses. If a JSONException happens partway
     * through, the comments parsed so far are returned.
     */
    public static ArrayList<Comment> commentHandle(String jStr)
    {
    	ArrayList<Comment> cmts = null;
    	if(TextUtils.isEmpty(jStr))
    		return cmts;
    	try {
			JSONObject obj = new JSONObject(jStr);             

			if (!obj.isNull("comments")) {
				cmts = new ArrayList<Comment>();
				JSONArray cmtAry = obj.getJSONArray("comments");			
				for (int c = 0; c < cmtAry.length(); c++)
				{
					JSONObject cmtJson = cmtAry.getJSONObject(c);
					Comment cmt = Comment.getInstance(cmtJson);
					if (cmt != null)
					{
						cmts.add(cmt);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return cmts;
    }
    
    /**
     * Clears the current comments before parsing. Empty or invalid input therefore still leaves
     * the list empty. Returns how many comments the list holds afterwards.
     */
    public int replaceComments(String jStr)
    {
    	if(_comments!=null)
    		_comments.clear();
    	if(TextUtils.isEmpty(jStr))
    		return 0;
    	
    	
	    	try {
			JSONObject obj = new JSONObject(jStr);             

			if (!obj.isNull("comments")) {				
				JSONArray cmtAry = obj.getJSONArray("comments");			
				for (int c = 0; c < cmtAry.length(); c++)
				{
					JSONObject cmtJson = cmtAry.getJSONObject(c);
					Comment cmt = Comment.getInstance(cmtJson);
					if (cmt != null)
					{
						addComment(cmt);
					}
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();				
				}
		    return (_comments!=null) ? _comments.size() : 0;
    	
    }
    
    /**
     * Removes the first liker whose uid matches. The like count goes down by one whether or not a
     * match was found.
     */
    public void removeLike(long uid)
    {
    	ArrayList<UserBasicInfo> users = getLikeUsers();
    	if (users == null)
		{
			return;
		}
    	UserBasicInfo delUser = null;
    	for (UserBasicInfo user : users)
		{
			if (user.getUid() == uid)
			{
				delUser = user;
				break;
			}
		}
    	if (delUser != null)
		{
			users.remove(delUser);
			setLikeUsers(users);
		}
    	_like_cnt--;	    	   	
    }
    
    /**
     * Puts a new liker at the front and raises the count by one. It does not check whether that
     * uid is already in the list.
     */
    public void addLikeToFront(long uid,String name,String iconUrl)
    {
    	UserBasicInfo user = new UserBasicInfo();
		user.setUid(uid);
		user.setName(name);
		user.setIcon(iconUrl);
		
		ArrayList<UserBasicInfo> users = getLikeUsers();
		if (users == null) {
			users = new ArrayList<UserBasicInfo>();
		}
		_like_cnt++;
		users.add(0, user);
		
		setLikeUsers(users);
    }
    
    // photo
    public void addPhoto(PhotoItem photo){
		if (_photos == null) {
			_photos = new ArrayList<PhotoItem>();
		}

        _photos.add(photo);
    }

    /**
     * Counts every entry, including photos that removePhoto has only marked as deleted.
     */
    public int photoNum(){
        if (_photos == null) {
            return 0;
        }
        return _photos.size();
    }

    /**
     * First releases any loaded bitmap. A photo with a server id stays in the list, flagged with
     * _is_del. A photo without an id has not been uploaded yet and is taken out of the list.
     */
    public void removePhoto(PhotoItem photo){
        // remove from upload list
        if(photo._bd != null){


			// A bitmap is recycled only once, since recycling an already recycled bitmap is not
			// needed.
			if (!photo._bd.getBitmap().isRecycled()) {
				photo._bd.getBitmap().recycle();
				System.gc();
			}
            photo._bd = null;
        }

        // already upload to server
        if(photo._id!=null){
            // id not empty
            photo._is_del = true;
        }else {
	        // in upload list
			if (_photos != null) {
				_photos.remove(photo);
			}
        }
    }

   
    public void addMultiSportData(MultiSport data)
    {
    	if(multiSports == null)
    		multiSports = new ArrayList<TrainingRecord.MultiSport>();
    	
    	multiSports.add(data);
    	
    }
    
    public void addMultiSportDataDetail(MultiSportData dataDetail)
    {
    	if(multiSportDatas == null)
    		multiSportDatas = new ArrayList<TrainingRecord.MultiSportData>();
    	
    	multiSportDatas.add(dataDetail);    	
    }    

		/**
		 * These upload bookkeeping values are copied from Training in the constructor. None of the
		 * JSON parsers set them.
		 */
		public int _failed_up_num = 0;
		public long _uptime = 0;
		public long _fb_up = 0;

		//photo manager
		public int _photo_idx = 0;

	/**
	 * Track map for one record. It holds the parsed coordinates, a two-point bounding box,
	 * per-point values in _ets, and the raw JSON strings. getInstanceNew also uses the fields
	 * below to build two thinned copies of the track.
	 */
	public static class Map {
		public ArrayList<LatLng> _coordinates;
		public double avgSpeed;
		/**
		 * Two corners, filled by the factories only when "mapBound" has exactly two entries.
		 */
		public LatLng[] _bounds = new LatLng[2];
		/**
		 * One slot per JSON coordinate, indexed by position in "mapCoor". A point that is skipped
		 * while parsing still keeps its slot.
		 */
		public int[] _ets = null;
		private LatLng latLngMarker;
		private String mapCoorStr;
		private String mapBoundStr;
		private long record_id;
		private String osmName;
		private int osmLv;
		private String osmCity;		
		private int type = -1;
		private int raceType = 0;


		/**
		 * These fields work only as scratch state for getInstanceNew. coordinates1 and
		 * mapCoorStrS1 hold the track thinned with one padding, and coordinates2 and mapCoorStrS2
		 * hold it with double padding.
		 */
		private float boundLen;
		private LatLngBounds tempBounds = null;
		private String mapCoorStrS1 = "";
		public ArrayList<LatLng> coordinates1 = new ArrayList<LatLng>();
		private LatLngBounds tempBounds2 = null;
		private String mapCoorStrS2 = "";
		public ArrayList<LatLng> coordinates2 = new ArrayList<LatLng>();


		public void setCoordinates1(ArrayList<LatLng> coordinates) {
			coordinates1 = coordinates;
		}

		public ArrayList<LatLng> getCoordinates1() {
			return coordinates1;
		}
		public void setCoordinates2(ArrayList<LatLng> coordinates) {
			coordinates2 = coordinates;
		}

		public ArrayList<LatLng> getCoordinates2() {
			return coordinates2;
		}
		public void setMapCoorStrS1(String str) {
			mapCoorStrS1 = str;
		}

		public String getMapCoorStrS1() {
			return mapCoorStrS1;
		}
		public void setMapCoorStrS2(String str) {
			mapCoorStrS2 = str;
		}
		public String getMapCoorStrS2() {
			return mapCoorStrS2;
		}
		public void setRaceType(int value) {
			raceType = value;
		}

		public int getRaceType() {
			return raceType;
		}

		public void setBoundLen(float value) {
			boundLen = value;
		}
		public float getBoundLen() {
			return boundLen;
		}
		public void setType(int value) {
			type = value;
		}

		public int getType() {
			return type;
		}

		public void setLatLngMarker(LatLng latlng) {
			latLngMarker = latlng;
		}
		public LatLng getLatLngMarker() {
			return latLngMarker;
		}

		public void setMapCoorStr(String str) {
			mapCoorStr = str;
		}

		public String getMapCoorStr() {
			return mapCoorStr;
		}
		
		public void setMapBoundStr(String str) {
			mapBoundStr = str;
		}
	
		public String getMapBoundStr() {
			return mapBoundStr;
		}
		
		public long getRecord_id() {
			return record_id;
		}
	
		public void setRecord_id(long record_id) {
			this.record_id = record_id;
		}
		
		public void setOsmCity(String city) {
			osmCity = city;
		}
	
		public String getOsmCity() {
			return osmCity;
		}
		
		public void setOsmLv(int lv) {
			osmLv = lv;
		}
	
		public int getOsmLv() {
			return osmLv;
		}
		public void setOsmName(String name) {
			osmName = name;
		}
	
		public String getOsmName() {
			return osmName;
		}
		
		public void setOsmType(int t) {
			osmType = t;
		}
	
		public int getOsmType() {
			return osmType;
		}			
	
		private int osmType = 0;

		/**
		 * Parses an array of [lat, lon] pairs. On a JSONException it returns the points read so
		 * far, never null.
		 */
		public static ArrayList<LatLng> parseCoordinates(String jStr)
		{
			ArrayList<LatLng> coords = new ArrayList<LatLng>();
			try
			{
				JSONArray coordAry = new JSONArray(jStr);					
				for (int i = 0; i < coordAry.length(); i++)			
				{
					JSONArray tmp = coordAry.getJSONArray(i);
					double lat = tmp.getDouble(0);
					double lon = tmp.getDouble(1);					
					LatLng point = new LatLng(lat, lon);
					coords.add(point);						
				}  							
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
			return coords;
		}
		/**
		 * Returns null for empty input. Otherwise it returns one int per point, taken from the
		 * third element, or 0 when a point has only two. A JSONException returns the array with
		 * the slots not yet filled left at 0.
		 */
		public static int[] parseEle(String jStr)
		{
			int[] ets = null;
			try
			{
				if(TextUtils.isEmpty(jStr))
					return null;
				JSONArray coordAry = new JSONArray(jStr);
				ets = new int[coordAry.length()];
				for (int i = 0; i < coordAry.length(); i++)			
				{
					JSONArray tmp = coordAry.getJSONArray(i);

					if(tmp.length()>2)
						ets[i] = tmp.getInt(2);
				}  							
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return ets;
		}
		/**
		 * Fills up to two corners in order. Any corner that is not parsed stays null.
		 */
		public static LatLng[] parseBounds(String jStr)
		{
			LatLng[] bounds = new LatLng[2];
			try
			{
				JSONArray boundAry = new JSONArray(jStr);							
				for (int b = 0; b < boundAry.length(); b++)			
				{
					JSONArray tmp = boundAry.getJSONArray(b);
					
					double lat = tmp.getDouble(0);
					double lon = tmp.getDouble(1);					
					LatLng coord = new LatLng(lat, lon);
					bounds[b] = coord;						
				}  							
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
			return bounds;
		}	
		/**
		 * Parses a stored map object. It returns null unless both "content" and "record_id" are
		 * present. Place name, level, city, speed, race type and OSM type are read from the top
		 * level, while bounds and coordinates come from "content".
		 */
		public static Map getInstanceFromFile(String jStr){
	        Map map = null;
	        try {
	            JSONObject sumJson = new JSONObject(jStr);
	            if (!sumJson.isNull("content") && !sumJson.isNull("record_id"))
	            {
	            	map = new Map();
	            	
	            	map.setRecord_id(sumJson.getLong("record_id"));
					JSONObject content = sumJson.getJSONObject("content");

						if (!sumJson.isNull("name"))
						{
							String osmName = sumJson.getString("name");
							map.setOsmName(osmName);
						}

						if (!sumJson.isNull("osm_lv"))
						{
							int osmLv = sumJson.getInt("osm_lv");
							map.setOsmLv(osmLv);
						}

						if (!sumJson.isNull("city"))
						{
							String osmCity = sumJson.getString("city");
							map.setOsmCity(osmCity);
						}

						if (!content.isNull("mapBound")) {
							
							// The raw bound and coordinate JSON strings are kept next to the
							// parsed points.
							map.setMapBoundStr(content.getString("mapBound"));
							
							JSONArray boundAry = content.getJSONArray("mapBound");							
							// Bounds are used only when there are exactly two entries, and a bad
							// corner is skipped on its own.
							if (boundAry != null && boundAry.length() == 2) {
								for (int b = 0; b < boundAry.length(); b++)
								{
									JSONArray tmp = boundAry.getJSONArray(b);
									try
									{
										double lat = tmp.getDouble(0);
										double lon = tmp.getDouble(1);
										LatLng coord = new LatLng(lat, lon);
										map._bounds[b] = coord;	
									}
									catch (Exception e)
									{										
										e.printStackTrace();
									}									

								}
							}

						}
						if (!content.isNull("mapCoor")) {
							
							map.setMapCoorStr(content.getString("mapCoor"));
							
							JSONArray coordAry = content.getJSONArray("mapCoor");
							map._coordinates = new ArrayList<LatLng>(coordAry.length());
							map._ets = new int[coordAry.length()];
							// The first point that parses becomes the map marker.
							LatLng marker = null;
							for (int c = 0, len = coordAry.length(); c < len; c++)
							{
								JSONArray tmp = coordAry.getJSONArray(c);

								try
								{
									double lat = tmp.getDouble(0);
									double lon = tmp.getDouble(1);
									int ets = 0;
									if(tmp.length()>2){
										String txetStr = tmp.getString(2);
										// Every character that is not a digit, point or minus sign
										// is stripped before parsing, and the value is truncated,
										// so "12.5" becomes 12 and "-3" stays -3. A
										// value with no digits at all throws, and the whole point
										// is skipped.
										Pattern pattern = Pattern.compile("[^0-9.\\-]");					
										Matcher matcher = pattern.matcher(txetStr);								
										ets = (int) Double.parseDouble(matcher.replaceAll("").trim());
										map._ets[c] = ets;									
									}	
									LatLng coord = new LatLng(lat, lon);
									if (marker == null)
									{
										marker = coord;
									}
									map._coordinates.add(coord);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
							if (marker != null)
							{
								map.setLatLngMarker(marker);
							}
						}
						if (!sumJson.isNull("avg_speed")) {
							map.avgSpeed = sumJson.getDouble("avg_speed");
						}							
						if (!sumJson.isNull("race_type")) {
							map.raceType = sumJson.getInt("race_type");
						}
						if (!sumJson.isNull("type")) {
							map.setOsmType(sumJson.getInt("type"));
						}	            
	            }
			}catch (JSONException e) {
		            e.printStackTrace();
		        }
	        return map;
			
		}

        /**
         * Strict parser. Every coordinate must have three elements, and the first bad point throws
         * a JSONException that ends the parse. Returns null when "content" is missing, and
         * otherwise the map as filled so far.
         */
        public static Map getInstance(String jsonStr){
			Map map = null;
				try {
					JSONObject sumJson = new JSONObject(jsonStr);
					if (!sumJson.isNull("content"))
					{
						map = new Map();						
						JSONObject content = sumJson.getJSONObject("content");					
						if (!content.isNull("mapBound")) {
							JSONArray boundAry = content.getJSONArray("mapBound");							
							if (boundAry != null && boundAry.length() == 2) {
								for (int b = 0; b < boundAry.length(); b++)
								{
									JSONArray tmp = boundAry.getJSONArray(b);
									double lat = tmp.getDouble(0);
									double lon = tmp.getDouble(1);
									LatLng coord = new LatLng(lat, lon);
									map._bounds[b] = coord;
								}
							}

						}
						if (!content.isNull("mapCoor")) {
							JSONArray coordAry = content.getJSONArray("mapCoor");
							map._coordinates = new ArrayList<LatLng>(coordAry.length());
							map._ets = new int[coordAry.length()];
							for (int c = 0; c < coordAry.length(); c++)
							{
								JSONArray tmp = coordAry.getJSONArray(c);
								double lat = tmp.getDouble(0);
								double lon = tmp.getDouble(1);
								int ets = tmp.getInt(2);
								LatLng coord = new LatLng(lat, lon);
								map._coordinates.add(coord);
								map._ets[c] = ets;
								
							}
						}
						if (!sumJson.isNull("avg_speed")) {
							map.avgSpeed = sumJson.getDouble("avg_speed");
						}
						if (!sumJson.isNull("record_id")) {
							map.setRecord_id(sumJson.getLong("record_id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// null when the content is missing
				return map;
			}
	/**
	 * Parses a top-level JSON array of maps. Entries without both "content" and "record_id" are
	 * skipped. A bad point or corner is skipped on its own, while a JSONException elsewhere ends
	 * the loop and keeps the maps already added.
	 */
	public static ArrayList<Map> getInstanceUploadTracks(String jsonStr) {
		Map map = null;
		ArrayList<Map> maps = new ArrayList<Map>();

		try {
			JSONArray jObj = new JSONArray(jsonStr);
			for (int i = 0; i < jObj.length(); i++) {
				JSONObject sumJson = jObj.getJSONObject(i);
				if (!sumJson.isNull("content") && !sumJson.isNull("record_id")) {
					map = new Map();
					map.setRecord_id(sumJson.getLong("record_id"));


					JSONObject content = sumJson.getJSONObject("content");

					if (!sumJson.isNull("name")) {
						String osmName = sumJson.getString("name");
						map.setOsmName(osmName);
					}

					if (!sumJson.isNull("osm_lv")) {
						int osmLv = sumJson.getInt("osm_lv");
						map.setOsmLv(osmLv);
					}

					if (!sumJson.isNull("city")) {
						String osmCity = sumJson.getString("city");
						map.setOsmCity(osmCity);
					}

					if (!content.isNull("mapBound")) {

						map.setMapBoundStr(content.getString("mapBound"));

						JSONArray boundAry = content.getJSONArray("mapBound");
						if (boundAry != null && boundAry.length() == 2) {
							for (int b = 0; b < boundAry.length(); b++) {
								JSONArray tmp = boundAry.getJSONArray(b);
								try {
									double lat = tmp.getDouble(0);
									double lon = tmp.getDouble(1);
									LatLng coord = new LatLng(lat, lon);
									map._bounds[b] = coord;
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

					}
					if (!content.isNull("mapCoor")) {

						map.setMapCoorStr(content.getString("mapCoor"));

						JSONArray coordAry = content.getJSONArray("mapCoor");
						map._coordinates = new ArrayList<LatLng>(coordAry.length());
						map._ets = new int[coordAry.length()];
						LatLng marker = null;
						for (int c = 0, len = coordAry.length(); c < len; c++) {
							JSONArray tmp = coordAry.getJSONArray(c);

							try {
								double lat = tmp.getDouble(0);
								double lon = tmp.getDouble(1);
								if (tmp.length() > 2)
									map._ets[c] = tmp.getInt(2);
								LatLng coord = new LatLng(lat, lon);
								if (marker == null) {
									marker = coord;
								}
								map._coordinates.add(coord);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						if (marker != null) {
							map.setLatLngMarker(marker);
						}
					}

					if (!sumJson.isNull("avg_speed")) {
						map.avgSpeed = sumJson.getDouble("avg_speed");
					}
					if (!sumJson.isNull("race_type")) {
						map.raceType = sumJson.getInt("race_type");
					}
					// When both keys are present, "type" overrides "race_type". The result is
					// copied into osmType too, so both fields hold the same value.
					if (!sumJson.isNull("type")) {
						map.raceType = sumJson.getInt("type");
					}
					map.setOsmType(map.raceType);
					maps.add(map);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return maps;
	}
	
	/**
	 * Reads the "maps" array. For each track it keeps the full coordinate list and builds two
	 * thinned copies. It then chooses one of them by the size of the bounding box.
	 */
	public static ArrayList<Map> getInstanceNew(String jsonStr) {
		Map map = null;
		ArrayList<Map> maps = new ArrayList<Map>();

		try {
			JSONObject jObj = new JSONObject(jsonStr);
			if (!jObj.isNull("maps")) {
				JSONArray tracks = jObj.getJSONArray("maps");
				for (int i = 0; i < tracks.length(); i++) {
				JSONObject sumJson = tracks.getJSONObject(i);
				if (!sumJson.isNull("content") && !sumJson.isNull("record_id")) 
				{
					map = new Map();
					long rid = sumJson.getLong("record_id");
					map.setRecord_id(rid);

					float boundLen = 0;
					JSONObject content = sumJson.getJSONObject("content");

					if (!content.isNull("mapBound"))
					{

						map.setMapBoundStr(content.getString("mapBound"));

						JSONArray boundAry = content.getJSONArray("mapBound");
						if (boundAry != null && boundAry.length() == 2)
						{
							for (int b = 0; b < boundAry.length(); b++)
							{
								JSONArray tmp = boundAry.getJSONArray(b);
								try
								{
									double lat = tmp.getDouble(0);
									double lon = tmp.getDouble(1);
									LatLng coord = new LatLng(lat, lon);
									map._bounds[b] = coord;
								}
								catch (Exception e) {
									// skip a malformed bound point
								}
							}
							// The box size is the distance in metres between the two corners. When
							// a corner is missing, boundLen stays 0, and the finer track is chosen
							// later.
							if( (map._bounds[0]!=null) && (map._bounds[1]!=null) ){
								float[] results = new float[1];
								Location.distanceBetween(map._bounds[0].latitude,map._bounds[0].longitude,
										map._bounds[1].latitude,map._bounds[1].longitude,
										results);
								boundLen = results[0];
						}

					}


					}

					if (!content.isNull("mapCoor"))
					{

						map.setMapCoorStr(content.getString("mapCoor"));

						JSONArray coordAry = content.getJSONArray("mapCoor");
						map._coordinates = new ArrayList<LatLng>(coordAry.length());
						map._ets = new int[coordAry.length()];
						LatLng marker = null;


						for (int c = 0, len = coordAry.length(); c < len; c++)
						{
							JSONArray tmp = coordAry.getJSONArray(c);

							try
							{

								double lat = tmp.getDouble(0);
								double lon = tmp.getDouble(1);
								// The third element is required here. A point with only lat and
								// lon throws, and the catch below skips it completely.
								int ets = tmp.getInt(2);
								LatLng coord = new LatLng(lat, lon);
									if (marker == null) {
										marker = coord;
									}
									// keep only points outside the last point's padded bounds
									if (map.tempBounds == null) {
										map.tempBounds = Consts.generateBounds(coord, Consts.BOUNDS_PADDING);
										map.mapCoorStrS1 += "[" + tmp.toString();
										map.coordinates1.add(coord);
									} else if (!map.tempBounds.contains(coord)) {
										map.tempBounds = Consts.generateBounds(coord, Consts.BOUNDS_PADDING);
										map.mapCoorStrS1 += "," + tmp.toString();
										map.coordinates1.add(coord);
									}
									if (map.tempBounds2 == null) {
										map.tempBounds2 = Consts.generateBounds(coord, Consts.BOUNDS_PADDING*2);
										map.mapCoorStrS2 += "[" + tmp.toString();
										map.coordinates2.add(coord);
									} else if (!map.tempBounds2.contains(coord)) {
										map.tempBounds2 = Consts.generateBounds(coord, Consts.BOUNDS_PADDING*2);
										map.mapCoorStrS2 += "," + tmp.toString();
										map.coordinates2.add(coord);
									}
								map._coordinates.add(coord);
								map._ets[c] = ets;

							}
							catch (Exception e)
							{
								// skip a malformed coordinate
							}

						}
						// Closes the JSON array text that was built point by point above, so each
						// string becomes a complete array.
						if (map.mapCoorStrS1 !="") {
							map.mapCoorStrS1 += "]";
						}

						if (map.mapCoorStrS2 !="") {
							map.mapCoorStrS2 += "]";
						}
						if (marker != null)
						{
							map.setLatLngMarker(marker);
						}
						if (map._coordinates != null)
						{

							if (Consts.showDebug(0x02))
							{
								Log.e(TAG, "rid: " + rid + ", "+"boundLen: "+boundLen+", "+
										"coor: "+ map._coordinates.size() + ", "+
										"s1: " + map.coordinates1.size() + ", " +
										"s12: " + map.coordinates2.size());
							}
							// coarser track for large areas
							map._coordinates = map.coordinates2;
							map.setMapCoorStr(map.mapCoorStrS2);
							if (boundLen < 30000) {
								map._coordinates = map.coordinates1;
								map.setMapCoorStr(map.mapCoorStrS1);
							}
						}
					}
					if (!sumJson.isNull("avg_speed")) {
						map.avgSpeed = sumJson.getDouble("avg_speed");
					}
					if (!sumJson.isNull("race_type")) {
						map.raceType = sumJson.getInt("race_type");
					}
					maps.add(map);

				}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return maps;
	}
    }
    /**
     * Waypoint track. Altitudes and coordinates arrive as text separated by ";", and only those
     * two are parsed here.
     */
    public static class WPT{
    	public int[] _altitudes = null;
		public double[] _distances = null;
		public int[] _elapsed_times = null;
		public int[] _paces = null;
		public ArrayList<LatLng> _coordinates = null;
		public double[] _slope = null;
		public String[] _slope_tag = null;
		
        /**
         * Returns null when there is no "content", and an empty WPT when content holds neither
         * key. A JSONException returns the WPT as filled so far.
         */
        public static WPT getInstance(String jsonStr){
            WPT wpt = null;
            String strAlt;
            try{
            	JSONObject sumJson = new JSONObject(jsonStr);
            	if (!sumJson.isNull("content"))
                {
	                wpt = new WPT();
	                
	                JSONObject wpt_data = sumJson.getJSONObject("content");
	                if(!wpt_data.isNull("wptAltitude") && !TextUtils.isEmpty(wpt_data.getString("wptAltitude"))){
	                    strAlt = wpt_data.getString("wptAltitude");
	                    // A one-character string is ignored. An altitude that is not a number
	                    // stays 0 at its index, so indexes keep lining up with the points.
	                    if(strAlt!=null && strAlt.length()>1){
	                        String [] alts = strAlt.split(";");                        
	                        wpt._altitudes = new int [alts.length];
	                        for(int a=0;a<alts.length;a++){
	                            try{
	                                wpt._altitudes[a] = Integer.parseInt(alts[a]);
	                            }catch(NumberFormatException e){
	                            	e.printStackTrace();
	                            }

	                        }                        
	                    }
	                }
	                if(!wpt_data.isNull("wptCoordinate")){
	                	
	                    String strCoord = wpt_data.getString("wptCoordinate");                    
	                    if(strCoord!=null && strCoord.length()>1){
	                    	wpt._coordinates = new ArrayList<LatLng>();
	                        // The format is "lat,lng;lat,lng". For example,
	                        // "25.0,121.5;25.1,121.6" gives two points. A piece with no parts
	                        // after the comma split is logged and skipped.
	                        String [] coords = strCoord.split(";");
	                        Log.e(TAG, "_coordinates>> "+ coords.length);
	                        for(int c=0;c<coords.length;c++){
	                        	String[] latlng = coords[c].split(",");
	                        	if(latlng.length==0){
	                        		Log.e(TAG, "i: "+c+" str error! >> "+coords[c]);
	                        		continue;
	                        	}
	                        	double lat = Double.parseDouble(latlng[0]);
	                        	double lng = Double.parseDouble(latlng[1]);
	                        	
	                        	LatLng coord = new LatLng(lat, lng);
	                        	wpt._coordinates.add(coord);
	                        }
	                    }
	                }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            return wpt;
        }
    }
    
    /**
     * Race fields are filled by getInstance only inside its "isRace" block.
     */
    public void setRaceId(long id){
    	raceId = id;
    }
    
    public long getRaceId(){
    	return raceId;
    }
    
    public void setRatingScore(int s){
    	ratingScore = s;
    }
    
    public int getRatingScore(){
    	return ratingScore;
    }
    
    public void setRatingComment(String str){
    	ratingComment = str;
    }
    
    public String getRatingComment(){
    	return ratingComment;
    }
    
    private int ratingScore;
    private String ratingComment;
    
    public void setRacePlanDeclaration(String str){
    	racePlanDeclaration = str;
    }
    
    public String getRacePlanDeclaration(){
    	return racePlanDeclaration;
    }
    
    /**
     * Lightweight summary used to list records by id and time without parsing the full record.
     * Events use only rid, create_time and recordType.
     */
    public static class TrainingRecordIDDate{

        public boolean is_race;
        public long rid;
        public long modify_time;
        public long create_time;
        public long time_interval;
        public double distance;
        public int recordType;
        public double dist_bike;
        public double dist_swim;
        public double race_type;
    }

    /**
     * One leg of a multi-sport record: time, distance and name.
     */
    public static class MultiSport
    {
    	public int time;
        public double dist;
        public String name;
        
        /**
         * Never returns null, because the object is created before any key is read. A
         * JSONException returns the leg as filled so far.
         */
        public static MultiSport getInstance(JSONObject json){
        	MultiSport multi = null;
            try {
            	multi = new MultiSport();
            	if(!json.isNull("time")){
            		multi.time = json.getInt("time");
            	}
				if (!json.isNull("dist")) {
					multi.dist = json.getDouble("dist");
				}
            	if(!json.isNull("name")){
            		multi.name = json.getString("name");
            	}
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return multi;
        	
        }
    }
    
    /**
     * One split row. All three text fields are required together.
     */
    public static class MultiSportDataDetail
    {
		public String accTime;
		public String data;
		public String split;

		/**
		 * Returns null unless "str_split", "str_data" and "str_acc_time" are all present.
		 */
		public static MultiSportDataDetail getInstance(JSONObject json) {
			MultiSportDataDetail multi = null;
			try {
				if (!json.isNull("str_split") && !json.isNull("str_data") && !json.isNull("str_acc_time")) {
					multi = new MultiSportDataDetail();
					multi.split = json.getString("str_split");
					multi.data = json.getString("str_data");
					multi.accTime = json.getString("str_acc_time");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return multi;

		}
    }

    public static class MultiSportData
    {
    	public String sport;
    	public ArrayList<MultiSportDataDetail> dataDetails;
       
        /**
         * Always returns an object with the sport name set. A null detail from
         * MultiSportDataDetail.getInstance is still added, so dataDetails can contain nulls. The
         * list stays null when the array is empty.
         */
        public static MultiSportData getInstance(String sport, JSONArray array){
        	MultiSportData multiData = null;
        	multiData = new MultiSportData();
        	multiData.sport = sport;
        	for (int i = 0; i < array.length(); i++)
        	{
        		if (multiData.dataDetails == null)
				{
					multiData.dataDetails = new ArrayList<TrainingRecord.MultiSportDataDetail>();
				}
        		try
        		{
					multiData.dataDetails.add(MultiSportDataDetail.getInstance(array.getJSONObject(i)));
        		}
        		catch (JSONException e)
        		{				
					e.printStackTrace();
				}
				
			}        	
            return multiData;        	
        }
    }

	public static class Owner
	{
		public long id;
		public String photo_img;
		public String name;
		public boolean is_followed = false;		
		public double sum_run_dist = 0;
		public double sum_bike_dist = 0;
		public double sum_swim_dist = 0;
		
		/**
		 * Returns null only for null input. The id comes as text and is parsed, and a value that
		 * is not a number leaves it at 0.
		 */
		public static Owner getInstance(JSONObject json)
        {
   
   
			if(json == null)
				return null;
        	
        	Owner owner = new Owner();
			try
			{
				if (!json.isNull("id")) 
				{
				owner.id = Long.parseLong(json.getString("id"));								
				}
				if (!json.isNull("name")) 
				{			
				owner.name = json.getString("name");
				}
				if (!json.isNull("img_url")) 
				{			
				owner.photo_img = json.getString("img_url");
				}
				if (!json.isNull("is_followed")) 
				{			
		            try{
				int int_is_followed = Integer.parseInt(json.getString("is_followed"));
				// Any number other than 0 means followed.
				owner.is_followed = (int_is_followed==0)?false:true;
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}
				}
            	if (!json.isNull("SumRunDist")) 
				{
		            try{
					owner.sum_run_dist = Double.parseDouble(json.getString("SumRunDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("SumBikeDist")) 
				{
		            try{
					owner.sum_bike_dist = Double.parseDouble(json.getString("SumBikeDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("SumSwimDist")) 
				{
		            try{
					owner.sum_swim_dist = Double.parseDouble(json.getString("SumSwimDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
        	return owner;
        }
	}
	
	/**
	 * Analysis figures for a record, such as ascent, pace, altitude range, lap splits and step
	 * data. Each value that is missing or cannot be parsed keeps its default, and the lap arrays
	 * stay null.
	 */
	public static class Analysis
	{
		public int version_number;
		public double total_ascent;
		public double earth_total_ascent;
		public double average_pace;
		public double lat;
		public double lon;
		public double total_distance;
		public long total_time;		
        public double[] lap_dist_ary = null;
        public long[] lap_time_ary = null;
        public long[] lap_time_half = null;
        public long[] lap_time_km = null;
        public long[] lap_time_mi = null;
        public long[] lap_time_quarter = null;
        public int alt_max;
        public int alt_min;
        public int alt_diff;
        
        public int total_steps;
        public int SPM;
        public double stride;
		public static Analysis getInstance(JSONObject json)
        {
   
   
			if(json == null)
				return null;
        	
        	Analysis ana = new Analysis();
			try
			{
				// Values of "" are skipped before the typed getter runs, since getInt or getDouble
				// on "" would throw and end the parse.
				if (!json.isNull("versionNumber") && (json.get("versionNumber")!=null) && !(json.get("versionNumber")).equals("")) 
				{
					ana.version_number = json.getInt("versionNumber");
				}
				if (!json.isNull("TotalAscent") && (json.get("TotalAscent")!=null) && !(json.get("TotalAscent")).equals("")) 
				{			
					ana.total_ascent = json.getDouble("TotalAscent");
				}
				if (!json.isNull("EarthTotalAscent") && (json.get("EarthTotalAscent")!=null) && !(json.get("EarthTotalAscent")).equals("")) 
				{			
					ana.earth_total_ascent = json.getDouble("EarthTotalAscent");
				}
				if (!json.isNull("averagePace") && (json.get("averagePace")!=null) && !(json.get("averagePace")).equals("")) 
				{			
					ana.average_pace = json.getDouble("averagePace");
				}				
				if (!json.isNull("lat") && (json.get("lat")!=null) && !(json.get("lat")).equals("")) 
				{			
					ana.lat = json.getDouble("lat");
				}
				if (!json.isNull("lon") && (json.get("lon")!=null) && !(json.get("lon")).equals("")) 
				{			
					ana.lon = json.getDouble("lon");
				}
            	if (!json.isNull("totalDistance"))
				{
		            try{
		            	ana.total_distance = json.getDouble("totalDistance");
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("totalTime"))
				{
		            try{
		            	ana.total_time = json.getLong("totalTime");
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("totalDistance"))
				{
		            try{
		            	ana.total_distance = json.getDouble("totalDistance");
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	
            	if (!json.isNull("alt_max")) 
				{
		            try{
					ana.alt_max =Integer.parseInt(json.getString("alt_max"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("alt_min")) 
				{
		            try{
					ana.alt_min =Integer.parseInt(json.getString("alt_min"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("alt_diff")) 
				{
		            try{
					ana.alt_diff =Integer.parseInt(json.getString("alt_diff"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}   
            	
            	// Each lap array is a list of objects with a "time" string, read into a long array
            	// of the same length. A lap whose time cannot be parsed stays 0 at its index.
            	if (!json.isNull("lapTimeHalf"))
    			{
            		JSONArray lapAry = json.getJSONArray("lapTimeHalf");
            		if (lapAry != null && lapAry.length() > 0)
					{
						ana.lap_time_half = new long[lapAry.length()];
					for (int i = 0; i < lapAry.length(); i++)
					{
						JSONObject lapJson = lapAry.getJSONObject(i);
					try
					{
						ana.lap_time_half[i] = Long.parseLong(lapJson.getString("time"));
					}catch(NumberFormatException e){
						e.printStackTrace();			
					}	
					}
					}
    			}         	
            	
            	if (!json.isNull("lapTimeKM"))
    			{
            		JSONArray lapAry = json.getJSONArray("lapTimeKM");
            		if (lapAry != null && lapAry.length() > 0)
					{
						ana.lap_time_km = new long[lapAry.length()];
					for (int i = 0; i < lapAry.length(); i++)
					{
						JSONObject lapJson = lapAry.getJSONObject(i);
					try
					{
						ana.lap_time_km[i] = Long.parseLong(lapJson.getString("time"));
					}catch(NumberFormatException e){
						e.printStackTrace();			
					}	
					}
					}
    			}
            	
            	if (!json.isNull("lapTimeMile"))
    			{
            		JSONArray lapAry = json.getJSONArray("lapTimeMile");
            		if (lapAry != null && lapAry.length() > 0)
					{
						ana.lap_time_mi = new long[lapAry.length()];
					for (int i = 0; i < lapAry.length(); i++)
					{
						JSONObject lapJson = lapAry.getJSONObject(i);
					try
					{
						ana.lap_time_mi[i] = Long.parseLong(lapJson.getString("time"));
					}catch(NumberFormatException e){
						e.printStackTrace();			
					}	
					}
					}
    			}
            	
            	if (!json.isNull("lapTimeQuarter"))
    			{
            		JSONArray lapAry = json.getJSONArray("lapTimeQuarter");
            		if (lapAry != null && lapAry.length() > 0)
					{
						ana.lap_time_quarter = new long[lapAry.length()];
					for (int i = 0; i < lapAry.length(); i++)
					{
						JSONObject lapJson = lapAry.getJSONObject(i);
					try
					{
						ana.lap_time_quarter[i] = Long.parseLong(lapJson.getString("time"));
					}catch(NumberFormatException e){
						e.printStackTrace();			
					}	
					}
					}
    			}
            	
            	// The first ";" piece is dropped, so the array has one entry fewer than the
            	// pieces. For example, "0;1.0;2.0" gives [1.0, 2.0].
            	if (!json.isNull("lapDist") && !TextUtils.isEmpty(json.getString("lapDist")))
    			{
		            String lapDis =  json.getString("lapDist");
		            if(lapDis!=null && lapDis.length()>1){
		                String [] dists = lapDis.split(";");
		                if(dists.length>0){
		                    ana.lap_dist_ary = new double[dists.length-1];
		                    for(int l=0;l<dists.length-1;l++){
		                        try{
		                            ana.lap_dist_ary[l] = Double.parseDouble(dists[l+1]);
		                        }catch(NumberFormatException e){
                                e.printStackTrace();
		                        }
		                    }
		                }
		            }
    			}
            	
            	// Same layout as lapDist, with each value rounded to a long. For example,
            	// "0;300.4;601.6" gives [300, 602].
            	if (!json.isNull("lapTime") && !TextUtils.isEmpty(json.getString("lapTime")))
    			{
		            String lapTime =  json.getString("lapTime");
		            if(lapTime!=null && lapTime.length()>1){
		                String [] times = lapTime.split(";");
		                if(times.length>0){
		                    ana.lap_time_ary = new long[times.length-1];
		                    for(int l=0;l<times.length-1;l++){
		                        try{
		                            ana.lap_time_ary[l] = Math.round(Double.parseDouble(times[l+1]));
								}catch(NumberFormatException e){
									e.printStackTrace();
		                        }
		                    }
		                }
		            }
    			}
            	
            	// optInt returns 0 instead of throwing when the value is not a number.
            	if (!json.isNull("TotalSteps"))
    			{
		            try{
					ana.total_steps =json.optInt("TotalSteps");
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("SPM"))
    			{
		            try{
					ana.SPM =json.optInt("SPM");
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	if (!json.isNull("stride"))
    			{
		            try{
					ana.stride =json.optDouble("stride");
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
        	return ana;
        }
		public boolean hasStartPoint()
		{
			return true;
		}
	}
	
	public static class WeatherContent
	{
		public ArrayList<String> wcs;
		/**
		 * Returns null for a null or empty array. Otherwise it copies every entry as text, in
		 * order.
		 */
		public static WeatherContent getInstance(JSONArray array)
        {
			if(array == null || array.length()<=0)
				return null;
        	
			WeatherContent wc = new WeatherContent();
			wc.wcs = new ArrayList<String>();
        	try
			{
				int len = array.length();
				for(int i = 0; i < len; i++)
				{
					wc.wcs.add(array.getString(i));
				}
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
        	return wc;
        }
		
	}
	
	public static class Summary
	{
		public double sum_run_dist;
		public double sum_bike_dist;
		public double sum_swim_dist;
		public boolean is_achieve_run;
		public boolean is_achieve_bike;
		public boolean is_achieve_swim;
		public double goalBikeDist;
		public double goalRunDist;
		public double goalSwimDist;
		/**
		 * Returns null only for null input. Totals and goals are parsed from text, and a value
		 * that is not a number keeps 0.
		 */
		public static Summary getInstance(JSONObject json)
        {
   
   
			if(json == null)
				return null;
        	
        	Summary sum = new Summary();
			try
			{
				if (!json.isNull("SumRunDist")) 
				{
		            try{
					sum.sum_run_dist = Double.parseDouble(json.getString("SumRunDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
				if (!json.isNull("SumBikeDist")) 
				{
		            try{
					sum.sum_bike_dist = Double.parseDouble(json.getString("SumBikeDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
				if (!json.isNull("SumSwimDist")) 
				{
		            try{
					sum.sum_swim_dist = Double.parseDouble(json.getString("SumSwimDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
				if (!json.isNull("IsAchieveRun")) 
				{
		            try{
					int int_achieve_run = Integer.parseInt(json.getString("IsAchieveRun"));
					// Any value above 0 counts as achieved, while 0 and negative values count as
					// not achieved.
					sum.is_achieve_run = int_achieve_run>0;
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
				if (!json.isNull("IsAchieveBike")) 
				{
		            try{
					int int_achieve_bike = Integer.parseInt(json.getString("IsAchieveBike"));
					sum.is_achieve_bike = int_achieve_bike>0;
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
            	
            	if (!json.isNull("IsAchieveSwim"))
    			{
		            try{
		            	int int_achieve_swim = Integer.parseInt(json.getString("IsAchieveSwim"));
		            	sum.is_achieve_swim = int_achieve_swim>0;
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}

                if (!json.isNull("goalRunDist"))
                {
                    try{
                    	sum.goalRunDist = Double.parseDouble(json.getString("goalRunDist"));
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
                }

            	if (!json.isNull("goalBikeDist"))
    			{
		            try{
		            	sum.goalBikeDist = Double.parseDouble(json.getString("goalBikeDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				}
            	
            	if (!json.isNull("goalSwimDist"))
    			{
		            try{
		            	sum.goalSwimDist = Double.parseDouble(json.getString("goalSwimDist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
        	return sum;
        }
        
	}
	public static class Equip
	{
		public long id;
		public String brand;
		public String name;
		public double dist;
		/**
		 * Returns null only for null input. The id and distance come as text and keep 0 when they
		 * are not numbers.
		 */
		public static Equip getInstance(JSONObject json)
        {   
			if(json == null)
				return null;        	
        	Equip sum = new Equip();
			try
			{                

                if (!json.isNull("id")) 
				{
		            try{
						sum.id = Long.parseLong(json.getString("id"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}

				if (!json.isNull("brand")) 
				{
					sum.brand = json.getString("brand");
				}
				
				if (!json.isNull("name")) 
				{
					sum.name = json.getString("name");
				}
				
            	if (!json.isNull("Dist"))
    			{
		            try{
		                sum.dist = Double.parseDouble(json.getString("Dist"));
				}catch(NumberFormatException e){
					e.printStackTrace();			
				}				
				}
			}
			catch (JSONException e)
			{			
				e.printStackTrace();
			}
        	return sum;
        }
        
	}

	public static class Comment{

	    public long comment_id;
	    public long uid;
	    public String name;
	    public String icon;
	    public String comment;
	    public long comment_time;
	    public boolean is_liked;
	    private ArrayList<UserBasicInfo> likeUsers;
	    public int like_user_cnt;
	    private int contentType;

		public void setLikeUsers(ArrayList<UserBasicInfo> users)
	    {
	    	likeUsers = users;
	    }
	    
	    public ArrayList<UserBasicInfo> getLikeUsers()
	    {
	    	return likeUsers;
	    }
	    
	    public void setContentType(int type)
	    {
	    	contentType = type;
	    }
	    
	    public int getContentType()
	    {
	    	return contentType;
	    }
	    
	    /**
	     * Returns null only for null input. content_type is read before the text, because a value
	     * of 1 replaces the comment text with the "image" value.
	     */
	    public static Comment getInstance(JSONObject json){
		if(json == null)
			return null;

		Comment obj = new Comment();
		try
		{
			if (!json.isNull("uid"))
			{
		    try{
				obj.uid = Long.parseLong(json.getString("uid"));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			}
			if (!json.isNull("name"))
			{
			obj.name = json.getString("name");
			}
			if (!json.isNull("icon"))
			{
			obj.icon = json.getString("icon");
			}
			if (!json.isNull("comment_id"))
			{
		    try{
				obj.comment_id = Long.parseLong(json.getString("comment_id"));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			}
		    
		    if (!json.isNull("content_type"))
			{
		    	obj.setContentType(json.getInt("content_type"));
			}
		    
			if (!json.isNull("comment"))
			{
				obj.comment = json.getString("comment");
			}
			
			  if (!json.isNull("image") && obj.getContentType() == 1)
				{
					obj.comment = json.getString("image");
				}
		     
			if (!json.isNull("comment_time"))
			{
		    try{
				// Stored in milliseconds. toObjectComment divides by 1000 to get back to seconds.
				obj.comment_time = Long.parseLong(json.getString("comment_time"))*1000;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			}

			if (!json.isNull("is_liked"))
			{
		    try{
				obj.is_liked = Integer.parseInt(json.getString("is_liked")) == 0?false:true;
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			}

            if (!json.isNull("like_cnt"))
            {
                try{
					obj.like_user_cnt = Integer.parseInt(json.getString("like_cnt"));
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }                        
            
            //likes
			if(!json.isNull("likes")) {					
				obj.setLikeUsers(UserBasicInfo.getInstance(json.getJSONArray("likes"))); 
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
			return obj;
		}
	    
	    /**
	     * Copies the comment into an ObjectComment, converting the time from milliseconds back to
	     * seconds. like_user_cnt is not copied.
	     */
	    public ObjectComment toObjectComment()
	    {
	    	ObjectComment co = new ObjectComment();
	    	co.setCommentId(comment_id);
	    	co.setUserId(uid);
	    	co.setUserName(name);
	    	co.setUserIcon(icon);
	    	co.setUserComment(this.comment);
	    	co.setCommentTime(comment_time/1000);
	    	co.setContentType(getContentType());
	    	co.setIsLike(is_liked);
	    	co.setLikeUsers(likeUsers);	    	
	    	return co;
	    }
	}

	/**
	 * Upload source codes as numbers. The record keeps one of these values, as text, in
	 * _upload_type.
	 */
	public enum UploadType{
		MANUAL 	(-1),
		M1		(0),
		GPX		(1),
		GARMIN	(2),
		IPHONE	(3),
		ANDROID	(4),
		XT		(5),
		MAC		(6),
		IPHONE_MANUAL(7),
		ANDROID_MANUAL(8),
		BUMBLEBEE(9),
		LOCOMO(10),
		TCX(11),
		NIKE_SYNC(12),
		NIKE_MANUAL(13),
		HOLUX(14),
		GARMIN_DEVICE(15),
		GARMIN_DEVICE_MANUAL(16),
		TRYWIN_BLE(17),
		MW_WATCH(18),
		MW_WATCH_DEVICE(19),
        VOICE_COACH(20),
        GW_SMART(21);
		
		private int value;
		
		private UploadType(int v)
		{
			value = v;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Changes the value of the shared constant, and so affects isManual and getString for
		 * every user of that constant.
		 */
		public void setValue(int value) {
			this.value = value;
		}
		
		/**
		 * Manual entry sources are the codes -1, 7 and 8.
		 */
		public boolean isManual()
		{
			return value == -1 || value == 7 || value == 8;
		}
		/**
		 * Label for the source. Several codes share a label, such as 12 and 13 for Nike+, and
		 * codes with no case, including -1, return "".
		 */
		public String getString()
		{
			switch(value)
			{
			case -1:
				return "";
			case 0:
				return "M1";
			case 1:
				return "GPX";
			case 2:
				return "Garmin";
			case 3:
				return "iPhone";	
			case 4:
				return "Android";
			case 5:
			case 6:
				return "XT";
			case 7:
				return "iPhone";
			case 8:
				return "Android";
			case 9:
				return "BumbleBee ";
			case 10:
				return "Locomo ";
			case 11:
				return "TCX";
			case 12:
			case 13:
				return "Nike+";
			case 14:
				return "Holux";
			case 15:
			case 16:
				return "Garmin";
            case 17:
                return "TryWin Ble";
            case 18:
			case 19:
				return "MW Watch";
            case 20:
                return "Voice Coach";
            case 21:
                return "GW Smart";
			case 23:
				return "Epson";
			case 24:
				return "Epson-M";
			case 25:
				return "TCX2.0";

			default:
				return "";
			}
		}
	}

	public static final int PRIVACY_PUBLIC = 0;
	public static final int PRIVACY_HIDE_MAP = 1;
	public static final int PRIVACY_FRIENDS = 3;
	public static final int PRIVACY_FRIENDS_HIDE_MAP = 4;
	public static final int PRIVACY_PRIVATE = 5;
	/**
	 * Maps a stored privacy code to a list position. For example, PRIVACY_FRIENDS (3) gives 2.
	 * Unknown codes give 0, the public position.
	 */
	public static int getPrivacyIndex(int privacy)
	{
		int sel = 0;
		switch (privacy)
		{
		case PRIVACY_HIDE_MAP:
			sel = 1;
			break;
		case PRIVACY_FRIENDS:
			sel = 2;
			break;
		case PRIVACY_FRIENDS_HIDE_MAP:
			sel = 3;
			break;
		case PRIVACY_PRIVATE:
			sel = 4;
			break;
		}
		return sel;
	}
	/**
	 * Reverse of getPrivacyIndex, from list position to stored code. For example, 2 gives
	 * PRIVACY_FRIENDS (3), and positions not listed give PRIVACY_PUBLIC.
	 */
	public static int getPrivacyType(int privacy)
	{
		int sel = 0;
		switch (privacy)
		{
		case 1:
			sel = PRIVACY_HIDE_MAP;
			break;
		case 2:
			sel = PRIVACY_FRIENDS;
			break;
		case 3:
			sel = PRIVACY_FRIENDS_HIDE_MAP;
			break;
		case 4:
			sel = PRIVACY_PRIVATE;
			break;
		}
		return sel;
	}
}
