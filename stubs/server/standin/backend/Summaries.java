/*
 * Stand-in backend: summaries. Every answer is computed from the training records that Records keeps:
 * the Me tab's month and week distances and totals, summaries by month and year with their monthly
 * charts, personal bests and their history, medals and missions (rules from the catalogue, key
 * "summaries"), the longest streak of days with records, rankings (the catalogue's world ranking types;
 * friends ranked among the users a user follows), the best race records and the reviews of a week or a
 * period. Days, weeks (from Monday) and months are taken in the server's time zone. A fastest
 * 5k/10k/21k/42k comes from a run at least that long, at the run's average speed.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.ToDoubleFunction;

public class Summaries {
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final int RUN = Records.RUN, BIKE = Records.BIKE, SWIM = Records.SWIM;
    /** The race distances of the fastest 5k, 10k, half and full marathon. */
    static final double[] RACE_KM = {5, 10, 21.0975, 42.195};
    private static final String[] RACE_KEYS = {"fastest_5k", "fastest_10k", "fastest_21k", "fastest_42k"};
    /** The sports of the longest-record keys (longest_run_dist, ...) and their record types. */
    private static final String[] SPORTS = {"run", "bike", "swim"};
    private static final int[] SPORT_TYPES = {RUN, BIKE, SWIM};
    private final BackendServer server;

    Summaries(BackendServer server) {
        this.server = server;
        server.register("getUserStatistics.php", this::statistics);
        server.register("getUserProfile.php", this::profile);
        server.register("getConsecutiveSport.php", this::consecutive);
        server.register("getConsecutiveSportNew.php", this::consecutive);
        server.register("getRecordSummary.php", this::recordSummary);
        server.register("getYearSummary.php", this::yearSummary);
        server.register("getSummaryInfoByUid.php", q -> {
            List<Records.Record> rs = records(q);
            return bests(rs, totals(rs, new JSONObject()));
        });
        server.register("getSportSummary.php", q -> totals(records(q), new JSONObject()));
        server.register("getPersonalBest.php", q -> bests(records(q), new JSONObject()));
        server.register("getPersonalBestDetail.php", this::bestDetail);
        server.register("getPersonalMedals.php", this::medals);
        server.register("getMissionInfo.php", this::mission);
        server.register("getRankingAllType.php", q -> {
            verify(q);
            return new JSONObject().put("ranking_type", new JSONArray(catalogue().getJSONArray("ranking_types").toString()));
        });
        server.register("getFriendRankingNew.php", this::friendRanking);
        server.register("getBestRaces.php", this::bestRaces);
        server.register("GetReview.php", this::review);
        server.register("GetLastWeekReport.php", this::lastWeek);
    }

    private JSONObject catalogue() throws Exception {
        return server.catalogue.getJSONObject("summaries");
    }

    private Accounts.Account verify(BackendServer.Request q) {
        return server.accounts.verify(q);
    }

    /** The uid a call asks about: query_uid when given, else the caller. */
    private String queryUid(BackendServer.Request q) {
        String uid = verify(q).uid, s = q.get("query_uid");
        return s == null || s.isEmpty() || s.equals("-1") || s.equals("null") ? uid : s;
    }

    /** The records of the user a call asks about, newest first. */
    private List<Records.Record> records(BackendServer.Request q) {
        return server.records.of(queryUid(q));
    }

    private static LocalDate day(Records.Record r) {
        return Instant.ofEpochSecond(r.datetimeUtc).atZone(ZONE).toLocalDate();
    }

    private static long seconds(LocalDate d) {
        return d.atStartOfDay(ZONE).toEpochSecond();
    }

    private static List<Records.Record> between(List<Records.Record> rs, long from, long to) {
        List<Records.Record> out = new ArrayList<>();
        for (Records.Record r : rs) if (r.datetimeUtc >= from && r.datetimeUtc < to) out.add(r);
        return out;
    }

    private static List<Records.Record> of(List<Records.Record> rs, int type) {
        List<Records.Record> out = new ArrayList<>();
        for (Records.Record r : rs) if (type == RUN ? Records.isRun(r.typeId) : r.typeId == type) out.add(r);
        return out;
    }

    private static double km(List<Records.Record> rs, int type) {
        double sum = 0;
        for (Records.Record r : of(rs, type)) sum += r.distanceKm;
        return round(sum);
    }

    private static long time(List<Records.Record> rs) {
        long sum = 0;
        for (Records.Record r : rs) sum += r.timeInterval;
        return sum;
    }

    private static int likes(List<Records.Record> rs) {
        int n = 0;
        for (Records.Record r : rs) n += r.likes.size();
        return n;
    }

    private static int comments(List<Records.Record> rs) {
        int n = 0;
        for (Records.Record r : rs) n += r.comments.size();
        return n;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Average speed in km/h, 0 without time. */
    static double speed(Records.Record r) {
        return r.timeInterval > 0 ? r.distanceKm * 3600 / r.timeInterval : 0;
    }

    /** The record with the largest value (the newest of equals), or null. */
    private static Records.Record max(List<Records.Record> rs, ToDoubleFunction<Records.Record> value) {
        Records.Record best = null;
        for (Records.Record r : rs) {
            if (value.applyAsDouble(r) > 0 && (best == null || value.applyAsDouble(r) > value.applyAsDouble(best))) best = r;
        }
        return best;
    }

    /** The time in seconds of km at the record's average speed. */
    static long raceTime(Records.Record r, double km) {
        return Math.round(km * 3600 / speed(r));
    }

    /** The fastest run at least km long (the highest average speed), or null. */
    private static Records.Record fastest(List<Records.Record> rs, double km) {
        return max(of(rs, RUN), r -> r.distanceKm >= km ? speed(r) : 0);
    }

    // ---- the Me tab ----

    private JSONObject statistics(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = server.records.of(verify(q).uid);
        LocalDate today = LocalDate.now(ZONE);
        long month = seconds(today.withDayOfMonth(1)), week = seconds(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
        long end = seconds(today.plusDays(1));
        List<Records.Record> m = between(rs, month, end), w = between(rs, week, end);
        return new JSONObject().put("month_run_distance_km", km(m, RUN)).put("month_bike_distance_km", km(m, BIKE))
                .put("week_run_distance_km", km(w, RUN)).put("week_bike_distance_km", km(w, BIKE));
    }

    private JSONObject profile(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = records(q);
        Map<Integer, TreeSet<Integer>> months = new TreeMap<>(Collections.reverseOrder());
        for (Records.Record r : rs) months.computeIfAbsent(day(r).getYear(), y -> new TreeSet<>()).add(day(r).getMonthValue());
        JSONArray years = new JSONArray();
        for (Map.Entry<Integer, TreeSet<Integer>> e : months.entrySet()) {
            years.put(new JSONObject().put("year", e.getKey()).put("months", new JSONArray(e.getValue())));
        }
        return new JSONObject().put("race_records_no", rs.size()).put("total_time", time(rs)).put("dist_run", km(rs, RUN))
                .put("dist_bike", km(rs, BIKE)).put("dist_swim", km(rs, SWIM)).put("nLike", likes(rs)).put("nComment", comments(rs))
                .put("years_summary", years);
    }

    // ---- summaries ----

    private static JSONObject sums(List<Records.Record> rs, int year, int month) throws Exception {
        return new JSONObject().put("year", year).put("month", month).put("runDist", km(rs, RUN)).put("bikeDist", km(rs, BIKE))
                .put("swimDist", km(rs, SWIM)).put("sportCount", rs.size());
    }

    /** The totals of all time, then each year's with its months, newest first. */
    private JSONObject recordSummary(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = records(q);
        Map<YearMonth, List<Records.Record>> byMonth = new TreeMap<>(Collections.reverseOrder());
        for (Records.Record r : rs) byMonth.computeIfAbsent(YearMonth.from(day(r)), k -> new ArrayList<>()).add(r);
        Map<Integer, JSONArray> monthly = new TreeMap<>(Collections.reverseOrder());
        Map<Integer, List<Records.Record>> byYear = new TreeMap<>();
        for (Map.Entry<YearMonth, List<Records.Record>> e : byMonth.entrySet()) {
            int y = e.getKey().getYear();
            monthly.computeIfAbsent(y, k -> new JSONArray()).put(sums(e.getValue(), y, e.getKey().getMonthValue()));
            byYear.computeIfAbsent(y, k -> new ArrayList<>()).addAll(e.getValue());
        }
        JSONArray years = new JSONArray();
        for (Map.Entry<Integer, JSONArray> e : monthly.entrySet()) {
            years.put(sums(byYear.get(e.getKey()), e.getKey(), 0).put("monthlyArray", e.getValue()));
        }
        return new JSONObject().put("summary_all", sums(rs, 0, 0)).put("summary_year", years);
    }

    private static JSONObject best(Records.Record r, double value) throws Exception {
        return new JSONObject().put("value", value).put("rid", Long.parseLong(r.id)).put("utc", r.datetimeUtc);
    }

    /** A year's totals and best records, and its months' run charts, the newest month first. */
    private JSONObject yearSummary(BackendServer.Request q) throws Exception {
        String uid = queryUid(q);
        int year = Integer.parseInt(q.get("year"));
        List<Records.Record> rs = between(server.records.of(uid), seconds(LocalDate.of(year, 1, 1)), seconds(LocalDate.of(year + 1, 1, 1)));
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Records.Record r : rs) days.add(day(r));
        JSONObject s = new JSONObject().put("total_run", km(rs, RUN)).put("total_bike", km(rs, BIKE)).put("total_swim", km(rs, SWIM))
                .put("total_days", days.size()).put("total_count", rs.size()).put("total_time", time(rs)).put("total_like", likes(rs))
                .put("total_comment", comments(rs));
        for (int i = 0; i < SPORT_TYPES.length; i++) {
            Records.Record d = max(of(rs, SPORT_TYPES[i]), r -> r.distanceKm), t = max(of(rs, SPORT_TYPES[i]), r -> r.timeInterval);
            if (d != null) s.put("longest_" + SPORTS[i] + "_dist", best(d, d.distanceKm));
            if (t != null) s.put("longest_" + SPORTS[i] + "_time", best(t, t.timeInterval));
        }
        for (int i = 0; i < RACE_KM.length; i++) {
            Records.Record f = fastest(rs, RACE_KM[i]);
            if (f != null && i != 1) s.put(RACE_KEYS[i], best(f, raceTime(f, RACE_KM[i])));
        }
        JSONArray run = new JSONArray(), dayCount = new JSONArray(), longest = new JSONArray(), longestTime = new JSONArray();
        JSONArray fast5 = new JSONArray(), fast10 = new JSONArray();
        YearMonth now = YearMonth.now(ZONE);
        for (int m = year < now.getYear() ? 12 : year == now.getYear() ? now.getMonthValue() : 0; m >= 1; m--) {
            List<Records.Record> ms = between(rs, seconds(LocalDate.of(year, m, 1)), seconds(LocalDate.of(year, m, 1).plusMonths(1)));
            TreeSet<LocalDate> md = new TreeSet<>();
            for (Records.Record r : ms) md.add(day(r));
            Records.Record d = max(of(ms, RUN), r -> r.distanceKm), t = max(of(ms, RUN), r -> r.timeInterval);
            Records.Record f5 = fastest(ms, 5), f10 = fastest(ms, 10);
            run.put(new JSONObject().put("month", m).put("value", km(ms, RUN)));
            dayCount.put(new JSONObject().put("month", m).put("value", md.size()));
            longest.put(new JSONObject().put("month", m).put("value", d == null ? 0 : d.distanceKm));
            longestTime.put(new JSONObject().put("month", m).put("value", t == null ? 0 : t.timeInterval));
            fast5.put(new JSONObject().put("month", m).put("value", f5 == null ? 0 : raceTime(f5, 5)));
            fast10.put(new JSONObject().put("month", m).put("value", f10 == null ? 0 : raceTime(f10, 10)));
        }
        JSONObject monthly = new JSONObject().put("total_run", run).put("total_days", dayCount).put("longest_run_dist", longest)
                .put("longest_run_time", longestTime).put("fastest_5k", fast5).put("fastest_10k", fast10);
        return new JSONObject().put("uid", Long.parseLong(uid)).put("year", year).put("summary", s).put("monthly", monthly);
    }

    /** Counts, time and distances of all time (getSportSummary, and the first part of getSummaryInfoByUid). */
    private static JSONObject totals(List<Records.Record> rs, JSONObject o) throws Exception {
        return o.put("total_sport_count", rs.size()).put("total_sport_time", time(rs)).put("total_dist_run", km(rs, RUN))
                .put("total_dist_bike", km(rs, BIKE)).put("total_dist_swim", km(rs, SWIM)).put("total_like", likes(rs))
                .put("total_comment", comments(rs));
    }

    /** The longest distance and time of each sport, and the fastest runs' speeds in km/h. */
    private static JSONObject bests(List<Records.Record> rs, JSONObject o) throws Exception {
        for (int i = 0; i < SPORT_TYPES.length; i++) {
            Records.Record d = max(of(rs, SPORT_TYPES[i]), r -> r.distanceKm), t = max(of(rs, SPORT_TYPES[i]), r -> r.timeInterval);
            if (d != null) o.put("longest_" + SPORTS[i] + "_dist", d.distanceKm);
            if (t != null) o.put("longest_" + SPORTS[i] + "_time", t.timeInterval);
        }
        for (int i = 0; i < RACE_KM.length; i++) {
            Records.Record f = fastest(rs, RACE_KM[i]);
            if (f != null) o.put(RACE_KEYS[i], round(speed(f)));
        }
        return o;
    }

    /**
     * The history of one personal best (SportBest's codes: 1-3 longest run/ride/swim distance, 4-6 their
     * longest time, 7-10 fastest 5k/10k/21k/42k): the records that set a new best, and each month's best,
     * newest first.
     */
    private JSONObject bestDetail(BackendServer.Request q) throws Exception {
        String uid = queryUid(q);
        int type = Integer.parseInt(q.get("type"));
        boolean dist = type <= 3;
        int sport = type >= 7 ? RUN : SPORT_TYPES[(type - 1) % 3];
        double race = type >= 7 ? RACE_KM[type - 7] : 0;
        // the value of a record and whether it is better when larger
        ToDoubleFunction<Records.Record> value = dist ? r -> r.distanceKm
                : race > 0 ? r -> r.distanceKm >= race && speed(r) > 0 ? raceTime(r, race) : 0
                : r -> r.timeInterval;
        Comparator<Double> better = race > 0 ? Comparator.reverseOrder() : Comparator.naturalOrder();
        List<Records.Record> rs = of(server.records.of(uid), sport);
        Collections.reverse(rs);
        List<JSONObject> stones = new ArrayList<>();
        Map<YearMonth, Records.Record> months = new TreeMap<>(Collections.reverseOrder());
        Double top = null;
        for (Records.Record r : rs) {
            double v = value.applyAsDouble(r);
            if (v <= 0) continue;
            if (top == null || better.compare(v, top) > 0) {
                top = v;
                stones.add(0, entry(new JSONObject().put("utc", r.datetimeUtc), r, v, dist));
            }
            Records.Record m = months.get(YearMonth.from(day(r)));
            if (m == null || better.compare(v, value.applyAsDouble(m)) >= 0) months.put(YearMonth.from(day(r)), r);
        }
        JSONArray monthly = new JSONArray();
        for (Map.Entry<YearMonth, Records.Record> e : months.entrySet()) {
            JSONObject o = new JSONObject().put("year", e.getKey().getYear()).put("month", e.getKey().getMonthValue());
            monthly.put(entry(o, e.getValue(), value.applyAsDouble(e.getValue()), dist));
        }
        return new JSONObject().put("uid", uid).put("mile_stone", new JSONArray(stones)).put("monthly", monthly);
    }

    private static JSONObject entry(JSONObject o, Records.Record r, double v, boolean dist) throws Exception {
        return o.put("rid", Integer.parseInt(r.id)).put(dist ? "dist" : "time", dist ? v : (long) v);
    }

    // ---- medals and missions ----

    /**
     * The medals the catalogue's rules award: "record_km" for one record of the sport at least that long
     * (shown with the rule's name and the record's time), "month_km" for a month of the sport at least that
     * long; and each mission with its progress (peaks reached of all), completed when all are reached.
     */
    private JSONObject medals(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = records(q);
        List<JSONObject> medals = new ArrayList<>();
        JSONArray rules = catalogue().getJSONArray("medals");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            int type = rule.getInt("type");
            List<Records.Record> sport = of(rs, rule.getInt("sport"));
            if (rule.has("record_km")) {
                for (Records.Record r : sport) {
                    if (r.distanceKm < rule.getDouble("record_km")) continue;
                    JSONObject c = new JSONObject().put("record_id", r.id).put("race_name", rule.getString("name"))
                            .put("race_result", clock(r.timeInterval));
                    medals.add(medal(Long.parseLong(r.id) * 100 + type, type, r.datetimeUtc, c));
                }
            } else {
                Map<YearMonth, List<Records.Record>> months = new TreeMap<>();
                for (Records.Record r : sport) months.computeIfAbsent(YearMonth.from(day(r)), k -> new ArrayList<>()).add(r);
                for (Map.Entry<YearMonth, List<Records.Record>> e : months.entrySet()) {
                    double sum = km(e.getValue(), rule.getInt("sport"));
                    if (sum < rule.getDouble("month_km")) continue;
                    YearMonth m = e.getKey();
                    JSONObject c = new JSONObject().put("year", String.valueOf(m.getYear())).put("month", String.valueOf(m.getMonthValue()))
                            .put("month_dist", String.valueOf(sum));
                    medals.add(medal(type * 1000000L + m.getYear() * 100L + m.getMonthValue(), type, e.getValue().get(0).datetimeUtc, c));
                }
            }
        }
        medals.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("date")).reversed());
        JSONArray missions = new JSONArray(), all = catalogue().getJSONArray("missions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject mission = all.getJSONObject(i);
            JSONArray peaks = peaks(mission, rs);
            int reached = 0;
            long last = 0;
            for (int p = 0; p < peaks.length(); p++) {
                if (peaks.getJSONObject(p).has("rid")) {
                    reached++;
                    last = peaks.getJSONObject(p).getLong("time");
                }
            }
            JSONObject c = new JSONObject().put("name", mission.getString("name")).put("statement", mission.getString("statement"))
                    .put("state", reached + "/" + peaks.length());
            missions.put(medal(mission.getLong("id"), mission.getInt("type"), last, c).put("link_id", mission.getString("id"))
                    .put("completed", reached == peaks.length() ? 1 : 0));
        }
        return new JSONObject().put("Medals", new JSONArray(medals)).put("Missions", missions);
    }

    private static JSONObject medal(long id, int type, long date, JSONObject content) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("type", String.valueOf(type)).put("date", String.valueOf(date))
                .put("content", content);
    }

    /** A mission's peaks; one is reached (with the record and its time) once the sport's distance of all time passes its km. */
    private static JSONArray peaks(JSONObject mission, List<Records.Record> rs) throws Exception {
        List<Records.Record> sport = of(rs, mission.getInt("sport"));
        Collections.reverse(sport);
        JSONArray peaks = new JSONArray(), all = mission.getJSONArray("peaks");
        for (int p = 0; p < all.length(); p++) {
            JSONObject peak = all.getJSONObject(p);
            JSONObject o = new JSONObject().put("id", peak.getString("id")).put("name", peak.getString("name"));
            double sum = 0;
            for (Records.Record r : sport) {
                sum += r.distanceKm;
                if (sum >= peak.getDouble("km")) {
                    o.put("rid", Integer.parseInt(r.id)).put("time", r.datetimeUtc);
                    break;
                }
            }
            peaks.put(o);
        }
        return peaks;
    }

    private JSONObject mission(BackendServer.Request q) throws Exception {
        String uid = verify(q).uid;
        JSONArray all = catalogue().getJSONArray("missions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("id").equals(q.get("mission_id"))) {
                return new JSONObject().put("mission_name", m.getString("name")).put("mission_statement", m.getString("statement"))
                        .put("peak_arr", peaks(m, server.records.of(uid)));
            }
        }
        throw new BackendServer.Refusal(Accounts.FAIL, "No such mission.");
    }

    // ---- streaks ----

    /** The longest run of consecutive days with records (the latest of equals), its first and last day. */
    private JSONObject consecutive(BackendServer.Request q) throws Exception {
        String uid = queryUid(q);
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Records.Record r : server.records.of(uid)) days.add(day(r));
        LocalDate start = null, end = null, runStart = null, prev = null;
        for (LocalDate d : days) {
            if (prev == null || !d.equals(prev.plusDays(1))) runStart = d;
            if (start == null || d.toEpochDay() - runStart.toEpochDay() >= end.toEpochDay() - start.toEpochDay()) {
                start = runStart;
                end = d;
            }
            prev = d;
        }
        return new JSONObject().put("user_id", Long.parseLong(uid))
                .put("duration_days", start == null ? 0 : end.toEpochDay() - start.toEpochDay() + 1)
                .put("consecutive_start", start == null ? 0 : seconds(start)).put("consecutive_end", end == null ? 0 : seconds(end));
    }

    // ---- best races ----

    private static String clock(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The best of a user's race records (those of the catalogue's race items): the longest distance and time,
     * the fastest 5k and 10k (as above), and the fastest marathon and half marathon by the item's kind, whose
     * Races kinds 1 and 2 are BestRaceItem's types.
     */
    private JSONObject bestRaces(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = new ArrayList<>();
        for (Records.Record r : records(q)) if (r.isRace && server.races.itemKind(r.raceItemId) >= 0) rs.add(r);
        JSONObject o = new JSONObject();
        Records.Record d = max(rs, r -> r.distanceKm), t = max(rs, r -> r.timeInterval), f5 = fastest(rs, 5), f10 = fastest(rs, 10);
        if (d != null) o.put("longest_distance", new JSONObject().put("longest_distance_id", d.id).put("longest_distance_value", d.distanceKm));
        if (t != null) o.put("longest_time", new JSONObject().put("longest_time_id", t.id).put("longest_time_value", clock(t.timeInterval)));
        if (f5 != null) o.put("fast_5k", new JSONObject().put("5k_id", f5.id).put("5k_time", clock(raceTime(f5, 5))));
        if (f10 != null) o.put("fast_10k", new JSONObject().put("10k_id", f10.id).put("10k_time", clock(raceTime(f10, 10))));
        JSONArray pbs = new JSONArray();
        for (int kind : new int[]{Races.MARATHON, Races.HALF}) {
            Records.Record pb = max(rs, r -> server.races.itemKind(r.raceItemId) == kind && r.timeInterval > 0 ? 1.0 / r.timeInterval : 0);
            if (pb != null) pbs.put(new JSONObject().put("raceRecordId", pb.id).put("raceType", kind).put("raceValue", clock(pb.timeInterval)));
        }
        return o.put("bestRaces", pbs);
    }

    // ---- friends ranking ----

    /**
     * The user and the users they follow, ranked by running distance in the period of the type (1 this
     * month, 2 last month, 3 this week, 4 last week), with each one's rank in the period before.
     */
    private JSONObject friendRanking(BackendServer.Request q) throws Exception {
        String uid = queryUid(q);
        int type = Integer.parseInt(q.get("type"));
        boolean month = type <= 2;
        LocalDate today = LocalDate.now(ZONE);
        LocalDate start = month ? today.withDayOfMonth(1) : today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        if (type == 2 || type == 4) start = month ? start.minusMonths(1) : start.minusWeeks(1);
        LocalDate end = month ? start.plusMonths(1) : start.plusWeeks(1), before = month ? start.minusMonths(1) : start.minusWeeks(1);
        List<String> users = new ArrayList<>(new TreeSet<>(server.people.followed(uid)));
        users.remove(uid);
        users.add(0, uid);
        List<String> ranks = rank(users, seconds(start), seconds(end)), previous = rank(users, seconds(before), seconds(start));
        JSONArray out = new JSONArray();
        for (String u : ranks) {
            Accounts.Account a = server.accounts.get(u);
            JSONObject o = new JSONObject().put("uid", Long.parseLong(u))
                    .put("user_name", a == null ? u : a.profile.getOrDefault("name", u))
                    .put("dist", km(between(server.records.of(u), seconds(start), seconds(end)), RUN))
                    .put("ranking", ranks.indexOf(u) + 1).put("previous_ranking", previous.indexOf(u) + 1);
            if (a != null && a.profile.get("img_url") != null) o.put("user_icon", a.profile.get("img_url"));
            out.put(o);
        }
        return new JSONObject().put("club_rankings", out);
    }

    /** The users in order of running distance in [from, to), the longest first (stable for equals). */
    private List<String> rank(List<String> users, long from, long to) {
        List<String> out = new ArrayList<>(users);
        out.sort(Comparator.comparingDouble((String u) -> km(between(server.records.of(u), from, to), RUN)).reversed());
        return out;
    }

    // ---- reviews ----

    private static final String[] REVIEW_CHANGES = {"total_record_distance", "total_record_dist_bike", "total_record_dist_swim",
            "total_record_calories", "total_record_total_time", "max_record_distance"};

    /** The figures of the records in [from, to): run, ride and swim distance, time, and the longest and fastest. */
    private static JSONObject period(List<Records.Record> all, long from, long to) throws Exception {
        List<Records.Record> rs = between(all, from, to);
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Records.Record r : rs) days.add(day(r));
        Records.Record d = max(rs, r -> r.distanceKm), t = max(rs, r -> r.timeInterval), f = max(of(rs, RUN), Summaries::speed);
        return new JSONObject().put("total_days", Math.round((to - from) / 86400.0)).put("workout_days", days.size())
                .put("record_count", rs.size()).put("total_record_distance", km(rs, RUN)).put("total_record_dist_bike", km(rs, BIKE))
                .put("total_record_dist_swim", km(rs, SWIM)).put("total_record_calories", 0).put("total_record_total_time", time(rs))
                .put("max_record_distance", d == null ? 0 : d.distanceKm).put("max_record_total_time", t == null ? 0 : t.timeInterval)
                .put("max_record_avg_speed", f == null ? 0 : round(speed(f)));
    }

    private JSONObject review(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = server.records.of(verify(q).uid);
        return new JSONObject()
                .put("review_data", period(rs, Long.parseLong(q.get("start_time")), Long.parseLong(q.get("end_time"))))
                .put("compare_data", period(rs, Long.parseLong(q.get("compare_start_time")), Long.parseLong(q.get("compare_end_time"))));
    }

    /** Last week (Monday to Monday) against the week before, with the change of each figure in per cent. */
    private JSONObject lastWeek(BackendServer.Request q) throws Exception {
        List<Records.Record> rs = server.records.of(verify(q).uid);
        LocalDate monday = LocalDate.now(ZONE).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        long start = seconds(monday.minusWeeks(1)), end = seconds(monday);
        JSONObject last = period(rs, start, end).put("start_date", start).put("end_date", end);
        JSONObject before = period(rs, seconds(monday.minusWeeks(2)), start);
        JSONObject data = new JSONObject().put("last_week", last).put("compare_week", before);
        for (String k : REVIEW_CHANGES) {
            double was = before.getDouble(k);
            data.put(k + "_percentage", was == 0 ? 0 : round((last.getDouble(k) - was) * 100 / was));
        }
        return new JSONObject().put("data", data);
    }
}
