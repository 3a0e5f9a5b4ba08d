/*
 * Parses notification JSON into Notification objects, each with an optional NotiObj that names its
 * senders as FromUser entries and an optional PopupEvent extra. getInstances picks the array under
 * "Events" or "notifys" and hands each element to newInstance. Each parser fills a field only when
 * its key is present and non-null. JSON errors are printed and swallowed, so callers get null, a
 * shorter list or a partly filled object rather than an exception.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
    public String _id;
    public String _uid;
    public int _type;
    public String _type_str;
    public boolean _is_viewed = false;
    public long _post_time;
    public NotiObj _obj;
    public PopupEvent extra;

    public Notification(){

    }

    /**
     * Returns null when the text is not a JSON object or the object has no "id".
     */
    public static Notification newInstance(String result){
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            return newInstance(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "id" is the only required key; without it the result is null. A JSONException after creation
     * returns the instance with only the fields read so far.
     */
    public static Notification newInstance(JSONObject obj){
        Notification ins = null;
        try {
            if(!obj.isNull("id")){
                ins = new Notification();
                ins._id = obj.getString("id");

                if(!obj.isNull("uid")){
                    ins._uid = obj.getString("uid");
                }

                // The value is read as a string and parsed, so both 3 and "3" give 3; a
                // non-numeric value leaves _type at 0.
                if(!obj.isNull("type")) {
                    try {
                        ins._type = Integer.valueOf(obj.getString("type"));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

                if(!obj.isNull("type_str")){
                    ins._type_str = obj.getString("type_str");
                }

                if (!obj.isNull("isViewed")) {
                    try {
                        // Any non-zero number marks the notification viewed, for example "2" gives
                        // true; "0" or an unparsable value leaves it false.
                        ins._is_viewed = Integer.valueOf(obj.getString("isViewed")) != 0;
                    }catch (NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }

                if(!obj.isNull("postTime")) {
                    try {
                        // An unparsable value leaves _post_time at 0.
                        ins._post_time = Long.valueOf(obj.getString("postTime")).longValue();
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

                if(!obj.isNull("obj")){
                    ins._obj = NotiObj.newInstance(obj.getJSONObject("obj"));
                }

                if(!obj.isNull("extra")){
                    // The extra payload is parsed by PopupEvent's notification-specific factory.
                    ins.extra = PopupEvent.newInstanceForNotification(obj.getJSONObject("extra"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ins;
    }

    /**
     * Returns an empty list for empty or invalid text or when neither array key is present.
     * Elements without "id" are skipped, and a JSONException partway stops the loop but keeps the
     * notifications already added.
     */
    public static ArrayList<Notification> getInstances(String result){
        ArrayList<Notification> list = new ArrayList<>();
        if(!TextUtils.isEmpty(result)){
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);
                if(!obj.isNull("Events") || !obj.isNull("notifys")) {
                    JSONArray array = null;
                    if(!obj.isNull("Events")){
                        array = obj.getJSONArray("Events");
                    }

                    // Read second, so "notifys" wins when both keys are present.
                    if(!obj.isNull("notifys")){
                        array = obj.getJSONArray("notifys");
                    }

                    if(array == null){
                        return null;
                    }

                    for (int idx = 0; idx < array.length(); idx++) {
                        Notification ins = newInstance(array.getJSONObject(idx));
                        if (ins != null) {
                            list.add(ins);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * A sender entry; name and uid are required, and icon is optional.
     */
    public static class FromUser{
        public String _name;
        public String _uid;
        public String _icon;

        /**
         * Returns null, not an empty list, for a null or empty array. Entries missing name or uid
         * are skipped, and a JSONException ends the loop with the users parsed so far.
         */
        public static ArrayList<FromUser> newInstances(JSONArray array){
            ArrayList<FromUser> list = null;
            if(array != null && array.length() > 0){
                list = new ArrayList<>();
                try{
                    for(int idx =0; idx < array.length(); idx++){
                        FromUser user = newInstance(array.getJSONObject(idx));
                        if(user != null){
                            list.add(user);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        public static FromUser newInstance(JSONObject obj){
            FromUser user = null;
            if(obj != null) {
                try {
                    if (!obj.isNull("name") && !obj.isNull("uid")) {
                        user = new FromUser();
                        user._name = obj.getString("name");
                        user._uid = obj.getString("uid");

                        if(!obj.isNull("icon")){
                            user._icon = obj.getString("icon");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return user;
        }
    }

    /**
     * The object a notification refers to; it exists only when "from" is present, and every other
     * field is optional.
     */
    public static class NotiObj{
        public String _id;
        public ArrayList<FromUser> _froms;
        public int _type;
        public String _type_str;
        public String _uid;
        public String _str;
        public String _comment_id;

        public static NotiObj newInstance(JSONObject obj){
            NotiObj noti = null;
            try{
                if(!obj.isNull("from")){
                    noti = new NotiObj();
                    // Goes through FromUser.newInstances, so _froms is null when the "from" array
                    // is empty.
                    noti._froms = FromUser.newInstances(obj.getJSONArray("from"));

                    if(!obj.isNull("id")){
                        noti._id = obj.getString("id");
                    }

                    if(!obj.isNull("type")){
                        // Unlike the outer Notification type, this one is read with getInt
                        // directly, with no NumberFormatException handling.
                        noti._type = obj.getInt("type");
                    }

                    if(!obj.isNull("uid")){
                        noti._uid = obj.getString("uid");
                    }

                    if(!obj.isNull("string")){
                        noti._str = obj.getString("string");
                    }

                    if(!obj.isNull("type_str")){
                        noti._type_str = obj.getString("type_str");
                    }

                    if(!obj.isNull("comment_id")){
                        noti._comment_id = obj.getString("comment_id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return noti;
        }
    }
}
