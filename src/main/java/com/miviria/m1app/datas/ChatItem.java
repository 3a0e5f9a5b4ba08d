/*
 * Holds the fields of one chat message with plain getters and setters and no logic. ClubChat
 * extends it and fills it from JSON, mapping "name" to userName, "img_url" to imgUrl and "content"
 * to description. Fields absent from the JSON keep Java defaults: null strings and 0 numbers.
 */
package com.miviria.m1app.datas;

public class ChatItem {
    long userId;
    long createTime;
    long updateTime;
    /**
     * ClubChat's parser never sets this, so the chats it builds read 0.
     */
    long readStatus;
    String userName;
    String imgUrl;
    String description;
    String youtubeLink;
    String photoLink;
    /**
     * Filled from "thumbnail_link", separately from photoLink, which comes from "photo_link".
     */
    String thumbnailLink;

    public void setReadStatus(long status) {
        this.readStatus = status;
    }

    public long getReadStatus() {
        return this.readStatus;
    }

    public void setThumbnailLink(String link) {
        this.thumbnailLink = link;
    }

    public String getThumbnailLink() {
        return this.thumbnailLink;
    }

    public void setYoutubeLink(String link) {
        this.youtubeLink = link;
    }

    public String getYoutubeLink() {
        return this.youtubeLink;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setPhotoLink(String link) {
        this.photoLink = link;
    }

    public String getPhotoLink() {
        return this.photoLink;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setImgUrl(String url) {
        this.imgUrl = url;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setDescription(String content) {
        this.description = content;
    }

    public String getDescription() {
        return this.description;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }
}
