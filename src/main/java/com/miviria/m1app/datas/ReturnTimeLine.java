/*
 * Parses a JSON reply holding a state code and a "timeline" object into a ReturnTimeLine with a
 * list of TimeLine entries. getInstances reads the state, then passes the "timeline" object to
 * TimeLine.getInstance, which turns each member object that has reach, title and time into an
 * entry.
 */
package com.miviria.m1app.datas;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnTimeLine {
    private static final String TAG = "ReturnTimeLine";

    public void setTimeLines(ArrayList<TimeLine> timeLines) {
        this.timeLines = timeLines;
    }

    public ArrayList<TimeLine> getTimeLines() {
        return timeLines;
    }

    private ArrayList<TimeLine> timeLines;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Stays 0 unless the reply has a non-null "state".
     */
    private int state = 0;

    /**
     * When "state" is missing or null, the result keeps state 0 and a null list. If "timeline" is
     * missing, the JSONException is caught after the state was set, so the list stays null.
     */
    public static ReturnTimeLine getInstances(JSONObject object) {

        ReturnTimeLine returnTimeLine = new ReturnTimeLine();

        try {
            if (!object.isNull("state")) {
                returnTimeLine.setState(object.getInt("state"));
                returnTimeLine.setTimeLines(TimeLine.getInstance(object.getJSONObject("timeline")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnTimeLine;
    }

    public static class TimeLine {

        /**
         * Each value under the object's keys must itself be an object. A non-object value throws,
         * which stops parsing and returns the entries collected so far. Entries lacking reach,
         * title or time are skipped, and the order is whatever the keys iterator yields.
         */
        public static ArrayList<TimeLine> getInstance(JSONObject object) {
            ArrayList<TimeLine> timeLines = new ArrayList<>();

            try {
                Iterator keys = object.keys();

                while (keys.hasNext()) {
                    JSONObject timeLineObj = object.getJSONObject((String) keys.next());

                    if (!timeLineObj.isNull("reach") && !timeLineObj.isNull("title") && !timeLineObj.isNull("time")) {
                        TimeLine timeLine = new TimeLine();
                        timeLine.setReach(timeLineObj.getInt("reach"));
                        timeLine.setTitle(timeLineObj.getString("title"));
                        timeLine.setTime(timeLineObj.getString("time"));
                        timeLines.add(timeLine);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return timeLines;
        }

        public void setReach(int reach) {
            this.reach = reach;
        }

        public int getReach() {
            return reach;
        }

        private int reach;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        private String title;

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        private String time;
    }
}
