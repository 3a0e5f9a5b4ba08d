/*
 * Training holds one training record and carries it between Android components as a Parcelable.
 * Its photos are kept in two forms: a list of PhotoItem objects and a JSON array string.
 * toPhotoStr rebuilds the string from the list, and toPhotoItem rebuilds the list from the string.
 * writeToParcel writes every parcelled field in a fixed order, and Creator.createFromParcel reads
 * them back in that same order, so the two methods must change together. The share photo bytes get
 * a length prefix, and -1 means none.
 */
package com.miviria.m1app.contents;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miviria.m1app.datas.PhotoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are private with plain getters and setters; only cadence is also public.
 */
public class Training implements Parcelable {

    private long id;
    private String uid;
    private int tr_type;
    private int tr_status;
    private long tr_timestamp;
    private String rid;
    private long trackId;
    private int workoutType;
    private int condType;
    private int timeDiff;
    private long dateTime;
    private double distance;
    private long interval;
    private int status;
    private String weather;
    private String place;
    private String description;
    private String fb_share_dsc;

    private int failed_up_num;
    private long uptime;
    private long fb_up;
    private String shoes_id;
    private String bike_id;
    private int view_level;
    private long tr_extra_id;
    private String tr_extra_path;
    private int tr_giveup;
    private int hasMap;

    private String raceItemId;
    private long raceOfficialTime;

    private byte[] fbSharePhoto;

    /**
     * JSON array text of the photo list, or "" when there are no photos; it is only current right
     * after toPhotoStr or setPhotosStr.
     */
    private String photos;

    /**
     * The live photo list that toPhotoStr serialises and toPhotoItem rebuilds.
     */
    private ArrayList<PhotoItem> photoItems;

    private int rotate;
    public int cadence;

