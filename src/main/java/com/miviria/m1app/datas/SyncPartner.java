/*
 * Turns a JSON response listing sync partners into SyncPartner objects that hold each partner's
 * name, logo, link and flags. getInstances reads the "partners" array and hands each element to
 * newInstance, which returns null for entries it rejects. Only name, logo, url, status and
 * external_browser are read from JSON; resource id, package name and watch type are left for
 * callers to set through the setters.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPartner {

    public static final int WATCH_CR5 = 1;

    String name;
    String logo;
    String url;
    int status;
    int externalBrowser;
    int resourceId;
    String packageName;
    int watchType;

    public SyncPartner() {
        super();
        // The int fields start at 0, and JSON entries that lack status or external_browser keep
        // that 0.
        resourceId = 0;
        status = 0;
        externalBrowser = 0;
        watchType = 0;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setResourceId(int id) {
        resourceId = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setExternalBrowser(int eb) {
        externalBrowser = eb;
    }

    public int getExternalBrowser() {
        return externalBrowser;
    }

    public void setPackageName(String pn) {
        packageName = pn;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns an empty list, never null, when the response is null, empty, not a JSON object, or
     * has no "partners" key or a null one. A JSONException partway through the array ends the
     * loop, but the partners already added are kept.
     */
    public static ArrayList<SyncPartner> getInstances(String response) {
        ArrayList<SyncPartner> list = new ArrayList<>();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.isNull("partners")) {
                    JSONArray jArr = jsonObject.getJSONArray("partners");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jObj = jArr.getJSONObject(i);
                        SyncPartner sp = newInstance(jObj);
                        if (sp != null) {
                            list.add(sp);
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
     * Returns null unless both "name" and "logo" are present and not JSON null; url, status and
     * external_browser are optional. If a later field fails to parse, for example a non-numeric
     * "status", the catch still returns the partly filled object, because sp was assigned before
     * the failure.
     */
    private static SyncPartner newInstance(JSONObject jsonObject) {
        SyncPartner sp = null;
        try {
            if (!jsonObject.isNull("name") && !jsonObject.isNull("logo")) {
                sp = new SyncPartner();
                sp.setName(jsonObject.getString("name"));
                sp.setLogo(jsonObject.getString("logo"));
                if (!jsonObject.isNull("url")) {
                    sp.setUrl(jsonObject.getString("url"));
                }
                if (!jsonObject.isNull("status")) {
                    sp.setStatus(jsonObject.getInt("status"));
                }
                if (!jsonObject.isNull("external_browser")) {
                    sp.setExternalBrowser(jsonObject.getInt("external_browser"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sp;
    }
}
