/*
 * Loads one page of ratings for a race in the background and passes the parsed list to a callback
 * on the UI thread. A static flag shared by every instance lets one load run at a time. When the
 * flag is set, doInBackground skips the request and returns an empty list. onPostExecute or
 * onCancelled clears the flag, and callers can check isRunning before starting another page.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetRatingListTask extends AsyncTask<Void, Void, ArrayList<RaceRating>> {
    private static final String TAG = "LoadRaceRatingTask";

    /**
     * Static, so it is shared by all instances of this task rather than held per task.
     */
    private static boolean mIsRunning = false;

    private Context mContext;
    private TaskCallback callback	= null;
    /**
     * Passed as the count to getRaceRatings, alongside mDataStartPosition as the start.
     */
    private static final int PER_GET_COUNT = 10;
    private String mRaceId;
    private int mDataStartPosition;

    public interface TaskCallback{
        void onFinish(ArrayList<RaceRating> list);
    }

    public GetRatingListTask(Context context, String raceId, int startPos){
        mContext = context;
        mRaceId = raceId;
        mDataStartPosition = startPos;
    }

    public void setTaskCallback(TaskCallback cb) {
        callback	= cb;
    }

    @Override
    protected ArrayList<RaceRating> doInBackground(Void... params) {
        // Returned as is, an empty list, when the flag is already set, the preferences are
        // missing, the call fails or an exception is caught.
        ArrayList<RaceRating> list = new ArrayList<RaceRating>();
        if(!mIsRunning) {
            try {
                // Set before the request so that a task started while this one runs sees the flag
                // and returns its empty list.
                mIsRunning = true;
                MWMainActivity out = (MWMainActivity) mContext;
                MwPref pref = out.getPref();
                if (pref != null){
                    MwRace mw = new MwRace(pref);
                    MwBase.RetVal rv = mw.getRaceRatings(mRaceId, mDataStartPosition, PER_GET_COUNT);
                    if(rv.isOK()){
                        list = RaceRating.getInstances(rv.ret_str);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "doInBackground Error");
            }
        }

        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<RaceRating> list) {
        super.onPostExecute(list);
        if(callback != null){
            callback.onFinish(list);
        }
        // Cleared here after the callback, or in onCancelled when the task is cancelled.
        mIsRunning = false;
    }

    @Override
    protected void onCancelled(ArrayList<RaceRating> list) {
        super.onCancelled(list);
        mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
