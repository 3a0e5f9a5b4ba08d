/*
 * Stand-in backend: races. The races of the catalogue (catalogue key "races": races with their items, dates,
 * area, category and previous edition, and the online races), listed and filtered as the app asks (its
 * sign-up conditions, a month and country, a name); users' race plans with their comments and likes;
 * ratings with their comments and likes (a race's average and star counts come from the ratings given);
 * race results (createRaceRecord.php, and the race records that Records holds) and bib numbers; recommended
 * races (those still ahead) and the online races whose dates include today. The catalogue's dates are fixed:
 * the races ahead are dated 2028-2029 and those over 2024-2025; the online races span years around now
 * (2026-2030), and the server compares them with the current date.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Races {
    /** Kinds of race items, as the app's RaceItemNew types them. */
    static final int OTHER = 0, MARATHON = 1, HALF = 2, ULTRA = 3, TRIATHLON = 4;
    /** The condition's race-type keys (getRaceNew.php race_item_info), by kind. */
    private static final String[] KIND_KEYS = {"TYPE_RACE_OTHER", "TYPE_RACE_MARATHON", "TYPE_RACE_HALF", null, "TYPE_RACE_TRIATHLON"};
    /** getCacheTime.php's types of getRacePlansByUser.php and getBestRaces.php (the counts' is People's). */
    private static final int PLANS_CACHE_TYPE = 7, BEST_RACES_CACHE_TYPE = 4;

    public static class Comment {
        public String id, uid, text;
        public long time;
    }

    /** What other users like and comment on: a plan or a rating. */
    public static class Post {
        public String id, raceId, uid, text;
        public long time;
        public final Set<String> likes = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Plan extends Post {
        public String itemId;
    }

    public static class Rating extends Post {
        public int score;
    }

    /** A race result sent by createRaceRecord.php; times are seconds. */
    public static class Result {
        public String id, uid, itemId, description;
        public long officialTime, time;
        public int totalPeople, totalRank, groupPeople, groupRank;
    }

    /** A bib number set for a race item before the record is uploaded. */
    public static class Bib {
        public String raceId, itemId, number;
    }

    private final BackendServer server;
    private final List<JSONObject> races = new ArrayList<>();
    private final Map<String, JSONObject> byId = new LinkedHashMap<>();
    /** item id -> race id */
    private final Map<String, String> raceOfItem = new LinkedHashMap<>();
    private final JSONArray onlineRaces;
    private final Map<String, Plan> plans = new LinkedHashMap<>();
    private final Map<String, Rating> ratings = new LinkedHashMap<>();
    private final Map<String, Result> results = new LinkedHashMap<>();
    /** uid -> race id -> bib */
    private final Map<String, Map<String, Bib>> bibs = new LinkedHashMap<>();
    /** uid -> the race condition last sent with getRaceNew.php */
    private final Map<String, JSONObject> conditions = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger nextResult = new AtomicInteger(90001);

    Races(BackendServer server) {
        this.server = server;
        JSONObject cat = server.catalogue.optJSONObject("races");
        JSONArray list = cat.optJSONArray("races");
        for (int i = 0; i < list.length(); i++) {
            JSONObject race = list.optJSONObject(i);
            races.add(race);
            byId.put(race.optString("race_id"), race);
            JSONArray items = race.optJSONArray("items");
            for (int j = 0; j < items.length(); j++) raceOfItem.put(items.optJSONObject(j).optString("item_id"), race.optString("race_id"));
        }
        races.sort(Comparator.comparingLong(Races::date));
        onlineRaces = cat.optJSONArray("online_races");
        server.register("getRaceCondition.php", this::condition);
        server.register("getRaceNew.php", this::raceNew);
        server.register("getRaces.php", this::monthRaces);
        server.register("searchRace.php", this::search);
        server.register("getRaceList.php", this::raceList);
        server.register("getRaceById.php", this::raceById);
        server.register("getRaceStatusByRaceId.php", this::status);
        server.register("addRacePlanNew.php", this::addPlan);
        server.register("deleteRacePlan.php", this::deletePlan);
        server.register("getRacePlans.php", this::racePlans);
        server.register("getRacePlansByUser.php", this::userPlans);
        server.register("addRacePlanSubComments.php", r -> comment(r, plans, r.get("race_plan_id")));
        server.register("setLikeRacePlan.php", this::likePlan);
        server.register("addRaceRating.php", this::addRating);
        server.register("getRaceRatings.php", this::raceRatings);
        server.register("addRaceRatingComments.php", r -> comment(r, ratings, r.get("race_rating_id")));
        server.register("setLikeRaceRating.php", this::likeRating);
        server.register("getUserRaceList.php", this::userRaces);
        server.register("createRaceRecord.php", this::createResult);
        server.register("preSetBibNumber.php", this::bib);
        server.register("getRecommendRaces.php", this::recommend);
        server.register("getActiveOnlineRace.php", this::online);
        server.register("getRaceCountByYear.php", this::countThisYear);
    }

    /** The ids of a race's items (empty for an unknown race), for Records' race filter; the catalogue never changes. */
    public Set<String> itemIds(String raceId) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map.Entry<String, String> e : raceOfItem.entrySet()) if (e.getValue().equals(raceId)) ids.add(e.getKey());
        return ids;
    }

    /** The kind of a race item of the catalogue (MARATHON, HALF, ...), or -1 for an unknown item. */
    public int itemKind(String itemId) {
        return raceOfItem.containsKey(itemId) ? kind(item(itemId)) : -1;
    }

    /** The distance (km) of a race item of the catalogue, or 0 for an unknown item. */
    public double itemKm(String itemId) {
        return raceOfItem.containsKey(itemId) ? item(itemId).optDouble("total_distance", 0) : 0;
    }

    /** A user's plan for a race, or null. */
    public synchronized Plan planOf(String uid, String raceId) {
        for (Plan p : plans.values()) if (p.uid.equals(uid) && p.raceId.equals(raceId)) return p;
        return null;
    }

    public synchronized List<Rating> ratingsOf(String raceId) {
        List<Rating> out = new ArrayList<>();
        for (Rating r : ratings.values()) if (r.raceId.equals(raceId)) out.add(r);
        return out;
    }

    public synchronized List<Result> resultsOf(String uid) {
        List<Result> out = new ArrayList<>();
        for (Result r : results.values()) if (r.uid.equals(uid)) out.add(r);
        return out;
    }

    /** How many races a user ran: the results sent and the race records of the catalogue's races (getUserRaceList.php's). */
    public synchronized int raceCount(String uid) {
        int n = resultsOf(uid).size();
        for (Records.Record x : server.records.of(uid)) if (x.isRace && raceOfItem.containsKey(x.raceItemId)) n++;
        return n;
    }

    /** The race condition a user last sent with getRaceNew.php, or null. */
    public synchronized JSONObject conditionOf(String uid) {
        return conditions.get(uid);
    }

    public synchronized Bib bibOf(String uid, String raceId) {
        return bibs.getOrDefault(uid, Map.of()).get(raceId);
    }

    // ---- catalogue ----

    private static long seconds(String date) {
        try {
            return date == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long date(JSONObject race) {
        return seconds(race.optString("date"));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean ahead(JSONObject race) {
        return date(race) > now();
    }

    private static int kind(JSONObject item) {
        int type = item.optInt("item_type");
        if (type == 4 || type == 5) return TRIATHLON;
        if (type == 8 || type == 11) return type;
        double km = item.optDouble("total_distance", 0);
        if (Math.abs(km - 42.195) < 0.1) return MARATHON;
        if (Math.abs(km - 21.0975) < 0.1) return HALF;
        return km > 42.195 ? ULTRA : OTHER;
    }

    private JSONObject item(String itemId) {
        JSONObject race = byId.get(raceOfItem.get(itemId));
        JSONArray items = race.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) if (items.optJSONObject(i).optString("item_id").equals(itemId)) return items.optJSONObject(i);
        return null;
    }

    /** Sign-up state: 0 open, 1 not yet open, 2 closed (getRaces.php filter_apply). */
    private static int signUp(JSONObject race) {
        long now = now();
        if (seconds(race.optString("signup_date")) > now) return 1;
        return seconds(race.optString("signup_end")) < now ? 2 : 0;
    }

    /** Whether the race is in the country; a user with no country in the profile sends 0, which takes every country. */
    private static boolean inCountry(JSONObject race, String countryId) {
        return countryId == null || countryId.equals("0") || race.optString("country_id").equals(countryId);
    }

    private JSONObject race(String id) {
        JSONObject race = id == null ? null : byId.get(id);
        if (race == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such race.");
        return race;
    }

    private static String year(JSONObject race) {
        return race.optString("date").substring(0, 4);
    }

    private static String average(List<Rating> rs) {
        double sum = 0;
        for (Rating r : rs) sum += r.score;
        return rs.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / rs.size());
    }

    /** The race's past editions, newest first, the race itself among them once it is over. */
    private List<JSONObject> pastEditions(JSONObject race) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r = race; r != null; r = byId.get(r.optString("previous", null))) if (!ahead(r)) out.add(r);
        return out;
    }

    private JSONObject pastScore(JSONObject edition) throws JSONException {
        List<Rating> rs = ratingsOf(edition.getString("race_id"));
        return new JSONObject().put("race_id", edition.getString("race_id")).put("year", year(edition))
                .put("score", average(rs)).put("ratingCnt", rs.size());
    }

    private int planCount(String raceId) {
        int n = 0;
        for (Plan p : plans.values()) if (p.raceId.equals(raceId)) n++;
        return n;
    }

    /** The race results of a user for a race: createRaceRecord.php's and the race records Records holds. */
    private int resultCount(String uid, String raceId) {
        int n = 0;
        for (Result r : results.values()) if ((uid == null || r.uid.equals(uid)) && raceId.equals(raceOfItem.get(r.itemId))) n++;
        for (Records.Record r : server.records.all()) {
            if (r.isRace && (uid == null || r.uid.equals(uid)) && raceId.equals(raceOfItem.get(r.raceItemId))) n++;
        }
        return n;
    }

    /** A race as the app's Race parser reads it, with what this user and the others did about it. */
    private JSONObject full(JSONObject race, String uid) throws JSONException {
        String id = race.getString("race_id");
        JSONObject o = new JSONObject(race.toString());
        List<Rating> rs = ratingsOf(id);
        o.put("avgScore", average(rs)).put("average_score", average(rs)).put("ratingCount", String.valueOf(rs.size()));
        for (int star = 1; star <= 5; star++) {
            int n = 0;
            for (Rating r : rs) if (r.score == star) n++;
            o.put("rating_" + star + "_star_count", String.valueOf(n));
        }
        o.put("planCount", String.valueOf(planCount(id))).put("recordCount", String.valueOf(resultCount(null, id)));
        o.put("bHasRecord", resultCount(uid, id) > 0 ? 1 : 0);
        boolean rated = false;
        for (Rating r : rs) rated |= r.uid.equals(uid);
        o.put("bHasRating", rated ? 1 : 0);
        Plan p = planOf(uid, id);
        o.put("isPlan", p == null ? "0" : "1");
        if (p != null) o.put("PlanItems", new JSONArray().put(new JSONObject().put("race_item_id", p.itemId).put("comment", p.text)));
        JSONArray history = new JSONArray();
        for (JSONObject e : pastEditions(race)) history.put(pastScore(e));
        o.put("history_score", history);
        JSONObject prev = byId.get(race.optString("previous", null));
        if (prev != null && !ratingsOf(prev.getString("race_id")).isEmpty()) o.put("past_score", pastScore(prev));
        return o;
    }

    /** A race as the race list's sections read it (RaceModel). */
    private JSONObject model(JSONObject race) throws JSONException {
        String id = race.getString("race_id");
        JSONObject o = new JSONObject().put("race_id", id).put("race_name", race.optString("name"))
                .put("race_date", race.optString("date")).put("race_signup_date", race.optString("signup_date"))
                .put("race_signup_end", race.optString("signup_end")).put("race_place", race.optString("place"))
                .put("race_items", race.getJSONArray("items")).put("race_join_number", planCount(id))
                .put("race_score", average(ratingsOf(id)));
        JSONObject prev = byId.get(race.optString("previous", null));
        if (prev != null && !ratingsOf(prev.getString("race_id")).isEmpty()) o.put("past_score", pastScore(prev));
        return o;
    }

    private JSONArray fullList(List<JSONObject> list, String uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject race : list) out.put(full(race, uid));
        return out;
    }

    private JSONObject models(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject race : list) out.put(model(race));
        return new JSONObject().put("races", out);
    }

    private Accounts.Account verify(BackendServer.Request r) {
        return server.accounts.verify(r);
    }

    private JSONObject owner(String uid) throws JSONException {
        Accounts.Account a = server.accounts.get(uid);
        return new JSONObject().put("uid", uid).put("name", a.profile.get("name")).put("icon", a.profile.get("img_url"));
    }

    // ---- finding races ----

    private static JSONObject defaultCondition() throws JSONException {
        JSONObject types = new JSONObject();
        for (String k : KIND_KEYS) if (k != null) types.put(k, 0);
        return new JSONObject().put("area_index", 0).put("race_item_info", types).put("race_sign_up", 0);
    }

    private synchronized JSONObject condition(BackendServer.Request r) throws JSONException {
        JSONObject c = conditions.get(verify(r).uid);
        return c != null ? c : defaultCondition();
    }

    /** The race list's sections; the condition sent (area, race types, sign-up open) is kept and filters the races you may like. */
    private synchronized JSONObject raceNew(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        if (r.get("area_index") != null) {
            JSONObject c = defaultCondition().put("area_index", Records.integer(r.get("area_index")))
                    .put("race_sign_up", Records.integer(r.get("filter_sign_up")));
            if (r.get("race_item_info") != null) {
                JSONObject sent = new JSONObject(r.get("race_item_info"));
                for (String k : KIND_KEYS) if (k != null) c.getJSONObject("race_item_info").put(k, sent.optInt(k));
            }
            conditions.put(a.uid, c);
        }
        JSONObject c = conditions.containsKey(a.uid) ? conditions.get(a.uid) : defaultCondition();
        JSONObject types = c.getJSONObject("race_item_info");
        boolean anyType = false;
        for (String k : KIND_KEYS) anyType |= k != null && types.optInt(k) == 1;
        List<JSONObject> hot = new ArrayList<>(), past = new ArrayList<>(), interested = new ArrayList<>();
        for (JSONObject race : races) {
            if (!ahead(race)) {
                past.add(race);
                continue;
            }
            hot.add(race);
            if (c.getInt("area_index") != 0 && race.optInt("area") != c.getInt("area_index")) continue;
            if (c.getInt("race_sign_up") == 1 && signUp(race) != 0) continue;
            boolean typeMatch = !anyType;
            JSONArray items = race.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                int kind = kind(items.getJSONObject(i));
                String key = kind < KIND_KEYS.length ? KIND_KEYS[kind] : null;
                typeMatch |= key != null && types.optInt(key) == 1;
            }
            if (typeMatch) interested.add(race);
        }
        hot.sort(Comparator.comparingInt((JSONObject x) -> -planCount(x.optString("race_id"))));
        past.sort(Comparator.comparingInt((JSONObject x) -> -ratingsOf(x.optString("race_id")).size()));
        JSONObject o = new JSONObject().put("race_interested", models(interested));
        if (!hot.isEmpty()) o.put("race_hot", models(hot.subList(0, Math.min(5, hot.size()))));
        if (!past.isEmpty()) o.put("race_hot_past", models(past.subList(0, Math.min(5, past.size()))));
        return o;
    }

    /**
     * The races of the month of millis (seconds) in a country (0: any), filtered by filter_item (1 discounted, 2 the
     * user's planned races, another positive code the race's category; -1 and 0 all) and filter_apply
     * (sign-up state: 0 open, 1 not yet open, 2 closed; -1 any).
     */
    private synchronized JSONObject monthRaces(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(Long.parseLong(r.get("millis")) * 1000);
        int filter = Records.integer(r.get("filter_item")), apply = Records.integer(r.get("filter_apply"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject race : races) {
            Calendar d = Calendar.getInstance();
            d.setTimeInMillis(date(race) * 1000);
            if (d.get(Calendar.YEAR) != month.get(Calendar.YEAR) || d.get(Calendar.MONTH) != month.get(Calendar.MONTH)) continue;
            if (!inCountry(race, r.get("country_id"))) continue;
            if (filter == 1 && !race.optBoolean("discount")) continue;
            if (filter == 2 && planOf(a.uid, race.getString("race_id")) == null) continue;
            if (filter > 2 && race.optInt("category") != filter) continue;
            if (apply >= 0 && signUp(race) != apply) continue;
            out.add(race);
        }
        return new JSONObject().put("races", fullList(out, a.uid));
    }

    /** Races whose name holds race_name, dated after millis (seconds; 0 for the first page), by date. */
    private synchronized JSONObject search(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        String part = r.get("race_name") == null ? "" : r.get("race_name").toLowerCase(Locale.ROOT);
        long after = r.get("millis") == null ? 0 : Long.parseLong(r.get("millis"));
        int limit = r.get("limit") == null ? 30 : Records.integer(r.get("limit"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject race : races) {
            if (out.size() < limit && date(race) > after && race.optString("name").toLowerCase(Locale.ROOT).contains(part)) out.add(race);
        }
        return new JSONObject().put("races", fullList(out, a.uid));
    }

    /**
     * The races of a country from start to end: months (start_date, end_date as yyyy-MM) or days
     * (start_date_with_day, end_date_with_day as yyyy/MM/dd), as the record form asks for a record's day;
     * refused when there is none.
     */
    private synchronized JSONObject raceList(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        boolean days = r.get("start_date_with_day") != null;
        String from = days ? r.get("start_date_with_day").replace('/', '-') : r.get("start_date");
        String to = days ? r.get("end_date_with_day").replace('/', '-') : r.get("end_date");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject race : races) {
            String d = race.optString("date").substring(0, days ? 10 : 7);
            if (inCountry(race, r.get("country_id")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) out.add(race);
        }
        // the record form takes a refusal for "no race that day" and keeps the record a training
        if (out.isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "No race on that day.");
        return new JSONObject().put("races", fullList(out, a.uid));
    }

    private synchronized JSONObject raceById(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        return new JSONObject().put("races", new JSONArray().put(full(race(r.get("race_id")), a.uid)));
    }

    private synchronized JSONObject status(BackendServer.Request r) throws JSONException {
        JSONObject race = full(race(r.get("race_id")), verify(r).uid);
        return new JSONObject().put("bHasRecord", race.get("bHasRecord")).put("bHasRating", race.get("bHasRating"));
    }

    // ---- plans ----

    /** Plans a race item (or moves the user's plan for the race to another item), with an optional comment. */
    private synchronized JSONObject addPlan(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        JSONObject race = race(r.get("race_id"));
        if (!race.getString("race_id").equals(raceOfItem.get(r.get("race_item_id")))) {
            throw new BackendServer.Refusal(Accounts.FAIL, "Choose one of the race's items.");
        }
        if (!ahead(race)) throw new BackendServer.Refusal(Accounts.FAIL, "This race is over.");
        Plan p = planOf(a.uid, r.get("race_id"));
        if (p == null) {
            p = new Plan();
            p.id = String.valueOf(nextId.getAndIncrement());
            p.uid = a.uid;
            p.raceId = r.get("race_id");
            plans.put(p.id, p);
        }
        p.itemId = r.get("race_item_id");
        p.text = r.get("comment");
        p.time = now();
        server.accounts.touch(a.uid, PLANS_CACHE_TYPE);
        return new JSONObject().put("plan_id", p.id);
    }

    private synchronized JSONObject deletePlan(BackendServer.Request r) {
        Accounts.Account a = verify(r);
        Plan p = planOf(a.uid, r.get("race_id"));
        if (p == null) throw new BackendServer.Refusal(Accounts.FAIL, "You have no plan for this race.");
        plans.remove(p.id);
        server.accounts.touch(a.uid, PLANS_CACHE_TYPE);
        return new JSONObject();
    }

    private JSONObject post(Post p, String uid, String key) throws JSONException {
        JSONArray likers = new JSONArray(), comments = new JSONArray();
        for (String liker : p.likes) likers.put(owner(liker));
        for (Comment c : p.comments) {
            comments.put(owner(c.uid).put("comment_id", c.id).put("comment", c.text).put("comment_time", c.time));
        }
        return new JSONObject().put(key, p.id).put("comment", p.text).put("owner", owner(p.uid))
                .put("like_cnt", p.likes.size()).put("is_liked", p.likes.contains(uid) ? 1 : 0).put("like_user", likers)
                .put("comment_cnt", p.comments.size()).put("comments", comments);
    }

    private static <T extends Post> List<T> page(List<T> list, BackendServer.Request r) {
        list.sort(Comparator.comparingLong((Post p) -> p.time).reversed());
        int from = Math.min(list.size(), Records.integer(r.get("offset")));
        int limit = r.get("limit") == null ? list.size() : Records.integer(r.get("limit"));
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    /** A race's plans, newest first, paged by offset and limit. */
    private synchronized JSONObject racePlans(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        List<Plan> list = new ArrayList<>();
        for (Plan p : plans.values()) if (p.raceId.equals(r.get("race_id"))) list.add(p);
        JSONArray out = new JSONArray();
        for (Plan p : page(list, r)) out.put(post(p, a.uid, "plan_id").put("race_item_id", p.itemId).put("create_time", p.time));
        return new JSONObject().put("plans", out);
    }

    /** A user's plans for races still ahead, the nearest first, with the days left. */
    private synchronized JSONObject userPlans(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        String uid = r.get("query_uid") != null ? r.get("query_uid") : a.uid;
        List<Plan> list = new ArrayList<>();
        for (Plan p : plans.values()) if (p.uid.equals(uid) && ahead(byId.get(p.raceId))) list.add(p);
        list.sort(Comparator.comparingLong((Plan p) -> date(byId.get(p.raceId))));
        JSONArray out = new JSONArray();
        for (Plan p : list) {
            JSONObject race = byId.get(p.raceId);
            out.put(new JSONObject().put("race_id", p.raceId).put("race_item_id", p.itemId).put("comment", p.text)
                    .put("race_name", race.optString("name")).put("race_date", date(race))
                    .put("remain_day", String.valueOf((date(race) - now() + 86399) / 86400))
                    .put("create_time", String.valueOf(p.time)).put("owner", owner(p.uid)));
        }
        return new JSONObject().put("plans", out);
    }

    /** A comment on a plan or a rating. */
    private synchronized JSONObject comment(BackendServer.Request r, Map<String, ? extends Post> posts, String id) throws JSONException {
        Accounts.Account a = verify(r);
        Post p = id == null ? null : posts.get(id);
        if (p == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such plan or rating.");
        String text = r.get("comment");
        if (text == null || text.trim().isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "A comment needs some text.");
        Comment c = new Comment();
        c.id = String.valueOf(nextId.getAndIncrement());
        c.uid = a.uid;
        c.text = text;
        c.time = now();
        p.comments.add(c);
        return new JSONObject().put("comment_id", c.id);
    }

    /** Likes a plan; liking it again keeps the one like. */
    private synchronized JSONObject likePlan(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        Plan p = plans.get(r.get("race_plan_id"));
        if (p == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such plan.");
        p.likes.add(a.uid);
        return new JSONObject().put("isLike", 1).put("like_cnt", p.likes.size());
    }

    // ---- ratings ----

    /** Rates a race from 1 to 5 with an optional text; a second rating of the same race replaces the first. */
    private synchronized JSONObject addRating(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        JSONObject race = race(r.get("race_id"));
        int score = Records.integer(r.get("score"));
        if (score < 1 || score > 5) throw new BackendServer.Refusal(Accounts.FAIL, "The score is from 1 to 5.");
        Rating rating = null;
        for (Rating x : ratingsOf(race.getString("race_id"))) if (x.uid.equals(a.uid)) rating = x;
        if (rating == null) {
            rating = new Rating();
            rating.id = String.valueOf(nextId.getAndIncrement());
            rating.uid = a.uid;
            rating.raceId = race.getString("race_id");
            ratings.put(rating.id, rating);
        }
        rating.score = score;
        rating.text = r.get("desc");
        rating.time = now();
        return new JSONObject().put("rating_id", rating.id);
    }

    private synchronized JSONObject raceRatings(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        JSONArray out = new JSONArray();
        for (Rating x : page(ratingsOf(race(r.get("race_id")).getString("race_id")), r)) {
            out.put(post(x, a.uid, "rating_id").put("score", String.valueOf(x.score)));
        }
        return new JSONObject().put("ratings", out);
    }

    /** Likes a rating, or takes the like back. */
    private synchronized JSONObject likeRating(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        Rating x = ratings.get(r.get("race_rating_id"));
        if (x == null) throw new BackendServer.Refusal(Accounts.FAIL, "No such rating.");
        if (!x.likes.remove(a.uid)) x.likes.add(a.uid);
        return new JSONObject().put("isLike", x.likes.contains(a.uid) ? 1 : 0).put("like_cnt", x.likes.size());
    }

    // ---- results ----

    private static String clock(long s) {
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A user's race results, newest first, in groups by the kind of race item. */
    private synchronized JSONObject userRaces(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        String uid = r.get("query_uid") != null ? r.get("query_uid") : a.uid;
        List<JSONObject> entries = new ArrayList<>();
        for (Result x : resultsOf(uid)) entries.add(entry(x.id, x.itemId, x.officialTime));
        for (Records.Record x : server.records.of(uid)) {
            if (x.isRace && raceOfItem.containsKey(x.raceItemId)) entries.add(entry(x.id, x.raceItemId, x.timeInterval));
        }
        entries.sort(Comparator.comparing((JSONObject e) -> e.optString("race_date")).reversed());
        Map<Integer, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject e : entries) groups.computeIfAbsent(e.getInt("race_type"), k -> new JSONArray()).put(e);
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, JSONArray> g : groups.entrySet()) out.put(new JSONObject().put("type", g.getKey()).put("races", g.getValue()));
        return new JSONObject().put("race_records", out);
    }

    private JSONObject entry(String id, String itemId, long seconds) throws JSONException {
        JSONObject race = byId.get(raceOfItem.get(itemId));
        return new JSONObject().put("race_record_id", id).put("race_name", race.optString("name"))
                .put("race_type", kind(item(itemId))).put("race_date", race.optString("date").substring(0, 10))
                .put("race_result", clock(seconds));
    }

    /** A race result for an item of a race that is over, with the official time, ranks and a description. */
    private synchronized JSONObject createResult(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        String race = raceOfItem.get(r.get("race_item_id"));
        if (race == null) throw new BackendServer.Refusal(Accounts.FAIL, "Choose one of the race's items.");
        if (ahead(byId.get(race))) throw new BackendServer.Refusal(Accounts.FAIL, "This race has not been run yet.");
        Result x = new Result();
        x.id = String.valueOf(nextResult.getAndIncrement());
        x.uid = a.uid;
        x.itemId = r.get("race_item_id");
        x.officialTime = Records.integer(r.get("official_time_interval"));
        x.totalPeople = Records.integer(r.get("total_people_num"));
        x.totalRank = Records.integer(r.get("total_rank"));
        x.groupPeople = Records.integer(r.get("grp_people_num"));
        x.groupRank = Records.integer(r.get("grp_rank"));
        x.description = r.get("description");
        x.time = now();
        results.put(x.id, x);
        server.accounts.touch(a.uid, People.COUNTS_CACHE_TYPE);
        server.accounts.touch(a.uid, BEST_RACES_CACHE_TYPE);
        return new JSONObject().put("race_record_id", x.id);
    }

    private synchronized JSONObject bib(BackendServer.Request r) {
        Accounts.Account a = verify(r);
        String raceId = race(r.get("race_id")).optString("race_id");
        if (!raceId.equals(raceOfItem.get(r.get("race_item_id")))) throw new BackendServer.Refusal(Accounts.FAIL, "Choose one of the race's items.");
        String number = r.get("bib_number");
        if (number == null || number.trim().isEmpty()) throw new BackendServer.Refusal(Accounts.FAIL, "Enter the bib number.");
        Bib b = new Bib();
        b.raceId = raceId;
        b.itemId = r.get("race_item_id");
        b.number = number.trim();
        bibs.computeIfAbsent(a.uid, k -> new LinkedHashMap<>()).put(raceId, b);
        return new JSONObject();
    }

    // ---- recommended and online races ----

    /**
     * With show=1 (the More tab) every race still ahead. Without it (the home screen's periodic pop-up) the
     * races ahead that people the user follows plan to run and the user does not; refused when there is none.
     */
    private synchronized JSONObject recommend(BackendServer.Request r) throws JSONException {
        Accounts.Account a = verify(r);
        boolean all = "1".equals(r.get("show"));
        Set<String> friends = server.people.followed(a.uid);
        JSONArray out = new JSONArray();
        for (JSONObject race : races) {
            String id = race.getString("race_id");
            if (!ahead(race)) continue;
            Plan mine = planOf(a.uid, id);
            boolean friendsPlan = false;
            for (String f : friends) friendsPlan |= planOf(f, id) != null;
            if (!all && (mine != null || !friendsPlan)) continue;
            JSONArray items = new JSONArray(), raceItems = race.getJSONArray("items");
            for (int i = 0; i < raceItems.length(); i++) {
                JSONObject it = raceItems.getJSONObject(i);
                double km = it.optDouble("total_distance", 0);
                items.put(new JSONObject().put("id", it.getString("item_id"))
                        .put("item_name", String.format(Locale.US, "%.1fkm", km)).put("dist1", Math.round(km)));
            }
            out.put(new JSONObject().put("id", id).put("name", race.optString("name")).put("date", date(race))
                    .put("join_number", planCount(id)).put("items", items)
                    .put("plan_race_item_id", mine == null ? "0" : mine.itemId));
        }
        if (!all && out.length() == 0) throw new BackendServer.Refusal(Accounts.FAIL, "No race to recommend.");
        return new JSONObject().put("races", out);
    }

    /**
     * The More tab's count: this year and how many of the catalogue's races are held in it, the races dated
     * in the year and the online races open on a day of it.
     */
    private JSONObject countThisYear(BackendServer.Request r) throws JSONException {
        verify(r);
        int year = Calendar.getInstance().get(Calendar.YEAR), n = 0;
        long from = seconds(year + "-01-01 00:00:00"), to = seconds((year + 1) + "-01-01 00:00:00");
        for (JSONObject race : races) if (date(race) >= from && date(race) < to) n++;
        for (int i = 0; i < onlineRaces.length(); i++) {
            JSONObject o = onlineRaces.getJSONObject(i);
            if (seconds(o.getString("start")) < to && seconds(o.getString("end")) >= from) n++;
        }
        return new JSONObject().put("race_year", String.valueOf(year)).put("race_count", String.valueOf(n));
    }

    /** The online races whose dates include today; sign-up status 0 while sign-up is open, 2 after. */
    private JSONObject online(BackendServer.Request r) throws JSONException {
        verify(r);
        JSONArray out = new JSONArray();
        long now = now();
        for (int i = 0; i < onlineRaces.length(); i++) {
            JSONObject o = onlineRaces.getJSONObject(i);
            if (seconds(o.getString("start")) > now || seconds(o.getString("end")) < now) continue;
            out.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"))
                    .put("ads_icon", o.getString("ads_icon")).put("ads_height", o.getInt("ads_height"))
                    .put("url_introduction", o.getString("url_introduction")).put("url_confirm", o.getString("url_confirm"))
                    .put("sign_up_status", seconds(o.getString("signup_end")) < now ? 2 : 0));
        }
        return new JSONObject().put("race_info", out);
    }
}
