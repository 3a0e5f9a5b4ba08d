/*
 * Parses a JSON string into a list of FeedbackReport objects, one per usable element of the
 * "reports" array. Fields are copied from each element's "report" object through setters inherited
 * from MdbReport, while the "comments" array beside it goes to parseComments. Any JSONException,
 * including the one raised for null data, is printed and the reports parsed so far are returned.
 */
package com.miviria.m1app.datas;

import com.miviria.m1app.connects.mwapiv1.data.MdbReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FeedbackReport
 *
 * Report of user feedback, parsed from JSON.
 * </p>
 */
public class FeedbackReport extends MdbReport {

    public FeedbackReport() {
    }

    /**
     * Returns an empty list, never null, for null or malformed data or when "reports" is missing.
     * An element is skipped when it lacks "report" or when its report lacks "id"; every other
     * field is optional.
     */
    public static ArrayList<FeedbackReport> getFeedbackReport(String data) {
        ArrayList<FeedbackReport> list = new ArrayList<>();
        try {
            if (data == null) {
                // Thrown so that null input takes the same catch path as malformed JSON.
                throw new JSONException("data is null");
            }
            JSONObject jsonObject = new JSONObject(data);

            // Convert JSON to FeedbackReport object.
            if (!jsonObject.isNull("reports")) {
                JSONArray jsonArray = jsonObject.getJSONArray("reports");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    if (!item.isNull("report")) {
                        JSONObject report = item.getJSONObject("report");
                        if (!report.isNull("id")) {
                            FeedbackReport newReport = new FeedbackReport();
                            newReport.setId(report.getString("id"));
                            if (!item.isNull("comments")) {
                                // The comments array sits on the element itself, next to "report",
                                // not inside it.
                                newReport.parseComments(item.getJSONArray("comments"));
                            }
                            if (!report.isNull("user_id")) {
                                newReport.setUser_id(report.getString("user_id"));
                            }
                            if (!report.isNull("type")) {
                                newReport.setType(report.getString("type"));
                            }
                            if (!report.isNull("phone")) {
                                newReport.setPhone(report.getString("phone"));
                            }
                            if (!report.isNull("photo_link")) {
                                newReport.setPhoto_link(report.getString("photo_link"));
                            }
                            if (!report.isNull("description")) {
                                newReport.setDescription(report.getString("description"));
                            }
                            if (!report.isNull("assign")) {
                                newReport.setAssign(report.getString("assign"));
                            }
                            if (!report.isNull("status")) {
                                newReport.setStatus(report.getString("status"));
                            }
                            if (!report.isNull("create_time")) {
                                newReport.setCreate_time(report.getString("create_time"));
                            }
                            if (!report.isNull("update_time")) {
                                newReport.setUpdate_time(report.getString("update_time"));
                            }
                            list.add(newReport);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Parsing stops at the failing element; reports added earlier are kept.
            e.printStackTrace();
        }
        return list;
    }
}
