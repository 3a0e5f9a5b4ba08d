/*
 * Fetches a club's name and member count and hands both strings to a callback. doInBackground
 * requests the club info with the numeric ID converted to a string and packs club_name and
 * club_member_num into a two-element list. onPostExecute unpacks that list in the same order.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwClub;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetClubInfoForMsgTask extends AsyncTask<Void, Void, ArrayList<String>> {

    public interface TaskCallback {
        public void onFinish(String memberName, String memberStat);
    }

    private Context context;
    private long targetId;
    /**
     * Public field assigned directly; its type is the callback interface of
     * GetFriendInfoForMsgTask, not the TaskCallback declared above.
     */
    public GetFriendInfoForMsgTask.TaskCallback callback = null;

    public GetClubInfoForMsgTask(Context context, long id) {
        this.context = context;
        this.targetId = id;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> clubInfo = new ArrayList<String>();
        try {
            MWMainActivity activity = (MWMainActivity)context;
            MwPref prefs = activity.getPref();
            if (prefs != null) {
                MwClub mwClub = new MwClub(prefs);
                MwBase.RetVal retVal = mwClub.getClubInfo(String.valueOf(targetId));
                if (retVal.isOK()) {
                    JSONObject jsonObj = new JSONObject(retVal.ret_str);

                    // Order matters: index 0 is the name and index 1 the member count, matching
                    // how onPostExecute reads them. optString does not throw for missing keys, so
                    // once the reply parses both entries are added.
                    clubInfo.add(jsonObj.optString("club_name"));
                    clubInfo.add(jsonObj.optString("club_member_num"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clubInfo;
    }

    @Override
    protected void onPostExecute(ArrayList<String> clubInfo) {
        super.onPostExecute(clubInfo);

        // the list stays empty when the request failed
        if (callback != null && clubInfo.size() >= 2) {
            callback.onFinish(clubInfo.get(0), clubInfo.get(1));
        }
    }
}
