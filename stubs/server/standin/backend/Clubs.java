/*
 * Stand-in backend: clubs. It keeps each club (name, logo served under /files/, privacy) with its people and their
 * level in it (the creator manages it; members, applicants and the invited), and each club's challenges. A club's
 * distance, its rankings and each member's challenge progress are computed from the training records that Records
 * keeps (a weight-loss challenge from Profile's weight readings). Other areas read a club's members through members().
 */
package standin.backend;

import com.miviria.m1app.datas.CacheApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Clubs {
    /** A user's level in a club as the app reads level_in_club (datas/Group): applied, invited, member, manager. */
    public static final int NONE = 0, APPLIED = 1, INVITED = 2, MEMBER = 3, MANAGER = 10;
    /** club_permission of a club that anyone may join without review (Group.CLUB_PUBLIC). */
    static final String OPEN = "10";
    /** Challenge types (datas/ChallengeInfo.TYPE_*): workouts, days with a workout, run, bike and swim km, weight lost in %. */
    static final int COUNT = 1, DAYS = 2, RUN_KM = 3, BIKE_KM = 4, SWIM_KM = 5, WEIGHT_LOSS = 6;

    public static class Club {
        public String id, name, property, permission, description, logo;
        /** uid -> level in the club, in the order they came. */
        public final Map<String, Integer> people = new LinkedHashMap<>();
    }

    public static class Challenge {
        public String id, clubId, uid, name, description;
        public int type;
        public double goal;
        /** UTC seconds. */
        public long start, end;
    }

    private final BackendServer server;
    public final Map<String, Club> clubs = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Challenge> challenges = Collections.synchronizedMap(new LinkedHashMap<>());
    private int nextId = 1;

    Clubs(BackendServer server) {
        this.server = server;
        server.register("getMyClub.php", this::myClubs);
        server.register("searchClubList.php", this::search);
        server.register("updateClub.php", this::update);
        server.register("getClubNew.php", q -> {
            String uid = signed(q).uid;
            return new JSONObject().put("club_info", clubJson(club(q.get("club_id")), uid));
        });
        server.register("getClubInfo.php", this::info);
        server.register("getClubMembers.php", this::memberList);
        server.register("getClubApplicant.php", this::applicants);
        server.register("sendClubApply.php", this::apply);
        server.register("replyClubInviteOrApply.php", this::reply);
        server.register("clubInvite.php", this::invite);
        server.register("kickClubMember.php", this::kick);
        server.register("leaveClub.php", this::leave);
        server.register("getClubRanking.php", q -> ranking(q, false));
        server.register("getClubConsecutiveRanking.php", q -> ranking(q, true));
        server.register("addChallenge.php", this::addChallenge);
        server.register("getGroupChallengeList.php", q -> challengeList(q, false));
        server.register("getMyChallengeList.php", q -> challengeList(q, true));
        server.register("getChallengeInfo.php", q -> challengeJson(challenge(q), signed(q).uid));
        server.register("getFinishedChallengeList.php", this::challengers);
    }

    /** The uids of a club's manager and members (none for an unknown club). */
    public synchronized List<String> members(String clubId) {
        List<String> out = new ArrayList<>();
        Club c = clubId == null ? null : clubs.get(clubId);
        if (c != null) for (Map.Entry<String, Integer> e : c.people.entrySet()) if (e.getValue() >= MEMBER) out.add(e.getKey());
        return out;
    }

    public synchronized int level(String clubId, String uid) {
        Club c = clubs.get(clubId);
        return c == null ? NONE : c.people.getOrDefault(uid, NONE);
    }

    private static BackendServer.Refusal refuse(String message) {
        return new BackendServer.Refusal(Accounts.FAIL, message);
    }

    private Accounts.Account signed(BackendServer.Request q) {
        return server.accounts.verify(q);
    }

    /** A user's name or photo (img_url), from the account. */
    private String profile(String uid, String key) {
        Accounts.Account a = server.accounts.get(uid);
        return a == null ? null : a.profile.get(key);
    }

    /**
     * Marks the club lists of the club's people (and of those named) as changed now (cache type 3 of
     * getCacheTime.php, getMyClub.php), so that the app fetches them again instead of its cached copy.
     */
    private void changed(Club c, String... others) {
        List<String> uids = new ArrayList<>(c.people.keySet());
        uids.addAll(List.of(others));
        for (String uid : uids) server.accounts.touch(uid, CacheApi.CACHE_TYPE_API_CLUB);
    }

    private synchronized Club club(String id) {
        Club c = id == null ? null : clubs.get(id);
        if (c == null) throw refuse("No such club.");
        return c;
    }

    private Club managed(BackendServer.Request q, String uid) {
        Club c = club(q.get("club_id"));
        if (level(c.id, uid) != MANAGER) throw refuse("Only the club's manager may do this.");
        return c;
    }

    // ---- clubs ----

    /** The club as datas/Group.newInstance reads it, for the viewer. */
    private synchronized JSONObject clubJson(Club c, String viewer) throws JSONException {
        double km = 0;
        for (String uid : members(c.id)) for (Records.Record r : server.records.of(uid)) km += r.distanceKm;
        return new JSONObject().put("club_id", c.id).put("club_name", c.name).put("club_member_num", members(c.id).size())
                .put("club_permission", c.permission).put("level_in_club", level(c.id, viewer)).put("club_logo", c.logo)
                .put("club_total_distance", (int) km).put("child_number", 0);
    }

    /** The viewer's clubs (joined, managed or applied to), then the clubs that invited the viewer. */
    private synchronized JSONObject myClubs(BackendServer.Request q) throws JSONException {
        String uid = signed(q).uid;
        JSONArray mine = new JSONArray(), invited = new JSONArray();
        for (Club c : clubs.values()) {
            int level = level(c.id, uid);
            if (level == INVITED) invited.put(clubJson(c, uid));
            else if (level != NONE) mine.put(clubJson(c, uid));
        }
        return new JSONObject().put("club_info", new JSONObject().put("my_club", mine).put("invite_club", invited));
    }

    /** The clubs whose name holds the query, in any case. */
    private synchronized JSONObject search(BackendServer.Request q) throws JSONException {
        String uid = signed(q).uid, text = q.get("query_string") == null ? "" : q.get("query_string").toLowerCase();
        JSONArray list = new JSONArray();
        for (Club c : clubs.values()) if (c.name.toLowerCase().contains(text)) list.put(clubJson(c, uid));
        return new JSONObject().put("club_info", list);
    }

    /** Creates a club (club_id 0: the caller manages it, invite_ids are invited) or changes the manager's club. */
    private synchronized JSONObject update(BackendServer.Request q) throws JSONException {
        String uid = signed(q).uid;
        Club c;
        if ("0".equals(q.get("club_id"))) {
            c = new Club();
            c.id = String.valueOf(nextId++);
            c.description = q.get("club_desc");
            c.people.put(uid, MANAGER);
            clubs.put(c.id, c);
            for (String invited : ids(q.get("invite_ids"))) c.people.putIfAbsent(invited, INVITED);
        } else {
            c = managed(q, uid);
        }
        c.name = q.get("club_name");
        c.property = q.get("club_property");
        c.permission = q.get("club_permission");
        byte[] logo = q.files.get("club_logo");
        if (logo != null) c.logo = server.storeFile("club" + c.id + "_" + q.get("club_logo"), logo);
        changed(c);
        return new JSONObject().put("club_id", c.id);
    }

    /** The ids of a list sent in its toString form, such as "[1002, 1003]". */
    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String id : list.replaceAll("[\\[\\] \"]", "").split(",")) if (!id.isEmpty()) out.add(id);
        return out;
    }

    /** The club as ClubInfo reads it, with the users the viewer follows and their level in it (0: may be invited). */
    private synchronized JSONObject info(BackendServer.Request q) throws JSONException {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        JSONArray friends = new JSONArray();
        for (String f : server.people.followed(uid)) {
            friends.put(new JSONObject().put("user_id", f).put("user_name", profile(f, "name"))
                    .put("user_icon", profile(f, "img_url")).put("level", level(c.id, f)));
        }
        return new JSONObject().put("club_id", c.id).put("club_name", c.name).put("club_attribute", c.property)
                .put("club_description", c.description).put("club_logo", c.logo).put("club_permission", c.permission)
                .put("child_number", 0).put("friends", friends);
    }

    private JSONObject person(String uid, int level) throws JSONException {
        return new JSONObject().put("user_id", uid).put("name", profile(uid, "name")).put("icon", profile(uid, "img_url"))
                .put("level_in_club", level);
    }

    /** The manager and members, then the invited. */
    private synchronized JSONObject memberList(BackendServer.Request q) throws JSONException {
        signed(q);
        Club c = club(q.get("club_id"));
        JSONArray normal = new JSONArray(), invited = new JSONArray();
        for (int want : new int[]{MANAGER, MEMBER, INVITED}) {
            for (Map.Entry<String, Integer> e : c.people.entrySet()) {
                if (e.getValue() == want) (want == INVITED ? invited : normal).put(person(e.getKey(), want));
            }
        }
        return new JSONObject().put("members", new JSONObject().put("normal_members", normal).put("invite_members", invited));
    }

    /** Those who applied to join, for the club's manager. */
    private synchronized JSONObject applicants(BackendServer.Request q) throws JSONException {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        JSONArray list = new JSONArray();
        if (level(c.id, uid) == MANAGER) {
            for (Map.Entry<String, Integer> e : c.people.entrySet()) if (e.getValue() == APPLIED) list.put(person(e.getKey(), APPLIED));
        }
        return new JSONObject().put("applicants", list);
    }

    /** Joins an open club (or one that invited the caller) at once; applies to any other. */
    private synchronized JSONObject apply(BackendServer.Request q) {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        int level = level(c.id, uid);
        if (level == NONE || level == INVITED) c.people.put(uid, level == INVITED || OPEN.equals(c.permission) ? MEMBER : APPLIED);
        changed(c);
        return new JSONObject();
    }

    /** type 1 accepts, 2 refuses: the manager answers to_uid's application, or the caller answers an invitation. */
    private synchronized JSONObject reply(BackendServer.Request q) {
        String uid = signed(q).uid, to = q.get("to_uid");
        Club c = club(q.get("club_id"));
        String who = to == null ? uid : to;
        if (to == null ? level(c.id, uid) != INVITED : level(c.id, uid) != MANAGER || level(c.id, to) != APPLIED) {
            throw refuse("There is nothing to answer.");
        }
        if ("1".equals(q.get("type"))) c.people.put(who, MEMBER);
        else c.people.remove(who);
        changed(c, who);
        return new JSONObject();
    }

    /** A member invites the users of invite_ids who have no place in the club yet. */
    private synchronized JSONObject invite(BackendServer.Request q) {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        if (level(c.id, uid) < MEMBER) throw refuse("Only members may invite.");
        for (String id : ids(q.get("invite_ids"))) c.people.putIfAbsent(id, INVITED);
        changed(c);
        return new JSONObject();
    }

    private synchronized JSONObject kick(BackendServer.Request q) {
        Club c = managed(q, signed(q).uid);
        String who = q.get("kick_id");
        if (level(c.id, who) == MANAGER) throw refuse("The manager cannot be removed.");
        c.people.remove(who);
        changed(c, who);
        return new JSONObject();
    }

    /** The caller leaves; a club with no member left is gone, with its challenges. */
    private synchronized JSONObject leave(BackendServer.Request q) {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        c.people.remove(uid);
        changed(c, uid);
        if (members(c.id).isEmpty()) {
            clubs.remove(c.id);
            challenges.values().removeIf(ch -> ch.clubId.equals(c.id));
        }
        return new JSONObject();
    }

    // ---- rankings ----

    /** The records of a user made in [from, to) (UTC seconds). */
    private List<Records.Record> recordsIn(String uid, long from, long to) {
        List<Records.Record> out = new ArrayList<>();
        for (Records.Record r : server.records.of(uid)) if (r.datetimeUtc >= from && r.datetimeUtc < to) out.add(r);
        out.sort(Comparator.comparingLong(r -> r.datetimeUtc));
        return out;
    }

    private static long seconds(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The most days in a row with a workout. */
    private static int longestStreak(List<Records.Record> records) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Records.Record r : records) days.add(day(r.datetimeUtc));
        int best = 0, run = 0;
        LocalDate last = null;
        for (LocalDate d : days) {
            run = last != null && last.plusDays(1).equals(d) ? run + 1 : 1;
            best = Math.max(best, run);
            last = d;
        }
        return best;
    }

    /** The members ranked by km (or by days in a row) in a period, best first: uid -> value. */
    private List<Map.Entry<String, Double>> rank(Club c, LocalDate from, LocalDate to, boolean days) {
        List<Map.Entry<String, Double>> out = new ArrayList<>();
        for (String uid : members(c.id)) {
            List<Records.Record> rs = recordsIn(uid, seconds(from), seconds(to));
            double value = days ? longestStreak(rs) : rs.stream().mapToDouble(r -> r.distanceKm).sum();
            out.add(Map.entry(uid, value));
        }
        out.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        return out;
    }

    private static int place(List<Map.Entry<String, Double>> ranked, String uid) {
        for (int i = 0; i < ranked.size(); i++) if (ranked.get(i).getKey().equals(uid)) return i + 1;
        return 0;
    }

    /** type: 1 this month, 2 last month, 3 this week, 4 last week; each member's place then and in the period before. */
    private synchronized JSONObject ranking(BackendServer.Request q, boolean days) throws JSONException {
        signed(q);
        Club c = club(q.get("club_id"));
        int type = Records.integer(q.get("type"));
        boolean week = type == 3 || type == 4;
        LocalDate today = LocalDate.now();
        LocalDate start = week ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1);
        if (type == 2) start = start.minusMonths(1);
        if (type == 4) start = start.minusWeeks(1);
        LocalDate end = week ? start.plusWeeks(1) : start.plusMonths(1);
        LocalDate before = week ? start.minusWeeks(1) : start.minusMonths(1);
        List<Map.Entry<String, Double>> now = rank(c, start, end, days), then = rank(c, before, start, days);
        JSONArray list = new JSONArray();
        for (int i = 0; i < now.size(); i++) {
            String uid = now.get(i).getKey();
            list.put(new JSONObject().put("uid", Long.parseLong(uid)).put("user_name", profile(uid, "name"))
                    .put("user_icon", profile(uid, "img_url")).put(days ? "duration_days" : "dist", now.get(i).getValue())
                    .put("ranking", i + 1).put("previous_ranking", place(then, uid)));
        }
        return new JSONObject().put("club_rankings", list);
    }

    // ---- challenges ----

    private synchronized Challenge challenge(BackendServer.Request q) {
        Challenge ch = q.get("challenge_id") == null ? null : challenges.get(q.get("challenge_id"));
        if (ch == null) throw refuse("No such challenge.");
        return ch;
    }

    private synchronized JSONObject addChallenge(BackendServer.Request q) throws JSONException {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        if (level(c.id, uid) < MEMBER) throw refuse("Only members may start a challenge.");
        Challenge ch = new Challenge();
        ch.name = q.get("challenge_name");
        ch.type = Records.integer(q.get("challenge_type"));
        ch.goal = Double.parseDouble(q.get("challenge_goal"));
        ch.start = Long.parseLong(q.get("start_time"));
        ch.end = Long.parseLong(q.get("end_time"));
        if (ch.name == null || ch.name.isEmpty() || ch.type < COUNT || ch.type > WEIGHT_LOSS || ch.end < ch.start) {
            throw refuse("The challenge needs a name, a type and an end after its start.");
        }
        ch.id = String.valueOf(nextId++);
        ch.clubId = c.id;
        ch.uid = uid;
        ch.description = q.get("challenge_desc");
        challenges.put(ch.id, ch);
        return new JSONObject().put("challenge_id", ch.id);
    }

    /** A user's value in a challenge and when the goal was reached (0: not yet, or no goal). */
    private double[] progress(String uid, Challenge ch) {
        double value = 0, achieved = 0;
        if (ch.type == WEIGHT_LOSS) {
            Double first = null;
            for (double[] w : server.profile.weights.getOrDefault(uid, new TreeMap<>()).values()) {
                if (w[0] < ch.start || w[0] > ch.end) continue;
                if (first == null) first = w[1];
                value = (first - w[1]) / first * 100;
                if (ch.goal > 0 && achieved == 0 && value >= ch.goal) achieved = w[0];
            }
            return new double[]{value, achieved};
        }
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Records.Record r : recordsIn(uid, ch.start, ch.end + 1)) {
            if (ch.type == COUNT) value++;
            else if (ch.type == DAYS) value = days.add(day(r.datetimeUtc)) ? value + 1 : value;
            else if (ch.type == RUN_KM ? Records.isRun(r.typeId) : r.typeId == ch.type + Records.RUN - RUN_KM) value += r.distanceKm;
            if (ch.goal > 0 && achieved == 0 && value >= ch.goal) achieved = r.datetimeUtc;
        }
        return new double[]{value, achieved};
    }

    /** The challenge as ChallengeInfo reads it, with the viewer's progress. */
    private synchronized JSONObject challengeJson(Challenge ch, String viewer) throws JSONException {
        double[] p = progress(viewer, ch);
        double percent = ch.type == WEIGHT_LOSS ? p[0] : ch.goal > 0 ? Math.min(100, p[0] / ch.goal * 100) : 0;
        return new JSONObject().put("challenge_id", Long.parseLong(ch.id)).put("challenge_name", ch.name)
                .put("group_id", ch.clubId).put("start_time", ch.start).put("end_time", ch.end)
                .put("challenge_type", ch.type).put("challenge_goal", ch.goal).put("bHasGoal", ch.goal > 0 ? 1 : 0)
                .put("current_value", p[0]).put("current_value_percent", percent)
                .put("remain_value", Math.max(0, ch.goal - p[0])).put("achieve_time", (long) p[1])
                .put("total_people", members(ch.clubId).size()).put("descrtption", ch.description);
    }

    /** A club's challenges under way, to come and past; "my" challenges are those of a club the viewer is in. */
    private synchronized JSONObject challengeList(BackendServer.Request q, boolean mine) throws JSONException {
        String uid = signed(q).uid;
        Club c = club(q.get("club_id"));
        JSONArray now = new JSONArray(), future = new JSONArray(), past = new JSONArray();
        long time = System.currentTimeMillis() / 1000;
        for (Challenge ch : challenges.values()) {
            if (!ch.clubId.equals(c.id) || mine && level(c.id, uid) < MEMBER) continue;
            (time < ch.start ? future : time > ch.end ? past : now).put(challengeJson(ch, uid));
        }
        return new JSONObject().put("challenge_now", now).put("challenge_future", future).put("challenge_past", past);
    }

    /**
     * The club's members in a challenge: with a goal, those who reached it (first first, with the days it took) and
     * those still short of it (nearest first); without one, everyone by value, highest first.
     */
    private synchronized JSONObject challengers(BackendServer.Request q) throws JSONException {
        signed(q);
        Challenge ch = challenge(q);
        List<Object[]> done = new ArrayList<>(), rest = new ArrayList<>();
        for (String uid : members(ch.clubId)) {
            double[] p = progress(uid, ch);
            (p[1] > 0 ? done : rest).add(new Object[]{uid, p});
        }
        done.sort(Comparator.comparingDouble(o -> ((double[]) o[1])[1]));
        rest.sort(Comparator.comparingDouble(o -> -((double[]) o[1])[0]));
        JSONArray finished = new JSONArray(), notYet = new JSONArray();
        for (Object[] o : done) {
            double[] p = (double[]) o[1];
            finished.put(challenger((String) o[0], p[0]).put("finished_days", Math.max(1, Math.ceil((p[1] - ch.start) / 86400))));
        }
        for (Object[] o : rest) {
            double[] p = (double[]) o[1];
            notYet.put(challenger((String) o[0], p[0]).put("remain_value", Math.max(0, ch.goal - p[0])));
        }
        return new JSONObject().put("challenge_finished", finished).put("challenge_not_finish", notYet);
    }

    private JSONObject challenger(String uid, double value) throws JSONException {
        return new JSONObject().put("user_id", Long.parseLong(uid)).put("user_name", profile(uid, "name"))
                .put("user_icon", profile(uid, "img_url")).put("current_value", value);
    }
}
