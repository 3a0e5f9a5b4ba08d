/*
 * Loads a page of race ratings for a race, starting at a given position, and appends them to a
 * RaceRatingFragment adapter. A static running flag shared by every instance makes doInBackground
 * skip the request while another load is in progress, and onPostExecute clears it after refreshing
 * the adapter. Unlike the plan loader, the result starts as an empty list and the start position
 * is never checked for a negative value.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRace;
import com.miviria.m1app.datas.RaceRating;
import com.miviria.m1app.frgs.RaceRatingFragment;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class LoadRaceRatingTask extends AsyncTask<Void, Void, ArrayList<RaceRating>> {
    private static final String TAG = LoadRaceRatingTask.class.getSimpleName();
    /**
     * Maximum number of ratings requested per page.
     */
    private static final int PER_GET_COUNT = 10;
    /**
     * Shared across instances; set on the background thread and cleared on the main thread.
     */
    private static boolean mIsRunning = false;
    private Context mContext;
    private RaceRatingFragment.RatingPageAdapter mAdapter;
    private String mRaceId;
    private int mDataStartPosition;

    public LoadRaceRatingTask(Context context, RaceRatingFragment.RatingPageAdapter adapter, String race_id, int data_start_position) {
        mContext = context;
        mAdapter = adapter;
        mRaceId = race_id;
        mDataStartPosition = data_start_position;
    }

    @Override
    protected ArrayList<RaceRating> doInBackground(Void... params) {
        // Starts empty, so a skipped or failed load gives the adapter an empty list rather than
        // null, unless getInstances itself returns null.
        ArrayList<RaceRating> raceRatingArrayList = new ArrayList<>();
        // If the flag is already set, no request is made, but this instance's onPostExecute still
        // clears the flag.
        if(!mIsRunning) {
            try {
                mIsRunning = true;

                MwPref pref = ((MWMainActivity)mContext).getPref();
                if(pref != null) {
                    MwRace mw_race = new MwRace(pref);
                    MwBase.RetVal ret_val = mw_race.getRaceRatings(mRaceId, mDataStartPosition, PER_GET_COUNT);
                    if(ret_val.isOK()){
                        raceRatingArrayList = RaceRating.getInstances(ret_val.ret_str);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "doInBackground Error");
            }
        }

        return raceRatingArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<RaceRating> raceRatingArrayList) {
        super.onPostExecute(raceRatingArrayList);
        // The adapter is refreshed even when nothing was added.
        mAdapter.addRatings(raceRatingArrayList);
        mAdapter.notifyDataSetChanged();
        mIsRunning = false;
    }

    public static boolean isRunning() {
        return mIsRunning;
    }
}
