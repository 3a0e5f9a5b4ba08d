/*
 * Loads the comment list for an event or a shared post on a background thread. It parses the list
 * with TrainingRecord.commentHandle and passes it, with a success flag, to a callback on the UI
 * thread. The type passed to the constructor picks the endpoint. setTaskCallback and
 * setupTaskCallback both assign the same callback field.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetEventCommentsTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private String eventId;
    private int type;
    /**
     * Stays null unless a successful response is parsed, so the callback receives null on failure
     * paths.
     */
    private ArrayList<TrainingRecord.Comment> comments;
    private TaskCallback callback = null;

    public interface TaskCallback {
        void onFinish(boolean result, ArrayList<TrainingRecord.Comment> comments);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetEventCommentsTask(Context context, String id, int type) {
        mContext = context;
        eventId = id;
        this.type = type;
    }

    public void setupTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bOK = false;
        try {
            MWMainActivity homeActivity = (MWMainActivity) mContext;
            MwPref pref = homeActivity.getPref();
            if (pref != null) {
                MwEvent mw = new MwEvent(pref);
                MwBase.RetVal retVal = null;
                // Example: type 3 calls getShareCommentList(eventId); type 1, or any value other
                // than 3, calls getEventCommentList(eventId).
                if (type == 3) {
                    retVal = mw.getShareCommentList(eventId);
                } else {
                    retVal = mw.getEventCommentList(eventId);
                }

                if (retVal.isOK()) {
                    bOK = true;
                    // The flag is already true here, so if commentHandle throws, the outer catch
                    // still returns true while comments keeps whatever value it had.
                    comments = TrainingRecord.commentHandle(retVal.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bOK;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onFinish(result, comments);
        }
    }
}
