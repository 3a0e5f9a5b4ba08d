/*
 * Stand-in backend: training records. It keeps each record that createTrainingRecord.php is sent, with the
 * owner, and answers the record lists that other areas (feed, clubs, summaries, profile) read through
 * of(uid), get(id) and all().
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Records {
    public static final int RECORD_ALREADY_EXIST = 4;
    /** The app's workout type ids (res/values/arrays.xml workout_type_ids). */
    public static final int RUN = 6, BIKE = 7, SWIM = 8;

    /** One training record; times are UTC seconds, the distance is in km. */
    public static class Record {
        public String id, uid;
        public int typeId, statusId, viewLevel;
        public long datetimeUtc, timeInterval;
        public double distanceKm;
        public String shoesId, bikeId, weather, place, description, deviceId, deviceName, raceItemId;
        public boolean isRace;
        /** The GPX that was uploaded with the record, if any. */
        public String gpx;
        /** The uids who like the record. */
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
        /** The comments on the record, oldest first. */
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
        public final List<Photo> photos = new CopyOnWriteArrayList<>();
        /** When the server took the record and when it last changed it (UTC seconds). */
        public long createTime, modifyTime;
    }

    /** A comment on a record: text, or an image (content type 1) served under /files/. */
    public static class Comment {
        public String id, uid, text, imageUrl;
        public long time;
        /** The uids who like the comment. */
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
    }

    /** A photo of a record, served under /files/. */
    public static class Photo {
        public String id, url, description;
        public int width, height, rotation;
        public boolean isCert;
    }

    private final BackendServer server;
    private final Map<String, Record> byId = new ConcurrentHashMap<>();
    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(5001);
    private final AtomicInteger nextCommentId = new AtomicInteger(1);
    private final AtomicInteger nextPhotoId = new AtomicInteger(1);
    /** The accounts that signed calls here, by uid: owners, commenters and likers are named from them. */
    private final Map<String, Accounts.Account> signers = new ConcurrentHashMap<>();

    Records(BackendServer server) {
        this.server = server;
        server.register("createTrainingRecord.php", this::create);
    }

    /** The records of a user, newest first. */
    public List<Record> of(String uid) {
        List<Record> out = new ArrayList<>();
        for (Record r : records) if (r.uid.equals(uid)) out.add(r);
        out.sort(Comparator.comparingLong((Record r) -> r.datetimeUtc).reversed());
        return out;
    }

    public Record get(String id) {
        return id == null ? null : byId.get(id);
    }

    /** Every record, in the order they were uploaded. */
    public List<Record> all() {
        return new ArrayList<>(records);
    }

    /**
     * A record as getTrainingRecord.php, preloadTrainingRecords.php and the wall answer it (the shape that
     * datas/TrainingRecord.getInstance and getInstanceForWall read), seen by the given viewer.
     */
    public JSONObject toJson(Record r, String viewerUid) throws JSONException {
        JSONObject o = new JSONObject().put("record_type", 1).put("record_id", r.id).put("owner", user(r.uid, "img_url"))
                .put("isRace", r.isRace ? "1" : "0").put("type_id", String.valueOf(r.typeId))
                .put("device_id", r.deviceId).put("device_name", r.deviceName)
                .put("datetime_utc", String.valueOf(r.datetimeUtc)).put("time_interval", r.timeInterval)
                .put("view_level", String.valueOf(r.viewLevel)).put("status_id", r.statusId)
                .put("weather", r.weather).put("place", r.place).put("description", r.description)
                .put("CreateTime", String.valueOf(r.createTime)).put("ModifyTime", String.valueOf(r.modifyTime))
                .put("has_map", r.gpx == null ? 0 : 1);
        if (r.isRace) o.put("race_item_id", r.raceItemId);
        String km = String.valueOf(r.distanceKm);
        o.put(r.typeId == BIKE ? "distBike" : r.typeId == SWIM ? "distSwim" : "distance", km);
        JSONArray photos = new JSONArray();
        for (Photo p : r.photos) {
            photos.put(new JSONObject().put("img_id", p.id).put("img_thumb", p.url).put("img_url", p.url)
                    .put("img_description", p.description).put("img_width", String.valueOf(p.width))
                    .put("img_height", String.valueOf(p.height)));
        }
        o.put("photos", photos);
        JSONArray comments = new JSONArray();
        for (Comment c : r.comments) comments.put(toJson(c, viewerUid));
        o.put("comments", comments).put("comment_cnt", String.valueOf(r.comments.size())).put("comment_total", r.comments.size());
        return o.put("likes", users(r.likes)).put("like_cnt", r.likes.size())
                .put("is_liked", r.likes.contains(viewerUid) ? "1" : "0");
    }

    /** A record comment as datas/TrainingRecord.Comment.getInstance reads it. */
    public JSONObject toJson(Comment c, String viewerUid) throws JSONException {
        JSONObject u = user(c.uid, "icon");
        return u.put("uid", c.uid).put("comment_id", c.id).put("content_type", c.imageUrl == null ? 0 : 1)
                .put("comment", c.text).put("image", c.imageUrl).put("comment_time", String.valueOf(c.time))
                .put("is_liked", c.likes.contains(viewerUid) ? "1" : "0").put("like_cnt", String.valueOf(c.likes.size()))
                .put("likes", users(c.likes));
    }

    /** The record comment with this id, or null. */
    public Comment comment(String commentId) {
        for (Record r : records) for (Comment c : r.comments) if (c.id.equals(commentId)) return c;
        return null;
    }

    /** Likes a record comment for the user, or takes the like back when given twice; answers whether it is liked now. */
    public boolean likeComment(String commentId, String uid) {
        Comment c = comment(commentId);
        if (c == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such comment.");
        if (c.likes.remove(uid)) return false;
        c.likes.add(uid);
        return true;
    }

    /** A signed call's account, kept so that records, comments and likes can name their users. */
    private Accounts.Account signed(BackendServer.Request q) {
        Accounts.Account a = server.accounts.verify(q);
        signers.put(a.uid, a);
        return a;
    }

    /** A user as the app's parsers read one: id/uid, name and the photo under the given key. */
    private JSONObject user(String uid, String photoKey) throws JSONException {
        Accounts.Account a = signers.get(uid);
        JSONObject o = new JSONObject().put("id", uid).put("uid", uid);
        if (a != null) o.put("name", a.profile.get("name")).put(photoKey, a.profile.get("img_url"));
        return o;
    }

    private JSONArray users(Set<String> uids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String uid : uids) out.put(user(uid, "icon"));
        return out;
    }

    private synchronized JSONObject create(BackendServer.Request q) throws Exception {
        Accounts.Account a = signed(q);
        Record r = new Record();
        r.uid = a.uid;
        r.typeId = integer(q.get("type_id"));
        r.statusId = integer(q.get("status_id"));
        r.viewLevel = integer(q.get("view_level"));
        r.datetimeUtc = q.get("datetime_utc") == null ? System.currentTimeMillis() / 1000 : Long.parseLong(q.get("datetime_utc"));
        r.timeInterval = q.get("time_interval") == null ? 0 : (long) Double.parseDouble(q.get("time_interval"));
        r.distanceKm = q.get("distance_km") == null ? 0 : Double.parseDouble(q.get("distance_km"));
        r.shoesId = q.get("shoes_id");
        r.bikeId = q.get("bike_id");
        r.weather = q.get("weather");
        r.place = q.get("place");
        r.description = q.get("description");
        r.deviceId = q.get("device_id");
        r.deviceName = q.get("device_name");
        r.isRace = "1".equals(q.get("isRace"));
        r.raceItemId = r.isRace ? q.get("race_item_id") : null;
        for (Record o : records) {
            if (o.uid.equals(r.uid) && o.datetimeUtc == r.datetimeUtc && o.typeId == r.typeId) {
                throw new BackendServer.Refusal(RECORD_ALREADY_EXIST, "This record was already uploaded.");
            }
        }
        r.id = String.valueOf(nextId.getAndIncrement());
        r.createTime = r.modifyTime = System.currentTimeMillis() / 1000;
        records.add(r);
        byId.put(r.id, r);
        return new JSONObject().put("record_id", r.id).put("datetime_utc", r.datetimeUtc);
    }

    static int integer(String s) {
        return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }
}