    /**
     * Gives every String field "" and every numeric field 0, except id and trackId at -1 and
     * view_level at 5, so a fresh record has no null strings and an empty photo list.
     */
    public Training(int type){

        photoItems = new ArrayList<PhotoItem>();
        id = -1;
        uid = "";
        tr_status = 0;
        tr_timestamp = 0;
        rid = "";
        trackId = -1;
        workoutType = 0;
        condType = 0;
        timeDiff = 0;
        dateTime = 0;
        distance = 0;
        interval = 0;
        status = 0;
        weather = "";
        place = "";
        description = "";
        fb_share_dsc = "";

        photos = "";

        failed_up_num = 0;
        uptime = 0;
        fb_up = 0;
        shoes_id = "";
        bike_id = "";

        view_level = 5;
        tr_extra_id = 0;
        tr_extra_path = "";
        tr_giveup = 0;
        hasMap = 0;

        raceItemId = "";
        raceOfficialTime = 0;

        tr_type = type;

        rotate = 0;

        cadence = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Rebuilds photos from photoItems first, so the parcel carries the current list and not a
        // string left from an earlier call.
        toPhotoStr();

        // The write order from here on must match createFromParcel read for read, or every later
        // field is read from the wrong place; fb_share_dsc, rotate and cadence are not written, so
        // a record read back keeps their constructor values.
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeInt(tr_type);
        dest.writeInt(tr_status);
        dest.writeLong(tr_timestamp);
        dest.writeString(rid);
        dest.writeLong(trackId);
        dest.writeInt(workoutType);
        dest.writeInt(condType);
        dest.writeInt(timeDiff);
        dest.writeLong(dateTime);
        dest.writeDouble(distance);
        dest.writeLong(interval);
        dest.writeInt(status);
        dest.writeString(weather);
        dest.writeString(place);
        dest.writeString(description);
        dest.writeString(photos);

        dest.writeInt(failed_up_num);
        dest.writeLong(uptime);
        dest.writeLong(fb_up);
        dest.writeString(shoes_id);
        dest.writeString(bike_id);

        dest.writeInt(view_level);
        dest.writeLong(tr_extra_id);
        dest.writeString(tr_extra_path);
        dest.writeInt(tr_giveup);

        // length prefix; -1 marks a missing share photo
        if (fbSharePhoto != null) {
            // Android's writeByteArray records its own length too; this extra prefix lets the
            // reader size the array before readByteArray fills it.
            dest.writeInt(fbSharePhoto.length);
            dest.writeByteArray(fbSharePhoto);
        } else {
            dest.writeInt(-1);
        }

        dest.writeInt(hasMap);

        dest.writeString(raceItemId);
        dest.writeLong(raceOfficialTime);
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a Training from a Parcel.
     */
    public static final Training.Creator CREATOR = new Training.Creator();

    public static class Creator implements Parcelable.Creator<Training> {
        @Override
        public Training createFromParcel(Parcel in) {

            // id and uid come off the parcel before the object exists, because the constructor
            // needs the type read third; they are stored once it is built.
            long id = in.readLong();
            String uid = in.readString();
            int type = in.readInt();

            Training tr = new Training(type);
            tr.setId(id);
            tr.setUid(uid);
            tr.setTrStatus(in.readInt());
            tr.setTrTimeStamp(in.readLong());
            tr.setRid(in.readString());
            tr.setTrackId(in.readLong());
            tr.setWorkoutType(in.readInt());
            tr.setCondType(in.readInt());
            tr.setTimeDiff(in.readInt());
            tr.setDateTime(in.readLong());
            tr.setDistance(in.readDouble());
            tr.setInterval(in.readLong());
            tr.setStatus(in.readInt());
            tr.setWeather(in.readString());
            tr.setPlace(in.readString());
            tr.setDescription(in.readString());
            // Set directly rather than through setPhotosStr, so the length check there is skipped;
            // toPhotoItem then rebuilds the photo list from this string.
            tr.photos = in.readString();
            tr.toPhotoItem();

            tr.setFailedUpNum(in.readInt());
            tr.setUpTime(in.readLong());
            tr.setFBUp(in.readLong());
            tr.setShoesId(in.readString());
            tr.setBikeId(in.readString());

            tr.setViewLevel(in.readInt());
            tr.setTrExtraId(in.readLong());
            tr.setTrExtraPath(in.readString());
            tr.setTrGiveup(in.readInt());

            // A length of -1 leaves fbSharePhoto null; 0 gives an empty array.
            int fbPhoto_len = in.readInt();
            if (fbPhoto_len >= 0) {
                tr.fbSharePhoto = new byte[fbPhoto_len];
                in.readByteArray(tr.fbSharePhoto);
            }

            tr.setHasMap(in.readInt());

            tr.setRaceItemId(in.readString());
            tr.setRaceOfficialTime(in.readLong());

            return tr;
        }

        @Override
        public Training[] newArray(int size) {
            return new Training[size];
        }

    }

    /**
     * Turns each PhotoItem into one JSON object: id and is_del only when _id is set; url,
     * urlThumbnail and description only when non-null; is_cert and rotateValue always. For
     * example, an item with only url set becomes an object with is_cert, url and rotateValue.
     */
    protected void toPhotoStr() {

        JSONArray photoArr = new JSONArray();
        for (int i = 0; i < photoItems.size(); i++) {
            PhotoItem p = photoItems.get(i);
            JSONObject photo = new JSONObject();
            try {
                if (p._id != null ){
                    photo.put("id", p._id);
                    photo.put("is_del", p._is_del);
                }
                photo.put("is_cert",p._is_cert);
                if (p.url != null)
                    photo.put("url", p.url);
                if (p.urlThumbnail != null)
                    photo.put("urlThumbnail", p.urlThumbnail);

                if (p.description != null)
                    photo.put("description", p.description);

                photo.put("rotateValue", p.rotateValue);

            } catch (JSONException e) {
                // The exception is only printed, and the object, possibly partly filled, is still
                // added below.
                e.printStackTrace();
            }
            photoArr.put(photo);
        }

        // An empty list gives "" rather than "[]", the same empty form that setPhotosStr and the
        // constructor use.
        photos = photoArr.length() > 0 ? photoArr.toString() : "";
    }

    /**
     * Rebuilds photoItems from photos, clearing the list first so entries are never doubled; an
     * empty photos string leaves the list empty.
     */
    protected void toPhotoItem(){

        photoItems.clear();
        if (!TextUtils.isEmpty(this.photos)) {

            try {
                JSONArray photoArr = new JSONArray(this.photos);
                for (int i = 0; i < photoArr.length(); i++) {
                    JSONObject photo = photoArr.getJSONObject(i);
                    PhotoItem p = new PhotoItem();

                    // is_del is read only for items that have an id, mirroring toPhotoStr, which
                    // writes it only then.
                    if (!photo.isNull("id")) {
                        p._id = photo.getString("id");
                        if (!photo.isNull("is_del")){
                            p._is_del = photo.getBoolean("is_del");
                        }
                    }
                    if (!photo.isNull("is_cert"))
                        p._is_cert = photo.getBoolean("is_cert");
                    if (!photo.isNull("url"))
                        p.url = photo.getString("url");
                    if (!photo.isNull("urlThumbnail"))
                        p.urlThumbnail = photo.getString("urlThumbnail");
                    if (!photo.isNull("description"))
                        p.description = photo.getString("description");

                    // A missing or non-numeric rotateValue keeps the PhotoItem default.
                    p.rotateValue = photo.optInt("rotateValue", p.rotateValue);
                    photoItems.add(p);
                }
            } catch (JSONException e) {
                // On a parse error the list keeps the items added before the bad entry, and the
                // rest are lost.
                e.printStackTrace();
            }
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTrType() {
        return tr_type;
    }

    public void setTrType(int type) {
        this.tr_type = type;
    }

    public int getTrStatus() {
        return tr_status;
    }

    public void setTrStatus(int s) {
        this.tr_status = s;
    }

    public long getTrTimeStamp() {
        return tr_timestamp;
    }

    public void setTrTimeStamp(long ts) {
        this.tr_timestamp = ts;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long id) {
        this.trackId = id;
    }

    public int getWorkoutType() {
        return workoutType;
    }

    public void setWorkoutType(int type) {
        this.workoutType = type;
    }

    public int getCondType() {
        return condType;
    }

    public void setCondType(int type) {
        this.condType = type;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(int diff) {
        this.timeDiff = diff;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long time) {
        this.dateTime = time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFBShareDsc() {
        return fb_share_dsc;
    }

    public void setFBShareDsc(String fb_share_dsc) {
        this.fb_share_dsc = fb_share_dsc;
    }

    /**
     * Serialises the list again on every call, so the result reflects photoItems and drops any
     * JSON keys the converters do not handle.
     */
    public String getPhotosStr() {
        toPhotoStr();
        return photos;
    }

    /**
     * Text of three characters or fewer counts as no photos; for example "[]" has length 2, so
     * photos becomes "" and the list is cleared. A null argument throws NullPointerException at
     * length().
     */
    public void setPhotosStr(String photos) {
        if (photos.length() > 3) {
            this.photos = photos;

        } else
            this.photos = "";

        // Keeps photoItems in step with the new string.
        this.toPhotoItem();
    }

    /**
     * Changes only the list; photos catches up at the next toPhotoStr, getPhotosStr or
     * writeToParcel.
     */
    public void addPhotoItem(PhotoItem item){
        photoItems.add(item);
    }

    /**
     * Returns the live list itself, so changes the caller makes change this record.
     */
    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    /**
     * Replaces the list reference; it must not be null, since toPhotoStr and toPhotoItem use it
     * without a check.
     */
    public void setPhotoItems(ArrayList<PhotoItem> items) {
        photoItems = items;
    }

    public int getFailedUpNum() {
        return failed_up_num;
    }

    public void setFailedUpNum(int n) {
        failed_up_num = n;
    }

    public long getUpTime() {
        return uptime;
    }

    public void setUpTime(long n) {
        uptime = n;
    }

    public long getFBUp() {
        return fb_up;
    }

    public void setFBUp(long n) {
        fb_up = n;
    }

    public String getShoesId() {
        return shoes_id;
    }

    public void setShoesId(String s) {
        this.shoes_id = s;
    }

    public String getBikeId() {
        return bike_id;
    }

    public void setBikeId(String s) {
        this.bike_id = s;
    }

    public int getViewLevel() {
        return view_level;
    }

    public void setViewLevel(int i) {
        view_level = i;
    }

    public long getTrExtraId() {
        return tr_extra_id;
    }

    public void setTrExtraId(long i) {
        this.tr_extra_id = i;
    }

    public String getTrExtraPath() {
        return tr_extra_path;
    }

    public void setTrExtraPath(String path) {
        this.tr_extra_path = path;
    }

    public int getTrGiveup() {
        return tr_giveup;
    }

    public void setTrGiveup(int i) {
        this.tr_giveup = i;
    }

    /**
     * Returns the stored array itself, and the setter keeps the caller's array, so both sides
     * share the same bytes.
     */
    public byte[] getFbSharePhoto() {
        return fbSharePhoto;
    }

    public void setFbSharePhoto(byte[] photo) {
        this.fbSharePhoto = photo;
    }

    public int getHasMap() {
        return hasMap;
    }

    public void setHasMap(int i) {
        this.hasMap = i;
    }

    public String getRaceItemId() {
        return raceItemId;
    }

    public void setRaceItemId(String RaceItemId) {
        this.raceItemId = RaceItemId;
    }

    public long getRaceOfficialTime() {
        return raceOfficialTime;
    }

    public void setRaceOfficialTime(long RaceOfficialTime) {
        this.raceOfficialTime = RaceOfficialTime;
    }

    /**
     * Sets the same public field that callers can also write directly; it is not parcelled.
     */
    public void setCadence(int aCadence) {
        cadence = aCadence;
    }

    public  int getCadence() {
        return cadence;
    }

}
