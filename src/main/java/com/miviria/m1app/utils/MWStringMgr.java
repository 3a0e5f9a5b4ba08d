/*
 * Reads a fixed list of string resources into a map once, in the constructor, and serves them by
 * resource id so later lookups skip Resources. The text is resolved with the locale of the Context
 * at construction, so a later language change shows only in a new instance. getString returns the
 * cached text, or null for an id that init did not load.
 */
package com.miviria.m1app.utils;

import android.content.Context;

import com.miviria.m1app.R;

import java.util.HashMap;

//caches frequently used string resources
public class MWStringMgr {
    /**
     * Context whose resources init reads; the object keeps it for its whole lifetime.
     */
    private Context _ctx;
    /**
     * Keys are R.string ids and values the text those ids resolved to when init ran.
     */
    private HashMap<Integer, String> _str_map;
    /**
     * init runs here, so the map is filled before any getString call can reach it.
     */
    public MWStringMgr(Context ctx){
        _ctx = ctx;
        init();
    }
    /**
     * The empty string is returned only when the map is null, which the constructor prevents; an
     * id missing from init, such as any R.string id not listed there, yields null, so callers must
     * check for null rather than for "".
     */
    public String getString(int resId){
        String str = "";
        if (_str_map != null)
            str = _str_map.get(resId);
        return str;
    }

    /**
     * To make another string available through getString, add a put here; ids not listed are never
     * cached. Each put calls Resources.getString with no format arguments, so any placeholders
     * stay in the text for the caller to fill. Ids listed twice, pace and month, are simply
     * overwritten with the same text, leaving one entry per id.
     */
    void init(){
        _str_map = new HashMap<>();
        _str_map.put(R.string.km, _ctx.getResources().getString(R.string.km));
        _str_map.put(R.string.mi, _ctx.getResources().getString(R.string.mi));
        _str_map.put(R.string.dist, _ctx.getResources().getString(R.string.dist));
        _str_map.put(R.string.pace, _ctx.getResources().getString(R.string.pace));
        _str_map.put(R.string.slope, _ctx.getResources().getString(R.string.slope));
        _str_map.put(R.string.accumulate_time, _ctx.getResources().getString(R.string.accumulate_time));
        _str_map.put(R.string.month, _ctx.getResources().getString(R.string.month));
        _str_map.put(R.string.place, _ctx.getResources().getString(R.string.place));
        _str_map.put(R.string.weather, _ctx.getResources().getString(R.string.weather));
        _str_map.put(R.string.calorie, _ctx.getResources().getString(R.string.calorie));
        _str_map.put(R.string.total_steps, _ctx.getResources().getString(R.string.total_steps));
        _str_map.put(R.string.SPM, _ctx.getResources().getString(R.string.SPM));
        _str_map.put(R.string.stride, _ctx.getResources().getString(R.string.stride));
        _str_map.put(R.string.temperature, _ctx.getResources().getString(R.string.temperature));
        _str_map.put(R.string.humidity, _ctx.getResources().getString(R.string.humidity));
        _str_map.put(R.string.total_dist, _ctx.getResources().getString(R.string.total_dist));
        _str_map.put(R.string.say_like, _ctx.getResources().getString(R.string.say_like));
        _str_map.put(R.string.hr,  _ctx.getResources().getString(R.string.hr));
        _str_map.put(R.string.speed, _ctx.getResources().getString(R.string.speed));
        _str_map.put(R.string.pace, _ctx.getResources().getString(R.string.pace));
        _str_map.put(R.string.people, _ctx.getResources().getString(R.string.people));
        _str_map.put(R.string.view_comments, _ctx.getResources().getString(R.string.view_comments));
        _str_map.put(R.string.upload, _ctx.getResources().getString(R.string.upload));
        _str_map.put(R.string.manual_upload, _ctx.getResources().getString(R.string.manual_upload));
        _str_map.put(R.string.years_ago, _ctx.getResources().getString(R.string.years_ago));
        _str_map.put(R.string.months_ago, _ctx.getResources().getString(R.string.months_ago));
        _str_map.put(R.string.days_ago, _ctx.getResources().getString(R.string.days_ago));
        _str_map.put(R.string.hours_ago, _ctx.getResources().getString(R.string.hours_ago));
        _str_map.put(R.string.minutes_ago, _ctx.getResources().getString(R.string.minutes_ago));
        _str_map.put(R.string.seconds_ago, _ctx.getResources().getString(R.string.seconds_ago));
        _str_map.put(R.string.follower, _ctx.getResources().getString(R.string.follower));
        _str_map.put(R.string.follow, _ctx.getResources().getString(R.string.follow));
        _str_map.put(R.string.unfollow, _ctx.getResources().getString(R.string.unfollow));
        _str_map.put(R.string.and, _ctx.getResources().getString(R.string.and));
        // Both notify formats are cached unformatted; the caller supplies the arguments when it
        // builds the message.
        _str_map.put(R.string.notify_msg_format, _ctx.getResources().getString(R.string.notify_msg_format));
        _str_map.put(R.string.notify_person_msg_format, _ctx.getResources().getString(R.string.notify_person_msg_format));
        _str_map.put(R.string.event_signup, _ctx.getResources().getString(R.string.event_signup));
        _str_map.put(R.string.event_signup_closed, _ctx.getResources().getString(R.string.event_signup_closed));
        _str_map.put(R.string.share, _ctx.getResources().getString(R.string.share));
        _str_map.put(R.string.share_fb, _ctx.getResources().getString(R.string.share_fb));
        _str_map.put(R.string.user_shoes, _ctx.getResources().getString(R.string.user_shoes));
        _str_map.put(R.string.ok, _ctx.getResources().getString(R.string.ok));
        _str_map.put(R.string.total, _ctx.getResources().getString(R.string.total));
        _str_map.put(R.string.pairs, _ctx.getResources().getString(R.string.pairs));
        _str_map.put(R.string.times, _ctx.getResources().getString(R.string.times));
        _str_map.put(R.string.year, _ctx.getResources().getString(R.string.year));
        _str_map.put(R.string.month, _ctx.getResources().getString(R.string.month));
        _str_map.put(R.string.personal_daily, _ctx.getResources().getString(R.string.personal_daily));
        _str_map.put(R.string.friend_ranking_txt, _ctx.getResources().getString(R.string.friend_ranking_txt));
        // Order of puts does not matter, since each id is independent and a later put for the same
        // id replaces the earlier one.
        _str_map.put(R.string.date, _ctx.getResources().getString(R.string.date));
    }
}
