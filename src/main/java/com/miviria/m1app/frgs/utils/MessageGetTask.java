package com.miviria.m1app.frgs.utils;

import android.content.Context;

import com.miviria.m1app.datas.MyMessage;

import java.util.ArrayList;

/**
 * Queries messages for a target and post type within a date range, capped by a limit, through
 * MwMessage on a background thread. It parses an OK reply into a MyMessage list. The success flag
 * and that list are passed to an optional MessageGetCallback on the UI thread. The context must be
 * an MWMainActivity.
 */
public class MessageGetTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private com.miviria.m1app.frgs.utils.MessageGetTask.MessageGetCallback callback = null;
    private long targetId;
    private long postType;
    /**
     * dateStart, dateEnd and getLimit are forwarded to getMessage unchanged. Their units and
     * ordering are whatever that method expects.
     */
    private long dateStart;
    private long dateEnd;
    private long getLimit;
    /**
     * Left null unless the server reply is OK. It is also null if parsing returns null.
     */
    private ArrayList<MyMessage> messages;

    public MessageGetTask(android.content.Context context, long targetId, long postType, long dateStart, long dateEnd, long getLimit) {
        this.mContext = context;
        this.targetId = targetId;
        this.postType = postType;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.getLimit = getLimit;
    }

    public void setMessageGetCallback(com.miviria.m1app.frgs.utils.MessageGetTask.MessageGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            com.miviria.m1app.utils.prefs.MwPref prefs = ((com.miviria.m1app.MWMainActivity) mContext).getPref();
            if (prefs != null) {
                com.miviria.m1app.connects.mwapiv1.MwMessage mwMessage = new com.miviria.m1app.connects.mwapiv1.MwMessage(prefs);
                com.miviria.m1app.connects.mwapiv1.MwBase.RetVal ret = mwMessage.getMessage(targetId, postType, dateStart, dateEnd, getLimit);
                if (ret.isOK()) {
                    // The flag is raised before parsing. A parse exception therefore still yields
                    // true, with messages null.
                    isSuccess = true;
                    messages = MyMessage.getInstances(ret.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // The callback may receive a null list on either outcome, so it must check before use.
        if (callback != null)
            callback.onFinish(isSuccess, messages);
    }

    public interface MessageGetCallback {
        void onFinish(boolean isSuccess, ArrayList<MyMessage> messages);

    }
}
