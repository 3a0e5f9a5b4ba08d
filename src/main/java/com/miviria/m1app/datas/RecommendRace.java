/*
 * Parses a "races" JSON payload into RecommendRace objects, each with an id, UTC date, name, join
 * count, planned item id and a list of RRItem entries. getInstances walks the array and calls the
 * private newInstance for each race. newInstance hands the race's "items" value to
 * RRItem.getInstances, which parses it again as a JSON array and builds each entry through
 * RRItem.newInstance. At each level, an entry without "id" is dropped, and JSONExceptions are
 * printed and swallowed, so callers get a possibly shorter list and never an exception of that
 * type.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecommendRace : 推薦賽事資訊
 */
public class RecommendRace {
    private static final String TAG = RecommendRace.class.getSimpleName();

    private String raceId;
    private long dateUtc;
    private String name;
    private long joinNumber;
    /**
     * Stays "0" unless the race carries a non-null "plan_race_item_id".
     */
    private String planItemId = "0";

    public void setPlanItemId(String planItemId)    { this.planItemId = planItemId; }
    public String getPlanItemId()                   { return planItemId;            }

    /**
     * Remains null when the race has no "items" key, so callers must handle null as well as an
     * empty list.
     */
    private ArrayList<RRItem> rrItems;

    public void setRrItems(ArrayList<RRItem> rItems)    { rrItems = rItems;     }
    public ArrayList<RRItem> getRrItems()               { return rrItems;       }

    public void setRaceId(String raceId)    { this.raceId = raceId;     }
    public String getRaceId()               { return raceId;            }

    public void setDateUtc(long dateUtc)    { this.dateUtc = dateUtc;   }
    public long getDateUtc()                { return dateUtc;           }

    public void setName(String name)    { this.name = name; }
    public String getName()             { return name;      }

    public void setJoinNumber(long joinNumber)  { this.joinNumber = joinNumber; }
    public long getJoinNumber()                 { return joinNumber;            }

    /**
     * A malformed string or a missing "races" key gives an empty list. A non-object element stops
     * the loop, but races already added are kept.
     */
    public static ArrayList<RecommendRace> getInstances(String jsonString) {
        ArrayList<RecommendRace> recommendRaces = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (!jsonObject.isNull("races")) {
                JSONArray jsonArray = jsonObject.getJSONArray("races");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    RecommendRace recommendRace = RecommendRace.newInstance(jsonArray.getJSONObject(i));
                    if (recommendRace != null) {
                        recommendRaces.add(recommendRace);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return recommendRaces;
    }

    /**
     * Returns null when "id" is missing or null. Otherwise it fills the optional fields that are
     * present and leaves the others at their defaults: 0 for date and join count, null for name
     * and rrItems.
     */
    private static RecommendRace newInstance(JSONObject jsonObject)
    {
        RecommendRace recommendRace = null;
        try {
            if (!jsonObject.isNull("id")) {
                recommendRace = new RecommendRace();

                recommendRace.setRaceId(jsonObject.getString("id"));
                if (!jsonObject.isNull("date")) {
                    recommendRace.setDateUtc(jsonObject.getLong("date"));
                }
                if (!jsonObject.isNull("name")) {
                    recommendRace.setName(jsonObject.getString("name"));
                }
                if (!jsonObject.isNull("join_number")) {
                    recommendRace.setJoinNumber(jsonObject.getLong("join_number"));
                }
                if (!jsonObject.isNull("items")) {
                    // The "items" value is read back as its JSON text and parsed again by
                    // RRItem.getInstances. If that text is not a JSON array, the race gets an
                    // empty list rather than null.
                    recommendRace.setRrItems(RecommendRace.RRItem.getInstances(jsonObject.getString("items")));
                }
                if (!jsonObject.isNull("plan_race_item_id")) {
                    recommendRace.setPlanItemId(jsonObject.getString("plan_race_item_id"));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return recommendRace;
    }

    /**
     * One item inside a race, with public fields that are set directly during parsing. The three
     * distances default to 0 when their keys are absent.
     */
    public static class RRItem {
        public String raceItemId;
        public String name;
        public long dist1;
        public long dist2;
        public long dist3;

        /**
         * Expects the text of a JSON array. Invalid text yields an empty list, and entries lacking
         * "id" are skipped.
         */
        public static ArrayList<RRItem> getInstances(String jsonString) {
            ArrayList<RRItem> rrItems = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    RRItem item = RRItem.newInstance(jsonArray.getJSONObject(i));
                    if (item != null) {
                        rrItems.add(item);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return rrItems;
        }
        /**
         * Returns null only when "id" is missing. A bad value in a later key, such as a
         * non-numeric "dist2", still returns the item with the fields filled up to that point.
         */
        private static RRItem newInstance(JSONObject jsonObject)
        {
            RRItem rrItem = null;
            try {
                if (!jsonObject.isNull("id")) {
                    rrItem = new RRItem();
                    rrItem.raceItemId = jsonObject.getString("id");
                    if (!jsonObject.isNull("item_name")) {
                        rrItem.name = jsonObject.getString("item_name");
                    }
                    if (!jsonObject.isNull("dist1")) {
                        rrItem.dist1 = jsonObject.getLong("dist1");
                    }
                    if (!jsonObject.isNull("dist2")) {
                        rrItem.dist2 = jsonObject.getLong("dist2");
                    }
                    if (!jsonObject.isNull("dist3")) {
                        rrItem.dist3 = jsonObject.getLong("dist3");
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return rrItem;
        }
    }
}
