/*
 * Fetches a bicycle record's waypoint data in the background, then fills a pace table on the UI
 * thread with one row per lap, at most ten. doInBackground stores the parsed WPT on the shared
 * TrainingRecord, and onPostExecute reads it from there. In metric units the altitude samples are
 * also folded into per-group slope percentages and colour tags, which are written back onto the
 * record's WPT and shown in a third column. In imperial units that column shows a dash. The
 * layouts are held weakly, and the callback's onFinish runs once on every path, whether or not
 * rows were drawn.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TrLoadWPTTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG             = TrLoadWPTTask.class.getSimpleName();
    private TaskCallback callback           = null;

    /**
     * Held weakly so that a pending task does not keep the views alive; both references are
     * re-read in onPostExecute.
     */
    final WeakReference<LinearLayout> _pt_row_layout_ref;
    final WeakReference<RelativeLayout> _pacetable_layout_ref;

    Context _ctx;
    TrainingRecord _tr;
    int _user_unit;

    public interface TaskCallback {
        public void onFinish(boolean bok);
    }

    public TrLoadWPTTask(final Context c, TrainingRecord tr, LinearLayout pt_row_layout, RelativeLayout pacetable_layout, int user_unit) {
        _ctx  = c;
        _tr = tr;
        _user_unit = user_unit;
        _pt_row_layout_ref = new WeakReference<LinearLayout>(pt_row_layout);
        _pacetable_layout_ref = new WeakReference<RelativeLayout>(pacetable_layout);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MwPref prefs = ((MWMainActivity)_ctx).getPref();
            if(prefs != null) {
                MwRecord mwr = new MwRecord(prefs);
                MwBase.RetVal ret = mwr.getRecordWPT(String.valueOf(_tr._id));

                if(ret.isOK()) {
                    // Mutates the record passed in, so the caller's TrainingRecord carries the
                    // waypoint data after the task even if no table is drawn.
                    _tr._wpt = TrainingRecord.WPT.getInstance(ret.ret_str);

                    return true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // False covers missing preferences, a failed reply and any exception, including a context
        // that is not an MWMainActivity.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);

        // Rows are drawn only for a successful load of a bicycle record whose lap times exist in
        // the user's unit; every other case goes straight to the callback.
        if(_user_unit == UserProfile.UNIT_METRIC && _tr._ana.lap_time_km != null && success && _tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
            // Without altitude samples nothing is drawn in metric mode, not even the lap rows.
            if(_tr._wpt._altitudes != null) {
                // Each sample is compared with the one before it, so the first sample only seeds
                // the comparison and the loop starts at index 1. A single sample gives no slopes.
                int base_alti = _tr._wpt._altitudes[0];
                List<Integer> slope_alti = new ArrayList<>();
                List<Integer> slope_dis  = new ArrayList<>();

                // Rises and falls are summed separately within a group, and each step adds 100
                // distance units to its side. A zero change counts as a fall of 0.
                int up = 0, dis_up = 0;
                int down = 0, dis_down = 0;

                for(int i = 1; i < _tr._wpt._altitudes.length; i++) {
                    int span = _tr._wpt._altitudes[i] - base_alti;

                    if(span > 0) {
                        up += span;
                        dis_up += 100;
                    } else {
                        down += span;
                        dis_down += 100;
                    }

                    // A group closes at i = 9, 19, 29 and so on, so the first group holds nine
                    // steps and later groups hold ten. The side with the larger total change wins,
                    // and a tie goes to the fall side. Example: six rises of 2 and three falls of
                    // 1 give up = 12 over 600 and down = -3 over 300, so the group stores 12 and
                    // 600.
                    if(i % 10 == 9) {
                        if(Math.abs(up) > Math.abs(down)) {
                            slope_alti.add(up);
                            slope_dis.add(dis_up);
                        } else {
                            slope_alti.add(down);
                            slope_dis.add(dis_down);
                        }

                        up = down = 0;
                        dis_up = dis_down = 0;
                    } else if(i == _tr._wpt._altitudes.length - 1) {
                        if(Math.abs(up) > Math.abs(down)) {
                            slope_alti.add(up);
                            slope_dis.add(dis_up);
                        } else {
                            slope_alti.add(down);
                            slope_dis.add(dis_down);
                        }
                    }

                    // Moving the base on every step makes span the change between neighbouring
                    // samples, not the change from the group's start.
                    base_alti = _tr._wpt._altitudes[i];
                }

                _tr._wpt._slope = new double[slope_alti.size()];
                _tr._wpt._slope_tag = new String[slope_alti.size()];

                for(int i = 0; i < slope_alti.size(); i++) {
                    // Grade in percent; the example group gives 12 / 600 × 100 = 2.0. The divisor
                    // is never zero, because every group has at least one step and the winning
                    // side always has at least one step of its own.
                    _tr._wpt._slope[i] = (double)(slope_alti.get(i)) / (double)(slope_dis.get(i)) * 100.0;

                    // The grade is truncated toward zero before a tag is chosen, so 2.9 maps to
                    // case 2 and -0.9 to case 0. Each whole grade from -10 to 10 gets its own
                    // colour string, and anything steeper gets #ffffff.
                    switch ((int) (_tr._wpt._slope[i])) {
                        case -10:
                            _tr._wpt._slope_tag[i] = "#00FF00";
                            break;
                        case -9:
                            _tr._wpt._slope_tag[i] = "#1AFF00";
                            break;
                        case -8:
                            _tr._wpt._slope_tag[i] = "#34FF00";
                            break;
                        case -7:
                            _tr._wpt._slope_tag[i] = "#4EFF00";
                            break;
                        case -6:
                            _tr._wpt._slope_tag[i] = "#68FF00";
                            break;
                        case -5:
                            _tr._wpt._slope_tag[i] = "#82FF00";
                            break;
                        case -4:
                            _tr._wpt._slope_tag[i] = "#9CFF00";
                            break;
                        case -3:
                            _tr._wpt._slope_tag[i] = "#B6FF00";
                            break;
                        case -2:
                            _tr._wpt._slope_tag[i] = "#D0FF00";
                            break;
                        case -1:
                            _tr._wpt._slope_tag[i] = "#EAFF00";
                            break;
                        case 0:
                            _tr._wpt._slope_tag[i] = "#FFFF00";
                            break;
                        case 1:
                            _tr._wpt._slope_tag[i] = "#FFEA00";
                            break;
                        case 2:
                            _tr._wpt._slope_tag[i] = "#FFD000";
                            break;
                        case 3:
                            _tr._wpt._slope_tag[i] = "#FFB600";
                            break;
                        case 4:
                            _tr._wpt._slope_tag[i] = "#FF9C00";
                            break;
                        case 5:
                            _tr._wpt._slope_tag[i] = "#FF8200";
                            break;
                        case 6:
                            _tr._wpt._slope_tag[i] = "#FF6800";
                            break;
                        case 7:
                            _tr._wpt._slope_tag[i] = "#FF4E00";
                            break;
                        case 8:
                            _tr._wpt._slope_tag[i] = "#FF3400";
                            break;
                        case 9:
                            _tr._wpt._slope_tag[i] = "#FF1A00";
                            break;
                        case 10:
                            _tr._wpt._slope_tag[i] = "#FF0000";
                            break;
                        default:
                            _tr._wpt._slope_tag[i] = "#ffffff";
                            break;
                    }
                }


                // Both layouts are read after the background work and may have been collected
                // by then.
                LinearLayout ptrlayout = _pt_row_layout_ref.get();
                RelativeLayout ptlayout = _pacetable_layout_ref.get();
                // If either view is gone the rows are skipped, but the slopes above are already
                // stored on the record and the callback still fires.
                if (ptrlayout == null || ptlayout == null) {
                    if(callback != null) callback.onFinish(success);
                    return;
                }

                ptlayout.setVisibility(View.VISIBLE);

                DecimalFormat df = new DecimalFormat("0.0");

                // Only the first ten laps get rows; the loop keeps running past them without
                // drawing anything.
                for (int i = 0; i < _tr._ana.lap_time_km.length; i++) {
                    if(i < 10) {
                        RelativeLayout subItemView = (RelativeLayout) LayoutInflater.from(ptrlayout.getContext())
                                .inflate(R.layout.subitem_daily_record_pacetable, null);
                        TextView lapinfo_distance = (TextView) subItemView.findViewById(R.id.pacetable_col0);
                        TextView lapinfo_pace = (TextView) subItemView.findViewById(R.id.pacetable_col1);
                        TextView lapinfo_slope = (TextView) subItemView.findViewById(R.id.pacetable_col2);

                        // The final lap's row shows the total distance instead of an index: four
                        // laps with a total of 3.4 read 1, 2, 3, 3.4. With more than ten laps the
                        // total never appears.
                        if (i != _tr._ana.lap_time_km.length - 1) {
                            lapinfo_distance.setText(String.valueOf(i + 1));
                        } else {
                            lapinfo_distance.setText(df.format(_tr._ana.total_distance));
                        }

                        lapinfo_distance.getBackground().setAlpha(30);

                        // 3600 divided by the lap time, formatted to one decimal, so a lap time of
                        // 120 shows as 30.0.
                        lapinfo_pace.setText(df.format(60.0 * 60 / _tr._ana.lap_time_km[i]));

                        // Slope entry i goes into lap row i. When there are fewer slope groups
                        // than laps, the extra rows show 0 % on white.
                        if (i < _tr._wpt._slope.length) {
                            lapinfo_slope.setText(df.format(_tr._wpt._slope[i]) + " %");
                        } else {
                            lapinfo_slope.setText("0 %");
                        }

                        if (i < _tr._wpt._slope_tag.length) {
                            lapinfo_slope.setBackgroundColor(Color.parseColor(_tr._wpt._slope_tag[i]));
                        } else {
                            lapinfo_slope.setBackgroundColor(Color.WHITE);
                        }

                        // Alpha 90 of 255 tints the slope cell, against 30 for the distance cell.
                        lapinfo_slope.getBackground().setAlpha(90);

                        ptrlayout.addView(subItemView);
                    }
                }
            }
        } else if(_user_unit == UserProfile.UNIT_IMPERIAL && _tr._ana.lap_time_mi != null && success && _tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
            LinearLayout ptrlayout = _pt_row_layout_ref.get();
            RelativeLayout ptlayout = _pacetable_layout_ref.get();
            if (ptrlayout == null || ptlayout == null) {
                if(callback != null) callback.onFinish(success);
                return;
            }

            ptlayout.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("0.0");

            for (int i = 0; i < _tr._ana.lap_time_mi.length; i++) {
                if(i < 10) {
                    RelativeLayout subItemView = (RelativeLayout) LayoutInflater.from(ptrlayout.getContext())
                            .inflate(R.layout.subitem_daily_record_pacetable, null);
                    TextView lapinfo_distance = (TextView) subItemView.findViewById(R.id.pacetable_col0);
                    TextView lapinfo_pace = (TextView) subItemView.findViewById(R.id.pacetable_col1);
                    TextView lapinfo_slope = (TextView) subItemView.findViewById(R.id.pacetable_col2);

                    if (i != _tr._ana.lap_time_mi.length - 1) {
                        lapinfo_distance.setText(String.valueOf(i + 1));
                    } else {
                        lapinfo_distance.setText(df.format(_tr._ana.total_distance * UnitConversions.KM_TO_MI));
                    }

                    lapinfo_distance.getBackground().setAlpha(30);

                    lapinfo_pace.setText(df.format(60.0 * 60 / _tr._ana.lap_time_mi[i]));

                    // This branch has no slope grades, so the column always shows a dash.
                    lapinfo_slope.setText("-");

                    ptrlayout.addView(subItemView);
                }
            }
        }

        // Reached by every branch that does not return early, so onFinish runs exactly once per
        // task and passes the background result even when no rows were drawn.
        if(callback != null) callback.onFinish(success);
    }
}
