/*
 * Parses a JSON string that holds a "banners" array into a list of banner objects, each of which
 * can carry a nested status block. getInstances parses the outer object and passes each array
 * element to newInstance, which needs type, image and click_action and hands any "json" child to
 * StatusJson.newInstance. Each level catches and prints JSONException instead of throwing, so a
 * failure leaves a shorter list or a partly filled object. The status text colours are packed into
 * ARGB ints with Color.argb from R, G, B and alpha fields.
 */
package com.miviria.m1app.datas;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Width and height stay 0 when the JSON omits them, and statusJson stays null when there is no
 * "json" child.
 */
public class SlideBanner {
    private int type;
    private String image;
    private int width;
    private int height;
    private String click_action;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setClick_action(String click_action) {
        this.click_action = click_action;
    }

    public String getClick_action() {
        return click_action;
    }

    /**
     * Can hold null even when "json" was present, because StatusJson.newInstance returns null if
     * any of its six required keys is missing.
     */
    private StatusJson statusJson;

    public void setStatusJson(StatusJson statusJson) {
        this.statusJson = statusJson;
    }

    public StatusJson getStatusJson() {
        return statusJson;
    }

    /**
     * Signup and event bounds are kept as the raw JSON strings and never parsed. text_bg and
     * text_color hold packed ARGB ints and stay 0 when absent or incomplete. highLights stays null
     * when the payload has no highlight array.
     */
    public static class StatusJson {
        private String signup_start;
        private String signup_end;
        private String event_start;
        private String event_end;
        private int isSignup;
        private int isFinish;
        private String text;
        private int text_bg;
        private int text_color;
        private ArrayList<String> highLights;

        public void setSignup_start(String signup_start) {
            this.signup_start = signup_start;
        }

        public String getSignup_start() {
            return signup_start;
        }

        public void setSignup_end(String signup_end) {
            this.signup_end = signup_end;
        }

        public String getSignup_end() {
            return signup_end;
        }

        public void setEvent_start(String event_start) {
            this.event_start = event_start;
        }

        public String getEvent_start() {
            return event_start;
        }

        public void setEvent_end(String event_end) {
            this.event_end = event_end;
        }

        public String getEvent_end() {
            return event_end;
        }

        public void setIsSignup(int isSignup) {
            this.isSignup = isSignup;
        }

        public int getIsSignup() {
            return isSignup;
        }

        public void setIsFinish(int isFinish) {
            this.isFinish = isFinish;
        }

