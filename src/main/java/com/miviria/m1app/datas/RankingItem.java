/*
 * Turns a ranking JSON payload into a list of RankingItem objects, each holding one user's uid,
 * name, icon, distance, ranking, previous ranking and duration in days. getInstances reads the
 * "club_rankings" array and passes each element to newInstance, keeping only the non-null results.
 * Fields whose keys are absent or JSON null keep their Java defaults, which is 0 for numbers and
 * null for strings.
 */
package com.miviria.m1app.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RankingItem 排行項目
 */
public class RankingItem {
    private static final String TAG = RankingItem.class.getSimpleName();
    long uid;
    String user_name;
    String user_icon;
    double dist;
    double ranking;
    double previous_ranking;
    double duration_days;
    public void setDuration_days(double duration_days)  { this.duration_days = duration_days;   }
    public double getDuration_days()                    { return duration_days;                 }

    public void setUid(long uid)    { this.uid = uid;   }
    public long getUid()            { return uid;       }

    public void setUser_name(String user_name)  { this.user_name = user_name;   }
    public String getUser_name()                { return user_name;             }

    public void setUser_icon(String user_icon)  { this.user_icon = user_icon;   }
    public String getUser_icon()                { return user_icon;             }

    public void setDist(double dist)    { this.dist = dist;   }
    public double getDist()             { return dist;        }

    public void setRanking(double ranking)  { this.ranking = ranking; }
    public double getRanking()              { return ranking;         }

    public void setPrevious_ranking(double previous_ranking)    { this.previous_ranking = previous_ranking; }
    public double getPrevious_ranking()                         { return previous_ranking;                  }

    /**
     * Needs a non-null jsonObject and returns null unless both "uid" and "user_name" are present.
     * The item is created before any optional field is read, so a JSONException part-way through
     * still returns it. For example, if "dist" holds a non-numeric string, the item comes back
     * with uid and name set and dist left at 0.
     */
    public static RankingItem newInstance(JSONObject jsonObject)
    {
        RankingItem rankingItem = null;
        try {
            // isNull is true for a missing key as well as for an explicit JSON null, so either
            // case rejects the entry.
            if (!jsonObject.isNull("uid") && !jsonObject.isNull("user_name")) {
                rankingItem = new RankingItem();

                rankingItem.setUid(jsonObject.getLong("uid"));
                rankingItem.setUser_name(jsonObject.getString("user_name"));

                if (!jsonObject.isNull("user_icon")) {
                    rankingItem.setUser_icon(jsonObject.getString("user_icon"));
                }

                if (!jsonObject.isNull("dist")) {
                    rankingItem.setDist(jsonObject.getDouble("dist"));
                }
                if (!jsonObject.isNull("ranking")) {
                    rankingItem.setRanking(jsonObject.getDouble("ranking"));
                }
                if (!jsonObject.isNull("previous_ranking")) {
                    rankingItem.setPrevious_ranking(jsonObject.getDouble("previous_ranking"));
                }
                if (!jsonObject.isNull("duration_days")) {
                    rankingItem.setDuration_days(jsonObject.getDouble("duration_days"));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rankingItem;
    }

    /**
     * Returns an empty list, never null, when the string is null or empty, when the JSON is
     * malformed, or when "club_rankings" is missing.
     */
    public static ArrayList<RankingItem> getInstances(String jsonString) {
        ArrayList<RankingItem> rankingItems = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (!jsonObject.isNull("club_rankings")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("club_rankings");
                    // If an element is not an object, getJSONObject throws and the loop ends, but
                    // items added before it are kept. With a three-element array whose second
                    // entry is a number, the list holds one item.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        RankingItem rankingItem = RankingItem.newInstance(jsonArray.getJSONObject(i));
                        // Elements without a uid or user_name come back null from newInstance and
                        // are skipped, so list positions need not match array indexes.
                        if (rankingItem != null) {
                            rankingItems.add(rankingItem);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return rankingItems;
    }
}
