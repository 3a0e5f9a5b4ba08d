/*
 * Fetches message channels through getMessageUnread and passes them, with a success flag, to
 * TaskCallback. The displayAll value given to the constructor is forwarded unchanged to the
 * request. Parsing happens on the worker thread, and the callback runs on the UI thread.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetMessageChannelTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;

    private boolean displayAll;

    /**
     * Package-private and null until a successful parse; the callback receives null on failure.
     */
    ArrayList<MyMessageChannel> channels = null;

    private TaskCallback taskCallback = null;

    public void setTaskCallback(TaskCallback callback) {
        this.taskCallback = callback;
    }

    public GetMessageChannelTask(Context ctx, boolean isDisplayAll) {
        mContext = ctx;
        displayAll = isDisplayAll;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean isOK=false;
        try {
            MwPref mwPref = ((MWMainActivity) mContext).getPref();
            if (mwPref != null) {
                MwMessage mwMessage = new MwMessage(mwPref);
                MwBase.RetVal rv = mwMessage.getMessageUnread(displayAll);
                if (rv.isOK()) {
                    // Set before parsing, so a parse exception still reports true with channels
                    // null.
                    isOK=true;
                    channels = MyMessageChannel.getInstances(rv.ret_str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        if (taskCallback != null) {
            taskCallback.onFinish(b, channels);
        }
    }

    public interface TaskCallback {
        public void onFinish(Boolean b, ArrayList<MyMessageChannel> channels);
    }
}