        public int getIsFinish() {
            return isFinish;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setText_bg(int text_bg) {
            this.text_bg = text_bg;
        }

        public int getText_bg() {
            return text_bg;
        }

        public void setText_color(int text_color) {
            this.text_color = text_color;
        }

        public int getText_color() {
            return text_color;
        }

        public void setHighLights(ArrayList<String> highLights) {
            this.highLights = highLights;
        }

        public ArrayList<String> getHighLights() {
            return highLights;
        }

        /**
         * Returns null unless signup_start, signup_end, event_start, event_end, isSignup and
         * isFinish are all present and not JSON null; the other keys are optional. The object is
         * created before its fields are read, so a JSONException at that point (for example a
         * non-numeric isSignup) returns it filled only up to the failing key.
         */
        public static StatusJson newInstance(JSONObject jsonObj) {
            StatusJson statusJson = null;
            try {
                if (!jsonObj.isNull("signup_start") && !jsonObj.isNull("signup_end") &&
                        !jsonObj.isNull("event_start") && !jsonObj
                        .isNull("event_end") && !jsonObj.isNull("isSignup") && !jsonObj.isNull
                        ("isFinish")) {
                    statusJson = new StatusJson();
                    statusJson.setSignup_start(jsonObj.getString("signup_start"));
                    statusJson.setSignup_end(jsonObj.getString("signup_end"));
                    statusJson.setEvent_start(jsonObj.getString("event_start"));
                    statusJson.setEvent_end(jsonObj.getString("event_end"));
                    statusJson.setIsSignup(jsonObj.getInt("isSignup"));
                    statusJson.setIsFinish(jsonObj.getInt("isFinish"));
                    if (!jsonObj.isNull("text")) {
                        statusJson.setText(jsonObj.getString("text"));
                    }
                    if (!jsonObj.isNull("text_color")) {
                        // optJSONObject yields null when "text_color" is not an object, and the
                        // colour is then left at its default.
                        JSONObject text_color = jsonObj.optJSONObject("text_color");
                        if (text_color != null && !text_color.isNull("R") && !text_color.isNull("G") && !text_color
                                .isNull("B")) {
                            // Alpha is a fraction scaled to 0..255 and truncated: 0.5 gives (int)
                            // 127.5 = 127. Alpha is read with getDouble, so if it is missing the
                            // exception skips text_bg and the highlights. R, G and B come from
                            // optInt, which yields 0 for values that are not numbers.
                            statusJson.setText_color(Color.argb((int) (text_color.getDouble("alpha") * 255), text_color.optInt("R"), text_color
                                    .optInt("G"), text_color.optInt("B")));
                        }
                    }
                    if (!jsonObj.isNull("text_bg")) {
                        // Same rules as text_color: the value must be an object with R, G and B,
                        // and its alpha is required.
                        JSONObject text_bg = jsonObj.optJSONObject("text_bg");
                        if (text_bg != null && !text_bg.isNull("R") && !text_bg.isNull("G") && !text_bg.isNull("B")) {
                            statusJson.setText_bg(Color.argb((int) (text_bg.getDouble("alpha") * 255), text_bg.optInt("R"), text_bg.optInt
                                    ("G"), text_bg.optInt("B")));
                        }
                    }
                    // The key is read exactly as spelled here. Entries are copied in array order;
                    // a value that is not an array throws, and highLights is then left unset.
                    if (!jsonObj.isNull("text_hightlight")) {
                        ArrayList<String> temp = new ArrayList<String>();
                        JSONArray jsonArrayHight = jsonObj.getJSONArray("text_hightlight");
                        for (int hight = 0; hight < jsonArrayHight.length(); hight++) {
                            temp.add(jsonArrayHight.getString(hight));
                        }
                        statusJson.setHighLights(temp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return statusJson;
        }
    }

    /**
     * Never returns null. Empty input, a missing "banners" key or unparseable JSON all give an
     * empty list. Elements rejected by newInstance are skipped. An element that is not an object
     * throws, which ends the loop but keeps the banners added before it.
     */
    public static ArrayList<SlideBanner> getInstances(String SlideBuilderString) {

        ArrayList<SlideBanner> slideBanners = new ArrayList<SlideBanner>();
        if (!TextUtils.isEmpty(SlideBuilderString)) {
            try {
                JSONObject jsonObject = new JSONObject(SlideBuilderString);
                if (!jsonObject.isNull("banners")) {
                    JSONArray jsonBanners = jsonObject.getJSONArray("banners");
                    for (int i = 0; i < jsonBanners.length(); i++) {
                        SlideBanner slideBanner = newInstance(jsonBanners.getJSONObject(i));
                        if (slideBanner != null) {
                            slideBanners.add(slideBanner);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return slideBanners;
    }


    /**
     * Returns null when type, image or click_action is missing. Because the banner is created
     * before its fields are read, a bad value such as a non-integer type returns a banner still
     * holding its defaults.
     */
    private static SlideBanner newInstance(JSONObject jsonObject) {
        SlideBanner slideBanner = null;
        try {
            if (!jsonObject.isNull("type") && !jsonObject.isNull("image") && !jsonObject.isNull
                    ("click_action")) {
                slideBanner = new SlideBanner();
                slideBanner.setType(jsonObject.getInt("type"));
                slideBanner.setImage(jsonObject.getString("image"));
                slideBanner.setClick_action(jsonObject.getString("click_action"));
                if (!jsonObject.isNull("width")) {
                    slideBanner.setWidth(jsonObject.getInt("width"));
                }
                if (!jsonObject.isNull("height")) {
                    slideBanner.setHeight(jsonObject.getInt("height"));
                }
                if (!jsonObject.isNull("json")) {
                    slideBanner.setStatusJson(StatusJson.newInstance(jsonObject.getJSONObject("json")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return slideBanner;
    }

}
