/*
 * Holds settings for up to two advertising boards, a top one and a bottom one, each with a url, a
 * height and an auth flag, plus a store entry slogan. getInstances parses a JSON string into one
 * of these, filling each part only when its keys are present and non-null. The getters and setters
 * just store and return those values.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsBoard {
    /**
     * These defaults of "" and 0 remain whenever the matching keys are absent, so callers can test
     * them instead of null; the slogan, however, stays null when absent.
     */
    private String boardUrl = "";
    private int boardHeight = 0;
    private int needAuth = 0;

    private String boardUrl_2nd = "";
    private int boardHeight_2nd = 0;
    private int needAuth_2nd = 0;

    private String store_entry_slogan;

    public AdsBoard() {
    }

    public void setStore_entry_slogan(String store_entry_slogan) {
        this.store_entry_slogan = store_entry_slogan;
    }

    public String getStore_entry_slogan() {
        return store_entry_slogan;
    }

    public void setBoardUrl_2nd(String url) {
        this.boardUrl_2nd = url;
    }

    public String getBoardUrl_2nd() {
        return this.boardUrl_2nd;
    }

    public void setBoardHeight_2nd(int height) {
        this.boardHeight_2nd = height;
    }

    public int getBoardHeight_2nd() {
        return this.boardHeight_2nd;
    }

    public void setNeedAuth_2nd(int auth) {
        this.needAuth_2nd = auth;
    }

    public int getNeedAuth_2nd() {
        return this.needAuth_2nd;
    }

    public void setBoardUrl(String url) {
        this.boardUrl = url;
    }

    public String getBoardUrl() {
        return this.boardUrl;
    }

    public void setBoardHeight(int height) {
        this.boardHeight = height;
    }

    public int getBoardHeight() {
        return this.boardHeight;
    }

    public void setNeedAuth(int auth) {
        this.needAuth = auth;
    }

    public int getNeedAuth() {
        return this.needAuth;
    }

    /**
     * Returns null for an empty or null string, for malformed JSON, or for JSON with none of three
     * groups: a top url with its height, a bottom url with its height, or "store_entry_slogon". A
     * group missing either of its two keys is skipped whole. For example
     * {"board_url":"u","board_height":120} gives a board with top url "u", height 120, need auth
     * 0, an empty bottom url and a null slogan.
     */
    public static AdsBoard getInstances(String json) {
        AdsBoard board = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                if((!jsonObj.isNull("board_url") && !jsonObj.isNull("board_height"))
                        || (!jsonObj.isNull("bottom_board_url") && !jsonObj.isNull("bottom_board_height"))
                        || !jsonObj.isNull("store_entry_slogon")) {

                    board = new AdsBoard();

                    // need_auth is read only inside this group, so it has no effect without
                    // board_url and board_height.
                    if (!jsonObj.isNull("board_url") && !jsonObj.isNull("board_height")) {
                        board.setBoardUrl(jsonObj.getString("board_url"));
                        board.setBoardHeight(jsonObj.getInt("board_height"));

                        if (!jsonObj.isNull("need_auth")) {
                            board.setNeedAuth(jsonObj.getInt("need_auth"));
                        }
                    }

                    if (!jsonObj.isNull("bottom_board_url") && !jsonObj.isNull("bottom_board_height")) {
                        board.setBoardUrl_2nd(jsonObj.getString("bottom_board_url"));
                        board.setBoardHeight_2nd(jsonObj.getInt("bottom_board_height"));
                        if (!jsonObj.isNull("bottom_need_auth")) {
                            board.setNeedAuth_2nd(jsonObj.getInt("bottom_need_auth"));
                        }
                    }

                    if (!jsonObj.isNull("store_entry_slogon")) {
                        board.setStore_entry_slogan(jsonObj.getString("store_entry_slogon"));
                    }
                }
            } catch (JSONException e) {
                // A JSONException thrown after the board is created, such as a non-numeric height,
                // still returns that partly filled board.
                e.printStackTrace();
            }
        }

        return board;
    }
}
