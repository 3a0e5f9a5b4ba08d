/*
 * After a record id is known, asks the event API for the events tied to that record and, for each
 * milestone-type event, opens the record event popup fragment on the UI thread. It has no callback
 * and no onPostExecute, so its only visible effect is the replaceFragment calls posted through the
 * activity's UI handler. Preferences come from the constructor rather than from the activity, but
 * the context must still be an MWMainActivity for the handler and the fragment swap. The boolean
 * result is true whenever the request succeeds, however many events match.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.PopupEvent;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    /**
     * Holds exactly the one rid given to the constructor; getRecordEvent takes a list.
     */
    private ArrayList<String> rids = new ArrayList<>();
    private MwPref mwPref;

    public GetEventTask(Context context, String rid, MwPref pref) {
        this.context = context;

        rids.add(rid);
        mwPref = pref;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try {
            // With null preferences no request is made and the task returns false.
            if (mwPref != null) {
                MwEvent mw = new MwEvent(mwPref);
                MwBase.RetVal retVal = mw.getRecordEvent(rids);

                if (retVal.isOK()) {
                    bOK = true;
                    try {
                        JSONObject retJo = new JSONObject(retVal.ret_str);
                        // The response needs both "rid" and "events"; if either is absent or null,
                        // no popup opens, but the result stays true.
                        if (!retJo.isNull("rid")) {
                            int rid = retJo.getInt("rid");
                            if (!retJo.isNull("events")) {
                                JSONArray eventsArray = retJo.getJSONArray("events");

                                // A rid of 0 means nothing is shown even when events are present.
                                if (rid != 0 && eventsArray != null) {
                                    // Events are handled in array order, and each qualifying one
                                    // posts its own runnable, so several matches queue several
                                    // popups on the handler in that same order.
                                    for (int i = 0; i < eventsArray.length(); i++) {
                                        JSONObject eventJo = eventsArray.getJSONObject(i);
                                        // Events without a "type" are skipped entirely.
                                        if (!eventJo.isNull("type")) {
                                            int type = eventJo.getInt("type");
                                            // Built for every typed event, including types the
                                            // switch ignores; it is final so the posted runnable
                                            // can capture it.
                                            final PopupEvent popupEvent = PopupEvent.newInstance(eventJo);
                                            // Only these event types open the record event popup
                                            switch (type) {
                                                case MwEvent.FASTEST_5K_MONTH:
                                                case MwEvent.FASTEST_10K_MONTH:
                                                case MwEvent.FASTEST_21K_MONTH:
                                                case MwEvent.FASTEST_42K_MONTH:
                                                case MwEvent.LONGEST_DISTANCE_MONTH:
                                                case MwEvent.LONGEST_TIME_MONTH:
                                                case MwEvent.MONTH_FIRST_RECORD:
                                                case MwEvent.MONTH_GOAL_COMPLETE:
                                                case MwEvent.MONTH_RUN_50K:
                                                case MwEvent.MONTH_RUN_500K:
                                                case MwEvent.FASTEST_5K_YEAR:
                                                case MwEvent.FASTEST_10K_YEAR:
                                                case MwEvent.FASTEST_21K_YEAR:
                                                case MwEvent.FASTEST_42K_YEAR:
                                                case MwEvent.LONGEST_DISTANCE_YEAR:
                                                case MwEvent.LONGEST_TIME_YEAR:
                                                case MwEvent.YEAR_FIRST_RECORD:
                                                case MwEvent.YEAR_GOAL_COMPLETE:
                                                case MwEvent.YEAR_RUN_50K:
                                                case MwEvent.YEAR_RUN_500K:
                                                case MwEvent.FASTEST_5K_ALL:
                                                case MwEvent.FASTEST_10K_ALL:
                                                case MwEvent.FASTEST_21K_ALL:
                                                case MwEvent.FASTEST_42K_ALL:
                                                case MwEvent.LONGEST_DISTANCE_ALL:
                                                case MwEvent.LONGEST_TIME_ALL:
                                                case MwEvent.ALL_FIRST_RECORD:
                                                case MwEvent.ALL_GOAL_COMPLETE:
                                                case MwEvent.ALL_RUN_50K:
                                                case MwEvent.ALL_RUN_500K:
                                                case MwEvent.FINISH_CHALLENGE:
                                                case MwEvent.CONSECUTIVE_DAYS:

                                                    // doInBackground runs on a worker thread, so the
                                                    // fragment change is posted to the UI handler
                                                    // instead of being made here. If the context is not
                                                    // an MWMainActivity, this cast throws; the outer
                                                    // catch handles it and the remaining events are
                                                    // skipped.
                                                    Handler uiHandler = ((MWMainActivity) context).getUIHandler();
                                                    // A null handler skips this popup silently, and the
                                                    // loop carries on with the next event.
                                                    if (uiHandler != null) {
                                                        uiHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RECORD_EVENT, false, true, popupEvent);
                                                            }
                                                        });
                                                    }
                                                    break;
                                                // All other event types produce no popup.
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed event or response stops processing of the remaining events,
                        // but bOK has already been set to true.
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }
}
