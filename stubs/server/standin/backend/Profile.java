/*
 * Stand-in backend: profile. It keeps each user's default privacy, monthly goals, shoes and bikes (with the
 * default pair and bike), weight readings and feedback reports with their comments and likes, and answers
 * the month's goal progress and each pair's or bike's distance from the records uploaded with it. Countries,
 * cities and the app's latest version come from the catalogue (key "profile").
 */
package standin.backend;

import com.miviria.m1app.datas.CacheApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Profile {
    /** A pair of shoes; the distance before it was first used is in km. */
    public static class Shoes {
        public String id, uid, brand, model, ownDate, description, img;
        public double initKm;
        public boolean duty = true;
    }

    public static class Bike {
        public long id;
        public String uid, name;
        public long buyDate;
        public boolean duty = true;
    }

    public static class Feedback {
        public String id, uid, type, status, assign, description, reportUid, photo;
        public long created;
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
    }

    public static class Comment {
        public String id, text;
        public Accounts.Account author;
        public long time;
        /** The uids who like the comment. */
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
    }

    private final BackendServer server;
    private final JSONObject catalogue;
    /** uid -> default privacy of new records (TrainingRecord.PRIVACY_*). */
    public final Map<String, Integer> privacy = new ConcurrentHashMap<>();
    /** uid -> "year-month" -> goals in km {run, bike, swim}. */
    public final Map<String, Map<String, double[]>> goals = new ConcurrentHashMap<>();
    public final List<Shoes> shoes = new CopyOnWriteArrayList<>();
    public final List<Bike> bikes = new CopyOnWriteArrayList<>();
    /** uid -> the id of the default pair or bike. */
    public final Map<String, String> defaultShoes = new ConcurrentHashMap<>(), defaultBike = new ConcurrentHashMap<>();
    /** uid -> day -> {time (s), weight (kg)}: one reading a day, the last one given. */
    public final Map<String, TreeMap<LocalDate, double[]>> weights = new ConcurrentHashMap<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    Profile(BackendServer server) {
        this.server = server;
        catalogue = server.catalogue.optJSONObject("profile");
        server.register("getPrivacySetting.php", q -> new JSONObject()
                .put("default_privacy", privacy.getOrDefault(server.accounts.verify(q).uid, 0)));
        server.register("setPrivacySetting.php", q -> {
            privacy.put(server.accounts.verify(q).uid, Records.integer(q.get("privacy")));
            return new JSONObject();
        });
        server.register("getCountryList.php", q -> countries());
        server.register("getCityList.php", this::cities);
        server.register("getPersonalGoal.php", this::goal);
        server.register("setPersonalGoal.php", this::setGoal);
        server.register("getUserGoalMsg.php", this::goalMsg);
        server.register("getOwnerShoes.php", this::ownerShoes);
        server.register("addOwnerShoesVieName.php", q -> saveShoes(q, null));
        server.register("updateOwnerShoesViaName.php", q -> saveShoes(q, shoesOf(q, server.accounts.verify(q).uid)));
        server.register("deleteOwnerShoes.php", q -> {
            Shoes s = shoesOf(q, server.accounts.verify(q).uid);
            shoes.remove(s);
            defaultShoes.remove(s.uid, s.id);
            server.accounts.touch(s.uid, People.COUNTS_CACHE_TYPE);
            return new JSONObject();
        });
        server.register("setDefaultShoes.php", q -> {
            String uid = server.accounts.verify(q).uid;
            if ("-1".equals(q.get("shoes_id"))) defaultShoes.remove(uid);
            else defaultShoes.put(uid, shoesOf(q, uid).id);
            return new JSONObject();
        });
        server.register("getOwnerBikes.php", this::ownerBikes);
        server.register("updateOwnerBike.php", this::saveBike);
        server.register("setDefaultBike.php", q -> {
            String uid = server.accounts.verify(q).uid;
            if ("-1".equals(q.get("bike_id"))) defaultBike.remove(uid);
            else defaultBike.put(uid, String.valueOf(bikeOf(q.get("bike_id"), uid).id));
            return new JSONObject();
        });
        server.register("getUserWeight.php", q -> weightList(server.accounts.verify(q),
                Long.parseLong(q.get("date_start")), Long.parseLong(q.get("date_end"))));
        server.register("setUserWeight.php", this::setWeight);
        server.register("commitFeedbackReport.php", this::commitFeedback);
        server.register("getFeedbackReport.php", this::feedbackList);
        server.register("addFeedbackComment.php", this::addComment);
        server.register("getAppUpgradeNotice.php", this::upgradeNotice);
    }

    private synchronized String newId() {
        return String.valueOf(90000 + nextId++);
    }

    private static BackendServer.Refusal refuse(String message) {
        return new BackendServer.Refusal(Accounts.FAIL, message);
    }

    private JSONObject countries() throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = catalogue.getJSONArray("countries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            list.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
        }
        return new JSONObject().put("Country_List", list).put("Preselect_Country", catalogue.get("preselect_country"));
    }

    private JSONObject cities(BackendServer.Request q) throws Exception {
        JSONArray all = catalogue.getJSONArray("countries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("id").equals(q.get("country_id"))) return new JSONObject().put("City_List", c.getJSONArray("cities"));
        }
        return new JSONObject().put("City_List", new JSONArray());
    }

    // ---- goals: the month's goal and the distances of the month's records ----

    private static String month(int year, int month) {
        return year + "-" + month;
    }

    private JSONObject goal(BackendServer.Request q) throws Exception {
        server.accounts.verify(q);
        String uid = q.get("query_uid");
        ZonedDateTime now = ZonedDateTime.now();
        int year = q.get("query_year") == null ? now.getYear() : Records.integer(q.get("query_year"));
        int month = q.get("query_month") == null ? now.getMonthValue() : Records.integer(q.get("query_month"));
        double[] sum = monthKm(uid, year, month), goal = goalOf(uid, year, month);
        JSONObject o = new JSONObject().put("year", year).put("month", month).put("LikeCnt", (int) sum[3])
                .put("SumRunDist", sum[0]).put("SumBikeDist", sum[1]).put("SumSwimDist", sum[2])
                .put("HasGoal", goal == null ? 0 : 1);
        if (goal != null) o.put("GoalRunDist", goal[0]).put("GoalBikeDist", goal[1]).put("GoalSwimDist", goal[2]);
        return o;
    }

    /** A user's run, bike and swim km of a month, and the likes of the month's records as a fourth. */
    double[] monthKm(String uid, int year, int month) {
        double[] sum = new double[4];
        for (Records.Record r : server.records.of(uid)) {
            ZonedDateTime at = Instant.ofEpochSecond(r.datetimeUtc).atZone(ZoneId.systemDefault());
            if (at.getYear() != year || at.getMonthValue() != month) continue;
            if (Records.isRun(r.typeId)) sum[0] += r.distanceKm;
            else if (r.typeId == Records.BIKE || r.typeId == Records.SWIM) sum[r.typeId - Records.RUN] += r.distanceKm;
            sum[3] += r.likes.size();
        }
        return sum;
    }

    /** A user's goal of a month (run, bike and swim km), or null. */
    double[] goalOf(String uid, int year, int month) {
        return goals.getOrDefault(uid, Map.of()).get(month(year, month));
    }

    private JSONObject setGoal(BackendServer.Request q) throws Exception {
        String uid = server.accounts.verify(q).uid;
        int year = Records.integer(q.get("year")), month = Records.integer(q.get("month"));
        if (year < 1 || month < 1 || month > 12) throw refuse("No such month.");
        double[] goal = new double[3];
        String[] keys = {"goal_run_dist", "goal_bike_dist", "goal_swim_dist"};
        for (int i = 0; i < 3; i++) goal[i] = q.get(keys[i]) == null ? -1 : Double.parseDouble(q.get(keys[i]));
        goals.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(month(year, month), goal);
        server.accounts.touch(uid, CacheApi.CACHE_TYPE_API_GOAL); // the month's goal (getPersonalGoal.php)
        return new JSONObject();
    }

    /** Asks the user to set this month's goal when an earlier month had one and this month has none. */
    private JSONObject goalMsg(BackendServer.Request q) throws Exception {
        String uid = server.accounts.verify(q).uid;
        Map<String, double[]> mine = goals.getOrDefault(uid, Map.of());
        LocalDate now = LocalDate.now();
        boolean need = !mine.isEmpty() && !mine.containsKey(month(now.getYear(), now.getMonthValue()));
        return new JSONObject().put("msg", new JSONObject().put("needSetting", need)
                .put("msg", need ? "A new month has begun: set this month's goal." : ""));
    }

    // ---- shoes and bikes ----

    private Shoes shoesOf(BackendServer.Request q, String uid) {
        for (Shoes s : shoes) if (s.id.equals(q.get("shoes_id")) && s.uid.equals(uid)) return s;
        throw refuse("No such shoes.");
    }

    private Bike bikeOf(String id, String uid) {
        for (Bike b : bikes) if (String.valueOf(b.id).equals(id) && b.uid.equals(uid)) return b;
        throw refuse("No such bike.");
    }

    /** The km of a user's records run with the given pair (shoes) or ridden on the given bike. */
    private double distance(String uid, String id, boolean bike) {
        double km = 0;
        for (Records.Record r : server.records.of(uid)) if (id.equals(bike ? r.bikeId : r.shoesId)) km += r.distanceKm;
        return km;
    }

    private JSONObject ownerShoes(BackendServer.Request q) throws Exception {
        server.accounts.verify(q);
        String uid = q.get("query_uid");
        JSONArray list = new JSONArray();
        for (Shoes s : shoes) {
            if (!s.uid.equals(uid)) continue;
            double run = distance(uid, s.id, false);
            list.put(new JSONObject().put("id", s.id)
                    .put("model", new JSONObject().put("brand", s.brand).put("model", s.model))
                    .put("InitDist", String.valueOf(s.initKm)).put("Dist", String.valueOf(run))
                    .put("TotalDist", String.valueOf(s.initKm + run)).put("OwnDate", s.ownDate)
                    .put("IsDuty", s.duty ? "1" : "0").put("description", s.description).put("img", s.img)
                    .put("defaultShoes", s.id.equals(defaultShoes.get(uid)) ? "1" : "0"));
        }
        return new JSONObject().put("shoes", list);
    }

    private JSONObject saveShoes(BackendServer.Request q, Shoes s) throws Exception {
        Accounts.Account a = server.accounts.verify(q);
        String brand = q.get("brand"), model = q.get("model");
        if (brand == null || brand.trim().isEmpty() || model == null || model.trim().isEmpty()) {
            throw refuse("Brand and model are required.");
        }
        if (s == null) {
            s = new Shoes();
            s.id = newId();
            s.uid = a.uid;
            shoes.add(s);
        }
        s.brand = brand.trim();
        s.model = model.trim();
        s.initKm = q.get("init_dist") == null ? 0 : Double.parseDouble(q.get("init_dist"));
        s.ownDate = q.get("date");
        s.duty = Records.integer(q.get("isDuty")) > 0;
        s.description = q.get("Description");
        byte[] photo = q.files.get("photo");
        if (photo != null) s.img = server.storeFile(s.id + "_" + q.get("photo"), photo);
        server.accounts.touch(a.uid, People.COUNTS_CACHE_TYPE);
        return new JSONObject().put("shoes_id", s.id);
    }

    private JSONObject ownerBikes(BackendServer.Request q) throws Exception {
        server.accounts.verify(q);
        String uid = q.get("query_uid");
        JSONArray list = new JSONArray();
        for (Bike b : bikes) {
            if (!b.uid.equals(uid)) continue;
            String id = String.valueOf(b.id);
            list.put(new JSONObject().put("id", b.id).put("brand_name", b.name).put("buy_date", b.buyDate)
                    .put("isDuty", b.duty ? 1 : 0).put("distance", distance(uid, id, true))
                    .put("defaultBike", id.equals(defaultBike.get(uid)) ? 1 : 0));
        }
        return new JSONObject().put("bikes", list);
    }

    private JSONObject saveBike(BackendServer.Request q) throws Exception {
        Accounts.Account a = server.accounts.verify(q);
        String name = q.get("brand_name");
        if (name == null || name.trim().isEmpty()) throw refuse("The bike needs a name.");
        Bike b;
        if (q.get("bike_id") != null) {
            b = bikeOf(q.get("bike_id"), a.uid);
        } else {
            b = new Bike();
            b.id = Long.parseLong(newId());
            b.uid = a.uid;
            bikes.add(b);
        }
        b.name = name.trim();
        b.buyDate = q.get("buy_date") == null ? 0 : Long.parseLong(q.get("buy_date"));
        b.duty = Records.integer(q.get("isDuty")) > 0;
        server.accounts.touch(a.uid, People.COUNTS_CACHE_TYPE);
        return new JSONObject().put("id", b.id);
    }

    // ---- weight ----

    private JSONObject setWeight(BackendServer.Request q) throws Exception {
        Accounts.Account a = server.accounts.verify(q);
        double kg;
        try {
            kg = Double.parseDouble(q.get("weight"));
        } catch (RuntimeException e) {
            throw refuse("The weight must be a number.");
        }
        if (kg <= 0) throw refuse("The weight must be a number.");
        long time = Long.parseLong(q.get("time_stamp"));
        LocalDate day = Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate();
        weights.computeIfAbsent(a.uid, k -> new TreeMap<>()).put(day, new double[]{time, kg});
        return weightList(a, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /** The readings from start to end (s), oldest first, each with its BMI from the account's height. */
    private JSONObject weightList(Accounts.Account a, long start, long end) throws Exception {
        double m = 0;
        try {
            m = Double.parseDouble(a.profile.getOrDefault("height", "0")) / 100;
        } catch (NumberFormatException ignored) {
        }
        JSONArray list = new JSONArray();
        for (double[] w : weights.getOrDefault(a.uid, new TreeMap<>()).values()) {
            if (w[0] < start || w[0] > end) continue;
            double bmi = m > 0 ? Math.round(w[1] / (m * m) * 10) / 10.0 : 0;
            list.put(new JSONObject().put("date", (long) w[0]).put("weight", w[1]).put("bmi", bmi));
        }
        return new JSONObject().put("weight_array", list);
    }

    // ---- feedback reports and their comments ----

    private JSONObject commitFeedback(BackendServer.Request q) throws Exception {
        Accounts.Account a = server.accounts.verify(q);
        if (q.get("description") == null || q.get("description").trim().isEmpty()) throw refuse("Please describe the problem.");
        Feedback f = new Feedback();
        f.id = newId();
        f.uid = a.uid;
        f.type = q.get("type");
        f.status = q.get("status");
        f.assign = q.get("assign");
        f.description = q.get("description");
        f.reportUid = q.get("report_uid");
        byte[] photo = q.files.get("file");
        if (photo != null) f.photo = server.storeFile(f.id + "_" + q.get("file"), photo);
        f.created = System.currentTimeMillis() / 1000;
        feedback.add(f);
        return new JSONObject().put("report_id", f.id);
    }

    /** The caller's reports, newest first, each with its comments in the order they were made. */
    private JSONObject feedbackList(BackendServer.Request q) throws Exception {
        String uid = server.accounts.verify(q).uid;
        JSONArray list = new JSONArray();
        for (int i = feedback.size() - 1; i >= 0; i--) {
            Feedback f = feedback.get(i);
            if (!f.uid.equals(uid)) continue;
            JSONArray comments = new JSONArray();
            for (Comment c : f.comments) {
                JSONArray likes = new JSONArray();
                for (String u : c.likes) likes.put(new JSONObject().put("uid", u));
                comments.put(new JSONObject().put("id", c.id).put("user_id", c.author.uid)
                        .put("name", c.author.profile.get("name")).put("icon", c.author.profile.get("img_url"))
                        .put("comment", c.text).put("timestamp", c.time).put("is_liked", c.likes.contains(uid) ? 1 : 0)
                        .put("like_cnt", c.likes.size()).put("likes", likes));
            }
            JSONObject report = new JSONObject().put("id", f.id).put("user_id", f.uid).put("type", f.type)
                    .put("photo_link", f.photo).put("description", f.description).put("assign", f.assign)
                    .put("status", f.status).put("create_time", f.created).put("update_time", f.created);
            list.put(new JSONObject().put("report", report).put("comments", comments));
        }
        return new JSONObject().put("reports", list);
    }

    private JSONObject addComment(BackendServer.Request q) throws Exception {
        Accounts.Account a = server.accounts.verify(q);
        String text = q.get("comment_content");
        if (text == null || text.trim().isEmpty()) throw refuse("The comment is empty.");
        for (Feedback f : feedback) {
            if (!f.id.equals(q.get("feedback_id"))) continue;
            Comment c = new Comment();
            c.id = newId();
            c.author = a;
            c.text = text;
            c.time = System.currentTimeMillis() / 1000;
            f.comments.add(c);
            return new JSONObject().put("comment_id", c.id);
        }
        throw refuse("No such report.");
    }

    /** Likes a feedback comment for the user, or takes the like back when given twice; answers whether it is liked now. */
    public boolean likeComment(String commentId, String uid) {
        for (Feedback f : feedback) {
            for (Comment c : f.comments) {
                if (!c.id.equals(commentId)) continue;
                if (c.likes.remove(uid)) return false;
                c.likes.add(uid);
                return true;
            }
        }
        throw refuse("No such comment.");
    }

    // ---- app upgrade notice ----

    /** version_state 2 below the catalogue's minimum version, 1 below its latest version, else 0. */
    private JSONObject upgradeNotice(BackendServer.Request q) throws Exception {
        server.accounts.verify(q);
        JSONObject v = catalogue.getJSONObject("app_versions").optJSONObject(String.valueOf(q.get("app_system")));
        if (v == null) throw refuse("Unknown system.");
        int app = Records.integer(q.get("app_version"));
        int state = app < v.getInt("min_version") ? 2 : app < v.getInt("latest_version") ? 1 : 0;
        return new JSONObject().put("version_state", state).put("current_version", v.getString("latest_name"))
                .put("state_msg", state == 0 ? "" : v.getString("message"));
    }
}
