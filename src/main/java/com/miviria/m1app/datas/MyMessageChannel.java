package com.miviria.m1app.datas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation entry in the channel list, holding the target id, type, name, member count,
 * unread count, logo, last message and pin flag. `getInstances` reads the response's `unread_list`
 * through `parseChannel`, which builds each entry with `newInstance`. As a Parcelable it can be
 * handed to another screen. The channel adapter passes it to `replaceFragment`. The parcel carries
 * only the target id, name, type, counts, image and last message.
 */
public class MyMessageChannel implements Parcelable {

    long targetId;
    long channelType = MyMessage.POST_TYPE_USER_TO_USER;
    /**
     * Starts as "" rather than null, so the adapter's `Html.fromHtml` gets a string even when the
     * JSON has no `name`.
     */
    String channelName = "";
    /**
     * A default of 1 means the adapter adds no "(n)" suffix unless the server reports more
     * members.
     */
    long channelMemberCount = 1;
    long channelUnread = 0;
    String channelImage;
    MyMessage lastMessage;
    /**
     * `orderId`, `mallProduct` and `pin` are neither set from the parcel nor written to it, so an
     * unparcelled copy has them null or 0.
     */
    String orderId;
    /**
     * The adapter shows the pin icon only when this is 1.
     */
    int pin = 0;

    MallProduct mallProduct;

    public MyMessageChannel(long targetId) {
        this.targetId = targetId;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getPin() {
        return pin;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setMallProduct(MallProduct mallProduct) {
        this.mallProduct = mallProduct;
    }

    public MallProduct getMallProduct() {
        return mallProduct;
    }

    public void setLastMessage(MyMessage myMessage) {
        lastMessage = myMessage;
    }

    public MyMessage getLastMessage() {
        return lastMessage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public void setChannelType(long channelType) {
        this.channelType = channelType;
    }

    public long getChannelType() {
        return channelType;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelMemberCount(long channelMemberCount) {
        this.channelMemberCount = channelMemberCount;
    }

    public long getChannelMemberCount() {
        return channelMemberCount;
    }

    public void setChannelUnread(long channelUnread) {
        this.channelUnread = channelUnread;
    }

    public long getChannelUnread() {
        return channelUnread;
    }

    /**
     * Returns an empty list for null or empty input, invalid JSON, or a missing or null
     * `unread_list`. Otherwise it returns whatever `parseChannel` built.
     */
    public static ArrayList<MyMessageChannel> getInstances(String rawData) {
        ArrayList<MyMessageChannel> list = new ArrayList<MyMessageChannel>();

        if (!TextUtils.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                if (!jsonObject.isNull("unread_list")) {
                    list = parseChannel(jsonObject.getJSONArray("unread_list"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * A failing element ends the loop, and the channels parsed before it are kept.
     */
    private static ArrayList<MyMessageChannel> parseChannel(JSONArray jsonArray) {
        ArrayList<MyMessageChannel> list = new ArrayList<MyMessageChannel>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                MyMessageChannel channel = newInstance(jsonArray.getJSONObject(i));
                if (channel != null) {
                    list.add(channel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Only `target_id` is required; every other field keeps its declared default when its key is
     * absent or null.
     */
    public static MyMessageChannel newInstance(JSONObject jsonObject) {
        MyMessageChannel myMessageChannel = null;

        try {
            if (!jsonObject.isNull("target_id")) {

                long targetId = jsonObject.getLong("target_id");
                myMessageChannel = new MyMessageChannel(targetId);
                myMessageChannel.setTargetId(targetId);

                if (!jsonObject.isNull("name")) {
                    myMessageChannel.setChannelName(jsonObject.getString("name"));
                }
                if (!jsonObject.isNull("count")) {
                    myMessageChannel.setChannelMemberCount(jsonObject.getLong("count"));
                }
                if (!jsonObject.isNull("unread")) {
                    myMessageChannel.setChannelUnread(jsonObject.getLong("unread"));
                }
                if (!jsonObject.isNull("logo")) {
                    myMessageChannel.setChannelImage(jsonObject.getString("logo"));
                }
                if (!jsonObject.isNull("receiver_type")) {
                    myMessageChannel.setChannelType(jsonObject.getLong("receiver_type"));
                }
                // `msg_obj` is read after `last_msg`, so when both are present it wins. If it
                // lacks a required message key, `newInstance` returns null and that null replaces
                // a valid `last_msg`.
                if (!jsonObject.isNull("last_msg")) {
                    myMessageChannel.setLastMessage(MyMessage.newInstance(jsonObject.getJSONObject("last_msg")));
                }
                if (!jsonObject.isNull("msg_obj")) {
                    myMessageChannel.setLastMessage(MyMessage.newInstance(jsonObject.getJSONObject("msg_obj")));
                }
                if (!jsonObject.isNull("pin")) {
                    myMessageChannel.setPin(jsonObject.getInt("pin"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myMessageChannel;
    }

    /**
     * Sums every channel's unread count, returning 0 for a null or empty list. Each long is
     * narrowed to int by the compound assignment, so a sum beyond the int range wraps around.
     */
    public static int getUnreadCount(ArrayList<MyMessageChannel> arrayList) {
        int unreadCount = 0;

        if (arrayList != null && arrayList.size() > 0) {
            for (MyMessageChannel messageChannel : arrayList) {
                unreadCount += messageChannel.getChannelUnread();
            }
        }

        return unreadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order — targetId, name, type, member count, unread, image, last message — must
     * match the read order in `createFromParcel` exactly, or every later field is read wrongly.
     * The last message goes through Java serialization, which is why `MyMessage` is Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(targetId);
        dest.writeString(channelName);
        dest.writeLong(channelType);
        dest.writeLong(channelMemberCount);
        dest.writeLong(channelUnread);
        dest.writeString(channelImage);
        dest.writeSerializable(lastMessage);
    }

    /**
     * Android locates the Parcelable factory through a static field named `CREATOR`.
     */
    public static final Creator CREATOR = new Creator();

    public static class Creator implements Parcelable.Creator<MyMessageChannel> {
        @Override
        public MyMessageChannel createFromParcel(Parcel source) {
            long targetId = source.readLong();
            // Fields are read back in the order they were written. `pin`, `orderId` and
            // `mallProduct` keep their constructor defaults of 0 and null.
            MyMessageChannel myMessageChannel = new MyMessageChannel(targetId);
            myMessageChannel.channelName = source.readString();
            myMessageChannel.channelType = source.readLong();
            myMessageChannel.channelMemberCount = source.readLong();
            myMessageChannel.channelUnread = source.readLong();
            myMessageChannel.channelImage = source.readString();
            myMessageChannel.lastMessage = (MyMessage) source.readSerializable();
            return myMessageChannel;
        }

        @Override
        public MyMessageChannel[] newArray(int size) {
            return new MyMessageChannel[size];
        }
    }
}
