/*
 * Does the same job as the event-like task, but identifies the record by its own _id rather than
 * by fields of its event JSON. Which server call it makes depends on the record type.
 * doInBackground makes the request with the preferences of the hosting MWMainActivity and reduces
 * the outcome to a Boolean. onPostExecute, on the UI thread, marks the TrainingRecord as liked,
 * adds the current user to its like list and then refreshes the like button and the like summary,
 * if their layouts are still alive.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class SetEventLikeV2Task extends AsyncTask<Void, Void, Boolean> {
    /************************* Variables **********************************************/
    private Context _ctx;
    /**
     * Changed in place on success; the like count read for the summary comes from this object
     * after the new like is added.
     */
    private TrainingRecord _tr;
    private int _like_over_res_id;
    private long _user_id;
    private String _user_name;
    private String _user_icon_path;
    private String _people_str;
    final WeakReference<LinearLayout> _like_ll_ref;
    /**
     * Layout with the first-name, "and" and people-count labels; a null from get() means it is
     * gone, and it is left untouched.
     */
    final WeakReference<LinearLayout> _like_info_ref;
    /**********************************************************************************/

    public SetEventLikeV2Task(Context context, TrainingRecord tr,
                            LinearLayout like_ll, LinearLayout like_info, long user_id,
                            String user_name, String user_icon_path,
                            String people_str, int like_over_res_id) {
        super();
        _ctx = context;
        _tr = tr;
        _like_over_res_id = like_over_res_id;
        _like_ll_ref = new WeakReference<LinearLayout>(like_ll);
        _like_info_ref = new WeakReference<LinearLayout>(like_info);
        _user_id = user_id;
        _user_name = user_name;
        _user_icon_path = user_icon_path;
        _people_str = people_str;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean is_ok = false;
        try {
            // A context that is not an MWMainActivity, or a failure in either request, ends in the
            // catch below with is_ok still false.
            MWMainActivity act = (MWMainActivity) _ctx;
            MwPref pref = act.getPref();

            if (pref != null) {
                MwRecord mwRecord = new MwRecord(pref);
                MwBase.RetVal ret = null;
                // Shared records (type 3) use the share-like endpoint
                if (_tr.recordType == 3)
                    ret = mwRecord.setShareLike(Long.valueOf(_tr._id));
                else
                    ret = mwRecord.setEventLikeV2(Long.valueOf(_tr._id));
                // Only an OK result counts as success; nothing from the response body is read.
                if (ret.isOK()) {
                    is_ok = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is_ok;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        super.onPostExecute(ret);

        if (ret) {
            // Set before the like list changes, so any later read of the record reports it as
            // liked.
            _tr._is_liked = true;

            // Add this user to like users
            _tr.addLikeToFront(_user_id, _user_name, _user_icon_path);

            if (this._like_ll_ref.get() != null) {
                LinearLayout view = this._like_ll_ref.get();
                ImageView like = (ImageView) view
                        .findViewById(R.id.viewLikeAndComment_like);
                TextView like_text = (TextView) view
                        .findViewById(R.id.viewLikeAndComment_likeText);
                like.setImageResource(_like_over_res_id);
                like_text.setTextColor(_ctx.getResources().getColor(R.color.gray));
            }

            if (this._like_info_ref.get() != null) {
                LinearLayout like_info = _like_info_ref.get();

                TextView like_str = (TextView) like_info
                        .findViewById(R.id.viewLikeAndComment_likeFirstName);
                TextView like_people = (TextView) like_info
                        .findViewById(R.id.viewLikeAndComment_likePeople);
                TextView like_and = (TextView) like_info
                        .findViewById(R.id.viewLikeAndComment_and);

                like_info.setVisibility(View.VISIBLE);

                // A count of 1 means only this user, so only the first name shows. For a count of
                // 4, the people label shows "3" followed by _people_str.
                if (_tr.get_like_cnt() <= 1) {
                    like_people.setVisibility(View.GONE);
                    like_and.setVisibility(View.GONE);
                } else {
                    like_people.setVisibility(View.VISIBLE);
                    like_and.setVisibility(View.VISIBLE);
                    like_people.setText(String.valueOf(_tr.get_like_cnt() - 1) + _people_str);
                }

                // The leading name comes from the first entry of the like list after the new like
                // is added.
                like_str.setText(_tr.getLikeUsers().get(0).getName());
            }
        }
    }
}
