/*
 * Plain holder that pairs a like record id with an int like type, with no parsing or checks.
 */
package com.miviria.m1app.datas;

public class LikeInfo {
    private String likeRecordId;
    private int likeType;

    public void setLikeRecordId(String likeRecordId) {
        this.likeRecordId = likeRecordId;
    }

    public String getLikeRecordId() {
        return likeRecordId;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public int getLikeType() {
        return likeType;
    }
}
