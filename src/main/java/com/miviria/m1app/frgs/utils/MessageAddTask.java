package com.miviria.m1app.frgs.utils;

import android.content.Context;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwMessage;
import com.miviria.m1app.datas.MyMessage;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.util.ArrayList;

/**
 * Posts one message, with text and an optional image file, to a target through MwMessage on a
 * background thread. On success it parses the server reply into a MyMessage list. Both the success
 * flag and that list go to an optional MessageAddCallback on the UI thread. The context must be an
 * MWMainActivity.
 */
public class MessageAddTask extends android.os.AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private com.miviria.m1app.frgs.utils.MessageAddTask.MessageAddCallback callback = null;
    private long targetId;
    private long postType;
    private int contentType;
    private String messageContent;
    /**
     * Passed as-is to addMessage. Whether null is accepted depends on MwMessage.
     */
    private File image;
    /**
     * Stays null unless the server reports OK. The callback therefore receives null on every
     * failure path, and also when getInstances itself returns null.
     */
    private ArrayList<MyMessage> messages;

    public MessageAddTask(Context context, long targetId, long postType, int contentType, String messageContent, File imgFile) {
        this.mContext = context;
        this.targetId = targetId;
        this.postType = postType;
        this.contentType = contentType;
        this.messageContent = messageContent;
        this.image = imgFile;
    }

    public void setMessageAddCallback(com.miviria.m1app.frgs.utils.MessageAddTask.MessageAddCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            MwPref prefs = ((MWMainActivity) mContext).getPref();
            if (prefs != null) {
                MwMessage mwMessage = new MwMessage(prefs);
                MwBase.RetVal ret = mwMessage.addMessage(targetId, postType, contentType, messageContent, image);
                if (ret.isOK()) {
                    // The flag is set before parsing. If getInstances throws, the catch leaves the
                    // flag true and messages null.
                    isSuccess = true;
                    messages = com.miviria.m1app.datas.MyMessage.getInstances(ret.ret_str);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // Delivers the flag and the possibly null list together. Callers should null-check
        // messages even when isSuccess is true.
        if (callback != null)
            callback.onFinish(isSuccess, messages);

    }

    public interface MessageAddCallback {
        void onFinish(boolean isSuccess, ArrayList<MyMessage> messages);

    }
}
