/*
 * Stand-in backend: training records. It keeps each record that createTrainingRecord.php is sent (from form
 * fields, or from a GPX whose track gives the distance and the time), with the owner, its upload log, photos,
 * comments and likes; it answers a record, the records of a month with the month's totals, and the record lists
 * that other areas (feed, clubs, summaries, profile) read through of(uid), get(id), all() and toJson. Who may see
 * a record follows its view level. The tracks, maps and OSM files are RecordTracks'.
 */
package standin.backend;

import com.miviria.m1app.datas.CacheApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class Records {
    public static final int RECORD_ALREADY_EXIST = 4;
    /** The app's workout type ids (res/values/arrays.xml workout_type_ids). */
    public static final int RUN = 6, BIKE = 7, SWIM = 8;
    /** Whether the app counts a workout type as running: SummaryChartFragment's 0-6 and TrainingRecord's 20. */
    public static boolean isRun(int typeId) {
        return typeId >= 0 && typeId <= RUN || typeId == 20;
    }
    /** View levels (TrainingRecord.PRIVACY_*) and the error a record hidden from the caller gives. */
    public static final int PUBLIC = 0, PUBLIC_NO_MAP = 1, FRIENDS = 3, FRIENDS_NO_MAP = 4, PRIVATE = 13;
    /** getCacheTime.php's types worked out from a user's records: medals, goal, streak, profile; with best races and the races count. */
    private static final int[] CACHE_TYPES = {1, 2, 8, 12}, RACE_CACHE_TYPES = {1, 2, 8, 12, 4, 5};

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

        /** Takes the width and height of the image sent, when it is one that can be read. */
        void measure(byte[] image) throws java.io.IOException {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img != null) {
                width = img.getWidth();
                height = img.getHeight();
            }
        }
    }

    private final BackendServer server;
    private final Map<String, Record> byId = new ConcurrentHashMap<>();
    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(5001);
    private final AtomicInteger nextCommentId = new AtomicInteger(1);
    private final AtomicInteger nextPhotoId = new AtomicInteger(1);
    /** The record logs, by uid:log_utc. */
    final Map<String, RecLog> logs = new ConcurrentHashMap<>();
    public final RecordTracks tracks;

    Records(BackendServer server) {
        this.server = server;
        server.register("createTrainingRecord.php", this::create);
        server.register("addRecLog.php", this::addLog);
        server.register("confirmRecLog.php", logState("confirmed"));
        server.register("cancelRecLog.php", logState("cancelled"));
        server.register("cancelAppRecLog.php", logState("given up"));
        server.register("ChangeStateRecLog.php", logState(null));
        server.register("getTrainingRecord.php", q -> toJson(visible(q, q.get("record_id")), signed(q).uid));
        server.register("preloadTrainingRecords.php", this::preload);
        server.register("updateTrainingRecord.php", this::update);
        server.register("deleteTrainingRecord.php", this::delete);
        server.register("setupRecordPrivacy.php", q -> {
            Record r = owned(q, q.get("rid"));
            r.viewLevel = integer(q.get("privacy"));
            r.modifyTime = System.currentTimeMillis() / 1000;
            return new JSONObject();
        });
        server.register("searchTrainingRecordWithDate.php", this::search);
        server.register("createRecordPhoto.php", this::addPhoto);
        server.register("updateRecordPhoto.php", q -> {
            Photo p = ownedPhoto(q);
            p.description = q.get("description");
            p.rotation = integer(q.get("rotation_angle"));
            return new JSONObject();
        });
        server.register("deleteRecordPhoto.php", q -> {
            Photo p = ownedPhoto(q);
            for (Record r : records) r.photos.remove(p);
            return new JSONObject();
        });
        server.register("addCommentToRecord.php", this::addComment);
        server.register("getRecordCommentList.php", q -> {
            String viewer = signed(q).uid;
            JSONArray list = new JSONArray();
            for (Comment c : visible(q, q.get("record_id")).comments) list.put(toJson(c, viewer));
            return new JSONObject().put("comments", list);
        });
        server.register("setRecordLike.php", q -> {
            String uid = signed(q).uid;
            Record r = visible(q, q.get("record_id"));
            boolean liked = !r.likes.remove(uid) && r.likes.add(uid);
            if (liked) server.people.notify(r.uid, uid, People.LIKE, r.id);
            server.accounts.touch(r.uid, CacheApi.CACHE_TYPE_API_GOAL);
            server.accounts.touch(r.uid, Accounts.CACHE_PROFILE);
            return new JSONObject().put("isLike", liked ? 1 : 0).put("like_cnt", r.likes.size());
        });
        server.register("getRecordLikeList.php", q -> new JSONObject().put("likes", users(visible(q, q.get("record_id")).likes)));
        tracks = new RecordTracks(server, this);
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
        if (r.gpx != null) o.put("analysis", new RecordTracks.Gpx(r.gpx).analysis());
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
                .put("is_liked", r.likes.contains(viewerUid) ? "1" : "0").put("summary", summary(r));
    }

    /** The owner's month of the record as TrainingRecord.Summary reads it: its run, bike and swim km and goals (Profile's). */
    private JSONObject summary(Record r) throws JSONException {
        ZonedDateTime t = Instant.ofEpochSecond(r.datetimeUtc).atZone(ZoneId.systemDefault());
        double[] sum = server.profile.monthKm(r.uid, t.getYear(), t.getMonthValue());
        double[] goal = server.profile.goalOf(r.uid, t.getYear(), t.getMonthValue());
        if (goal == null) goal = new double[3];
        JSONObject o = new JSONObject();
        String[] sports = {"Run", "Bike", "Swim"};
        for (int i = 0; i < 3; i++) {
            o.put("Sum" + sports[i] + "Dist", sum[i]).put("goal" + sports[i] + "Dist", goal[i])
                    .put("IsAchieve" + sports[i], goal[i] > 0 && sum[i] >= goal[i] ? 1 : 0);
        }
        return o;
    }

    /**
     * The owner's records changed: the cache times of what is worked out from them (with a race record's, the
     * races count and best races), and the club lists of the people of the owner's clubs, which count its km.
     */
    private void changed(Record r, boolean race) {
        for (int type : race ? RACE_CACHE_TYPES : CACHE_TYPES) server.accounts.touch(r.uid, type);
        synchronized (server.clubs) {
            for (Clubs.Club c : server.clubs.clubs.values()) {
                if (server.clubs.members(c.id).contains(r.uid)) for (String uid : c.people.keySet()) server.accounts.touch(uid, CacheApi.CACHE_TYPE_API_CLUB);
            }
        }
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

    /** Whether the viewer may see the record: its owner; anyone when public; whom the owner follows for friends. */
    public boolean canSee(Record r, String viewerUid) {
        return r.uid.equals(viewerUid) || r.viewLevel == PUBLIC || r.viewLevel == PUBLIC_NO_MAP
                || (r.viewLevel == FRIENDS || r.viewLevel == FRIENDS_NO_MAP) && server.people.followed(r.uid).contains(viewerUid);
    }

    /** The record a signed call names, when the caller may see it. */
    Record visible(BackendServer.Request q, String id) {
        Record r = get(id);
        if (r == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such record.");
        if (!canSee(r, signed(q).uid)) throw new BackendServer.Refusal(PRIVATE, "This record is private.");
        return r;
    }

    /** The record a signed call names, when the caller owns it. */
    private Record owned(BackendServer.Request q, String id) {
        Record r = get(id);
        if (r == null || !r.uid.equals(signed(q).uid)) throw new BackendServer.Refusal(Accounts.FAIL, "No such record of yours.");
        return r;
    }

    private Photo ownedPhoto(BackendServer.Request q) {
        String uid = signed(q).uid;
        for (Record r : records) {
            for (Photo p : r.photos) if (p.id.equals(q.get("photo_id")) && r.uid.equals(uid)) return p;
        }
        throw new BackendServer.Refusal(Accounts.FAIL, "No such photo of yours.");
    }

    /** preloadTrainingRecords.php: the records named as [["id", ...]]; one the caller may not see is error 13. */
    private JSONObject preload(BackendServer.Request q) throws Exception {
        String viewer = signed(q).uid;
        JSONArray ids = new JSONArray(q.get("record_id")).getJSONArray(0), list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            Record r = get(ids.getString(i));
            if (r != null) list.put(canSee(r, viewer) ? toJson(r, viewer) : new JSONObject().put("error_type", PRIVATE));
        }
        return new JSONObject().put("records", list);
    }

    /** updateTrainingRecord.php: the owner's new values; the time, the distance and the equipment only when sent. */
    private synchronized JSONObject update(BackendServer.Request q) throws Exception {
        Record r = owned(q, q.get("record_id"));
        boolean wasRace = r.isRace;
        r.typeId = integer(q.get("type_id"));
        if (q.get("datetime_utc") != null) {
            r.datetimeUtc = Long.parseLong(q.get("datetime_utc"));
            r.timeInterval = (long) Double.parseDouble(q.get("time_interval"));
            r.distanceKm = Double.parseDouble(q.get("distance_km"));
        }
        r.statusId = integer(q.get("status_id"));
        if (q.get("shoes_id") != null) r.shoesId = "-1".equals(q.get("shoes_id")) ? null : q.get("shoes_id");
        if (q.get("bike_id") != null) r.bikeId = "-1".equals(q.get("bike_id")) ? null : q.get("bike_id");
        r.viewLevel = integer(q.get("view_level"));
        if (q.get("weather") != null) r.weather = q.get("weather");
        if (q.get("place") != null) r.place = q.get("place");
        if (q.get("description") != null) r.description = q.get("description");
        r.isRace = "1".equals(q.get("isRace"));
        r.raceItemId = r.isRace ? q.get("race_item_id") : null;
        r.modifyTime = System.currentTimeMillis() / 1000;
        changed(r, wasRace || r.isRace);
        return new JSONObject().put("record_id", r.id);
    }

    private synchronized JSONObject delete(BackendServer.Request q) {
        Record r = owned(q, q.get("record_id"));
        records.remove(r);
        byId.remove(r.id);
        changed(r, r.isRace);
        return new JSONObject();
    }

    /**
     * searchTrainingRecordWithDate.php. locate_type 7: a user's records of one month (year, month) with the
     * month's totals; 4: a user's records uploaded before before_date (0: now), newest first, at most limit;
     * 6: the race records of a race (race_id) that the caller may see, of every user, newest upload first.
     */
    private JSONObject search(BackendServer.Request q) throws Exception {
        String viewer = signed(q).uid, owner = q.get("query_uid") == null ? viewer : q.get("query_uid");
        int type = integer(q.get("locate_type"));
        List<Record> found = new ArrayList<>();
        JSONObject answer = new JSONObject();
        if (type == 7 && q.get("year") != null) {
            int year = integer(q.get("year")), month = integer(q.get("month"));
            double run = 0, bike = 0, swim = 0;
            for (Record r : of(owner)) {
                ZonedDateTime t = Instant.ofEpochSecond(r.datetimeUtc).atZone(ZoneId.systemDefault());
                if (t.getYear() != year || t.getMonthValue() != month || !canSee(r, viewer)) continue;
                found.add(r);
                if (r.typeId == BIKE) bike += r.distanceKm;
                else if (r.typeId == SWIM) swim += r.distanceKm;
                else run += r.distanceKm;
            }
            answer.put("summary_month", new JSONObject().put("year", year).put("month", month).put("runDist", run)
                    .put("bikeDist", bike).put("swimDist", swim).put("sportCount", found.size()));
        } else if (type == 4 || type == 6 || type == 7) {
            long before = q.get("before_date") == null || Double.parseDouble(q.get("before_date")) == 0 ? Long.MAX_VALUE
                    : Long.parseLong(q.get("before_date"));
            List<Record> from = of(owner);
            if (type == 6) {
                Set<String> items = server.races.itemIds(q.get("race_id"));
                from = all();
                from.removeIf(r -> !r.isRace || !items.contains(r.raceItemId));
                Collections.reverse(from);
            }
            for (Record r : from) {
                if (r.createTime < before && canSee(r, viewer) && found.size() < integer(q.get("limit"))) found.add(r);
            }
        } else {
            throw new BackendServer.Refusal(Accounts.FAIL, "Unknown locate_type.");
        }
        JSONArray list = new JSONArray(), full = new JSONArray();
        for (Record r : found) {
            list.put(new JSONObject().put("record_id", r.id).put("CreateTime", String.valueOf(r.createTime))
                    .put("WorkoutTime", String.valueOf(r.datetimeUtc)).put("ModifyTime", String.valueOf(r.modifyTime))
                    .put("isRace", r.isRace ? "1" : "0").put("TimeInterval", String.valueOf(r.timeInterval))
                    .put("Distance", String.valueOf(r.typeId == BIKE || r.typeId == SWIM ? 0 : r.distanceKm))
                    .put("DistBike", String.valueOf(r.typeId == BIKE ? r.distanceKm : 0))
                    .put("DistSwim", String.valueOf(r.typeId == SWIM ? r.distanceKm : 0))
                    .put("RaceType", String.valueOf(r.typeId)));
            full.put(toJson(r, viewer));
        }
        return answer.put("records_list", list).put("records", full);
    }

    /** createRecordPhoto.php: the owner's photo (part "image") with its description, served under /files/. */
    private JSONObject addPhoto(BackendServer.Request q) throws Exception {
        Record r = owned(q, q.get("record_id"));
        byte[] image = q.files.get("image");
        if (image == null) throw new BackendServer.Refusal(Accounts.FAIL, "No image was sent.");
        Photo p = new Photo();
        p.id = String.valueOf(nextPhotoId.getAndIncrement());
        p.url = server.storeFile("record" + r.id + "_" + q.get("image"), image);
        p.description = q.get("description");
        p.isCert = "true".equals(q.get("is_cert"));
        p.measure(image);
        r.photos.add(p);
        return new JSONObject().put("photo_id", p.id).put("img_url", p.url);
    }

    /** addCommentToRecord.php: a comment on a record the caller may see, as text or as an image (part "image"). */
    private JSONObject addComment(BackendServer.Request q) throws Exception {
        String uid = signed(q).uid;
        Record r = visible(q, q.get("record_id"));
        Comment c = new Comment();
        c.uid = uid;
        c.text = q.get("comment");
        if (q.files.containsKey("image")) c.imageUrl = server.storeFile("comment_" + q.get("image"), q.files.get("image"));
        if ((c.text == null || c.text.trim().isEmpty()) && c.imageUrl == null) {
            throw new BackendServer.Refusal(Accounts.FAIL, "The comment is empty.");
        }
        c.id = String.valueOf(nextCommentId.getAndIncrement());
        c.time = System.currentTimeMillis() / 1000;
        r.comments.add(c);
        server.accounts.touch(r.uid, Accounts.CACHE_PROFILE);
        server.people.notify(r.uid, uid, People.COMMENT, r.id);
        return new JSONObject().put("comment_id", c.id).put("content_type", c.imageUrl == null ? 0 : 1)
                .put("comment", c.imageUrl == null ? c.text : c.imageUrl);
    }

    /** A signed call's account. */
    Accounts.Account signed(BackendServer.Request q) {
        return server.accounts.verify(q);
    }

    /** A user as the app's parsers read one: id/uid, name and the photo under the given key. */
    JSONObject user(String uid, String photoKey) throws JSONException {
        Accounts.Account a = server.accounts.get(uid);
        JSONObject o = new JSONObject().put("id", uid).put("uid", uid);
        if (a != null) o.put("name", a.profile.get("name")).put(photoKey, a.profile.get("img_url"));
        return o;
    }

    JSONArray users(Set<String> uids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String uid : uids) out.put(user(uid, "icon"));
        return out;
    }

    /**
     * createTrainingRecord.php: a record from form fields, or from a GPX (the part gpx_content, or the file
     * part "file"), whose track gives the distance, the moving time and, when none is sent, the start. A
     * workout already uploaded (the same start) is refused; a race sent without a distance keeps its item's.
     */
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
        r.shoesId = "-1".equals(q.get("shoes_id")) ? null : q.get("shoes_id");
        r.bikeId = "-1".equals(q.get("bike_id")) ? null : q.get("bike_id");
        r.weather = q.get("weather");
        r.place = q.get("place");
        r.description = q.get("description");
        r.deviceId = q.get("device_id");
        r.deviceName = q.get("device_name");
        r.isRace = "1".equals(q.get("isRace"));
        r.raceItemId = r.isRace ? q.get("race_item_id") : null;
        if (r.isRace && r.distanceKm == 0) r.distanceKm = server.races.itemKm(r.raceItemId);
        r.gpx = q.get("gpx_content");
        if (r.gpx == null && q.files.containsKey("file")) r.gpx = new String(q.files.get("file"), StandardCharsets.UTF_8);
        if (r.gpx != null) {
            RecordTracks.Gpx track = new RecordTracks.Gpx(r.gpx);
            if (track.points.isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "The GPX has no track points.");
            r.distanceKm = Math.round(track.meters) / 1000.0;
            r.timeInterval = track.seconds;
            if (q.get("datetime_utc") == null) r.datetimeUtc = track.points.get(0).time;
        }
        for (Record o : records) {
            if (o.uid.equals(r.uid) && o.datetimeUtc == r.datetimeUtc) {
                throw new BackendServer.Refusal(RECORD_ALREADY_EXIST, "This record was already uploaded.");
            }
        }
        RecLog log = q.get("log_utc") == null ? null : logs.get(a.uid + ":" + q.get("log_utc"));
        r.id = String.valueOf(nextId.getAndIncrement());
        r.createTime = r.modifyTime = System.currentTimeMillis() / 1000;
        records.add(r);
        byId.put(r.id, r);
        if (log != null && log.recordId == null) log.recordId = r.id;
        changed(r, r.isRace);
        return new JSONObject().put("record_id", r.id).put("datetime_utc", r.datetimeUtc);
    }

    /** The log the app keeps of one workout's upload (addRecLog.php and the rest), by its log_utc. */
    public static class RecLog {
        public String logUtc, deviceId, version, msg, recordId;
        /** created, confirmed, cancelled, given up, or the number ChangeStateRecLog.php was sent. */
        public String state;
    }

    /** addRecLog.php: a log by its log_utc (seconds in ms); uploads started in the same second share one. */
    private JSONObject addLog(BackendServer.Request q) throws Exception {
        Accounts.Account a = signed(q);
        RecLog log = new RecLog();
        log.logUtc = q.get("log_utc");
        log.deviceId = q.get("device_id");
        log.version = q.get("version");
        log.msg = q.get("msg");
        log.state = "created";
        logs.putIfAbsent(a.uid + ":" + log.logUtc, log);
        return new JSONObject();
    }

    /** confirmRecLog, cancelRecLog, cancelAppRecLog and ChangeStateRecLog: the log's new state. */
    private BackendServer.Endpoint logState(String state) {
        return q -> {
            RecLog log = logs.get(signed(q).uid + ":" + q.get("log_utc"));
            if (log == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such record log.");
            log.state = state != null ? state : q.get("state");
            return new JSONObject().put("record_id", log.recordId == null ? JSONObject.NULL : log.recordId);
        };
    }

    static int integer(String s) {
        return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }
}
