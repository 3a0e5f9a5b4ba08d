/*
 * Serializable chat message record built from JSON, either from the `messages` array of a response
 * or from a single object. The keys `user_id`, `status`, `content_type` and `create_time` are
 * required; `name`, `img_url`, `content`, `image` and `thumbnail` are optional and stay null when
 * absent. Being Serializable lets `MyMessageChannel` write its last message into a Parcel with
 * `writeSerializable`. The channel list adapter reads `contentType` against the type constants to
 * choose the preview text.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage implements Serializable {

    /**
     * Values of `contentType`. The channel adapter treats `TYPE_STICKER` specially and shows the
     * `content` text for any other value.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_STICKER = 1;

    /**
     * `POST_TYPE_USER_TO_USER` is also the default `channelType` of `MyMessageChannel`.
     */
    public static final long POST_TYPE_USER_TO_USER = 0L;
    public static final long POST_TYPE_USER_TO_GROUP = 1L;

    long userId;
    String userName;
    String userImage;
    int status;
    String content;
    String imagePath;
    String thumbnailPath;
    int contentType;
    long createTime;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Returns an empty list for null or empty input, invalid JSON, or a missing or null `messages`
     * key. A failing element ends the loop, and the messages parsed before it are kept.
     */
    public static ArrayList<MyMessage> getInstances(String rawData) {
        ArrayList<MyMessage> list = new ArrayList<MyMessage>();

        if (!TextUtils.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if (!jsonObject.isNull("messages")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("messages");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        MyMessage myMessage = newInstance(jsonArray.getJSONObject(index));
                        if (myMessage != null) {
                            list.add(myMessage);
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
     * Also used by `MyMessageChannel` for its nested `last_msg` and `msg_obj` objects. Returns
     * null unless all four required keys are non-null. A getter that throws after construction
     * returns a partly filled message. For example, `user_id` 5, `status` 1 and `content_type` "x"
     * give a message with `userId` 5, `status` 1 and `contentType` 0, which equals `TYPE_TEXT`.
     */
    public static MyMessage newInstance(JSONObject jsonObject) {
        MyMessage myMessage = null;

        try {
            if (!jsonObject.isNull("user_id") &&
                    !jsonObject.isNull("status") &&
                    !jsonObject.isNull("content_type") &&
                    !jsonObject.isNull("create_time")) {

                myMessage = new MyMessage();
                myMessage.setUserId(jsonObject.getLong("user_id"));
                myMessage.setStatus(jsonObject.getInt("status"));
                myMessage.setContentType(jsonObject.getInt("content_type"));
                myMessage.setCreateTime(jsonObject.getLong("create_time"));

                if (!jsonObject.isNull("name")) {
                    myMessage.setUserName(jsonObject.getString("name"));
                }
                if (!jsonObject.isNull("img_url")) {
                    myMessage.setUserImage(jsonObject.getString("img_url"));
                }
                if (!jsonObject.isNull("content")) {
                    myMessage.setContent(jsonObject.getString("content"));
                }
                if (!jsonObject.isNull("image")) {
                    myMessage.setImagePath(jsonObject.getString("image"));
                }
                if (!jsonObject.isNull("thumbnail")) {
                    myMessage.setThumbnailPath(jsonObject.getString("thumbnail"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myMessage;
    }

}
