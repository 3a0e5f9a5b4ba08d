/*
 * Represents one block of a product's full description and parses a description array into a list
 * of blocks. Each block's server type string is mapped to a view-type constant that a renderer can
 * switch on; text blocks keep only their content, while image blocks also take an optional width
 * and height.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallProductDescription {
    private int type;
    private String content;
    private int width;
    private int height;
    /**
     * Not set by the parsing here, so it stays null unless a caller assigns it.
     */
    private MallProduct product;
    /**
     * newInstance assigns only TEXT and IMAGE; the remaining view types are never assigned by the
     * parsing below.
     */
    public final static int VIEW_TYPE_TEXT = 0;
    public final static int VIEW_TYPE_IMAGE = 1;
    public final static int VIEW_TYPE_HEADER = 2;
    public final static int VIEW_TYPE_WEBVIEW = 3;
    public final static int VIEW_TYPE_RETURN = 4;

    public static final String PRODUCT_CONTENT_URL = "https://www.shop-portal.example/api/wc_v1/displayProductContent.php";

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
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

    public void setProduct(MallProduct product) {
        this.product = product;
    }

    public MallProduct getProduct() {
        return this.product;
    }

    /**
     * A null or empty array gives an empty list, and an element that is not an object stops the
     * loop while keeping blocks already parsed.
     */
    public static ArrayList<MallProductDescription> getInstances(JSONArray jsonArr) {
        ArrayList<MallProductDescription> arr = new ArrayList<MallProductDescription>();
        if(jsonArr != null) {
            try {
                if(jsonArr.length() > 0) {
                    for(int i = 0; i < jsonArr.length(); i++) {
                        JSONObject json = jsonArr.getJSONObject(i);
                        MallProductDescription newDescription = newInstance(json);
                        if(newDescription != null) {
                            arr.add(newDescription);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Returns null unless type and content are both present and type is non-empty. Any other type
     * string still creates a block, and because type defaults to 0 it reads as VIEW_TYPE_TEXT; for
     * example, a type of video gives a text block holding the content.
     */
    private static MallProductDescription newInstance(JSONObject json) {
        MallProductDescription newDescription = null;
        try {
            if(!json.isNull("type") && !json.isNull("content")) {
                String type = json.getString("type");
                if(!TextUtils.isEmpty(type)) {
                    newDescription = new MallProductDescription();
                    if (type.equals("text")) {
                        newDescription.setType(VIEW_TYPE_TEXT);
                    } else if (type.equals("img")) {
                        newDescription.setType(VIEW_TYPE_IMAGE);
                        // If width or height cannot be read as an int, the catch returns the block
                        // with its type set but its content still null.
                        if (!json.isNull("width")) {
                            newDescription.setWidth(json.getInt("width"));
                        }
                        if (!json.isNull("height")) {
                            newDescription.setHeight(json.getInt("height"));
                        }
                    }
                    newDescription.setContent(json.getString("content"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newDescription;
    }
}
