/*
 * Stand-in backend: training. It keeps each user's sport mode and training plan. A plan is built here from what
 * createC4gTrainingPlan.php is sent (target race, a race time, the race date, the training days): one workout a
 * training day from this week to the race, in phases, each with its sessions; its run level and paces (the
 * estimate, getUserRunLevel.php) follow from the race time. The weather at a place is the observation of the
 * catalogue's station nearest to it (catalogue key "training", "weather_stations").
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Training {
    /** The app's target_type indexes: 5 km, 10 km, half marathon, marathon. */
    static final String[] RACES = {"5 km", "10 km", "Half marathon", "Marathon"};
    static final double[] RACE_KM = {5, 10, 21.0975, 42.195};
    /** The app's workout_race_type_id of a run (TrainingPlanDetailFragment.WorkoutRaceTypeIdEnum). */
    static final int RUN = 2;

    /** A user's training plan: what was sent, and the rows (one per session) built from it. */
    public static class Plan {
        public int targetType, gradeType, level;
        public long gradeSecs;
        public LocalDate begin, start, race;
        public final TreeSet<Integer> days = new TreeSet<>();
        public final JSONArray rows = new JSONArray();
        /** The workout ids of the plan, in date order. */
        public final TreeSet<Integer> workouts = new TreeSet<>();
    }

    private final BackendServer server;
    private final Map<String, Integer> sportModes = new ConcurrentHashMap<>();
    private final Map<String, Plan> plans = new ConcurrentHashMap<>();
    private final AtomicInteger nextWorkout = new AtomicInteger(1);

    Training(BackendServer server) {
        this.server = server;
        server.register("getUserSportMode.php", r -> {
            Integer mode = sportModes.get(server.accounts.verify(r).uid);
            return mode == null ? new JSONObject() : new JSONObject().put("mode", mode);
        });
        server.register("setUserSportMode.php", r -> {
            Accounts.Account a = server.accounts.verify(r);
            int mode = Records.integer(r.get("mode"));
            if (mode != 0 && mode != 1) throw new BackendServer.Refusal(Accounts.FAIL, "Unknown sport mode.");
            sportModes.put(a.uid, mode);
            return new JSONObject();
        });
        server.register("getC4gTrainingPlanEstimate.php", r -> {
            server.accounts.verify(r);
            Plan p = plan(r);
            return new JSONObject().put("level", p.level).put("target_grade", clock(raceSecs(p.level, RACE_KM[p.targetType])));
        });
        server.register("createC4gTrainingPlan.php", this::create);
        server.register("getC4gTrainingPlan.php", r -> {
            Plan p = plans.get(server.accounts.verify(r).uid);
            return new JSONObject().put("training_plan", p == null ? new JSONArray() : p.rows);
        });
        server.register("deleteC4gTrainingPlan.php", r -> {
            if (plans.remove(server.accounts.verify(r).uid) == null) {
                throw new BackendServer.Refusal(Accounts.FAIL, "There is no training plan.");
            }
            return new JSONObject();
        });
        server.register("getUserRunLevel.php", r -> {
            Plan p = plans.get(server.accounts.verify(r).uid);
            if (p == null) throw new BackendServer.Refusal(Accounts.FAIL, "The run level comes with a training plan.");
            return new JSONObject().put("run_level", p.level).put("e_pace", pace(p.level, 0.70))
                    .put("m_pace", clock(Math.round(raceSecs(p.level, 42.195) / 42.195))).put("t_pace", pace(p.level, 0.88))
                    .put("i_pace", pace(p.level, 0.98)).put("r_pace", pace(p.level, 1.05));
        });
        server.register("getWeatherHistory_2.php", this::weather);
    }

    /** The sport mode a user chose (0 run, 1 ride), or null. */
    public Integer sportMode(String uid) {
        return sportModes.get(uid);
    }

    /** A user's training plan, or null. */
    public Plan plan(String uid) {
        return plans.get(uid);
    }

    private synchronized JSONObject create(BackendServer.Request r) throws Exception {
        Accounts.Account a = server.accounts.verify(r);
        if (plans.containsKey(a.uid)) throw new BackendServer.Refusal(Accounts.FAIL, "Reset the current plan first.");
        Plan p = plan(r);
        long weeks = ChronoUnit.WEEKS.between(p.start, p.race) + 1;
        for (LocalDate d = p.begin; !d.isAfter(p.race); d = d.plusDays(1)) {
            if (!d.equals(p.race) && !p.days.contains(d.getDayOfWeek().getValue())) continue;
            int week = (int) ChronoUnit.WEEKS.between(p.start, d) + 1;
            String phase = week == weeks ? "Taper" : week <= weeks * 0.4 ? "Base" : week <= weeks * 0.75 ? "Build" : "Peak";
            // the week's last training day is its long run, the first its quality run
            boolean longRun = p.days.last() == d.getDayOfWeek().getValue();
            boolean quality = p.days.first() == d.getDayOfWeek().getValue() && !longRun;
            JSONArray sessions = new JSONArray();
            String purpose;
            if (d.equals(p.race)) {
                purpose = "Race: " + RACES[p.targetType];
                sessions.put(session("Warm-up", "e", 15, 1, "")).put(session(RACES[p.targetType], "d", raceSecs(p.level, RACE_KM[p.targetType]) / 60, 1, ""));
            } else if (phase.equals("Taper")) {
                purpose = "Easy run";
                sessions.put(session("Easy run", "e", 20, 1, ""));
            } else if (longRun) {
                purpose = "Long run";
                sessions.put(session("Long run", "e", Math.min(40 + 5 * week, 60 + 30 * p.targetType), 1, ""));
            } else if (quality && !phase.equals("Base")) {
                boolean peak = phase.equals("Peak");
                purpose = peak ? "Intervals" : "Tempo run";
                sessions.put(session("Warm-up", "e", 10, 1, ""))
                        .put(peak ? session("Interval", "i", 3, 5, "2:00") : session("Tempo", "t", 20, 1, ""))
                        .put(session("Cool-down", "e", 10, 1, ""));
            } else {
                purpose = "Easy run";
                sessions.put(session("Easy run", "e", 30 + 2 * week, 1, ""));
            }
            int id = nextWorkout.getAndIncrement();
            p.workouts.add(id);
            double mins = 0;
            for (int i = 0; i < sessions.length(); i++) {
                mins += sessions.getJSONObject(i).getDouble("minutes") * sessions.getJSONObject(i).getInt("session_rep");
            }
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject row = sessions.getJSONObject(i);
                row.remove("minutes");
                row.put("plan_name", RACES[p.targetType] + " in " + clock(raceSecs(p.level, RACE_KM[p.targetType])))
                        .put("plan_type", p.targetType).put("plan_begin_date", p.begin.toString())
                        .put("plan_start_date", p.start.toString()).put("plan_weeks", weeks)
                        .put("plan_goal_date", p.race.toString()).put("plan_race", RACES[p.targetType])
                        .put("phase_name", phase).put("current_week", week)
                        .put("phase_description", phase + " phase, week " + week + " of " + weeks)
                        .put("workout_id", id).put("workout_type", d.equals(p.race) ? 1 : 0)
                        .put("workout_date", d.toString()).put("workout_name", purpose)
                        .put("workout_race_type_id", RUN).put("workout_race_type", "Run")
                        .put("workout_purpose", purpose)
                        .put("workout_description", purpose + " of " + Math.round(mins) + " minutes")
                        .put("workout_point", Math.round(mins * (quality ? 1.5 : 1))).put("workout_mins", Math.round(mins))
                        .put("workout_taper", phase.equals("Taper") ? 1 : 0);
                p.rows.put(row);
            }
        }
        plans.put(a.uid, p);
        return new JSONObject().put("status", 0);
    }

    /** The plan that a create or estimate call describes, with its run level; refuses what it can't plan. */
    private static Plan plan(BackendServer.Request r) {
        Plan p = new Plan();
        p.targetType = Records.integer(r.get("target_type"));
        p.gradeType = Records.integer(r.get("grade_type"));
        p.begin = LocalDate.now();
        p.start = p.begin.with(DayOfWeek.MONDAY);
        try {
            p.race = LocalDate.parse(r.get("end_date"));
            String[] hms = r.get("grade").trim().split(":");
            for (String part : hms) p.gradeSecs = p.gradeSecs * 60 + Integer.parseInt(part);
        } catch (RuntimeException e) {
            throw new BackendServer.Refusal(Accounts.FAIL, "The race time or the race date can't be read.");
        }
        if (r.fields.get("training_days[]") != null) {
            for (String d : r.fields.get("training_days[]")) p.days.add(Records.integer(d));
        }
        if (p.targetType < 0 || p.targetType >= RACES.length || p.gradeSecs <= 0 || !p.race.isAfter(p.begin)
                || p.race.isAfter(p.begin.plusYears(1)) || p.days.isEmpty() || p.days.first() < 1 || p.days.last() > 7) {
            throw new BackendServer.Refusal(Accounts.FAIL, "Choose a race time, a race date within a year and training days.");
        }
        double level = vdot(RACE_KM[p.targetType] * 1000, p.gradeSecs / 60.0);
        // a recent race time: the plan aims one level higher for every four weeks to the race
        if (p.gradeType == 0) level += Math.min(ChronoUnit.WEEKS.between(p.begin, p.race), 16) / 4;
        p.level = (int) Math.round(level);
        return p;
    }

    private static JSONObject session(String name, String intensity, double minutes, int rep, String rest) throws Exception {
        long secs = Math.round(minutes * 60);
        return new JSONObject().put("minutes", minutes).put("session_name", name).put("session_intensity", intensity)
                .put("session_description", intensity.equals("d") ? "Race pace" : name + " at " + intensity.toUpperCase() + " pace")
                .put("session_url", "").put("session_duration", clock(secs)).put("session_rep", rep)
                .put("session_main", intensity.equals("e") ? 0 : 1).put("session_rest", rest).put("session_rowspan", 1)
                .put("session_part", "").put("session_is_power", 0).put("session_img", "").put("session_youtube_key", "")
                .put("session_lift_w", "").put("session_kg", 0).put("session_times", 0).put("session_secs", 0);
    }

    /** The oxygen uptake of running at v m/min, and the share of it held over t minutes (Daniels and Gilbert). */
    private static double vo2(double v) {
        return -4.60 + 0.182258 * v + 0.000104 * v * v;
    }

    private static double vdot(double metres, double minutes) {
        return vo2(metres / minutes) / (0.8 + 0.1894393 * Math.exp(-0.012778 * minutes) + 0.2989558 * Math.exp(-0.1932605 * minutes));
    }

    /** The race time in seconds at a run level over a distance. */
    private static long raceSecs(int level, double km) {
        double lo = 1, hi = 1000;
        while (hi - lo > 0.001) {
            double mid = (lo + hi) / 2;
            if (vdot(km * 1000, mid) > level) lo = mid;
            else hi = mid;
        }
        return Math.round(lo * 60);
    }

    /** The pace per km at a share of a run level's oxygen uptake. */
    private static String pace(int level, double share) {
        double c = -(4.60 + share * level);
        double v = (-0.182258 + Math.sqrt(0.182258 * 0.182258 - 4 * 0.000104 * c)) / (2 * 0.000104);
        return clock(Math.round(60000 / v));
    }

    private static String clock(long secs) {
        return secs >= 3600 ? String.format("%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)
                : String.format("%d:%02d", secs / 60, secs % 60);
    }

    private JSONObject weather(BackendServer.Request r) throws Exception {
        double lat = Double.parseDouble(r.get("lat")), lon = Double.parseDouble(r.get("lon"));
        JSONArray stations = server.catalogue.getJSONObject("training").getJSONArray("weather_stations");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            double dLat = s.getDouble("lat") - lat, dLon = (s.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = s;
            }
        }
        return new JSONObject().put("observation", nearest == null ? new JSONArray() : new JSONArray().put(nearest));
    }
}
