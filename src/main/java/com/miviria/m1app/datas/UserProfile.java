/*
 * Builds a user's profile from JSON responses. getInstance creates the object from the main
 * profile response. The setUserStat, setUserSummary, setUserConsecutiveSport, setNewHomeUserInfo
 * and setUserBestRaces methods each merge a further response into the same public fields, so they
 * should run after getInstance has produced a non-null profile. Nested YearSummary and Goal types
 * parse their own JSON objects. Most numeric fields are read as strings and parsed, so a value
 * that fails to parse keeps the field's earlier value instead of aborting the whole parse. When
 * the response has no language, getDefaultLanguageId maps the device locale to a server language
 * id.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    /**
     * Possible values of unit; unit starts as UNIT_METRIC unless the profile response supplies
     * another value.
     */
    public static final int UNIT_METRIC = 1;
    public static final int UNIT_IMPERIAL = 2;


    public String name;
    public String uid;
    public String img_url;
    public String img_path;

    public int b_year;
    public int b_month;
    public int b_day;

    /**
     * Copied from getInstance's argument and not read from the JSON.
     */
    public boolean is_owner = false;

    public double height = 0.0;
    public double weight = 0.0;
    public int maxHeartRate = 0;

    public int gender = 0;
    public int country_id = 0;
    public int unit = UNIT_METRIC;
    public int city_id = 0;
    /**
     * Stays 0 only until getInstance finishes: a present but non-positive or unparsable value
     * becomes 2, and a missing value takes the device default.
     */
    public int language_id = 0;


    public double month_run = 0.0;
    public double month_bike = 0.0;
    public double week_run = 0.0;
    public double week_bike = 0.0;

    /**
     * Set by setUserStat from "notify_num" or directly through setNotifyNum.
     */
    public int nt_num = 0;

    public int race_records_no = 0;
    /**
     * Holds the server's "total_time" divided by 3600 with long division, so 7199 becomes 1, not
     * 2.
     */
    public long total_time = 0;
    public double dist_run = 0.0;
    public double dist_bike = 0.0;
    public double dist_swim = 0.0;
    public int nLike = 0;
    public int nComment = 0;
    public int consecutive_sport_days = 0;

    public int numberOfRaces = 0;
    public int numberOfShoes = 0;
    public int numberOfBikes = 0;
    public int numberOfFriends = 0;

    /**
     * Created eagerly so callers can read its defaults before any Goal.set call succeeds.
     */
    public Goal goal = new Goal();

    /**
     * Both lists stay null until setUserSummary or setUserBestRaces finds the matching data.
     */
    public ArrayList<YearSummary> years_summary;
    public ArrayList<BestRaceItem> bestRacesList;

    /**
     * Returns null when the response is not valid JSON or has no "uid". Once the uid is seen, a
     * JSONException later in the parse still returns the partly filled profile, because the catch
     * sits outside the field reads.
     */
    public static UserProfile getInstance(String response, boolean is_owner){
        UserProfile profile = null;
        try {
            JSONObject jobj = new JSONObject(response);
            if(!jobj.isNull("uid")){
                profile = new UserProfile();
                profile.is_owner = is_owner;

                profile.uid = jobj.getString("uid");
                if(!jobj.isNull("name")){
                    profile.name = jobj.getString("name");
                }

                // Each field is fetched with getString and parsed, so the JSON may hold either a
                // numeric string or a number that getString coerces to text. On
                // NumberFormatException the field keeps its default.
                if(!jobj.isNull("birth_year")){
                    try{
                        profile.b_year = Integer.parseInt(jobj.getString("birth_year"));
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("birth_month")){
                    try{
                        profile.b_month = Integer.parseInt(jobj.getString("birth_month"));
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("birth_day")){
                    try{
                        profile.b_day = Integer.parseInt(jobj.getString("birth_day"));
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("height")){
                    double height;
                    try{
                        height = Double.parseDouble(jobj.getString("height"));
                        profile.height = height;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("weight")){
                    double weight;
                    try{
                        weight = Double.parseDouble(jobj.getString("weight"));
                        profile.weight = weight;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("max_heart_rate")){
                    int maxHeartRate;
                    try{
                        maxHeartRate = Integer.parseInt(jobj.getString("max_heart_rate"));
                        profile.maxHeartRate = maxHeartRate;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("gender_id")){
                    int gender;
                    try{
                        gender = Integer.parseInt(jobj.getString("gender_id"));
                        profile.gender = gender;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("country_id")){
                    int country_id;
                    try{
                        country_id = Integer.parseInt(jobj.getString("country_id"));
                        profile.country_id = country_id;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("unit")){
                    int unit;
                    try{
                        unit = Integer.parseInt(jobj.getString("unit"));
                        profile.unit = unit;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("city_id")){
                    int city_id = 0;
                    try{
                        city_id = Integer.parseInt(jobj.getString("city_id"));
                        profile.city_id = city_id;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                if(!jobj.isNull("language_id")){
                    int language_id;
                    try{
                        language_id = Integer.parseInt(jobj.getString("language_id"));
                        profile.language_id = language_id;
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                    // A language id that is present but zero, negative or unparsable falls back to
                    // 2, the same id getDefaultLanguageId returns for unmatched locales.
                    if(profile.language_id <= 0) profile.language_id = 2;
                }

                if(!jobj.isNull("img_url")){
                    profile.img_url = jobj.getString("img_url");
                }



            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Covers a response with no "language_id". For example, on a de_DE device the profile gets
        // 6.
        if(profile != null && profile.language_id <= 0) profile.language_id = getDefaultLanguageId();
        return profile;
    }

    /**
     * Each key is optional. Any key that is missing, null or not numeric leaves the current value.
     * A response that is not valid JSON changes nothing.
     */
    public void setUserStat(String response){
        try {
            JSONObject jobj = new JSONObject(response);
            if(!jobj.isNull("month_run_distance_km")){
                double month_run = 0.0;
                try{
                    month_run = Double.parseDouble(jobj.getString("month_run_distance_km"));
                    this.month_run = month_run;
                }
                catch (NumberFormatException e){

                }
            }

            if(!jobj.isNull("month_bike_distance_km")){
                double month_bike = 0.0;
                try{
                    month_bike = Double.parseDouble(jobj.getString("month_bike_distance_km"));
                    this.month_bike = month_bike;
                }
                catch (NumberFormatException e){

                }
            }

            if(!jobj.isNull("week_run_distance_km")){
                double week_run = 0.0;
                try{
                    week_run = Double.parseDouble(jobj.getString("week_run_distance_km"));
                    this.week_run = week_run;
                }
                catch (NumberFormatException e){

                }
            }

            if(!jobj.isNull("week_bike_distance_km")){
                double week_bike = 0.0;
                try{
                    week_bike = Double.parseDouble(jobj.getString("week_bike_distance_km"));
                    this.week_bike = week_bike;
                }
                catch (NumberFormatException e){

                }
            }

            if(!jobj.isNull("notify_num")){
                int nt_num = 0;
                try{
                    nt_num = Integer.parseInt(jobj.getString("notify_num"));
                    this.nt_num = nt_num;
                }
                catch (NumberFormatException e){

                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Merges lifetime totals and per-year activity into this profile. A JSONException stops the
     * parse, but fields already set stay set.
     */
    public void setUserSummary(String response){
        try {
            JSONObject jobj = new JSONObject(response);
            if(!jobj.isNull("race_records_no")){
                int race_records_no = 0;
                try{
                    race_records_no = Integer.parseInt(jobj.getString("race_records_no"));
                    this.race_records_no = race_records_no;
                }
                catch (NumberFormatException e){

                }
            }

            if(!jobj.isNull("total_time")) {
                long total_time = 0;
                try {
                    total_time = Long.parseLong(jobj.getString("total_time"));
                    this.total_time = total_time / 3600;
                } catch (NumberFormatException e) {

                }
            }

            if(!jobj.isNull("dist_run")){
                double dist_run = 0.0;
                try{
                    dist_run = Double.parseDouble(jobj.getString("dist_run"));
                    this.dist_run = dist_run;
                }
                catch (NumberFormatException e){
                }
            }

            if(!jobj.isNull("dist_bike")){
                double dist_bike = 0.0;
                try{
                    dist_bike = Double.parseDouble(jobj.getString("dist_bike"));
                    this.dist_bike = dist_bike;
                }
                catch (NumberFormatException e){
                }
            }

            if(!jobj.isNull("dist_swim")){
                double dist_swim = 0.0;
                try{
                    dist_swim = Double.parseDouble(jobj.getString("dist_swim"));
                    this.dist_swim = dist_swim;
                }
                catch (NumberFormatException e){
                }
            }

            if(!jobj.isNull("nLike")){
                int nLike = 0;
                try{
                    nLike = Integer.parseInt(jobj.getString("nLike"));
                    this.nLike = nLike;
                }
                catch (NumberFormatException e){

                }
            }

            if(!jobj.isNull("nComment")){
                int nComment = 0;
                try{
                    nComment = Integer.parseInt(jobj.getString("nComment"));
                    this.nComment = nComment;
                }
                catch (NumberFormatException e){

                }
            }

            // The list is rebuilt only when the key is present. Otherwise an earlier list is kept.
            // Entries for which YearSummary.getInstance returns null are skipped.
            if(!jobj.isNull("years_summary")){
                JSONArray yearsSummaryJA = jobj.getJSONArray("years_summary");
                if (yearsSummaryJA != null){
                    years_summary = new ArrayList<YearSummary>();
                    for (int i = 0; i < yearsSummaryJA.length(); i++){
                        YearSummary yearSummary = YearSummary.getInstance(yearsSummaryJA.getJSONObject(i));
                        if(yearSummary != null) years_summary.add(yearSummary);

                    }
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * A missing or unparsable "duration_days" leaves consecutive_sport_days unchanged.
     */
    public void setUserConsecutiveSport(String response){
        try {
            JSONObject jobj = new JSONObject(response);
            if(!jobj.isNull("duration_days")){
                int duration_days = 0;
                try{
                    duration_days = Integer.parseInt(jobj.getString("duration_days"));
                    this.consecutive_sport_days = duration_days;
                }
                catch (NumberFormatException e){
                }
            }

        } catch (JSONException e) {
        }
    }

    public void setNotifyNum(int notiNum) {
        this.nt_num = notiNum;
    }

    /**
     * The counts are read only when the response also carries a "uid". Only JSONException is
     * caught here, and parse failures are not caught per field as they are in the other setters.
     */
    public void setNewHomeUserInfo(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (!jsonObject.isNull("uid")) {

                if (!jsonObject.isNull("racesCount")) {
                    numberOfRaces = Integer.parseInt(jsonObject.getString("racesCount"));
                }

                if (!jsonObject.isNull("shoesCount")) {
                    numberOfShoes = Integer.parseInt(jsonObject.getString("shoesCount"));
                }

                if (!jsonObject.isNull("bikesCount")) {
                    numberOfBikes = Integer.parseInt(jsonObject.getString("bikesCount"));
                }

                if (!jsonObject.isNull("friendsCount")) {
                    numberOfFriends = Integer.parseInt(jsonObject.getString("friendsCount"));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null response leaves bestRacesList as it was. Otherwise the list is replaced and
     * filled in a fixed order: longest distance, longest time, fast 5k, fast 10k, then every entry
     * of "bestRaces".
     */
    public void setUserBestRaces(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The list is created before any key is read, so a JSONException partway through
                // leaves a list holding only the items added before the failure.
                bestRacesList = new ArrayList<>();

                if (!jsonObject.isNull("longest_distance")) {
                    BestRaceItem longestDistanceRaceItem = BestRaceItem.newInstance(jsonObject.getJSONObject("longest_distance"));
                    if (longestDistanceRaceItem != null) {
                        bestRacesList.add(longestDistanceRaceItem);
                    }
                }

                if (!jsonObject.isNull("longest_time")) {
                    BestRaceItem longestTimeRaceItem = BestRaceItem.newInstance(jsonObject.getJSONObject("longest_time"));
                    if (longestTimeRaceItem != null) {
                        bestRacesList.add(longestTimeRaceItem);
                    }
                }

                if (!jsonObject.isNull("fast_5k")) {
                    BestRaceItem fast5kRaceItem = BestRaceItem.newInstance(jsonObject.getJSONObject("fast_5k"));
                    if (fast5kRaceItem != null) {
                        bestRacesList.add(fast5kRaceItem);
                    }
                }

                if (!jsonObject.isNull("fast_10k")) {
                    BestRaceItem fast10kRaceItem = BestRaceItem.newInstance(jsonObject.getJSONObject("fast_10k"));
                    if (fast10kRaceItem != null) {
                        bestRacesList.add(fast10kRaceItem);
                    }
                }

                if (!jsonObject.isNull("bestRaces")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("bestRaces");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BestRaceItem raceItem = BestRaceItem.newInstance(jsonArray.getJSONObject(i));
                            if (raceItem != null) {
                                bestRacesList.add(raceItem);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a "year/month/day" string, the same format getBirthday produces. "1990/5/12" gives
     * 1990, 5 and 12. In "1990//12" the second slash sits right at nextIndex, so the month is
     * skipped. The day text then becomes "/12", which fails to parse and leaves b_day unchanged.
     */
    private void parseBirthday(String birthdayString) {
        int nextIndex = 0;
        int index = birthdayString.indexOf("/");

        // index > 0 needs at least one character before the first slash, so a leading slash skips
        // the year.
        if(index > 0){
            String string = TextUtils.substring(birthdayString, 0, index);
            try {
                b_year = Integer.parseInt(string);
            }
            catch (NumberFormatException e){

            }
            nextIndex = index + 1;
        }

        index = birthdayString.indexOf("/", nextIndex);
        if(index > nextIndex){
            String string = TextUtils.substring(birthdayString, nextIndex, index);
            try {
                b_month = Integer.parseInt(string);
            }
            catch (NumberFormatException e){

            }
            nextIndex = index + 1;
        }

        // Whatever follows the last slash consumed is taken as the day. With no slashes at all,
        // the whole string is parsed as the day.
        String string = TextUtils.substring(birthdayString, nextIndex, birthdayString.length());
        try {
            b_day = Integer.parseInt(string);
        }
        catch (NumberFormatException e){

        }
    }

    /**
     *   year/month
     */
    public static class YearSummary{
        /**
         * Set by getInstance. year stays 0 when missing or unparsable, and months holds one
         * integer per array element in the server's order.
         */
        public int year;
        public ArrayList<Integer> months;

        /**
         * Returns null for a null object or for a "months" array that is present but empty. When
         * "months" is absent, the summary is returned with months left null.
         */
        public static YearSummary getInstance(JSONObject jobj){
            if(jobj == null) return null;
            YearSummary summary = new YearSummary();
            try {
                if(!jobj.isNull("year")) {
                    try {
                        summary.year = Integer.parseInt(jobj.getString("year"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if(!jobj.isNull("months")){
                    if(jobj.getJSONArray("months") == null || jobj.getJSONArray("months").length() <= 0){
                        return  null;
                    }
                    summary.months = new ArrayList<Integer>();
                    try {
                        for(int i = 0, length = jobj.getJSONArray("months").length(); i < length; i++){
                            summary.months.add(Integer.parseInt(jobj.getJSONArray("months").getString(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return summary;
        }
    }

    /**
     * Joins the three fields without zero padding, so the values 1990, 5 and 2 give "1990/5/2".
     */
    public String getBirthday(){
        return String.valueOf(b_year) + "/" + String.valueOf(b_month) + "/" + String.valueOf(b_day);
    }

    /**
     * Maps the device locale to the server's language id.
     */
    public static int getDefaultLanguageId(){
        // Locale.equals compares the whole locale, so de_AT matches neither GERMAN nor GERMANY and
        // gets 2. The branches run in order, and the first match wins.
        int retId = 0;
        Locale locale = Locale.getDefault();
        // The language check also catches any other "zh" locale except mainland China (zh_CN,
        // also with a script such as zh_CN_#Hans), which is left to the Simplified Chinese branch.
        if(locale.equals(Locale.CHINESE) || locale.equals(Locale.TAIWAN) ||
                locale.equals(Locale.TRADITIONAL_CHINESE) ||
                (locale.getLanguage().equals("zh") && !locale.getCountry().equals("CN"))){
            retId = 1;
        }
        else if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)){
            retId = 3;
        }
        else if(locale.equals(Locale.CHINA) || locale.equals(Locale.SIMPLIFIED_CHINESE) ||
                locale.equals(Locale.PRC) || locale.getLanguage().equals("zh")){
            retId = 4;
        }
        else if(locale.equals(Locale.GERMAN) || locale.equals(Locale.GERMANY)){
            retId = 6;
        }
        else if(locale.equals(Locale.FRANCE) || locale.equals(Locale.FRENCH)){
            retId = 8;
        }
        else if(locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY)){
            retId = 9;
        }
        else if(locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)){
            retId = 10;
        }
        else{
            retId = 2;
        }

        return retId;
    }

    /**
     * Holds one month's activity totals and optional distance goals. run_goal, bike_goal and
     * swimming_goal start at -1.0 and change only when the JSON says a goal exists.
     */
    public static class Goal{
        public boolean has_goal = false;
        public int year = 0;
        public int month = 0;
        public double run_goal = -1.0;
        public double run_dist = 0.0;
        public double bike_goal = -1.0;
        public double bike_dist = 0.0;
        public double swimming_goal = -1.0;
        public double swimming_dist = 0.0;
        public double calories = 0.0;
        public int like_count = 0;

        /**
         * Returns false for an empty string or text that is not valid JSON. Otherwise it returns
         * the result of the JSONObject overload.
         */
        public boolean set(String json){
            if(TextUtils.isEmpty(json)) return false;

            try {
                return set(new JSONObject(json));
            }
            catch (JSONException e){
                return false;
            }

        }

        /**
         * Requires both "year" and "month" and returns false without changing anything if either
         * is missing. On a later JSONException it returns false, but fields already assigned keep
         * their new values.
         */
        public boolean set(JSONObject jobj){
            try {
                if(jobj.isNull("year") || jobj.isNull("month")) return false;
                this.year = jobj.getInt("year");
                this.month = jobj.getInt("month");

                if(!jobj.isNull("Calories")) this.calories = jobj.getDouble("Calories");
                if(!jobj.isNull("LikeCnt")) this.like_count = jobj.getInt("LikeCnt");
                if(!jobj.isNull("SumRunDist")) this.run_dist = jobj.getDouble("SumRunDist");
                if(!jobj.isNull("SumBikeDist")) this.bike_dist = jobj.getDouble("SumBikeDist");
                if(!jobj.isNull("SumSwimDist")) this.swimming_dist = jobj.getDouble("SumSwimDist");
                // has_goal is reset on every call, but the goal distances are not. When HasGoal is
                // absent or not positive, they keep their earlier values.
                this.has_goal = false;
                if(!jobj.isNull("HasGoal")){
                    // Any positive HasGoal counts as true, so 2 gives true, while 0 or -1 gives
                    // false.
                    this.has_goal = (jobj.getInt("HasGoal") > 0)?true:false;
                    if(this.has_goal){
                        if(!jobj.isNull("GoalRunDist")) this.run_goal = jobj.getDouble("GoalRunDist");
                        if(!jobj.isNull("GoalBikeDist")) this.bike_goal = jobj.getDouble("GoalBikeDist");
                        if(!jobj.isNull("GoalSwimDist")) this.swimming_goal = jobj.getDouble("GoalSwimDist");
                    }
                }

                if(!jobj.isNull("year")) this.year = jobj.getInt("year");
                if(!jobj.isNull("month")) this.month = jobj.getInt("month");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Takes year and month from the arguments, so the JSON need not contain them. If it does
         * contain them, the last two reads overwrite the arguments.
         */
        public boolean set(int year, int month, JSONObject jobj){
            try {
                this.year = year;
                this.month = month;

                if(!jobj.isNull("Calories")) this.calories = jobj.getDouble("Calories");
                if(!jobj.isNull("LikeCnt")) this.like_count = jobj.getInt("LikeCnt");
                if(!jobj.isNull("SumRunDist")) this.run_dist = jobj.getDouble("SumRunDist");
                if(!jobj.isNull("SumBikeDist")) this.bike_dist = jobj.getDouble("SumBikeDist");
                if(!jobj.isNull("SumSwimDist")) this.swimming_dist = jobj.getDouble("SumSwimDist");
                this.has_goal = false;
                if(!jobj.isNull("HasGoal")){
                    this.has_goal = (jobj.getInt("HasGoal") > 0)?true:false;
                    if(this.has_goal){
                        if(!jobj.isNull("GoalRunDist")) this.run_goal = jobj.getDouble("GoalRunDist");
                        if(!jobj.isNull("GoalBikeDist")) this.bike_goal = jobj.getDouble("GoalBikeDist");
                        if(!jobj.isNull("GoalSwimDist")) this.swimming_goal = jobj.getDouble("GoalSwimDist");
                    }
                }

                if(!jobj.isNull("year")) this.year = jobj.getInt("year");
                if(!jobj.isNull("month")) this.month = jobj.getInt("month");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

}
