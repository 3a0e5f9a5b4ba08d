/*
 * Turns a JSON string into a list of DragIcon entries, each holding an optional icon area, an
 * optional top area and an optional click action string. getInstances walks the "dragicons" array
 * and hands each nested object to AreaIcon.getInstance or AreaTop.getInstance. Those two build
 * their holder only when a required key ("images" or "bg_image") is present, and otherwise return
 * null. Every parser here catches JSONException and prints it, so callers get partial or empty
 * results instead of an exception. The three classes are plain mutable holders with no shared
 * state.
 */
package com.miviria.m1app.datas;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draggable icon settings parsed from JSON.
 * </p>
 */
public class DragIcon {
    private static final String TAG = "DragIcon";
    /**
     * Null when the entry has no icon_area, and also when icon_area exists but lacks "images",
     * since AreaIcon.getInstance then returns null.
     */
    private AreaIcon areaIcon;
    /**
     * Likewise null when top_area is absent or has no "bg_image".
     */
    private AreaTop areaTop;
    /**
     * Raw click_action text; org.json's getString also returns text for a numeric JSON value.
     */
    private String action;

    public DragIcon() {

    }

    public void setAreaIcon(AreaIcon areaIcon) {
        this.areaIcon = areaIcon;
    }

    public AreaIcon getAreaIcon() {
        return this.areaIcon;
    }

    public void setAreaTop(AreaTop areaTop) {
        this.areaTop = areaTop;
    }

