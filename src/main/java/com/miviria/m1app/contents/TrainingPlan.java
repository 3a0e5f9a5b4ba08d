/*
 * Holds one row of a training plan and builds rows from server JSON. getInstances takes a JSON
 * response string, walks its "training_plan" array and hands each flat object to newInstance.
 * newInstance reads every plan, phase, workout and session value under the TrainingPlanColumns
 * names and passes them in a fixed order to the full constructor. The smaller constructors set
 * displayType and only the fields of a phase header, a week header or a workout line. The session
 * constructor fills session values from a nested object and tolerates missing keys.
 */
package com.miviria.m1app.contents;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingPlan {

    private static final String TAG = TrainingPlan.class.getSimpleName();

    /**
     * Values for displayType, which tells a list which kind of row this object is; a row made by
     * the phase, week or workout constructors gets the matching one.
     */
    public static final int TYPE_PHASE = 0;
    public static final int TYPE_WEEK = 1;
    public static final int TYPE_WORKOUT = 2;
    /**
     * Equals the number of display kinds above (0, 1 and 2), so it can serve as a view-type count.
     */
    public static final int TYPE_COUNT = 3;

    /**
     * Name of the top-level array that getInstances reads; when it is absent or JSON null, no rows
     * are produced.
     */
    private static final String KEY_TRAINING_PLAN = "training_plan";
    private static final String KEY_TRAINING_PLAN_WEEKS_TOTAL = "weeks";
    private static final String KEY_TRAINING_PLAN_WEEK = "wNum";
    private static final String KEY_TRAINING_PLAN_PHASE = "phase";
    private static final String KEY_TRAINING_PLAN_SESSIONS = "sessions";

    private static final String KEY_TRAINING_PLAN_PHASE_NAME = "name";
    private static final String KEY_TRAINING_PLAN_PHASE_DESCRIPTION = "description";

    private static final String KEY_TRAINING_PLAN_WORKOUT_ID = "id";
    private static final String KEY_TRAINING_PLAN_WORKOUT_DATE = "date";
    private static final String KEY_TRAINING_PLAN_WORKOUT_RACE_TYPE_ID = "raceTypeId";
    private static final String KEY_TRAINING_PLAN_WORKOUT_PURPOSE = "purpose";
    private static final String KEY_TRAINING_PLAN_WORKOUT_DESCRIPTION = "description";
    private static final String KEY_TRAINING_PLAN_WORKOUT_MINS = "mins";

    private static final String KEY_TRAINING_PLAN_NAME = "name";
    /**
     * Field names inside one session object; the session constructor reads them with optString and
     * optInt, so a missing key gives "" or 0 rather than an exception. Several constants share
     * "name" or "description" because they belong to different objects.
     */
    private static final String KEY_TRAINING_PLAN_SESSION_NAME = "name";
    private static final String KEY_TRAINING_PLAN_SESSION_INTENSITY = "intensity";
    private static final String KEY_TRAINING_PLAN_SESSION_DESCRIPTION = "description";
    private static final String KEY_TRAINING_PLAN_SESSION_URL = "url";
    private static final String KEY_TRAINING_PLAN_SESSION_DURATION = "duration";
    private static final String KEY_TRAINING_PLAN_SESSION_REP = "rep";
    private static final String KEY_TRAINING_PLAN_SESSION_MAIN = "main";
    private static final String KEY_TRAINING_PLAN_SESSION_REST = "rest";
    private static final String KEY_TRAINING_PLAN_SESSION_ROWSPAN = "rowspan";
    private static final String KEY_TRAINING_PLAN_SESSION_PART = "part";
    private static final String KEY_TRAINING_PLAN_SESSION_IS_POWER = "is_power";
    private static final String KEY_TRAINING_PLAN_SESSION_IMG = "img";
    private static final String KEY_TRAINING_PLAN_SESSION_YOUTUBE_KEY = "youtube_key";
    private static final String KEY_TRAINING_PLAN_SESSION_LIFT_W = "liftW";
    private static final String KEY_TRAINING_PLAN_SESSION_KG = "kg";
    private static final String KEY_TRAINING_PLAN_SESSION_TIMES = "times";
    private static final String KEY_TRAINING_PLAN_SESSION_SECS = "secs";


    /**
     * Starts at -1 and no constructor changes it, so a value other than -1 only appears after
     * setId.
     */
    private long id = -1L;
    private int displayType;

    /**
     * Plan-level values, copied into every row from the same plan; the dates stay as the strings
     * read from JSON and are never parsed here.
     */
    private int userId;
    private String planName;
    private int planType;
    private String planBeginDate;
    private String planStartDate;
    private int weekNumTotal;
    private String planGoalDate;
    private String planRace;

    /**
     * Phase values: phaseName is also the whole content of a TYPE_PHASE header row.
     */
    private String phaseName;
    private int weekNum;
    private String phaseDescription;

    /**
     * Workout values for the day: in newInstance they come from the workout_* keys, and in the
     * workout constructor from its arguments.
     */
    private int workoutId;
    private int workoutType;
    private String workoutDate;
    private String workoutName;
    private int workoutRaceTypeId;
    private String workoutRaceType;
    private String workoutPurpose;
    private String workoutDescription;
    private double workoutPoint;
    private int workoutMins;
    private double workoutTaper;

    /**
     * Session values; the int fields hold 0 and the String fields null unless a constructor or
     * setter fills them.
     */
    private String sessionName;
    private String sessionIntensity;
    private String sessionDescription;
    private String sessionUrl;
    private String sessionDuration;
    private int sessionRep;
    private int sessionMain;
    private String sessionRest;
    private int sessionRowspan;
    private String sessionPart;
    private int sessionIsPower;
    private String sessionImg;
    private String sessionYoutubeKey;

    private String sessionLiftW;
    private int sessionKg;
    private int sessionTimes;
    private int sessionSecs;

    public TrainingPlan() {}

    /**
     * Builds a phase header row; all fields other than phaseName and displayType keep their Java
     * defaults.
     */
    public TrainingPlan(String phase) {
        displayType = TYPE_PHASE;
        phaseName = phase;
    }

    /**
     * Builds a week header row, for example week 3 of 12 gives weekNum 3 and weekNumTotal 12.
     */
    public TrainingPlan(int week, int total) {
        displayType = TYPE_WEEK;
        weekNum = week;
        weekNumTotal = total;
    }

    /**
     * Builds a workout row from the five values a workout line needs; the plan, phase and session
     * fields stay null or 0.
     */
    public TrainingPlan(int id, String date, int typeId, String purpose, int min) {
        displayType = TYPE_WORKOUT;

        workoutId = id;
        workoutDate = date;
        workoutRaceTypeId = typeId;
        workoutPurpose = purpose;
        workoutMins = min;
    }

    /**
     * Assigns every field in parameter order and leaves displayType at its default 0, which equals
     * TYPE_PHASE. Many neighbouring parameters share a type, so reordering them here or in the
     * newInstance call would still compile but put values in the wrong fields.
     */
    public TrainingPlan(int userId, String name, int type, String begin, String start, int week,
                        String goal, String race, String phaseName, int weekNum, String phaseDescription,
                        int workoutId, int workoutType, String workoutDate, String workoutName, int workoutRaceTypeId,
                        String workoutRaceType, String workoutPurpose, String workoutDescription, double workoutPoint, int workoutMins, double workoutTaper,
                        String sessionName, String sessionIntensity, String sessionDescription, String sessionUrl,
                        String sessionDuration, int sessionRep, int sessionMain, String sessionRest, int sessionRowspan,
                        String sessionPart, int sessionIsPower, String sessionImg, String sessionYoutubeKey,
                        String sessionLiftW, int sessionKg, int sessionTimes, int sessionSecs) {

        this.userId = userId;
        this.planName = name;
        this.planType = type;
        this.planBeginDate = begin;
        this.planStartDate = start;
        this.weekNumTotal = week;
        this.planGoalDate = goal;
        this.planRace = race;

        this.phaseName = phaseName;
        this.weekNum = weekNum;
        this.phaseDescription = phaseDescription;

        this.workoutId = workoutId;
        this.workoutType = workoutType;
        this.workoutDate = workoutDate;
        this.workoutName = workoutName;
        this.workoutRaceTypeId = workoutRaceTypeId;
        this.workoutRaceType = workoutRaceType;
        this.workoutPurpose = workoutPurpose;
        this.workoutDescription = workoutDescription;
        this.workoutPoint = workoutPoint;
        this.workoutMins = workoutMins;
        this.workoutTaper = workoutTaper;

        this.sessionName = sessionName;
        this.sessionIntensity = sessionIntensity;
        this.sessionDescription = sessionDescription;
        this.sessionUrl = sessionUrl;
        this.sessionDuration = sessionDuration;
        this.sessionRep = sessionRep;
        this.sessionMain = sessionMain;
        this.sessionRest = sessionRest;
        this.sessionRowspan = sessionRowspan;
        this.sessionPart = sessionPart;
        this.sessionIsPower = sessionIsPower;
        this.sessionImg = sessionImg;
        this.sessionYoutubeKey = sessionYoutubeKey;
        this.sessionLiftW = sessionLiftW;
        this.sessionKg = sessionKg;
        this.sessionTimes = sessionTimes;
        this.sessionSecs = sessionSecs;
    }

    /**
     * Builds a row from workout values plus one nested session object. displayType is not set and
     * stays 0, and sessionObject must not be null because every session field is read from it.
     */
    public TrainingPlan(
            int userId,
            String phaseName,
            String phaseDescription,
            int weekNumTotal,
            int weekNum,
            int workoutId,
            String workoutDate,
            int workoutRaceTypeId,
            String workoutPurpose,
            String workoutDescription,
            int workoutMins,
            JSONObject sessionObject
    ) {
        this.userId = userId;
        this.phaseName = phaseName;
        this.phaseDescription = phaseDescription;
        this.weekNumTotal = weekNumTotal;
        this.weekNum = weekNum;
        this.workoutId = workoutId;
        this.workoutDate = workoutDate;
        this.workoutRaceTypeId = workoutRaceTypeId;
        this.workoutPurpose = workoutPurpose;
        this.workoutDescription = workoutDescription;
        this.workoutMins = workoutMins;

        // optString returns "" for a missing key, so these String fields are never null after this
        // constructor; optInt returns 0 for a missing or non-numeric value.
        this.sessionName = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_NAME);
        this.sessionIntensity = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_INTENSITY);
        this.sessionDescription = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_DESCRIPTION);
        this.sessionUrl = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_URL);
        this.sessionDuration = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_DURATION);
        this.sessionRep = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_REP);
        this.sessionMain = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_MAIN);
        this.sessionRest = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_REST);
        this.sessionRowspan = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_ROWSPAN);
        this.sessionPart = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_PART);
        this.sessionIsPower = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_IS_POWER);
        this.sessionImg = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_IMG);
        this.sessionYoutubeKey = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_YOUTUBE_KEY);
        this.sessionLiftW = sessionObject.optString(KEY_TRAINING_PLAN_SESSION_LIFT_W);
        this.sessionKg = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_KG);
        this.sessionTimes = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_TIMES);
        this.sessionSecs = sessionObject.optInt(KEY_TRAINING_PLAN_SESSION_SECS);
    }

    /**
     * Parses one flat plan object into a row, or returns null. Every key is required: getString,
     * getInt and getDouble throw JSONException when a key is absent or its value cannot be
     * converted. For example, an object without "workout_taper" yields null even if all other keys
     * are present. The exception is only printed, so callers must handle a null result.
     */
    public static TrainingPlan newInstance(int userId, JSONObject jsonObject) {
        try {
            String planName = jsonObject.getString(TrainingPlanColumns.PLAN_NAME);
            int planType = jsonObject.getInt(TrainingPlanColumns.PLAN_TYPE);
            String planBeginDate = jsonObject.getString(TrainingPlanColumns.PLAN_BEGIN_DATE);
            String planStartDate = jsonObject.getString(TrainingPlanColumns.PLAN_START_DATE);
            // The JSON key is "plan_weeks", not the WEEK_NUM_TOTAL column name "week_num_total",
            // so these two names must be kept apart.
            int planWeekNumTotal = jsonObject.getInt("plan_weeks");
            String planGoalDate = jsonObject.getString(TrainingPlanColumns.PLAN_GOAL_DATE);
            String planRace = jsonObject.getString(TrainingPlanColumns.PLAN_RACE);

            String phaseName = jsonObject.getString(TrainingPlanColumns.PHASE_NAME);
            // Likewise read from "current_week" instead of the WEEK_NUM column name "week_num".
            int weekNum = jsonObject.getInt("current_week");
            String phaseDescription = jsonObject.getString(TrainingPlanColumns.PHASE_DESCRIPTION);

            int workoutId = jsonObject.getInt(TrainingPlanColumns.WORKOUT_ID);
            int workoutType = jsonObject.getInt(TrainingPlanColumns.WORKOUT_TYPE);
            String workoutDate = jsonObject.getString(TrainingPlanColumns.WORKOUT_DATE);
            String workoutName = jsonObject.getString(TrainingPlanColumns.WORKOUT_NAME);
            int workoutRaceTypeId = jsonObject.getInt(TrainingPlanColumns.WORKOUT_RACE_TYPE_ID);
            String workoutRaceType = jsonObject.getString(TrainingPlanColumns.WORKOUT_RACE_TYPE);
            String workoutPurpose = jsonObject.getString(TrainingPlanColumns.WORKOUT_PURPOSE);
            String workoutDescription = jsonObject.getString(TrainingPlanColumns.WORKOUT_DESCRIPTION);
            double workoutPoint = jsonObject.getDouble(TrainingPlanColumns.WORKOUT_POINT);
            int workoutMins = jsonObject.getInt(TrainingPlanColumns.WORKOUT_MINS);
            double workoutTaper = jsonObject.getDouble(TrainingPlanColumns.WORKOUT_TAPER);

            String sessionName = jsonObject.getString(TrainingPlanColumns.SESSION_NAME);
            String sessionIntensity = jsonObject.getString(TrainingPlanColumns.SESSION_INTENSITY);
            String sessionDescription = jsonObject.getString(TrainingPlanColumns.SESSION_DESCRIPTION);
            String sessionUrl = jsonObject.getString(TrainingPlanColumns.SESSION_URL);
            String sessionDuration = jsonObject.getString(TrainingPlanColumns.SESSION_DURATION);
            int sessionRep = jsonObject.getInt(TrainingPlanColumns.SESSION_REP);
            int sessionMain = jsonObject.getInt(TrainingPlanColumns.SESSION_MAIN);
            String sessionRest = jsonObject.getString(TrainingPlanColumns.SESSION_REST);
            int sessionRowspan = jsonObject.getInt(TrainingPlanColumns.SESSION_ROWSPAN);
            String sessionPart = jsonObject.getString(TrainingPlanColumns.SESSION_PART);
            int sessionIsPower = jsonObject.getInt(TrainingPlanColumns.SESSION_IS_POWER);
            String sessionImg = jsonObject.getString(TrainingPlanColumns.SESSION_IMG);
            String sessionYoutubeKey = jsonObject.getString(TrainingPlanColumns.SESSION_YOUTUBE_KEY);
            String sessionLiftW = jsonObject.getString(TrainingPlanColumns.SESSION_LIFT_W);
            int sessionKg = jsonObject.getInt(TrainingPlanColumns.SESSION_KG);
            int sessionTimes = jsonObject.getInt(TrainingPlanColumns.SESSION_TIMES);
            int sessionSecs = jsonObject.getInt(TrainingPlanColumns.SESSION_SECS);


            // Argument order must match the full constructor's parameter list exactly.
            return new TrainingPlan(userId, planName, planType, planBeginDate, planStartDate, planWeekNumTotal,
                    planGoalDate, planRace, phaseName, weekNum, phaseDescription, workoutId, workoutType, workoutDate,
                    workoutName, workoutRaceTypeId, workoutRaceType, workoutPurpose, workoutDescription, workoutPoint,
                    workoutMins, workoutTaper, sessionName, sessionIntensity, sessionDescription, sessionUrl,
                    sessionDuration, sessionRep, sessionMain, sessionRest, sessionRowspan, sessionPart, sessionIsPower,
                    sessionImg, sessionYoutubeKey, sessionLiftW, sessionKg, sessionTimes, sessionSecs);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns a response string into rows in array order. A null or empty string returns an empty
     * list. For {"training_plan":[a,b]}, the result holds two elements, one for a and one for b.
     * An element is null when its object lacks a required key. Each element gets the given userId,
     * because newInstance does not read it from JSON.
     */
    public static ArrayList<TrainingPlan> getInstances(Context context, int userId, String res) {
        ArrayList<TrainingPlan> items = new ArrayList<>();

        SharedPreferences sPref = context.getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
        boolean isPlanAlreadyParse = sPref.getBoolean("planAlreadyParse", false);

        if(TextUtils.isEmpty(res)) {
            return items;
        }

        try {
            JSONObject response = new JSONObject(res);

            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // returns the empty list instead of throwing.
            if (!response.isNull(KEY_TRAINING_PLAN)) {
                JSONArray array = response.getJSONArray(KEY_TRAINING_PLAN);

                for(int j = 0; j < array.length(); j++) {
                    // getJSONObject throws when an element is not an object; the catch below then
                    // ends the loop.
                    JSONObject obj = array.getJSONObject(j);
                    TrainingPlan item = TrainingPlan.newInstance(userId, obj);

                    // newInstance may return null, and that null is still added, so the list size
                    // matches the array length until the first exception.
                    items.add(item);
                }
            }

        }
        catch(JSONException e) {
            // On a parse error partway through the array, the rows added before it are still
            // returned; a malformed top-level string returns an empty list.
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        return items;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }

    /**
     * One of the TYPE_* values for rows built by the phase, week or workout constructors; rows
     * from the other constructors report 0.
     */
    public int getDisplayType() {
        return displayType;
    }
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getUserId() {
        return userId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPlanName() {
        return planName;
    }
    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getPlanType() {
        return planType;
    }
    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getPlanBeginDate() {
        return planBeginDate;
    }
    public void setPlanBeginDate(String planBeginDate) {
        this.planBeginDate = planBeginDate;
    }

    public String getPlanStartDate() {
        return planStartDate;
    }
    public void setPlanStartDate(String planStartDate) {
        this.planStartDate = planStartDate;
    }

    /**
     * In rows from newInstance this comes from "plan_weeks"; in a week header row it is the total
     * passed to its constructor.
     */
    public int getWeekNumTotal() {
        return weekNumTotal;
    }
    public void setWeekNumTotal(int weekNumTotal) {
        this.weekNumTotal = weekNumTotal;
    }

    public String getPlanGoalDate() {
        return planGoalDate;
    }
    public void setPlanGoalDate(String planGoalDate) {
        this.planGoalDate = planGoalDate;
    }

    public String getPlanRace() {
        return planRace;
    }
    public void setPlanRace(String planRace) {
        this.planRace = planRace;
    }

    public String getPhaseName() {
        return phaseName;
    }
    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    /**
     * In rows from newInstance this comes from "current_week".
     */
    public int getWeekNum() {
        return weekNum;
    }
    public void setWeekNum(int weekNum) {
        this.weekNum = weekNum;
    }

    public String getPhaseDescription() {
        return phaseDescription;
    }
    public void setPhaseDescription(String phaseDescription) {
        this.phaseDescription = phaseDescription;
    }

    public int getWorkoutId() {
        return workoutId;
    }
    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }

    public int getWorkoutType() {
        return workoutType;
    }
    public void setWorkoutType(int workoutType) {
        this.workoutType = workoutType;
    }

    public String getWorkoutDate() {
        return workoutDate;
    }
    public void setWorkoutDate(String workoutDate) {
        this.workoutDate = workoutDate;
    }

    public String getWorkoutName() {
        return workoutName;
    }
    public void setWorkoutName(String workoutName) {
        this.workoutName = workoutName;
    }

    public int getWorkoutRaceTypeId() {
        return  workoutRaceTypeId;
    }
    public void setWorkoutRaceTypeId(int workoutRaceTypeId) {
        this.workoutRaceTypeId = workoutRaceTypeId;
    }

    public String getWorkoutRaceType() {
        return workoutRaceType;
    }
    public void setWorkoutRaceType(String workoutRaceType) {
        this.workoutRaceType = workoutRaceType;
    }

    public String getWorkoutPurpose() {
        return workoutPurpose;
    }
    public void setWorkoutPurpose(String workoutPurpose) {
        this.workoutPurpose = workoutPurpose;
    }

    public String getWorkoutDescription() {
        return workoutDescription;
    }
    public void setWorkoutDescription(String workoutDescription) {
        this.workoutDescription = workoutDescription;
    }

    public double getWorkoutPoint() {
        return workoutPoint;
    }
    public void setWorkoutPoint(double workoutPoint) {
        this.workoutPoint = workoutPoint;
    }

    public int getWorkoutMins() {
        return workoutMins;
    }
    public void setWorkoutMins(int workoutMins) {
        this.workoutMins = workoutMins;
    }

    public double getWorkoutTaper() {
        return workoutTaper;
    }
    public void setWorkoutTaper(double workoutTaper) {
        this.workoutTaper = workoutTaper;
    }

    public String getSessionName() {
        return sessionName;
    }
    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getSessionIntensity() {
        return sessionIntensity;
    }
    public void setSessionIntensity(String sessionIntensity) {
        this.sessionIntensity = sessionIntensity;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }
    public void setSessionDescription(String sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }
    public void setSessionUrl(String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }

    public String getSessionDuration() {
        return sessionDuration;
    }
    public void setSessionDuration(String sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public int getSessionRep() {
        return sessionRep;
    }
    public void setSessionRep(int sessionRep) {
        this.sessionRep = sessionRep;
    }

    public int getSessionMain() {
        return sessionMain;
    }
    public void setSessionMain(int sessionMain) {
        this.sessionMain = sessionMain;
    }

    public String getSessionRest() {
        return sessionRest;
    }
    public void setSessionRest(String sessionRest) {
        this.sessionRest = sessionRest;
    }

    public int getSessionRowspan() {
        return sessionRowspan;
    }
    public void setSessionRowspan(int sessionRowspan) {
        this.sessionRowspan = sessionRowspan;
    }

    public String getSessionPart() {
        return sessionPart;
    }
    public void setSessionPart(String sessionPart) {
        this.sessionPart = sessionPart;
    }

    /**
     * Kept as an int rather than a boolean; from the session constructor it is 0 when the key is
     * missing.
     */
    public int getSessionIsPower() {
        return sessionIsPower;
    }
    public void setSessionIsPower(int sessionIsPower) {
        this.sessionIsPower = sessionIsPower;
    }

    public String getSessionImg() {
        return sessionImg;
    }
    public void setSessionImg(String sessionImg) {
        this.sessionImg = sessionImg;
    }

    public String getSessionYoutubeKey() {
        return sessionYoutubeKey;
    }

    public void setSessionYoutubeKey(String sessionYoutubeKey) {
        this.sessionYoutubeKey = sessionYoutubeKey;
    }

    public String getSessionLiftW() {
        return sessionLiftW;
    }
    public void setSessionLiftW(String sessionLiftW) {
        this.sessionLiftW = sessionLiftW;
    }

    public int getSessionKg() {
        return sessionKg;
    }
    public void setSessionKg(int sessionKg) {
        this.sessionKg = sessionKg;
    }

    public int getSessionTimes() {
        return sessionTimes;
    }
    public void setSessionTimes(int sessionTimes) {
        this.sessionTimes = sessionTimes;
    }

    /**
     * Like the other session ints, this is 0 unless set from JSON or a setter.
     */
    public int getSessionSecs() {
        return sessionSecs;
    }
    public void setSessionSecs(int sessionSecs) {
        this.sessionSecs = sessionSecs;
    }

}
