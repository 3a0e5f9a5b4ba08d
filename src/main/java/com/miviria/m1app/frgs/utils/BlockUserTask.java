/*
 * Blocks or unblocks a user through MwFriend in the background and routes the result to one of two
 * callback methods. The same status value is both sent to the server and used to pick the
 * callback. For example, status 1 leads to addUserBlock, while 0 or 2 lead to deleteUserBlock.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwFriend;
import com.miviria.m1app.utils.prefs.MwPref;

// (status == 1) ? block : unblock
public class BlockUserTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = BlockUserTask.class.getSimpleName();
    private Context mContext;
    private String blockId;
    /**
     * Passed to the server unchanged and reused in onPostExecute to choose the callback method.
     */
    private int status;

    private TaskCallback callback = null;

    public BlockUserTask(Context context, String blockId, int status) {
        this.mContext = context;
        this.blockId = blockId;
        this.status = status;
    }

    public void setBlockCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean bFlag = false;
        try {
            // The context must be MWMainActivity; a failed cast is caught, and the chosen callback
            // receives false.
            MwPref pref = ((MWMainActivity)mContext).getPref();
            if (pref != null) {
                MwFriend mwFriend = new MwFriend(pref);
                // The target user id is sent as a string.
                MwBase.RetVal val = mwFriend.userBlock(blockId, status);
                if (val.isOK()) {
                    bFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFlag;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (callback != null) {
            // Only exactly 1 counts as adding a block; every other value goes to deleteUserBlock.
            if (status != 1) {
                callback.deleteUserBlock(aBoolean);
            } else {
                callback.addUserBlock(aBoolean);
            }
        }
    }

    public interface TaskCallback {
        void addUserBlock(boolean result);
        void deleteUserBlock(boolean result);
    }
}
