/*
 * Parses a JSON object holding a uid and a "mile_stone" array, a "monthly" array or both, into a
 * SportBestDetail with two lists. getInstances checks the keys, then passes the whole root object
 * to MileStone.getInstances and Monthly.getInstances. Each of these reads its own array and skips
 * entries that lack their required keys. In both item types dist starts at -1, so a missing
 * distance can be told apart from a real 0.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportBestDetail {

    /**
     * Each list stays null when its key is absent; when the key is present the list is never null
     * but can be empty.
     */
    ArrayList<MileStone> mileStones;
    ArrayList<Monthly> monthlies;

    String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setMileStones(ArrayList<MileStone> mileStones) {
        this.mileStones = mileStones;
    }

    public ArrayList<MileStone> getMileStones() {
        return mileStones;
    }

    public void setMonthlies(ArrayList<Monthly> monthlies) {
        this.monthlies = monthlies;
    }

    public ArrayList<Monthly> getMonthlies() {
        return monthlies;
    }

    /**
     * Returns null for empty input, invalid JSON, a missing uid, or when both arrays are absent.
     * If only one array is present, the other list stays null.
     */
    public static SportBestDetail getInstances(String string) {

        SportBestDetail sportBestDetail = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject jsonObj = new JSONObject(string);
                if (!jsonObj.isNull("uid") && (!jsonObj.isNull("mile_stone") || !jsonObj.isNull
                        ("monthly"))) {
                    sportBestDetail = new SportBestDetail();
                    sportBestDetail.setUid(jsonObj.getString("uid"));
                    if (!jsonObj.isNull("mile_stone")) {
                        sportBestDetail.setMileStones(MileStone.getInstances(jsonObj));
                    }
                    if (!jsonObj.isNull("monthly")) {
                        sportBestDetail.setMonthlies(Monthly.getInstances(jsonObj));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sportBestDetail;
    }

    public static class MileStone {

        long time;
        long utc;
        /**
         * -1 marks a missing "dist"; time is 0 when absent.
         */
        double dist = -1;
        int rid;

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public void setUtc(long utc) {
            this.utc = utc;
        }

        public long getUtc() {
            return utc;
        }

        public void setDist(double dist) {
            this.dist = dist;
        }

        public double getDist() {
            return dist;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public int getRid() {
            return rid;
        }

        /**
         * Reads "mile_stone" from the root object it is given. A missing key or a value that is
         * not an array is caught and gives an empty list. An element that is not an object ends
         * the loop but keeps the entries parsed before it.
         */
        public static ArrayList<MileStone> getInstances(JSONObject jsonParent) {
            ArrayList<MileStone> mileStones = new ArrayList<MileStone>();
            try {
                JSONArray jsonArray = jsonParent.getJSONArray("mile_stone");
                for (int i = 0; i < jsonArray.length(); i++) {
                    MileStone mileStone = newInstance(jsonArray.getJSONObject(i));
                    if (mileStone != null) {
                        mileStones.add(mileStone);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mileStones;
        }

        /**
         * Returns null unless both utc and rid are present; dist and time are optional.
         */
        private static MileStone newInstance(JSONObject jsonObj) {

            MileStone mileStone = null;
            try {
                if (!jsonObj.isNull("utc") && !jsonObj.isNull("rid")) {
                    mileStone = new MileStone();
                    mileStone.setUtc(jsonObj.getLong("utc"));
                    mileStone.setRid(jsonObj.getInt("rid"));
                    if (!jsonObj.isNull("dist")) {
                        mileStone.setDist(jsonObj.getDouble("dist"));
                    }
                    if (!jsonObj.isNull("time")) {
                        mileStone.setTime(jsonObj.getLong("time"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mileStone;
        }
    }

    public static class Monthly {
        /**
         * -1 marks a missing "dist"; time stays 0 when absent.
         */
        double dist = -1;
        long time;
        int year;
        int month;
        int rid;

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getYear() {
            return year;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getMonth() {
            return month;
        }

        public void setDist(double dist) {
            this.dist = dist;
        }

        public double getDist() {
            return dist;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public int getRid() {
            return rid;
        }

        /**
         * Same rules as MileStone.getInstances, applied to the "monthly" array.
         */
        public static ArrayList<Monthly> getInstances(JSONObject jsonParent) {

            ArrayList<Monthly> monthlies = new ArrayList<Monthly>();
            try {
                JSONArray jsonArray = jsonParent.getJSONArray("monthly");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Monthly monthly = newInstance(jsonArray.getJSONObject(i));
                    if (monthly != null) {
                        monthlies.add(monthly);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return monthlies;
        }

        /**
         * Needs year, month and rid. They are stored as given, with no check that month falls in
         * any range.
         */
        private static Monthly newInstance(JSONObject jsonObj) {

            Monthly monthly = null;
            try {
                if (!jsonObj.isNull("year") && !jsonObj.isNull("month") && !jsonObj.isNull("rid")) {
                    monthly = new Monthly();
                    monthly.setYear(jsonObj.getInt("year"));
                    monthly.setMonth(jsonObj.getInt("month"));
                    monthly.setRid(jsonObj.getInt("rid"));
                    if (!jsonObj.isNull("dist")) {
                        monthly.setDist(jsonObj.getDouble("dist"));
                    }
                    if (!jsonObj.isNull("time")) {
                        monthly.setTime(jsonObj.getLong("time"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return monthly;
        }
    }
}