    public AreaTop getAreaTop() {
        return this.areaTop;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    /**
     * Returns an empty list, never null, when data is null or empty, is not a JSON object, or has
     * no "dragicons" array. An entry becomes a DragIcon only if at least one of icon_area,
     * top_area or click_action is non-null. For example, {"dragicons":[{"click_action":"x"},{}]}
     * yields one DragIcon whose action is "x" and whose two areas are null.
     */
    public static ArrayList<DragIcon> getInstances(String data) {
        ArrayList<DragIcon> list = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // form skips the array.
                if (!jsonObject.isNull("dragicons")) {
                    JSONArray array = jsonObject.getJSONArray("dragicons");
                    JSONObject dragObject;
                    for (int i = 0; i < array.length(); ++i) {
                        dragObject = array.getJSONObject(i);
                        DragIcon obj = null;
                        // Checked up front so an entry with none of the three keys adds nothing
                        // rather than an empty DragIcon.
                        if (!dragObject.isNull("icon_area") ||
                                !dragObject.isNull("top_area") ||
                                !dragObject.isNull("click_action")) {
                            obj = new DragIcon();
                            if (!dragObject.isNull("icon_area")) {
                                // getJSONObject throws if icon_area is not an object, and the
                                // catch below then ends the whole loop.
                                obj.setAreaIcon(AreaIcon.getInstance(dragObject.getJSONObject("icon_area")));
                            }
                            if (!dragObject.isNull("top_area")) {
                                obj.setAreaTop(AreaTop.getInstance(dragObject.getJSONObject("top_area")));
                            }
                            if (!dragObject.isNull("click_action")) {
                                obj.setAction(dragObject.getString("click_action"));
                            }
                        }
                        if (obj != null) {
                            list.add(obj);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException at entry i stops the loop there; entries already added stay in
                // the returned list.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Top-area settings. Fields that getInstance leaves unset keep Java defaults: 0 for width,
     * height and textColor, 0.0 for textAlpha, and null for the strings.
     */
    public static class AreaTop {
        private String bgImage;
        private int width;
        private int height;
        private String text;
        private String textAnimate;
        private int textColor;
        private double textAlpha;

        public AreaTop() {

        }

        public void setBgImage(String bgImage) {
            this.bgImage = bgImage;
        }

        public String getBgImage() {
            return this.bgImage;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return this.width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public void setTextAnimate(String textAnimate) {
            this.textAnimate = textAnimate;
        }

        public String getTextAnimate() {
            return this.textAnimate;
        }

        public void setTextColor(int c) {
            this.textColor = c;
        }

        public int getTextColor() {
            return this.textColor;
        }

        public void setTextAlpha(double alpha) {
            this.textAlpha = alpha;
        }

        public double getTextAlpha() {
            return this.textAlpha;
        }

        /**
         * Returns null unless "bg_image" is present. The holder is created before the optional
         * keys are read, so a JSONException on a later key, such as a non-numeric "width", returns
         * the object filled up to that point.
         */
        public static AreaTop getInstance(JSONObject areaTop) {
            AreaTop top = null;
            try {
                if (!areaTop.isNull("bg_image")) {
                    top = new AreaTop();
                    top.setBgImage(areaTop.getString("bg_image"));
                    if (!areaTop.isNull("width")) {
                        top.setWidth(areaTop.getInt("width"));
                    }
                    if (!areaTop.isNull("height")) {
                        top.setHeight(areaTop.getInt("height"));
                    }
                    if (!areaTop.isNull("text")) {
                        top.setText(areaTop.getString("text"));
                    }
                    if (!areaTop.isNull("text_animate")) {
                        top.setTextAnimate(areaTop.getString("text_animate"));
                    }
                    if (!areaTop.isNull("text_color")) {
                        // getJSONObject throws a JSONException when "text_color" is not an
                        // object, leaving the partly filled object.
                        JSONObject colorObject = areaTop.getJSONObject("text_color");
                        // The color is set only when R, G and B are all present. Color.rgb packs
                        // them with full opacity, so R=255, G=0, B=0 gives 0xFFFF0000. A partial
                        // color leaves textColor at 0.
                        if (!(colorObject.isNull("R") || colorObject.isNull("G") || colorObject.isNull("B"))) {
                            top.setTextColor(Color.rgb(colorObject.optInt("R"), colorObject.optInt("G"), colorObject.optInt("B")));
                        }
                        // Alpha is kept as a separate double and is not merged into textColor.
                        if (!colorObject.isNull("alpha")) {
                            top.setTextAlpha(colorObject.getDouble("alpha"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return top;
        }
    }

    /**
     * Icon-area settings: an image list, a size, an integer flag read from is_animatable, the
     * animation_gap value, and the string read from image_android.
     */
    public static class AreaIcon {
        private ArrayList<String> images;
        private int width;
        private int height;
        private int animatable;
        private double animationGap;
        private String imageGif;

        public AreaIcon(){

        }

        public void setImageGif(String imageGif) {
            this.imageGif = imageGif;
        }

        public String getImageGif() {
            return this.imageGif;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public ArrayList<String> getImages() {
            return this.images;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getWidth() {
            return this.width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        public void setAnimatable(int animatable) {
            this.animatable = animatable;
        }

        public void setAnimationGap(double animationGap) {
            this.animationGap = animationGap;
        }

        public double getAnimationGap() {
            return this.animationGap;
        }

        public int getAnimatable() {
            return this.animatable;
        }

        /**
         * Returns null unless "images" is present. As with AreaTop, a JSONException after creation
         * returns the partly filled icon; if the "images" value itself is not an array, the icon
         * comes back with images still null.
         */
        public static AreaIcon getInstance(JSONObject areaIcon) {
            AreaIcon icon = null;
            try {
                if (!areaIcon.isNull("images")) {
                    icon = new AreaIcon();
                    JSONArray array = areaIcon.getJSONArray("images");
                    if (array != null) {
                        ArrayList<String> list = new ArrayList<>();
                        for (int j = 0; j < array.length(); ++j) {
                            // Each element is stored through toString, so a number or nested
                            // object becomes its JSON text rather than being rejected. For
                            // example, 12 is stored as "12".
                            list.add(array.get(j).toString());
                        }
                        icon.setImages(list);
                    }
                    if (!areaIcon.isNull("width")) {
                        icon.setWidth(areaIcon.getInt("width"));
                    }
                    if (!areaIcon.isNull("height")) {
                        icon.setHeight(areaIcon.getInt("height"));
                    }
                    if (!areaIcon.isNull("is_animatable")) {
                        icon.setAnimatable(areaIcon.getInt("is_animatable"));
                    }
                    if (!areaIcon.isNull("animation_gap")) {
                        icon.setAnimationGap(areaIcon.getDouble("animation_gap"));
                    }
                    if (!areaIcon.isNull("image_android")) {
                        // The image_android value is what getImageGif returns.
                        icon.setImageGif(areaIcon.getString("image_android"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return icon;
        }
    }
}
