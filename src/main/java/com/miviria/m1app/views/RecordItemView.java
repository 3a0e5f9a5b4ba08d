/*
 * Binds one TrainingRecord into either a compact feed item or a detail layout: owner, summary
 * figures, monthly goal, medal, photos, feeling status, description and the like/comment bar,
 * plus, in detail mode, pace and lap tables, map entry, heart-rate charts and an altitude chart.
 * The constructor inflates or reuses a RelativeLayout, gathers its child views into a ViewHolder
 * through findViews, then calls initViews, which reads the record and the viewer's unit setting
 * and writes every widget. Detail mode also starts tasks (waypoint loading, GomoreData fetch)
 * whose callbacks add the altitude and training-effect charts later. Like, comment, rating and
 * share actions run tasks or switch fragments through MWMainActivity, write results back into the
 * same TrainingRecord and rebind the action view. Photo actions are handed to the host through the
 * Event interface.
 */
package com.miviria.m1app.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.GomoreData;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.datas.LikeInfo;
import com.miviria.m1app.datas.RecordInfo;
import com.miviria.m1app.datas.Sport;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.CommentEditDlgFragment;
import com.miviria.m1app.frgs.utils.AddCommentToRecordTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetGomoreDataTask;
import com.miviria.m1app.frgs.utils.SetRecordLikeTask;
import com.miviria.m1app.frgs.utils.TrLoadWPTTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.utils.CustomLineChartNew;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Not an Android View itself: it wraps an inflated layout, keeps the record and viewer settings in
 * fields, and hands the filled root back through getView. A new instance is built for every bind,
 * so its fields describe exactly one record at a time.
 */
public class RecordItemView {

    private static final String TAG = RecordItemView.class.getSimpleName();
    /**
     * Always TRUE here, so every guarded Log call below runs, including the detail-mode flag in
     * the constructor and the photo-action traces.
     */
    private static final Boolean DEBUG = Boolean.TRUE;
    /**
     * Upper bound on how many per-kilometre entries go into the one-line pace summary; records
     * with more laps still show only the first 100.
     */
    private static final Integer DISPLAY_PACE_LIMIT = 100;

    /**
     * Refreshed in initViews from the display width in pixels each time the item is bound.
     */
    private int win_width = 0;

    /**
     * The record shown by this item; initViews returns at once when it is null, and the like and
     * comment handlers change it in place before rebinding the action view.
     */
    TrainingRecord _tr;
    Context context;
    
    RelativeLayout _parent_layout;
    /**
     * Id of the viewing user, compared with _tr._owner.id to decide whether rating editing, the HR
     * zone chart and an unhidden map are offered.
     */
    long _user_id;
    /**
     * Host callback for photo actions; may be null, in which case the choose-photo and
     * take-picture actions do nothing.
     */
    Event _evt;
    /**
     * Name and icon URL of the viewer, used only when a new like from this viewer is added to the
     * front of the record's like list.
     */
    String _user_name;
    String _user_icon_url;
    /**
     * Compared with UserProfile.UNIT_METRIC and UNIT_IMPERIAL to choose kilometre or mile arrays,
     * labels and conversions throughout.
     */
    int _user_unit;
    MWStringMgr _str_mgr;
    /**
     * Chooses the detail layout, whether detail-only views are looked up, and whether the tables,
     * map and chart sections are filled.
     */
    boolean _detail_mode;
    /**
     * Holds the last non-null GomoreData delivered to refreshGomoreChart.
     */
    private GomoreData gomoreData = null;

    /**
     * Rebuilt by initMoreAction on every initViews call and shown by the more-action icon.
     */
    private BottomSheetDialog bottomSheetDialog;

    private Training mTraining;

    RecordInfo recordInfo;

    /**
     * Two-decimal format used for distances; initViews appends a unit string to it, so 5.0 km
     * becomes "5.00" followed by the km label.
     */
    String distanceFormat = "%1$.2f";
    /**
     * Self reference kept so the lambdas in initViews can pass this item to Event.choosePhoto and
     * Event.takePicture.
     */
    private RecordItemView currentView = this;
    private ViewHolder viewHolder;

    /**
     * The parent is used only for its context and is not passed as the inflation root, so the
     * inflated root's layout params from XML are not applied. In list mode a reused convertView
     * must carry the ViewHolder in its tag, which only a list-mode inflation done here sets.
     */
    public RecordItemView(Event evt, ViewGroup parent, View convertView, TrainingRecord tr, long user_id,
                          String user_name, String user_icon_url,
                          int user_unit, MWStringMgr str_mgr, boolean detail_mode, RecordInfo recordInfo) {

        super();
        _evt = evt;
        _tr = tr;
        _user_id = user_id;
        _user_name = user_name;
        _user_icon_url = user_icon_url;
        _user_unit = user_unit;
        _str_mgr = str_mgr;
        _detail_mode = detail_mode;
        
        // Every later cast to MWMainActivity uses this context or the layout's context, so the
        // parent must belong to that activity.
        context = parent.getContext();
        this.recordInfo = recordInfo;

        if (DEBUG) {
            Log.d(TAG, "detail_mode: " + detail_mode);
        }
        
        // Detail mode always creates a fresh holder and looks the views up again, even for a
        // reused convertView, and does not store the holder in the view's tag.
        if (detail_mode) {
            viewHolder  = new ViewHolder();
            if (convertView == null) {
                _parent_layout = (RelativeLayout) LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.item_daily_record_detail, null);
            }
            else {
                _parent_layout = (RelativeLayout) convertView;
            }

            findViews();
        }
        else {
            if (convertView == null) {

                // List mode with no view to reuse: inflate the compact layout, look its views up
                // once and store the holder in the tag for later reuse.
                View rootView = null;
                rootView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_daily_record, null);
                viewHolder  = new ViewHolder();
                _parent_layout = (RelativeLayout) rootView;

                findViews();
                rootView.setTag(viewHolder);

            }
            else {
                // List mode reuse: the holder from the first inflation is taken back from the tag,
                // so findViews is skipped and detail-only fields stay null.
                viewHolder = (ViewHolder) convertView.getTag();
                _parent_layout = (RelativeLayout) convertView;
            }
        }

        // Runs on each construction, so a reused layout is fully rewritten; any widget initViews
        // shows in one case must be reset in the others, or a previous record's state leaks
        // through.
        initViews();
    }

    /**
     * Returns the root to be handed back to the adapter or added to a container.
     */
    public View getView() {

        return _parent_layout;
    }

    /**
     * Caches findViewById results for one inflated layout. Fields looked up only under
     * _detail_mode (tables, map, GomoreData frame, charts) are null in list mode, so code touching
     * them must stay behind a detail-mode check or a null test.
     */
    class ViewHolder {
        BezelImageView profileImage;
        ImageView moreAction, statusImage, medal;

        RelativeLayout tableLayout, paceTableLayout, lapTableLayout, mapInfoLayout, mapLayout, recordSummaryLayout, pic3Layout;

        TextView profileText, statusText, uploadTime, uploadType, monthText, monthValue, monthValueUnit, time;

        TextView raceName, raceTime, racePace, raceUnit, raceDistance, raceDistanceUnit;

        LinearLayout statusLayout, equipLayout, picLayout, pic2Layout, layoutGoRace;

        LinearLayout paceTableRowLayout, lapTableRowLayout, layoutAltitude, goalLayout, layoutRatingScoreFrame, layoutAddRating, raceSummaryLayout, monthLayout;

        LinearLayout multiSportLayout;

        TextView detailText, descText, morePic, morePaceRow, moreLapRow;

        TextView distance, pace;

        LineChart lineChart, lineChartHr, hrMinChart;

        TextView paceSummary, textViewCommentModify, hideMapText, horizontalBarChartDescription;

        TextView equipText, equipValue;

        ImageView pic1, pic2, pic3, fakeMap;
        ImageView typeImage, equipImage, imageViewGoRace;

        TextView pipe1, pipe2;

        TextView goalText;

        RatingBar ratingBarRatingScore;
        TextView textViewRatingComment, textViewRacePlanDeclaration;
        HorizontalBarChart horizontalBarChart;

        LinearLayout layoutGomore, chartDescriptionLayout;

        TextView chartTitle1, chartTitle2, chartTitle3, chartTitle4, chartTitle5;
        TextView chartDescription1, chartDescription2, chartDescription3, chartDescription4, chartDescription5;

        ActionLikeCommentView actionLikeCommentView;

        TextView hrMinChartTitle;
    }

    /**
     * Fills the holder from _parent_layout: the views both layouts share first, then the
     * detail-only ones. Any id missing from the inflated layout leaves its field null without an
     * error here.
     */
    void findViews() {

        viewHolder.medal = _parent_layout.findViewById(R.id.dailyRecordItem_medal);

        viewHolder.moreAction = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_moreAction);
        viewHolder.profileImage = (BezelImageView) _parent_layout.findViewById(R.id.dailyRecordItem_profileImage);
        viewHolder.profileText = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_profileText);
        viewHolder.statusLayout = _parent_layout.findViewById(R.id.dailyRecordItem_statusLayout);
        viewHolder.statusImage = (ImageView) _parent_layout.findViewById(R.id.dailyRecordItem_statusImage);
        viewHolder.statusText = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_statusText);
        viewHolder.uploadTime = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_uploadTime);
        viewHolder.uploadType = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_uploadType);

        viewHolder.raceSummaryLayout = _parent_layout.findViewById(R.id.dailyRecordItem_raceSummaryLayout);
        viewHolder.raceName = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_raceName);
        viewHolder.raceDistance = _parent_layout.findViewById(R.id.dailyRecordItem_raceDistance);
        viewHolder.raceDistanceUnit = _parent_layout.findViewById(R.id.dailyRecordItem_raceDistanceUnit);
        viewHolder.raceTime = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_raceTime);
        viewHolder.racePace = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_racePace);
        viewHolder.raceUnit = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_racePaceUnit);

        viewHolder.recordSummaryLayout = (RelativeLayout)_parent_layout.findViewById(R.id.dailyRecordItem_recordSummaryLayout);
        viewHolder.typeImage = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_typeImage);
        viewHolder.distance = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_distance);
        viewHolder.pipe1 = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_pipe1);
        viewHolder.time = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_time);
        viewHolder.pipe2 = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_pipe2);
        viewHolder.pace = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_pace);

        viewHolder.detailText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_detailText);
        viewHolder.layoutRatingScoreFrame = _parent_layout.findViewById(R.id.dailyRecordItem_scoreFrame);
        viewHolder.ratingBarRatingScore = _parent_layout.findViewById(R.id.dailyRecordItem_ratingScore);
        viewHolder.textViewRatingComment = _parent_layout.findViewById(R.id.dailyRecordItem_ratingComment);
        viewHolder.textViewCommentModify = _parent_layout.findViewById(R.id.dailyRecordItem_ratingCommentModify);
        viewHolder.layoutAddRating = _parent_layout.findViewById(R.id.dailyRecordItem_AddRating);


        viewHolder.textViewRacePlanDeclaration = _parent_layout.findViewById(R.id.dailyRecordItem_racePlanDeclaration);
        viewHolder.paceSummary = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_paceSummary);
        viewHolder.monthLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_monthLayout);
        viewHolder.monthText = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_monthText);
        viewHolder.monthValue = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_monthValue);
        viewHolder.monthValueUnit = _parent_layout.findViewById(R.id.dailyRecordItem_monthValueUnit);


        viewHolder.goalLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_goalLayout);
        viewHolder.goalText = _parent_layout.findViewById(R.id.dailyRecordItem_goalText);
        viewHolder.equipLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_equipLayout);
        viewHolder.equipImage = (ImageView) _parent_layout.findViewById(R.id.dailyRecordItem_equipImage);
        viewHolder.equipText = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_equipText);
        viewHolder.equipValue = (TextView) _parent_layout.findViewById(R.id.dailyRecordItem_equipValue);

        viewHolder.descText = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_descText);

        viewHolder.multiSportLayout = _parent_layout.findViewById(R.id.dailyRecordItem_multiSportLayout);

        viewHolder.picLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_picLayout);
        viewHolder.pic1 = (ImageView) _parent_layout.findViewById(R.id.dailyRecordItem_pic1);
        viewHolder.pic2Layout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_pic2Layout);
        viewHolder.pic2 = (ImageView) _parent_layout.findViewById(R.id.dailyRecordItem_pic2);
        viewHolder.pic3Layout = (RelativeLayout) _parent_layout.findViewById(R.id.dailyRecordItem_pic3Layout);
        viewHolder.pic3 = (ImageView) _parent_layout.findViewById(R.id.dailyRecordItem_pic3);
        viewHolder.morePic = (TextView)_parent_layout.findViewById(R.id.dailyRecordItem_morePic);
        viewHolder.layoutGoRace = _parent_layout.findViewById(R.id.dailyRecordItem_goRaceLayout);
        viewHolder.imageViewGoRace = _parent_layout.findViewById(R.id.dailyRecordItem_goRace);

        // These ids are looked up only in detail mode, which is why drawPaceTable, drawLapTable
        // and the chart code are reached only from the detail branch of initViews.
        if (_detail_mode) {

            viewHolder.layoutGomore = _parent_layout.findViewById(R.id.dailyRecordItem_gomoreFrame);

            viewHolder.tableLayout = (RelativeLayout) _parent_layout.findViewById(R.id.dailyRecordItem_tableLayout);
            viewHolder.paceTableLayout = (RelativeLayout) _parent_layout.findViewById(R.id.dailyRecordItem_paceTableLayout);
            viewHolder.paceTableRowLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_paceTableRowLayout);
            viewHolder.morePaceRow = _parent_layout.findViewById(R.id.dailyRecordItem_morePaceRow);
            viewHolder.lapTableLayout = (RelativeLayout) _parent_layout.findViewById(R.id.dailyRecordItem_lapTableLayout);
            viewHolder.lapTableRowLayout = (LinearLayout) _parent_layout.findViewById(R.id.dailyRecordItem_lapTableRowLayout);
            viewHolder.moreLapRow = _parent_layout.findViewById(R.id.dailyRecordItem_moreLapRow);
            viewHolder.mapInfoLayout = _parent_layout.findViewById(R.id.dailyRecordItem_mapInfoLayout);
            viewHolder.hideMapText = _parent_layout.findViewById(R.id.dailyRecordItem_hideMapText);
            viewHolder.mapLayout = _parent_layout.findViewById(R.id.dailyRecordItem_mapLayout);
            viewHolder.fakeMap = _parent_layout.findViewById(R.id.dailyRecordItem_fakeMap);

            viewHolder.layoutAltitude = _parent_layout.findViewById(R.id.dailyRecordItem_layoutAltitude);

            viewHolder.horizontalBarChart = _parent_layout.findViewById(R.id.dailyRecordItem_horizontalBarChart);
            viewHolder.chartDescriptionLayout = _parent_layout.findViewById(R.id.dailyRecordItem_chartDescriptionLayout);
            viewHolder.chartTitle1 = _parent_layout.findViewById(R.id.dailyRecordItem_chartTitle1);
            viewHolder.chartTitle2 = _parent_layout.findViewById(R.id.dailyRecordItem_chartTitle2);
            viewHolder.chartTitle3 = _parent_layout.findViewById(R.id.dailyRecordItem_chartTitle3);
            viewHolder.chartTitle4 = _parent_layout.findViewById(R.id.dailyRecordItem_chartTitle4);
            viewHolder.chartTitle5 = _parent_layout.findViewById(R.id.dailyRecordItem_chartTitle5);

            viewHolder.chartDescription1 = _parent_layout.findViewById(R.id.dailyRecordItem_chartDescription1);
            viewHolder.chartDescription2 = _parent_layout.findViewById(R.id.dailyRecordItem_chartDescription2);
            viewHolder.chartDescription3 = _parent_layout.findViewById(R.id.dailyRecordItem_chartDescription3);
            viewHolder.chartDescription4 = _parent_layout.findViewById(R.id.dailyRecordItem_chartDescription4);
            viewHolder.chartDescription5 = _parent_layout.findViewById(R.id.dailyRecordItem_chartDescription5);

            viewHolder.horizontalBarChartDescription = _parent_layout.findViewById(R.id.dailyRecordItem_horizontalBarChartDescription);

            viewHolder.lineChart = _parent_layout.findViewById(R.id.dailyRecordItem_lineChart);
            viewHolder.lineChartHr = _parent_layout.findViewById(R.id.dailyRecordItem_lineChartNew);
            viewHolder.hrMinChartTitle = _parent_layout.findViewById(R.id.dailyRecordItem_hrMinChartTitle);
            viewHolder.hrMinChart = _parent_layout.findViewById(R.id.dailyRecordItem_hrMinChart);
        }

        // Looked up in both modes because initViews always wires the like, comment and detail
        // actions.
        viewHolder.actionLikeCommentView = _parent_layout.findViewById(R.id.dailyRecordItem_actionView);
    }


    /**
     * Appends rows s_i to e_i-1 of the per-kilometre (or per-mile) pace table to
     * paceTableRowLayout, with a header row when create is true. It is called once for the first
     * rows and again from the expand click for the rest, so it must keep the running total
     * consistent across the two calls.
     */
    final void drawPaceTable(int s_i, int e_i, boolean create) {
        
        // Running total for the cumulative-time column; it is first seeded with all laps before
        // s_i, so an expanded call starting at row 10 continues from the sum of laps 0 to 9.
        int ttl_time=0;
        DecimalFormat df = new DecimalFormat("0.0");
        for (int k=0; k<s_i; ++k) {
            // The seed uses the same unit array as the rows below; a mismatch would make the
            // cumulative column jump.
            if (_user_unit == UserProfile.UNIT_METRIC) {
                ttl_time += _tr._ana.lap_time_km[k];
            }
            else {
                ttl_time += _tr._ana.lap_time_mi[k];
            }
        }
        
        // header row
        if (create) {
            RelativeLayout table_row2 = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_pacetable, null);
            TextView textView1 = table_row2.findViewById(R.id.pacetable_col0);
            TextView textView2 = table_row2.findViewById(R.id.pacetable_col1);
            TextView textView3 = table_row2.findViewById(R.id.pacetable_col2);
            
            // Header content depends on workout type; types not listed here, such as swimming, get
            // no header row at all.
            switch (_tr._workout_type) {
                case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                case WorkoutTypeMgr.RACE_MARATHON_ID:
                case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                case WorkoutTypeMgr.TRAINING_HIKING_ID: {
                    textView1.setBackgroundResource(R.color.logo_yellow);
                    textView1.getBackground().setAlpha(100);
                    textView2.setBackgroundResource(R.color.logo_yellow);
                    textView2.getBackground().setAlpha(50);
                    textView3.setBackgroundResource(R.color.logo_yellow);
                    textView3.getBackground().setAlpha(100);

                    if (_user_unit == UserProfile.UNIT_METRIC) {
                        textView1.setText(_str_mgr.getString(R.string.dist) + "\n(km)");
                        textView2.setText(_str_mgr.getString(R.string.pace) + "\n(/km)");
                    }
                    else {
                        textView1.setText(_str_mgr.getString(R.string.dist) + "\n(mi)");
                        textView2.setText(_str_mgr.getString(R.string.pace) + "\n(/mi)");
                    }
                    // The third column shows average heart rate when the record has a non-empty
                    // per-km heart-rate array, otherwise cumulative time; the row loop makes the
                    // same test so header and cells agree.
                    textView3.setLines(2);
                    //根據hr_km_bpm決定顯示啥
                    if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                        textView3.setText(context.getString(R.string.avg_heart_rate));
                    } else {
                        textView3.setText(_str_mgr.getString(R.string.accumulate_time));
                    }
                    viewHolder.paceTableRowLayout.addView(table_row2);

                    break;
                }
                // Cycling headers show speed units (km/h or mph) and a slope column instead of
                // pace per distance.
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                case WorkoutTypeMgr.RACE_BIKE_ID:

                    textView1.setBackgroundResource(R.color.logo_yellow);
                    textView1.getBackground().setAlpha(100);
                    textView2.setBackgroundResource(R.color.logo_yellow);
                    textView2.getBackground().setAlpha(50);
                    textView3.setBackgroundResource(R.color.logo_yellow);
                    textView3.getBackground().setAlpha(100);

                    if (_user_unit == UserProfile.UNIT_METRIC) {
                        textView1.setText(_str_mgr.getString(R.string.dist) + "\n(km)");
                        textView2.setText(_str_mgr.getString(R.string.pace) + "\n(km/h)");
                    }
                    else {
                        textView1.setText(_str_mgr.getString(R.string.dist) + "\n(mi)");
                        textView2.setText(_str_mgr.getString(R.string.pace) + "\n(mph)");
                    }
                    textView3.setLines(2);
                    textView3.setText(_str_mgr.getString(R.string.slope) + "\n(%)");
                    viewHolder.paceTableRowLayout.addView(table_row2);
                    break;
            }

        }
        
        // One inflated row per index; the index guards below skip indices past the end of the lap
        // array, so e_i may safely exceed it.
        for (int i=s_i; i<e_i; ++i) {
            
            RelativeLayout table_row2 = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
            TextView textView1 = table_row2.findViewById(R.id.pacetable_col0);
            TextView textView2 = table_row2.findViewById(R.id.pacetable_col1);
            TextView textView3 = table_row2.findViewById(R.id.pacetable_col2);

            switch (_tr._workout_type) {
                case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                case WorkoutTypeMgr.RACE_MARATHON_ID:
                case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                case WorkoutTypeMgr.TRAINING_HIKING_ID: {
                    // For running-like types the km array bounds the loop even in imperial units,
                    // and the mile branch reads lap_time_mi at the same index, so that array must
                    // be at least as long.
                    if (i < _tr._ana.lap_time_km.length) {
                        // 公里數
                        if (_user_unit == UserProfile.UNIT_METRIC) {
                            // 公里數及背景色設定
                            if (i != (_tr._ana.lap_time_km.length - 1))
                                textView1.setText(String.valueOf(i+1));
                            else
                                textView1.setText(df.format(_tr._ana.total_distance));
                            textView1.getBackground().setAlpha(30);
                            // 配速
                            if (i == (_tr._ana.lap_time_km.length-1)) {
                                // The last entry is a partial lap, so its time is scaled up to a
                                // full-kilometre pace: 10.4 km total gives a fraction of about
                                // 0.4, and a 130 s last lap gives 325 s/km, printed as 05'25". The
                                // last row's label also shows the total distance (10.4) instead of
                                // a lap number.
                                double lastLapFraction = _tr._ana.total_distance % 1.0;
                                int lastLapPace = (int)((double)_tr._ana.lap_time_km[i] / lastLapFraction);
                                textView2.setText(String.format("%1$02d'%2$02d\"", (int)((long)lastLapPace / 60), (int)((long)lastLapPace % 60)));
                            }
                            else
                                textView2.setText(String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_km[i]/60), (int)(_tr._ana.lap_time_km[i]%60)));
                            // Adds this lap after its pace is printed, so the cumulative cell
                            // includes the current lap.
                            ttl_time += _tr._ana.lap_time_km[i];

                            //根據hr_km_bpm決定顯示啥
                            if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                                // JSONArray.optString returns an empty string for an index with no
                                // value, so a heart-rate array shorter than the lap array leaves
                                // blank cells.
                                textView3.setText((_tr.hrKmBpm.optString(i)));
                            } else {
                                textView3.setText(Consts.strTime(ttl_time));
                            }
                        }
                        else {
                            // 公里數及背景色設定
                            if (i != (_tr._ana.lap_time_mi.length-1))
                                textView1.setText(String.valueOf(i+1));
                            else
                                textView1.setText(df.format(_tr._ana.total_distance * UnitConversions.KM_TO_MI));
                            textView1.getBackground().setAlpha(30);
                            // 配速
                            if (i == (_tr._ana.lap_time_mi.length-1)) {
                                // Same partial-lap scaling in miles: the total distance is
                                // converted first, and its fractional part divides the last mile's
                                // time.
                                double lastLapFraction = _tr._ana.total_distance * UnitConversions.KM_TO_MI % 1.0;
                                int lastLapPace = (int)((double)_tr._ana.lap_time_mi[i] / lastLapFraction);
                                textView2.setText(String.format("%1$02d'%2$02d\"", (int)((long)lastLapPace / 60), (int)((long)lastLapPace % 60)));
                            }
                            else
                                textView2.setText(String.format("%1$02d'%2$02d\"", (int)(_tr._ana.lap_time_mi[i]/60), (int)(_tr._ana.lap_time_mi[i]%60)));
                            ttl_time += _tr._ana.lap_time_mi[i];

                            //根據hr_km_bpm決定顯示啥
                            if (_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0) {
                                textView3.setText(_tr.hrKmBpm.optString(i));
                            } else {
                                textView3.setText(Consts.strTime(ttl_time));
                            }
                        }

                        viewHolder.paceTableRowLayout.addView(table_row2);
                    }
                    break;
                }

                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                case WorkoutTypeMgr.RACE_BIKE_ID:{
                    // For cycling, rows are written only when e_i exceeds 10; otherwise the whole
                    // pace section is hidden and no rows are added.
                    if (e_i > 10){

                        if (i < _tr._ana.lap_time_km.length) {
                            // 公里數及背景色設定
                            if (_user_unit == UserProfile.UNIT_METRIC) {
                                if (i != (_tr._ana.lap_time_km.length-1))
                                    textView1.setText(String.valueOf(i+1));
                                else
                                    textView1.setText(df.format(_tr._ana.total_distance));
                                textView1.getBackground().setAlpha(30);
                                // 配速
                                textView2.setText(df.format(3600.0/_tr._ana.lap_time_km[i]));
                                // Slope value and its background colour come from the record's
                                // waypoint data; Color.parseColor throws IllegalArgumentException
                                // if a _slope_tag entry is not a valid colour string.
                                textView3.setText(df.format(_tr._wpt._slope[i]) +" %");
                                textView3.setBackgroundColor(Color.parseColor(_tr._wpt._slope_tag[i]));
                                textView3.getBackground().setAlpha(90);

                            }
                            else {
                                if (i != (_tr._ana.lap_time_mi.length-1))
                                    textView1.setText(String.valueOf(i+1));
                                else
                                    textView1.setText(df.format(_tr._ana.total_distance * UnitConversions.KM_TO_MI));
                                textView1.getBackground().setAlpha(30);
                                // 配速
                                textView2.setText(df.format(3600.0/_tr._ana.lap_time_mi[i]));
                                // In imperial units no slope is shown, only a dash.
                                textView3.setText("-");
                            }

                            viewHolder.paceTableRowLayout.addView(table_row2);
                        }

                    }else {
                        viewHolder.paceTableLayout.setVisibility(View.GONE);
                    }

                    break;
                }

            }
        }
    }

    /**
     * Appends rows s_i to e_i-1 of the lap table (lap number, time/distance, pace with the gap to
     * the fastest lap). m is the index of the reference lap chosen in initViews; like
     * drawPaceTable, it is called for the first ten rows and again from the expand click.
     */
    final void drawLapTable(int s_i, int e_i, int m, boolean create) {

        DecimalFormat df = new DecimalFormat("0.00");
        
        // Reference pace in seconds per kilometre from lap m: 240 s over 1.0 km gives 240.
        int min_pace = (int)((double)_tr._ana.lap_time_ary[m] / _tr._ana.lap_dist_ary[m]) ;
        if (create) {
            RelativeLayout table_row2 = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_laptable, null);
            TextView tableRow1 = table_row2.findViewById(R.id.laptable_col0);
            TextView tableRow2 = table_row2.findViewById(R.id.laptable_col1);
            TextView tableRow3 = table_row2.findViewById(R.id.laptable_col2);
            tableRow1.setBackgroundResource(R.color.pt_lap_title_bg);
            tableRow1.getBackground().setAlpha(100);
            tableRow1.setText(R.string.lap_count);
            tableRow2.setBackgroundResource(R.color.pt_time_dist_title_bg);
            tableRow2.getBackground().setAlpha(50);
            tableRow2.setText(R.string.time_dist);
            tableRow3.setBackgroundResource(R.color.pt_pace_title_bg);
            tableRow3.getBackground().setAlpha(100);
            tableRow3.setText(R.string.pace_difference);

            // The header row is added only for these types; any other type gets value rows with no
            // header.
            switch (_tr._workout_type) {
                case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                case WorkoutTypeMgr.RACE_MARATHON_ID:
                case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                case WorkoutTypeMgr.TRAINING_SWIM_ID:
                case WorkoutTypeMgr.RACE_BIKE_ID:
                case WorkoutTypeMgr.TRAINING_HIKING_ID:
                    viewHolder.lapTableRowLayout.addView(table_row2);
                    break;
            }
            
        }
        //swim /100 的pace_diff分秒
        if(_tr._workout_type == WorkoutTypeMgr.TRAINING_SWIM_ID){
            // Swim paces are shown per 100 m, so the reference is divided by 10 to match the
            // per-row swim pace, e.g. 1200 s/km becomes 120 s/100 m.
            min_pace = min_pace/10 ;
        }
        for (int i=s_i; i<e_i; ++i) {

            RelativeLayout table_row2 = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
            TextView tableRow1 = table_row2.findViewById(R.id.laptable_col0);
            TextView tableRow2 = table_row2.findViewById(R.id.laptable_col1);
            TextView tableRow3 = table_row2.findViewById(R.id.laptable_col2);

            // Each row is numbered from 1 regardless of where the slice starts, so the expanded
            // slice continues at 11.
            tableRow1.setText(String.valueOf(i+1));
            tableRow1.getBackground().setAlpha(30);
            switch (_tr._workout_type) {
                case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
                case WorkoutTypeMgr.RACE_MARATHON_ID:
                case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
                case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
                case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                case WorkoutTypeMgr.TRAINING_HIKING_ID:{

                    if (i < _tr._ana.lap_time_ary.length) {
                        // Seconds per kilometre for this lap; a 200 s lap over 0.8 km gives 250,
                        // and against a 240 reference the gap is +10 s, shown as (+00'10").
                        int pace = (int) ((double) _tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);
                        int pace_to_min = pace - min_pace;
                        // 時間/距離
                        if (_user_unit == UserProfile.UNIT_METRIC) {
                            // The second column shows lap time and distance in whole metres (or
                            // the mile-converted value times 1000), e.g. 04'00" / 1000.
                            tableRow2.setText(String.format("%1$02d'%2$02d\"", (int) (_tr._ana.lap_time_ary[i] / 60), (int) (_tr._ana.lap_time_ary[i] % 60)) + " / " + String.valueOf((int) (_tr._ana.lap_dist_ary[i] * 1000.0)));
                        } else {
                            tableRow2.setText(String.format("%1$02d'%2$02d\"", (int) (_tr._ana.lap_time_ary[i] / 60), (int) (_tr._ana.lap_time_ary[i] % 60)) + " / " + String.valueOf((int) (_tr._ana.lap_dist_ary[i] * UnitConversions.KM_TO_MI * 1000.0)));
                            // For imperial units, seconds per km divided by the km-to-mile factor
                            // gives seconds per mile; the gap is converted the same way.
                            pace = (int) ((double) pace / UnitConversions.KM_TO_MI);
                            pace_to_min= (int) ((double) pace_to_min / UnitConversions.KM_TO_MI);
                        }
                        // 與最佳圈配速對比
                        String pace_to_minStr = "";
                        // A slower lap gets a "+" gap suffix, the reference lap itself gets the
                        // highlight colour, and a negative gap shows no suffix.
                        if (pace_to_min > 0) {
                            pace_to_minStr = " (+" + String.format("%1$02d'%2$02d\"", (pace_to_min / 60), (pace_to_min % 60)) + ")";
                        } else if (pace_to_min == 0) {
                            tableRow3.setBackgroundResource(R.color.pt_min_pace_bg);
                            tableRow3.setTextColor(Color.parseColor("#ffffff"));
                        }
                        // A lap with zero distance shows a dash instead of a pace, which also
                        // avoids printing the result of dividing by zero.
                        if (_tr._ana.lap_dist_ary[i] > 0.0)
                            tableRow3.setText(String.format("%1$02d'%2$02d\"", (pace / 60), (pace % 60)) + pace_to_minStr);
                        else
                            tableRow3.setText("-");

                        viewHolder.lapTableRowLayout.addView(table_row2);
                    }
                    break;
                }
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                case WorkoutTypeMgr.RACE_BIKE_ID:
                {
                    if (i < _tr._ana.lap_time_ary.length) {
                        // Speed in km/h from the integer seconds-per-km pace: 240 s/km gives 15.0
                        // km/h; the reference speed is derived the same way from min_pace.
                        double pace = 3600.0 / (int) ((double) _tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);
                        double min_pace_ = 3600.0 / min_pace;
                        double pace_to_min = pace - min_pace_;
                        // 時間/距離
                        if (_user_unit == UserProfile.UNIT_METRIC) {
                            tableRow2.setText(String.format("%1$02d'%2$02d\"", (int) (_tr._ana.lap_time_ary[i] / 60), (int) (_tr._ana.lap_time_ary[i] % 60)) + " / " + String.valueOf((int) (_tr._ana.lap_dist_ary[i] * 1000.0)));
                        } else {
                            tableRow2.setText(String.format("%1$02d'%2$02d\"", (int) (_tr._ana.lap_time_ary[i] / 60), (int) (_tr._ana.lap_time_ary[i] % 60))
                                    + " / " + String.valueOf((int) (_tr._ana.lap_dist_ary[i] * UnitConversions.KM_TO_MI * 1000.0)));
                            pace = pace * UnitConversions.KM_TO_MI;
                            pace_to_min = pace_to_min * UnitConversions.KM_TO_MI;
                        }
                        // 與最佳圈配速對比
                        String pace_to_minStr = "";
                        // For speed, a slower lap has a lower value, so the gap is negative and
                        // printed as "(-x.xx)" with two decimals.
                        if (pace_to_min < 0.0) {
                            pace_to_minStr = " (-" + df.format(Math.abs(pace_to_min)) + ")";
                        } else if (pace_to_min == 0) {
                            tableRow3.setBackgroundResource(R.color.pt_min_pace_bg);
                            tableRow3.setTextColor(Color.WHITE);
                        }
                        if (_tr._ana.lap_dist_ary[i] > 0.0)
                            tableRow3.setText(df.format(pace) + pace_to_minStr);
                        else
                            tableRow3.setText("-");
                        
                        viewHolder.lapTableRowLayout.addView(table_row2);
                    }
                    break;
                }

                case WorkoutTypeMgr.TRAINING_SWIM_ID:{
                    if (i < _tr._ana.lap_time_ary.length) {
                        // Swim pace per 100 m: 120 s over 0.1 km is 1200 s/km, divided by 10 gives
                        // 120, shown as 02'00". The distance column is always in metres, whatever
                        // the user's unit.
                        int pace = (int) ((double) _tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);
                        pace = pace / 10;
                        int pace_to_min = pace - min_pace;
                        // 時間/距離
                        tableRow2.setText(String.format("%1$02d'%2$02d\"", (int) (_tr._ana.lap_time_ary[i] / 60), (int) (_tr._ana.lap_time_ary[i] % 60)) + " / " + String.valueOf((int) (_tr._ana.lap_dist_ary[i] * 1000.0)));
                        // 與最佳圈配速對比
                        String pace_to_minStr = "";
                        if (pace_to_min > 0) {
                            pace_to_minStr = " (+" + String.format("%1$02d'%2$02d\"", (pace_to_min / 60), (pace_to_min % 60)) + ")";
                        } else if (pace_to_min == 0) {
                            tableRow3.setBackgroundResource(R.color.pt_min_pace_bg);
                            tableRow3.setTextColor(Color.parseColor("#ffffff"));
                        }
                        if (_tr._ana.lap_dist_ary[i] > 0)
                            tableRow3.setText(String.format("%1$02d'%2$02d\"", (pace / 60), (pace % 60)) + pace_to_minStr);
                        else
                            tableRow3.setText("-");
                    }
                    viewHolder.lapTableRowLayout.addView(table_row2);
                    break;
                }
            }
        }
    }


    /**
     * Rebuilds the multi-sport section: a titled summary table with one row per entry in
     * _tr.multiSports (sport, distance, time) and, in detail mode, a blank row followed by a
     * per-sport split table for each entry in multiSportDatas.
     */
    void drawMultiSportTable() {
        RelativeLayout multiSportTitleLayout = (RelativeLayout) LayoutInflater.from(_parent_layout.getContext())
                .inflate(R.layout.subitem_daily_record_pacetable, null);
        TextView title0 = multiSportTitleLayout.findViewById(R.id.pacetable_col0);
        TextView title1 = multiSportTitleLayout.findViewById(R.id.pacetable_col1);
        TextView title2 = multiSportTitleLayout.findViewById(R.id.pacetable_col2);

        title0.setText(context.getString(R.string.multi_sport_type));
        title1.setText(context.getString(R.string.distance));
        title2.setText(context.getString(R.string.time));

        title0.setTextColor(Color.WHITE);
        title1.setTextColor(Color.WHITE);
        title2.setTextColor(Color.WHITE);

        title0.setBackgroundColor(context.getResources().getColor(R.color.dark_green));
        title1.setBackgroundColor(context.getResources().getColor(R.color.main_green));
        title2.setBackgroundColor(context.getResources().getColor(R.color.dark_green));

        viewHolder.multiSportLayout.removeAllViews();
        viewHolder.multiSportLayout.addView(multiSportTitleLayout);


        // The caller only enters here when multiSports is non-empty. The layout was cleared
        // above, so a recycled holder shows only this record's rows.
        for (int i=0; i<_tr.multiSports.size(); ++i) {

            RelativeLayout table_row = (RelativeLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
            TextView text0 = table_row.findViewById(R.id.pacetable_col0);
            TextView text1 = table_row.findViewById(R.id.pacetable_col1);
            TextView text2 = table_row.findViewById(R.id.pacetable_col2);


            String sportName = _tr.multiSports.get(i).name;

            // The known sport keys are shown as localized names; any other key is shown as given.
            switch (sportName) {
                case "cycling":
                    text0.setText(context.getString(R.string.user_goal_cycling));
                    break;

                case "swimming":
                    text0.setText(context.getString(R.string.user_goal_swimming));
                    break;

                case "running":
                    text0.setText(context.getString(R.string.user_goal_running));
                    break;

                default:
                    text0.setText(_tr.multiSports.get(i).name);
                    break;
            }
            text0.setBackgroundColor(Color.WHITE);

            // Distance is printed as the raw double with no unit or rounding.
            text1.setText(String.valueOf(_tr.multiSports.get(i).dist));
            text2.setText(Consts.strTime(_tr.multiSports.get(i).time));

            viewHolder.multiSportLayout.addView(table_row);
        }

        // multisport details
        if (_detail_mode && _tr.multiSportDatas != null && _tr.multiSportDatas.size() > 0) {

            for (int j=0; j<_tr.multiSportDatas.size(); ++j) {

                // blank row
                addBlankRow();

                // detail table of each sport
                addSportTable(_tr.multiSportDatas.get(j));
            }
        }

        // The caller hides this layout before deciding whether to draw it, so it becomes visible
        // only when multiSports is non-empty.
        viewHolder.multiSportLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a sport-name header followed by one three-column row per detail entry (split, data,
     * accumulated time) to the multi-sport layout.
     */
    private void addSportTable(TrainingRecord.MultiSportData multiSportData) {

        addSportHeader(multiSportData.sport);

        ArrayList<TrainingRecord.MultiSportDataDetail> datas = multiSportData.dataDetails;
        for (int i=0; i<datas.size(); ++i) {
            TrainingRecord.MultiSportDataDetail multiSportDataDetail = datas.get(i);
            RelativeLayout table_row = (RelativeLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
            TextView tableRow1 = table_row.findViewById(R.id.laptable_col0);
            TextView tableRow2 = table_row.findViewById(R.id.laptable_col1);
            TextView tableRow3 = table_row.findViewById(R.id.laptable_col2);

            // The first detail row gets a yellow tint in all three columns, which sets it apart
            // from the data rows; later rows tint only the first column.
            if (i == 0) {
                tableRow1.setBackgroundResource(R.color.logo_yellow);
                tableRow1.getBackground().setAlpha(50);
                tableRow2.setBackgroundResource(R.color.logo_yellow);
                tableRow2.getBackground().setAlpha(50);
                tableRow3.setBackgroundResource(R.color.logo_yellow);
                tableRow3.getBackground().setAlpha(50);
            }
            else {
                tableRow1.setBackgroundResource(R.color.text_normal);
                tableRow1.getBackground().setAlpha(50);

            }

            tableRow1.setText(multiSportDataDetail.split);
            tableRow2.setText(multiSportDataDetail.data);
            tableRow3.setText(multiSportDataDetail.accTime);

            viewHolder.multiSportLayout.addView(table_row);
        }
    }

    /**
     * Builds a one-cell header row naming the sport, with localized names for the three known keys
     * and the raw key otherwise.
     */
    private void addSportHeader(String sport) {
        RelativeLayout table_row = (RelativeLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_laptable, null);
        TextView tableRow1 = table_row.findViewById(R.id.laptable_col0);
        TextView tableRow2 = table_row.findViewById(R.id.laptable_col1);
        TextView tableRow3 = table_row.findViewById(R.id.laptable_col2);

        tableRow1.setBackgroundColor(Color.WHITE);

        switch (sport) {
            case "running":
                tableRow1.setText(context.getString(R.string.user_goal_running));
                break;

            case "cycling":
                tableRow1.setText(context.getString(R.string.user_goal_cycling));
                break;

            case "swimming":
                tableRow1.setText(context.getString(R.string.user_goal_swimming));
                break;

            default:
                tableRow1.setText(sport);
                break;
        }

        tableRow2.setText("");
        tableRow3.setText("");

        viewHolder.multiSportLayout.addView(table_row);
    }

    /**
     * Adds an empty pace-table-style row as a spacer between the per-sport tables.
     */
    private void addBlankRow() {
        RelativeLayout table_row2 = (RelativeLayout)LayoutInflater.from(_parent_layout.getContext()).inflate(R.layout.subitem_daily_record_pacetable, null);
        TextView textView1 = table_row2.findViewById(R.id.pacetable_col0);
        TextView textView2 = table_row2.findViewById(R.id.pacetable_col1);
        TextView textView3 = table_row2.findViewById(R.id.pacetable_col2);

        textView1.setBackgroundColor(Color.WHITE);
        textView1.setText("");
        textView2.setText("");
        textView3.setText("");

        viewHolder.multiSportLayout.addView(table_row2);
    }


    /**
     * Writes the whole item from _tr: profile and actions, goal, race or record summary, medal,
     * detail line, pace summary, photos, then in detail mode the tables, map and charts, and
     * finally status, description and the like/comment bar. Each section first resets the
     * visibility it may change, because holders are reused across records.
     */
    void initViews() {

        if (_tr == null) {
            return;
        }

        // Builds a new bottom sheet on every bind; the more-action listener below shows this
        // instance.
        initMoreAction();

        win_width = _parent_layout.getContext().getResources().getDisplayMetrics().widthPixels;

        viewHolder.moreAction.setOnClickListener(v -> {

            bottomSheetDialog.show();
        });

        // Both the go-race image and its layout call goRace, which only writes a log line.
        viewHolder.imageViewGoRace.setOnClickListener(v -> {

            goRace();
        });

        viewHolder.layoutGoRace.setOnClickListener(v -> {

            goRace();
        });


        // A blank photo URL is passed to the image loader as null so the view does not keep the
        // previous record's picture; with no owner at all the image is left untouched.
        if (_tr._owner != null) {
            if (_tr._owner.photo_img != null && !TextUtils.isEmpty(_tr._owner.photo_img)) {
                UtilsMgr.getImageLoader(context).displayImage(_tr._owner.photo_img, viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
            } else {
                UtilsMgr.getImageLoader(context).displayImage(null, viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
            }
        }

        // The click builds a Like holding the owner's id, name and photo and opens that user's
        // DASHBOARD fragment; it reads _tr._owner at click time, so the owner must be non-null
        // then.
        viewHolder.profileImage.setOnClickListener(v -> {

            Like like = new Like();
            like.setId(String.valueOf(_tr._owner.id));
            like.setName(_tr._owner.name);
            like.setImgUrl(_tr._owner.photo_img);
            ((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
        });

        if (_tr._owner != null && _tr._owner.name != null && !_tr._owner.name.isEmpty()) {

            // The name is run through Html.fromHtml and back to plain text so HTML entities and
            // tags stored in the name display as text.
            String profileName = Html.fromHtml(_tr._owner.name).toString();
            viewHolder.profileText.setText(profileName);
        } else {

            viewHolder.profileText.setText(_tr._owner != null ? _tr._owner.name : "");
        }

        viewHolder.profileText.setOnClickListener(v -> {
            Like like = new Like();
            like.setId(String.valueOf(_tr._owner.id));
            like.setName(_tr._owner.name);
            like.setImgUrl(_tr._owner.photo_img);
            ((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
        });

        // Breaks the record's timestamp into year, month, day, hour and minute; Time.month is
        // 0-based, which is why the detail line adds 1.
        Time date = new Time();
        date.set(_tr._date_time_utc);

        viewHolder.monthValue.setTypeface(UtilsMgr.getDinTf(context));
        // Calendar months are also 0-based, so Time.month can be set directly to get the short
        // localized month name for goal and total labels.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, date.month);
        String curretnMonthString = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

        // Goal line and its colour are reset before the switch so a reused item does not keep a
        // previous record's goal.
        viewHolder.goalLayout.setVisibility(View.GONE);
        viewHolder.goalText.setTextColor(Color.BLACK);
        switch (_tr._workout_type) {

            case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
            case WorkoutTypeMgr.RACE_MARATHON_ID:
            case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
            case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
            case WorkoutTypeMgr.RACE_TRIATHLON_ID:
            case WorkoutTypeMgr.RACE_DUATHLON_ID:
            case WorkoutTypeMgr.TRAINING_RUNNING_ID:
            case WorkoutTypeMgr.TRAINING_HIKING_ID:
            case WorkoutTypeMgr.TRAINING_OTHERS_ID: {

                // Show goal
                if (_tr._summary != null && _tr._summary.goalRunDist > 0) {
                    // Monthly progress as a percentage: 150 km run against a 100 km goal gives
                    // 150, which is capped to 100 and turns the text dark green.
                    double percent = ((_tr._summary.sum_run_dist / _tr._summary.goalRunDist) * 100);

                    if (percent > 100) {
                        viewHolder.goalText.setTextColor(context.getResources().getColor(R.color.dark_green));
                        percent = 100;
                    }

                    viewHolder.goalLayout.setVisibility(View.VISIBLE);

                    // The format fills month name, goal distance, the km label and the capped
                    // percent, in that order.
                    viewHolder.goalText.setText(String.format(context.getString(R.string.month_goal_percent), curretnMonthString, _tr._summary.goalRunDist, context.getString(R.string.km), percent));
                }

                break;
            }
            case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
            case WorkoutTypeMgr.RACE_BIKE_ID: {

                // Show goal
                if (_tr._summary != null && _tr._summary.goalBikeDist > 0) {
                    double percent = ((_tr._summary.sum_bike_dist / _tr._summary.goalBikeDist) * 100);

                    if (percent > 100) {
                        viewHolder.goalText.setTextColor(context.getResources().getColor(R.color.dark_green));
                        percent = 100;
                    }

                    viewHolder.goalLayout.setVisibility(View.VISIBLE);

                    viewHolder.goalText.setText(String.format(context.getString(R.string.month_goal_percent), curretnMonthString, _tr._summary.goalBikeDist, context.getString(R.string.km), percent));
                }

                break;
            }

            case WorkoutTypeMgr.TRAINING_SWIM_ID:
                // Show goal
                if (_tr._summary != null && _tr._summary.goalSwimDist > 0) {
                    double percent = ((_tr._summary.sum_swim_dist / _tr._summary.goalSwimDist) * 100);

                    if (percent > 100) {
                        viewHolder.goalText.setTextColor(context.getResources().getColor(R.color.dark_green));
                        percent = 100;
                    }

                    viewHolder.goalLayout.setVisibility(View.VISIBLE);

                    viewHolder.goalText.setText(String.format(context.getString(R.string.month_goal_percent), curretnMonthString, _tr._summary.goalSwimDist, context.getString(R.string.km), percent));
                }

                break;
        }

        viewHolder.raceDistance.setTypeface(UtilsMgr.getDinTf(context));
        viewHolder.raceTime.setTypeface(UtilsMgr.getDinTf(context));
        viewHolder.racePace.setTypeface(UtilsMgr.getDinTf(context));

        // The add-rating prompt is hidden first and shown only in the owner-without-rating branch
        // below.
        viewHolder.layoutAddRating.setVisibility(View.GONE);
        // Races show the race summary block instead of the record summary, and rating and
        // declaration start hidden.
        if(_tr._is_race){
            viewHolder.raceSummaryLayout.setVisibility(View.VISIBLE);
            viewHolder.recordSummaryLayout.setVisibility(View.GONE);
            viewHolder.layoutRatingScoreFrame.setVisibility(View.GONE);
            viewHolder.textViewRacePlanDeclaration.setVisibility(View.GONE);
            viewHolder.raceName.setText(_tr.raceName);

            int rating = _tr.getRatingScore();

            // A rating above zero shows the score and comment; otherwise the owner alone is
            // offered the add-rating prompt.
            if (rating > 0) {
                viewHolder.layoutRatingScoreFrame.setVisibility(View.VISIBLE);
                viewHolder.textViewCommentModify.setVisibility(View.GONE);
                viewHolder.ratingBarRatingScore.setRating(rating);
                viewHolder.textViewRatingComment.setText(_tr.getRatingComment());

            //賽事心得排上方
                String racePlanDeclaration = _tr.getRacePlanDeclaration();
                if (racePlanDeclaration != null && !racePlanDeclaration.isEmpty()) {
                    viewHolder.textViewRacePlanDeclaration.setVisibility(View.VISIBLE);
                    viewHolder.textViewRacePlanDeclaration.setText(String.format(context.getString(R.string.item_declaration), racePlanDeclaration));
                }

                // Only the record's owner sees the modify link; it reads _tr._owner.id directly,
                // so a race record needs a non-null owner.
                if (_tr._owner.id == _user_id) {

                    viewHolder.textViewCommentModify.setVisibility(View.VISIBLE);

                    viewHolder.textViewCommentModify.setOnClickListener(v -> {

                        ((MWMainActivity) context).getSupportFragmentManager().popBackStack();
                        // The current back-stack entry is popped before the rating screen opens,
                        // so the rating fragment replaces this screen rather than stacking on top
                        // of it.
                        prepareModifyRating();
                    });
                }

            } else if (_tr._owner.id == _user_id) {

                viewHolder.layoutAddRating.setVisibility(View.VISIBLE);
                viewHolder.layoutAddRating.setOnClickListener(v -> {

                    ((MWMainActivity) context).getSupportFragmentManager().popBackStack();
                    prepareModifyRating();
                });
            }
        } else {

            // Non-race records show the distance, time and pace row instead of the race block.
            viewHolder.raceSummaryLayout.setVisibility(View.GONE);
            viewHolder.recordSummaryLayout.setVisibility(View.VISIBLE);
        }


        // An UploadType constant is given the record's raw upload value and then asked for its
        // label and whether it counts as manual.
        TrainingRecord.UploadType _type = TrainingRecord.UploadType.ANDROID_MANUAL;
        _type.setValue(_tr.getUploadType());

        boolean isManualUpload = _type.isManual();
        // The label is the type string, a space unless getString() returns the "" literal, then
        // the manual or normal upload word.
        viewHolder.uploadType.setText(_type.getString() + (_type.getString() == "" ? "" : " ") + (isManualUpload ? _str_mgr.getString(R.string.manual_upload) : _str_mgr.getString(R.string.upload)));
        viewHolder.uploadTime.setText(UtilsMgr.getUploadTimeString(context, _tr._create_time));

        DecimalFormat df = new DecimalFormat("0.00");

        // These views are made visible again because the non-distance branch below hides them on a
        // reused holder.
        viewHolder.distance.setVisibility(View.VISIBLE);
        viewHolder.pace.setVisibility(View.VISIBLE);
        viewHolder.pipe1.setVisibility(View.VISIBLE);
        viewHolder.pipe2.setVisibility(View.VISIBLE);
        viewHolder.raceDistanceUnit.setVisibility(View.VISIBLE);
        viewHolder.monthLayout.setVisibility(View.VISIBLE);


        // Fills distance, pace, race figures, the monthly total and equipment per workout type.
        switch (_tr._workout_type) {
            case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
            case WorkoutTypeMgr.RACE_MARATHON_ID:
            case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
            case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
            case WorkoutTypeMgr.RACE_TRIATHLON_ID:
            case WorkoutTypeMgr.RACE_DUATHLON_ID:
            case WorkoutTypeMgr.TRAINING_RUNNING_ID:
            case WorkoutTypeMgr.TRAINING_HIKING_ID: {

                viewHolder.monthText.setText(curretnMonthString +" "+ _str_mgr.getString(R.string.total_dist));

                long paceSeconds = 0 ;
                if (_user_unit == UserProfile.UNIT_METRIC) {
                    viewHolder.distance.setText(String.format(distanceFormat+ _str_mgr.getString(R.string.km), _tr._distance_km));
                    viewHolder.raceDistance.setText(getRaceDistanceString(_tr._distance_km, false));
                    // Seconds per kilometre: 3000 s over 10 km gives 300, shown as 05:00/km.
                    // Minutes are taken modulo 60, so only minutes and seconds appear.
                    paceSeconds = (long)(_tr._time_interval / _tr._distance_km);
                    viewHolder.pace.setText(String.format("%1$02d:%2$02d", (paceSeconds / 60) % 60, paceSeconds % 60) + "/km");



                    // A pace of zero hides the race pace and its unit instead of showing 00:00.
                    if (paceSeconds == 0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(String.format("%1$02d:%2$02d", (paceSeconds / 60) % 60, paceSeconds % 60));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("/km");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    // The monthly total falls back to 0 when the record has no summary.
                    double distTot = _tr._summary != null ? _tr._summary.sum_run_dist : 0;
                    viewHolder.monthValue.setText(df.format(distTot));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                }
                else {
                    viewHolder.distance.setText(String.format(distanceFormat+ _str_mgr.getString(R.string.mi), _tr._distance_km * UnitConversions.KM_TO_MI));
                    viewHolder.raceDistance.setText(getRaceDistanceString(_tr._distance_km, true));
                    // Seconds per mile from the mile-converted distance; the month total below is
                    // converted the same way.
                    paceSeconds = (long)(_tr._time_interval / (_tr._distance_km * UnitConversions.KM_TO_MI));
                    viewHolder.pace.setText(String.format("%1$02d:%2$02d", (paceSeconds / 60) % 60, paceSeconds % 60) + "/mi");

                    if (paceSeconds == 0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(String.format("%1$02d:%2$02d", (paceSeconds / 60) % 60, paceSeconds % 60));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("/mi");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    double distTot = _tr._summary != null ? _tr._summary.sum_run_dist : 0;
                    viewHolder.monthValue.setText(df.format(distTot * UnitConversions.KM_TO_MI));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.mi));
                }

                // Shoe mileage is printed with 0.05 added before two-decimal formatting, so
                // 123.456 km shows as 123.51 km.
                if (_tr._equip_shoes != null) {
                    viewHolder.equipLayout.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setImageResource(R.drawable._ic_equip_shoe);
                    viewHolder.equipText.setText(_tr._equip_shoes.brand + " " + _tr._equip_shoes.name + " ");

                    if (_user_unit == UserProfile.UNIT_METRIC) {
                        viewHolder.equipValue.setText(df.format(_tr._equip_shoes.dist + 0.05) + _str_mgr.getString(R.string.km));
                    }else {
                        viewHolder.equipValue.setText(df.format(_tr._equip_shoes.dist * UnitConversions.KM_TO_MI + 0.05) + _str_mgr.getString(R.string.mi));
                    }
                }else{
                    viewHolder.equipLayout.setVisibility(View.GONE);
                }

                break;
            }

            case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
            case WorkoutTypeMgr.RACE_BIKE_ID:

                viewHolder.monthText.setText(curretnMonthString +" "+ _str_mgr.getString(R.string.total_dist));

                if (_user_unit == UserProfile.UNIT_METRIC) {
                    viewHolder.distance.setText(df.format(_tr._dist_bike) + _str_mgr.getString(R.string.km));
                    viewHolder.raceDistance.setText(df.format(_tr._dist_bike));
                    // Average speed: 30 km in 3600 s gives 30.0, printed with 0.05 added as 30.05
                    // km/h.
                    double _avg_speed = _tr._dist_bike / ((double)_tr._time_interval/3600.0);
                    viewHolder.pace.setText(df.format(_avg_speed + 0.05) + " km/h");


                    // A zero speed hides the race pace and its unit.
                    if (_avg_speed == 0.0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        viewHolder.racePace.setText(df.format(_avg_speed + 0.05));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("km/h");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }
                    double distTot = _tr._summary != null ? _tr._summary.sum_bike_dist : 0;
                    viewHolder.monthValue.setText(df.format(distTot));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                }
                else {
                    viewHolder.distance.setText(df.format(_tr._dist_bike * UnitConversions.KM_TO_MI) + _str_mgr.getString(R.string.mi));
                    viewHolder.raceDistance.setText(df.format(_tr._dist_bike * UnitConversions.KM_TO_MI));
                    double _avg_speed = (_tr._dist_bike * UnitConversions.KM_TO_MI) / ((double)_tr._time_interval/3600.0);
                    viewHolder.pace.setText(df.format(_avg_speed+0.05) + " mph");
                    if (_avg_speed == 0.0) {
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    } else {
                        // In imperial units the race pace text carries " mph" and the unit view
                        // also says "mph".
                        viewHolder.racePace.setText(df.format(_avg_speed + 0.05)+" mph");
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("mph");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    double distTot = _tr._summary != null ? _tr._summary.sum_bike_dist * UnitConversions.KM_TO_MI : 0;
                    viewHolder.monthValue.setText(df.format(distTot));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.mi));
                }
                //equip update
                if (_tr._equip_bike != null) {
                    viewHolder.equipLayout.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setImageResource(R.drawable.daily_record_equip_bike);
                    viewHolder.equipText.setText(_tr._equip_bike.name + " ");
                    if (_user_unit == UserProfile.UNIT_METRIC) {
                        viewHolder.equipValue.setText(df.format(_tr._equip_bike.dist + 0.05) + _str_mgr.getString(R.string.km));
                    } else {
                        viewHolder.equipValue.setText(df.format(_tr._equip_bike.dist * UnitConversions.KM_TO_MI + 0.05) + _str_mgr.getString(R.string.mi));
                    }
                } else {
                    viewHolder.equipLayout.setVisibility(View.GONE);
                }

                break;

            case WorkoutTypeMgr.TRAINING_SWIM_ID: {


                viewHolder.monthText.setText(curretnMonthString +" "+ _str_mgr.getString(R.string.total_dist));

                // Swim distance is shown in whole metres: 1.5 km becomes 1500m.
                viewHolder.distance.setText(String.valueOf((int) (_tr._dist_swim * 1000.0)) + "m");
                viewHolder.raceDistance.setText(String.valueOf((int)(_tr._dist_swim * 1000.0)));
                viewHolder.raceDistanceUnit.setText(context.getString(R.string.item_meter));

                // Minutes per 100 m: 1800 s over 1.5 km gives 30 minutes over 15 hundreds = 2.0,
                // printed with 0.05 added as 2.05/100m.
                double _avg_speed = (_tr._time_interval/60.0)/(_tr._dist_swim*10);
                viewHolder.pace.setText(df.format(_avg_speed+0.05) + "/100m");
                if (_avg_speed == 0.0) {
                    viewHolder.racePace.setVisibility(View.GONE);
                    viewHolder.raceUnit.setVisibility(View.GONE);
                }
                else {
                    viewHolder.racePace.setText(df.format(_avg_speed + 0.05));
                    viewHolder.racePace.setVisibility(View.VISIBLE);
                    viewHolder.raceUnit.setText("/100m");
                    viewHolder.raceUnit.setVisibility(View.VISIBLE);
                }

                double distTot = _tr._summary != null? _tr._summary.sum_swim_dist : 0;
                viewHolder.monthValue.setText(df.format(distTot));
                // The swim monthly total is printed from sum_swim_dist with the km label and no
                // unit conversion.
                viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                viewHolder.equipLayout.setVisibility(View.GONE);

                break;
            }

            // Types without distance hide distance, pace, separators, equipment and the monthly
            // total, leaving only the time.
            case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
            case WorkoutTypeMgr.TRAINING_YOGA_ID:
            case WorkoutTypeMgr.TYPE_DIARY_TENNIS:
            case WorkoutTypeMgr.TYPE_DIARY_GOLF:
            case WorkoutTypeMgr.TYPE_DIARY_BADMINTON:
            case WorkoutTypeMgr.TYPE_DIARY_VOLLEYBALL:
            case WorkoutTypeMgr.TYPE_DIARY_BASKETBALL:
            case WorkoutTypeMgr.TYPE_DIARY_BASEBALL:
            case WorkoutTypeMgr.TRAINING_OTHERS_ID:

                viewHolder.distance.setVisibility(View.GONE);
                viewHolder.pace.setVisibility(View.GONE);
                viewHolder.pipe1.setVisibility(View.GONE);
                viewHolder.pipe2.setVisibility(View.GONE);
                viewHolder.equipLayout.setVisibility(View.GONE);
                viewHolder.monthLayout.setVisibility(View.GONE);
                break;
            // Any other type keeps the distance views as reset above and only hides equipment.
            default:
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
        }


        // 如果是multisport, 將各sport里程數合併起來display
        if (_tr.isMultiSport) {

            // For multi-sport records the shown distance is replaced by the sum of the running,
            // swimming and cycling legs, rounded to whole km: 1.5 + 40 + 10 = 51.5 shows as 52km.
            // Legs with other names are left out.
            double distTotal = 0;

            if (_tr.multiSports != null) {
                for (TrainingRecord.MultiSport multiSport : _tr.multiSports) {
                    if (TextUtils.equals(multiSport.name, "running") ||
                            TextUtils.equals(multiSport.name, "swimming") ||
                            TextUtils.equals(multiSport.name, "cycling"))
                        distTotal += multiSport.dist;
                }
            }

            viewHolder.distance.setText(String.format("%.0f" + context.getString(R.string.km), distTotal));
            viewHolder.raceDistance.setText(String.format("%.0f" + context.getString(R.string.km), distTotal));
        }
        
        // medal and type image
        viewHolder.medal.setVisibility(View.GONE);


        // Picks the medal from type and distance or time, and the type icon for training types;
        // the medal was hidden just above, so only a matching case shows it.
        switch (_tr._workout_type) {
            case WorkoutTypeMgr.RACE_HALF_MARATHON_ID: {

                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardicon_hm);
                break;
            }
            case WorkoutTypeMgr.RACE_MARATHON_ID: {

                // Marathon medals step by finish time: at most 10800 s (3 h), 14400 s or 18000 s,
                // otherwise the plain marathon medal. A 3:30 finish, 12600 s, gets the sub-4 icon.
                if (_tr._time_interval <= 60 * 60 * 3) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub3);
                }
                else if (_tr._time_interval <= 60 * 60 * 4) {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub4);
                }
                else if (_tr._time_interval <= 60 * 60 * 5) {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub5);
                }
                else {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_m);
                }

                break;
            }
            case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID: {

                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardicon_um);
                break;
            }
            case WorkoutTypeMgr.RACE_TRIATHLON_ID: {

                // Triathlon medals step by total distance: 226 km or more, 113 km or more,
                // otherwise the shortest-distance icon.
                if (_tr._distance_km >= 226) {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_226k);
                }
                else if (_tr._distance_km >= 113) {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_113k);
                }
                else {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_51k);
                }

                break;
            }
            case WorkoutTypeMgr.RACE_DUATHLON_ID: {

                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardiconion_duathion);
                break;
            }

            case WorkoutTypeMgr.TRAINING_RUNNING_ID: {

                // Every condition type, listed or not, currently maps to the same running icon.
                int runTypeIndex = _tr._cond_type;
                switch (runTypeIndex) {
                    case 0:
                    case 1:
                    case 2:
                    default:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;

                    case 3:

                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;

                    case 4:

                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;
                }

                if (_tr._summary != null) {
                    // Monthly running medals step by whole hundreds of kilometres: 250 km gives
                    // level 2 and the 200k icon, anything from 900 km up shares the 900k icon, and
                    // under 100 km shows none.
                    int level = ((int)_tr._summary.sum_run_dist) / 100;

                    if (level >= 9) {
                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardicon_900k);
                    }
                    else {
                        switch (level) {
                            case 1:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_100k);
                                break;

                            case 2:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_200k);
                                break;

                            case 3:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_300k);
                                break;

                            case 4:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_400k);
                                break;

                            case 5:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_500k);
                                break;

                            case 6:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_600k);
                                break;

                            case 7:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_700k);
                                break;

                            case 8:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_800k);
                                break;

                        }
                    }
                }

                break;
            }
            case WorkoutTypeMgr.TRAINING_SWIM_ID: {

                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_swimming);

                // A swim race always gets the race swim medal; training swims get a
                // monthly-distance medal instead.
                if (_tr._is_race)
                {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconswim);
                }
                else
                {
                    if (_tr._summary != null) {
                        // Swim levels step every 10 units of sum_swim_dist: 23 gives level 2 and
                        // the 20k icon, 50 or more shares the 50k icon, below 10 shows none.
                        int level = ((int)_tr._summary.sum_swim_dist) / 10;

                        if (level >= 5) {
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconswim_month50k);
                        }
                        else {
                            switch (level) {
                                case 1:

                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month10k);
                                    break;

                                case 2:

                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month20k);
                                    break;

                                case 3:

                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month30k);
                                    break;

                                case 4:

                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month40k);
                                    break;

                            }
                        }
                    }
                }


                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
            }
            case WorkoutTypeMgr.TRAINING_BICYCLE_ID: {

                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_cycling);
                
                if (_tr._summary != null) {
                    // Monthly cycling medals start at level 3 (300 units): levels 1 and 2 show
                    // none, and 1000 or more shares the 1000k icon.
                    int level = ((int)_tr._summary.sum_bike_dist) / 100;

                    if (level >= 10) {

                        viewHolder.medal.setVisibility(View.VISIBLE);
                        viewHolder.medal.setImageResource(R.drawable.awardiconbike_month1000k);
                    }
                    else {
                        switch (level) {

                            case 3:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month300k);
                                break;

                            case 4:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month400k);
                                break;

                            case 5:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month500k);
                                break;

                            case 6:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month600k);
                                break;

                            case 7:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month700k);
                                break;

                            case 8:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month800k);
                                break;

                            case 9:

                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month900k);
                                break;

                        }
                    }
                }
                break;
            }

            case WorkoutTypeMgr.RACE_BIKE_ID: {

                // Bike-race medals use the record's own distance: under 100 falls to the default
                // icon, 100 to 499 get the 100k to 400k icons, and 500 or more the 500k icon.
                int level = (int)_tr._dist_bike / 100;

                if (level >= 5) {

                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconbike_500k);
                }
                else {
                    switch (level) {

                        case 1:

                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_100k);
                            break;

                        case 2:

                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_200k);
                            break;

                        case 3:

                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_300k);
                            break;

                        case 4:

                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_400k);
                            break;

                        default:

                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike);
                            break;
                    }
                }

                break;
            }

            case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_workout);
                break;

            case WorkoutTypeMgr.TRAINING_HIKING_ID:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_hiking);
                break;

            case WorkoutTypeMgr.TRAINING_YOGA_ID:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_yoga);
                break;

            // Types without their own case get the generic icon and no equipment row; race types
            // also land here for the icon, since they only set the medal.
            default:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_other);
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
        }



        /*
         * detail information
         */
        String detail = context.getString(R.string.date) + "：" + String.format("<b>%1$04d-%2$02d-%3$02d %4$02d:%5$02d</b>",
                            date.year,
                            date.month + 1,
                            date.monthDay,
                            date.hour,
                            date.minute);

        // The date always starts the detail line, so it is never empty and the " | " separator
        // tests below always pass. Heart rate and cadence are appended only inside this block, so
        // they appear only when one of the listed fields is present.
        if ((_tr._place != null && !TextUtils.isEmpty(_tr._place)) ||
                (_tr._weather != null && !TextUtils.isEmpty(_tr._weather)) ||
                (_tr._calories > 0) ||
                (_tr._ana != null && _tr._ana.total_steps > 0) ||
                (_tr._ana != null && _tr._ana.SPM > 0) ||
                (_tr._ana != null && _tr._ana.stride > 0.0) ||
                (_tr._wc != null && _tr._wc.wcs.size() > 0)) {

            if (_tr._place != null && !TextUtils.isEmpty(_tr._place)) {

                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.place)  + "：<b>"+_tr._place + "</b>";
            }

            // 天氣
            if (_tr._weather != null && !TextUtils.isEmpty(_tr._weather)) {

                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.weather)  + "：<b>" + _tr._weather + "</b>";
            }

            if (_tr.avgBpm > 0) {
                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.avg_heart_rate) + "：<b>"+String.valueOf(_tr.avgBpm)+"</b>";
            }

            if (_tr.getAvgRPM() > 0) {
                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.avg_cadence)  + "：<b>"+_tr.getAvgRPM()+"</b>";
            }

            if (_tr._calories > 0) {

                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.calorie) + "：<b>"+String.valueOf(_tr._calories) + "Cal</b>";
            }

            if (_tr._ana != null && _tr._ana.total_steps > 0) {

                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.total_steps) + "：<b>"+String.valueOf(_tr._ana.total_steps) + "</b>";
            }

            if (_tr._ana != null && _tr._ana.SPM > 0) {

                if (detail.length() > 0) {

                    detail += " | ";
                }
                detail += context.getString(R.string.SPM) + "：<b>"+String.valueOf(_tr._ana.SPM) + "</b>";
            }

            if (_tr._ana != null && _tr._ana.stride > 0) {

                if (detail.length() > 0) {

                    detail += " | ";
                }
                // The factor 100000 turns kilometres into centimetres: a stride of 0.0011 gives
                // 110 cm.
                detail += context.getString(R.string.stride) + "：<b>"+String.valueOf((int)Math.floor(_tr._ana.stride*100000.0)) + " cm</b>";
            }

            if (_tr._ana != null) {

                // The elevation-model ascent wins over the recorded one when it is positive, and
                // only an ascent above 10 m is printed.
                double ascent = _tr._ana.total_ascent;
                double earth_Ascent = _tr._ana.earth_total_ascent;
                if (earth_Ascent > 0 ) {
                    ascent = earth_Ascent;
                }
                if (ascent > 10) {

                    if (detail.length() > 0) {

                        detail += " | ";
                    }
                    detail += context.getString(R.string.total_ascent) + "：<b>" + String.valueOf((int) Math.floor(ascent)) + " m</b>";
                }
            }

            // The first weather-condition entry is a comma-separated list; it is used only when
            // longer than one character.
            if (_tr._wc != null && _tr._wc.wcs.size() > 0 && _tr._wc.wcs.get(0).length() > 1) {
                String cond_str = _tr._wc.wcs.get(0);

                String[] vals = cond_str.split(",");
                for (int i=0; i<vals.length; ++i) {

                    // Position 0 is printed as temperature in °C, 1 as humidity and 4 as PM2.5;
                    // other positions are ignored.
                    switch (i) {

                        case 0:

                            detail +=  " | " + context.getString(R.string.temperature) + "：<b>"+vals[0]+"°C</b>";
                            break;

                        case 1:

                            detail +=  " | " +  context.getString(R.string.humidity) + "：<b>"+vals[1]+"</b>";
                            break;

                        case 4:

                            // The air-quality text is empty for a non-positive reading, and that
                            // case adds nothing to the line.
                            String airQuality = processPM25(vals[4]);
                            if (airQuality != "") {
                                detail += " | PM2.5：<b>" + airQuality + "</b>";
                            }
                            break;
                    }
                }
            }
        }


        // Html.fromHtml renders the <b> tags built above as bold values.
        viewHolder.detailText.setText(Html.fromHtml(detail));

        // Pace summary
        if (_tr._ana != null && _tr._ana.lap_time_km != null && _tr._ana.lap_time_km.length > 0) {

            // 配速資訊
            String paceSummary = _parent_layout.getContext().getString(R.string.pace) + "：";
            // One entry per kilometre lap, capped at DISPLAY_PACE_LIMIT; this summary always uses
            // lap_time_km, even for imperial users.
            for (int j=0; j<_tr._ana.lap_time_km.length; ++j) {

                if (j >= DISPLAY_PACE_LIMIT) {
                    break;
                }

                // 自行車配速改km/h
                if (_tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID || _tr._workout_type == WorkoutTypeMgr.RACE_BIKE_ID){
                    // Cycling entries are speeds with one decimal: a 120 s lap shows as 30.0.
                    paceSummary = paceSummary + String.format("%.1f",3600.0/_tr._ana.lap_time_km[j]) + " /";
                }
                else {
                    paceSummary = paceSummary + String.format("%1$02d:%2$02d", (int) (_tr._ana.lap_time_km[j] / 60), (int) (_tr._ana.lap_time_km[j] % 60)) + " /";
                }
            }

            // Drops the last "/" so the list does not end with a separator, e.g. laps of 300 and
            // 310 s give "05:00 /05:10 ".
            paceSummary = paceSummary.substring(0, paceSummary.length()-1);

            if (DEBUG) {
                Log.d(TAG, "paceSummaryString: " + paceSummary);
            }

            viewHolder.paceSummary.setVisibility(View.VISIBLE);

            viewHolder.paceSummary.setText(paceSummary);
        }
        else {
            viewHolder.paceSummary.setVisibility(View.GONE);
        }


        // workout type name
        int typeIndex = 0;
        // Only these sports prefix the time with their name; the index points into the sport_types
        // string array, so that array must have at least 12 entries.
        switch (_tr._workout_type) {

            case WorkoutTypeMgr.TRAINING_YOGA_ID:
                typeIndex = 5;
                break;

            case WorkoutTypeMgr.TYPE_DIARY_TENNIS:
                typeIndex = 6;
                break;

            case WorkoutTypeMgr.TYPE_DIARY_GOLF:
                typeIndex = 7;
                break;

            case WorkoutTypeMgr.TYPE_DIARY_BADMINTON:
                typeIndex = 8;
                break;

            case WorkoutTypeMgr.TYPE_DIARY_VOLLEYBALL:
                typeIndex = 9;
                break;

            case WorkoutTypeMgr.TYPE_DIARY_BASKETBALL:
                typeIndex = 10;
                break;

            case WorkoutTypeMgr.TYPE_DIARY_BASEBALL:
                typeIndex = 11;
                break;
        }

        String workoutType = "";
        if (typeIndex > 0) {
            workoutType = context.getResources().getStringArray(R.array.sport_types)[typeIndex] + " ";
        }
        String time = workoutType + Consts.strTime(_tr._time_interval);
        viewHolder.time.setText(time);

        
        // A zero duration hides the race time.
        if (_tr._time_interval == 0) {

            viewHolder.raceTime.setVisibility(View.GONE);
        }
        else {

            viewHolder.raceTime.setText(Consts.strTime(_tr._time_interval));
            viewHolder.raceTime.setVisibility(View.VISIBLE);
        }

        // multi sport
        viewHolder.multiSportLayout.setVisibility(View.GONE);
        // The multi-sport layout is hidden first and redrawn only for records with multi-sport
        // legs.
        if (_tr.multiSports != null && _tr.multiSports.size() > 0) {

            drawMultiSportTable();
        }


        // 上傳照片
        viewHolder.picLayout.setVisibility(View.GONE);
        // The photo strip is hidden, then shown with one, two or three thumbnails depending on how
        // many photos the record has.
        if (_tr._photos != null && _tr._photos.size() > 0) {

            // 顯示幾張
            if (_tr._photos.size() == 1) {


                // A single photo fills the screen width with its own aspect ratio: 1080 px wide
                // and an 800x600 photo give 1080*600/800 = 810 px. Without stored dimensions the
                // height stays 500 px.
                int imageWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int imageHeight = 500;
                if (_tr._photos.get(0).height > 0 && _tr._photos.get(0).width > 0) {

                    imageHeight = imageWidth * _tr._photos.get(0).height / _tr._photos.get(0).width;
                }

                viewHolder.picLayout.getLayoutParams().height = imageHeight;
            }
            else {

                // Two or more photos share a strip 200 dp high.
                int imageHeight = 200;
                viewHolder.picLayout.getLayoutParams().height = UtilsMgr.dpToPixel(_parent_layout.getContext(), imageHeight);
            }

            viewHolder.picLayout.requestLayout();
            viewHolder.picLayout.setVisibility(View.VISIBLE);

            viewHolder.pic2Layout.setVisibility(View.GONE);
            viewHolder.pic3Layout.setVisibility(View.GONE);
            // Each thumbnail stores its index in _tr._photo_idx before opening PHOTOS with the
            // record, so the gallery can start at that photo.
            viewHolder.pic1.setOnClickListener(view -> {

                _tr._photo_idx = 0;

                Activity activity = (Activity) _parent_layout.getContext();
                if (activity != null && activity instanceof MWMainActivity) {
                    ((MWMainActivity)activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                }
            });
            UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(0).url, viewHolder.pic1, UtilsMgr.getDisplayOptions(), null);

            // The second and third cells are revealed one after the other; morePic is hidden
            // unless there are more than three photos.
            if (_tr._photos.size() >= 2) {

                viewHolder.pic2Layout.setVisibility(View.VISIBLE);

                viewHolder.pic3Layout.setVisibility(View.GONE);

                viewHolder.pic2.setOnClickListener(view -> {

                    _tr._photo_idx = 1;

                    Activity activity = (Activity) _parent_layout.getContext();
                    if (activity != null && activity instanceof MWMainActivity) {
                        ((MWMainActivity)activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                    }
                });
                UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(1).url, viewHolder.pic2, UtilsMgr.getDisplayOptions(), null);

                if (_tr._photos.size() >= 3) {

                    viewHolder.pic3Layout.setVisibility(View.VISIBLE);
                    viewHolder.morePic.setVisibility(View.GONE);

                    viewHolder.pic3.setOnClickListener(view -> {

                        _tr._photo_idx = 2;

                        Activity activity = (Activity)_parent_layout.getContext();
                        if (activity != null && activity instanceof MWMainActivity) {
                            ((MWMainActivity)activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                        }
                    });
                    UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(2).url, viewHolder.pic3, UtilsMgr.getDisplayOptions(), null);

                    if (_tr._photos.size() > 3) {

                        // The overlay on the third photo counts the rest: 5 photos show "+2".
                        int morePicNum = _tr._photos.size() - 3;
                        viewHolder.morePic.setVisibility(View.VISIBLE);
                        viewHolder.morePic.setText("+" + morePicNum);
                    }
                }
            }
        }

        // Rows left from a previous bind of this holder are removed before new rows are drawn.
        if (_detail_mode) {
            if (viewHolder.paceTableRowLayout.getChildCount() > 0) {
                viewHolder.paceTableRowLayout.removeAllViews();
            }
            if (viewHolder.lapTableRowLayout.getChildCount() > 0) {
                viewHolder.lapTableRowLayout.removeAllViews();
            }

            // Asks for the record's GomoreData; the training-effect charts are added only when the
            // task reports success.
            getGomoreData(_parent_layout.getContext(),_tr._id);

            // Pace and Lap table
            if (_tr._ana != null &&
                    ((_user_unit == UserProfile.UNIT_METRIC && _tr._ana.lap_time_km != null && _tr._ana.lap_time_km.length > 0) ||
                            (_user_unit == UserProfile.UNIT_IMPERIAL && _tr._ana.lap_time_mi != null && _tr._ana.lap_time_mi.length > 0 )||
                            (_tr._ana.lap_time_ary!=null && _tr._ana.lap_time_ary.length >0) && (_tr._ana.lap_time_ary!=null && _tr._ana.lap_time_ary.length >0))) {

                // Reached when the record has analysis data and either pace laps in the viewer's
                // unit or a non-empty lap-time array.
                viewHolder.tableLayout.setVisibility(View.VISIBLE);

                boolean isPaceShowed = false;
                long[] pt_lt_ary = null;
                // The pace table reads the lap array for the viewer's unit; a null or empty array
                // skips the pace section.
                if ((_user_unit == UserProfile.UNIT_METRIC && _tr._ana.lap_time_km != null) || (_user_unit == UserProfile.UNIT_IMPERIAL && _tr._ana.lap_time_mi != null)) {
                    if (_user_unit == UserProfile.UNIT_METRIC) {
                        pt_lt_ary = _tr._ana.lap_time_km;
                    } else if (_user_unit == UserProfile.UNIT_IMPERIAL) {
                        pt_lt_ary = _tr._ana.lap_time_mi;
                    }
                }

                if(pt_lt_ary!=null && pt_lt_ary.length > 0){
                    isPaceShowed = true;
                }
                // Pace table
                if (isPaceShowed) {
                    // load waypoints, then draw the altitude chart
                    TrLoadWPTTask trLoadWPTTask = new TrLoadWPTTask(_parent_layout.getContext(), _tr, viewHolder.paceTableRowLayout, viewHolder.paceTableLayout, _user_unit);
                    // When waypoints have loaded, the altitude chart is built; that method makes
                    // its own checks before drawing anything.
                    trLoadWPTTask.setTaskCallback(new TrLoadWPTTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean done) {
                            if (done) {
                                createAltitudeChart(_tr);
                            }
                        }
                    });
                    trLoadWPTTask.execute();

                    // Pace title
                    viewHolder.paceTableLayout.setVisibility(View.VISIBLE);
                    
                    // Up to ten rows are drawn at once; longer tables show an expand link that
                    // draws the rest and then hides itself.
                    final int pt_rows = pt_lt_ary.length;
                    if (pt_rows <= 10) {
                        drawPaceTable(0, pt_rows, true);
                        viewHolder.morePaceRow.setVisibility(View.GONE);
                    }
                    else{
                        drawPaceTable(0, 10, true);
                        viewHolder.morePaceRow.setVisibility(View.VISIBLE);
                        viewHolder.morePaceRow.setText(R.string.spread_analysis);
                        viewHolder.morePaceRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                drawPaceTable(10, pt_rows, false);
                                viewHolder.morePaceRow.setVisibility(View.GONE);
                            }

                        });
                    }
                    // Finally, check again
                    if (viewHolder.paceTableRowLayout.getChildCount() <= 0) {
                        // The draw calls may add no rows (unlisted types, or cycling with ten rows
                        // or fewer), so an empty row layout hides the section.
                        viewHolder.paceTableLayout.setVisibility(View.GONE);
                        isPaceShowed = false;
                    }
                }
                else {
                    viewHolder.paceTableLayout.setVisibility(View.GONE);
                }
                
                // Lap table
               double [] lap_dist_ary = _tr._ana.lap_dist_ary;
                long[] lap_time_ary    = _tr._ana.lap_time_ary;
                boolean isLapShowed = false;
                // The lap table needs at least two entries in both the distance and time arrays.
                if (lap_dist_ary!=null && lap_dist_ary.length >= 2){
                    if (lap_time_ary!=null && lap_time_ary.length >=2){
                        isLapShowed = true;
                    }
                }

                if (isLapShowed) {

                    viewHolder.lapTableLayout.setVisibility(View.VISIBLE);

                    int m=0;
                    int min_pace = 100000000, pace;
                    // Finds the fastest lap by seconds per km among laps with positive distance;
                    // the scan stops before the final lap, and if no lap qualifies, lap 0 is the
                    // reference.
                    for (int i = 0; i < _tr._ana.lap_time_ary.length-1; ++i) {

                        if (_tr._ana.lap_dist_ary[i] > 0.0) {
                            pace = (int) ((double) _tr._ana.lap_time_ary[i] / _tr._ana.lap_dist_ary[i]);

                        }
                        else {
                            pace = 0;
                        }

                        if (pace > 0 && pace < min_pace) {
                            min_pace = pace;
                            m = i;
                        }
                    }

                    final int lt_rows = _tr._ana.lap_time_ary.length;
                    // Final copy of the reference index so the expand listener can pass it to the
                    // second drawLapTable call.
                    final int min_lap = m;
                    if (lt_rows <= 10) {

                        drawLapTable(0, lt_rows, m, true);
                        viewHolder.moreLapRow.setVisibility(View.GONE);
                    }else{
                        drawLapTable(0, 10, m, true);
                        viewHolder.moreLapRow.setVisibility(View.VISIBLE);
                        viewHolder.moreLapRow.setText(R.string.spread_lapanalysis);
                        viewHolder.moreLapRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawLapTable(10, lt_rows, min_lap, false);
                                viewHolder.moreLapRow.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Finally, check again
                    if (viewHolder.lapTableRowLayout.getChildCount() <= 0) {
                        viewHolder.lapTableLayout.setVisibility(View.GONE);
                        isLapShowed = false;
                    }
                }
                else {
                    viewHolder.lapTableLayout.setVisibility(View.GONE);
                }
                
                // When neither table ended up with rows, the whole table container is hidden.
                if (isPaceShowed == false && isLapShowed == false) {
                    viewHolder.tableLayout.setVisibility(View.GONE);
                }
            }
            else {
                viewHolder.tableLayout.setVisibility(View.GONE);
            }

            // Map info
            boolean showMap = false;
            // The map section is offered only when the analysis has a start point.
            if (_tr._ana != null && _tr._ana.hasStartPoint()) {
                showMap = true;
            }
            if (showMap) {
                // Hide map of other users if view level is 1 or 4
                if ((_tr._view_level == TrainingRecord.PRIVACY_HIDE_MAP || _tr._view_level == TrainingRecord.PRIVACY_FRIENDS_HIDE_MAP) && _tr._owner.id != _user_id) {
                    // For these two privacy levels, viewers other than the owner see a notice in
                    // place of the map; the info layout itself stays visible.
                    viewHolder.mapLayout.setVisibility(View.GONE);
                    viewHolder.hideMapText.setVisibility(View.VISIBLE);
                }

                viewHolder.mapInfoLayout.setVisibility(View.VISIBLE);
                // The static map image opens the MAP fragment with this record.
                viewHolder.fakeMap.setOnClickListener(view -> {

                    Activity activity = (Activity) _parent_layout.getContext();
                    if (activity != null && activity instanceof MWMainActivity) {
                        ((MWMainActivity)activity).replaceFragment(FragUtils.FragID.MAP, false, true, _tr);
                    }
                });
            }
            else {
                viewHolder.mapInfoLayout.setVisibility(View.GONE);
            }
            // The heart-rate zone chart is shown only to the record's owner, and not for the
            // workout type.
            if(_tr.hrSection!=null && _tr.hrSection.length > 0 && _tr._owner.id == _user_id && _tr._workout_type != WorkoutTypeMgr.TRAINING_WORKOUT_ID) {
                viewHolder.horizontalBarChart.setVisibility(View.VISIBLE);
                ArrayList<BarEntry> entryList = new ArrayList<>();
                for (int i = 0; i < _tr.hrSection.length; i++) {
                    // Each zone value becomes a bar at its index; the labels below are fixed at
                    // five zones, so hrSection is read as five values.
                    entryList.add(new BarEntry(_tr.hrSection[i], i));
                }
                BarDataSet dataSet = new BarDataSet(entryList, "");
                // Bar values are shown as whole percentages, e.g. 23.7 becomes "23%".
                dataSet.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        int temp = (int) value;
                        String percent = temp + "%";
                        return percent;
                    }

                });
                ArrayList<String> labels = new ArrayList<>();
                String hrZone = context.getString(R.string.hr_zone);
                labels.add(hrZone+"1");
                labels.add(hrZone+"2");
                labels.add(hrZone+"3");
                labels.add(hrZone+"4");
                labels.add(hrZone+"5");
                BarData data = new BarData(labels,dataSet);
                data.setValueTextSize(16);
                viewHolder.horizontalBarChart.setTouchEnabled(false);
                viewHolder.horizontalBarChart.getLegend().setEnabled(false);
                viewHolder.horizontalBarChart.setDescription("");
                viewHolder.horizontalBarChart.getAxisRight().setDrawLabels(false);
                viewHolder.horizontalBarChart.getXAxis().setDrawGridLines(false);
                viewHolder.horizontalBarChart.setData(data);
                viewHolder.horizontalBarChart.invalidate();
                int hrmax = _tr.hrMax;
                viewHolder.chartDescriptionLayout.setVisibility(View.VISIBLE);
                viewHolder.chartTitle1.setText("1："+context.getString(R.string.hr_zone_1));
                viewHolder.chartTitle2.setText("2："+context.getString(R.string.hr_zone_2));
                viewHolder.chartTitle3.setText("3："+context.getString(R.string.hr_zone_3));
                viewHolder.chartTitle4.setText("4："+context.getString(R.string.hr_zone_4));
                viewHolder.chartTitle5.setText("5："+context.getString(R.string.hr_zone_5));
                // Zone bounds are fractions of the owner's max heart rate, truncated: with 190
                // they read 123~150, 150~169, 169~174, 174~185 and 185~190.
                viewHolder.chartDescription1.setText((int)(hrmax*0.65)+"~"+(int)(hrmax*0.79));
                viewHolder.chartDescription2.setText((int)(hrmax*0.79)+"~"+(int)(hrmax*0.89));
                viewHolder.chartDescription3.setText((int)(hrmax*0.89)+"~"+(int)(hrmax*0.92));
                viewHolder.chartDescription4.setText((int)(hrmax*0.92)+"~"+(int)(hrmax*0.975));
                viewHolder.chartDescription5.setText((int)(hrmax*0.975)+"~"+hrmax);
                String temp = String.format(context.getString(R.string.max_heart_rate_and_setting), hrmax);
                // The red "click here" part and the whole description open PERSONAL_EDIT, where
                // the max heart rate can be changed.
                String setting = temp +" "+"<font color='#FF0000'>"+context.getString(R.string.click_here)+"</font>" +context.getString(R.string.set_max_heart_rate);
                viewHolder.horizontalBarChartDescription.setText(Html.fromHtml(setting));
                viewHolder.horizontalBarChartDescription.setOnClickListener(v -> ((MWMainActivity)context).replaceFragment( FragUtils.FragID.PERSONAL_EDIT, false, true, null));
            }
            // Per-kilometre average heart rate as a line chart labelled 1, 2, 3 and so on.
            if(_tr.hrKmBpm!=null && _tr.hrKmBpm.length() > 0) {
                viewHolder.lineChart.setVisibility(View.VISIBLE);
                ArrayList<Entry> hrKmBpmData = new ArrayList<>();
                for (int i = 0; i < _tr.hrKmBpm.length(); i++) {
                    try {
                        // Each JSON element is parsed through its string form; a JSONException
                        // skips that point, while a non-numeric value makes Float.parseFloat throw
                        // NumberFormatException, which is not caught.
                        hrKmBpmData.add(new Entry(Float.parseFloat(_tr.hrKmBpm.get(i).toString()), i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                LineDataSet dataSet = new LineDataSet(hrKmBpmData, "");
                dataSet.setLineWidth(10);
                dataSet.setValueTextSize(15);
                dataSet.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        int temp = (int) value;
                        String bpm = String.valueOf(temp);
                        return bpm;
                    }

                });

                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);

                List<String> labels = new ArrayList<>();
                for (int i = 0; i < _tr.hrKmBpm.length(); i++) {
                    labels.add(String.valueOf(i + 1));
                }

                LineData data = new LineData(labels, dataSets);
                viewHolder.lineChart.setTouchEnabled(false);
                viewHolder.lineChart.getLegend().setEnabled(false);
                viewHolder.lineChart.setDescription("");
                viewHolder.lineChart.getAxisRight().setDrawLabels(false);
                viewHolder.lineChart.setData(data);
                viewHolder.lineChart.invalidate();

            }
            // The per-100 m heart-rate chart draws only if the record has that data.
            showHrChart(_tr);
        }
        // The per-minute heart-rate chart for the workout type runs in both modes; in list mode
        // hrMinChart was never looked up, and showLineChart returns on a null chart.
        if (_tr._workout_type == WorkoutTypeMgr.TRAINING_WORKOUT_ID) {
            showLineChart(viewHolder.hrMinChart,viewHolder.hrMinChartTitle,
                    String.format("%s(%s)",context.getString(R.string.avg_heart_rate),context.getString(R.string.minute)), _tr.hrMin);
        }
        
        // 記錄的狀態
        viewHolder.statusLayout.setVisibility(View.VISIBLE);
        // Feeling values 1 to 6 pick an icon and entries 0 to 5 of the sport_states array; any
        // other value hides the status row.
        switch(_tr._status) {
        case 1:
            viewHolder.statusImage.setImageResource(R.drawable.daily_status_1);
            viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[0]));
            break;
        case 2:
            viewHolder.statusImage.setImageResource(R.drawable.daily_status_2);
            viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[1]));
            break;
        case 3:
            viewHolder.statusImage.setImageResource(R.drawable.daily_status_3);
            viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[2]));
            break;
        case 4:
            viewHolder.statusImage.setImageResource(R.drawable.daily_status_4);
            viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[3]));
            break;
        case 5:
            viewHolder.statusImage.setImageResource(R.drawable.daily_status_5);
            viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[4]));
            break;
        case 6:
            viewHolder.statusImage.setImageResource(R.drawable.daily_status_6);
            viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[5]));
            break;
        default:
            viewHolder.statusLayout.setVisibility(View.GONE);
            break;
        }

        // 記錄描述
        if (_tr._description != null && !TextUtils.isEmpty(_tr._description)) {
            // A blank description hides the text view, so a reused holder does not show the
            // previous one.
            viewHolder.descText.setText(_tr._description);
            viewHolder.descText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.descText.setVisibility(View.GONE);
        }

        // Gives the like/comment bar the current record; the handlers below rebind it after likes
        // and comments change the record.
        viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        if (!_detail_mode) {
            // The compact item enables the more-detail control, which opens this record in the
            // RECORD fragment.
            viewHolder.actionLikeCommentView.setMoreLayoutEnable(true);
        }
        // Routes bar actions: like, comment, detail view, like list, and the two photo actions,
        // which go to the host only when both record and Event are present.
        viewHolder.actionLikeCommentView.setActionListener(action -> {

            switch (action) {
                case ACTION_LIKE:

                    prepareSetLike(_tr);
                    break;

                case ACTION_COMMENT:

                    prepareLeaveComment(viewHolder.actionLikeCommentView.getComment(), null);
                    break;

                case ACTION_MORE_DETAIL:

                    ((MWMainActivity)context).replaceFragment(FragUtils.FragID.RECORD, false, true, _tr);
                    break;

                case ACTION_SHOW_LIKE_LIST:

                    prepareShowLikeList();
                    break;
                case ACTION_CHOOSE_PHOTO:
                    if (DEBUG) {
                        Log.e(TAG, "ACTION_CHOOSE_PHOTO _tr>> " + _tr + ", _evt>> " + _evt);
                    }
                    if (_tr != null && _evt != null) {
                        _evt.choosePhoto(_tr, currentView);
                    }
                    break;

                case ACTION_TAKE_PICTURE:

                    if (DEBUG) {
                        Log.e(TAG, "ACTION_TAKE_PICTURE _tr>> " + _tr + ", _evt>> " + _evt);
                    }
                    if (_tr != null && _evt != null) {
                        _evt.takePicture(_tr, currentView);
                    }
                    break;
            }
        });
    }

    /**
     * Builds the bottom sheet behind the more-action icon: report opens REPORT_POST for this
     * record and closes the sheet, cancel closes it, and the third button only shows a toast.
     */
    private void initMoreAction() {

        bottomSheetDialog = new BottomSheetDialog(context);
        View bottomSheetLayout = LayoutInflater.from(context).inflate(R.layout.bottom_sheet, null);
        Button button_cancel = bottomSheetLayout.findViewById(R.id.button_cancel);
        Button button_report = bottomSheetLayout.findViewById(R.id.button_report);
        Button button_02 = bottomSheetLayout.findViewById(R.id.button_02);
        // The sheet's container gets a transparent background so the inflated layout's own
        // background shows.
        bottomSheetDialog.setContentView(bottomSheetLayout);
        ((View) bottomSheetLayout.getParent()).setBackgroundResource(android.R.color.transparent);

        button_report.setOnClickListener(v -> {
            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.REPORT_POST, false, true, _tr);
            bottomSheetDialog.dismiss();
        });

        button_02.setOnClickListener(v -> Toast.makeText(context, "02", Toast.LENGTH_SHORT).show());

        button_cancel.setOnClickListener(v -> bottomSheetDialog.dismiss());
    }

    /**
     * Draws heart rate per 100 m as a line chart. The first sample is added twice, paired with an
     * extra "0" label, and later labels are tenths of a kilometre formatted without decimals.
     */
    private void showHrChart(TrainingRecord _tr) {

        if (_tr.hrBpm100m!=null && _tr.hrBpm100m.length() > 0) {
            viewHolder.lineChartHr.setVisibility(View.VISIBLE);
            ArrayList<Entry> hrKmBpmData = new ArrayList<>();
            for (int i = 0; i < this._tr.hrBpm100m.length(); i++) {
                try {
                    if (i == 0) {
                        hrKmBpmData.add(new Entry(Float.parseFloat(this._tr.hrBpm100m.get(i).toString()), i));
                    }
                    hrKmBpmData.add(new Entry(Float.parseFloat(this._tr.hrBpm100m.get(i).toString()), i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            LineDataSet dataSet = new LineDataSet(hrKmBpmData, "");
            dataSet.setLineWidth(10);
            dataSet.setValueTextSize(15);
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    int temp = (int) value;
                    String bpm = String.valueOf(temp);
                    return bpm;
                }

            });

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            List<String> labels = new ArrayList<>();
            for (int i = 0; i < this._tr.hrBpm100m.length(); i++) {

                // Labels use no decimals: the 10th sample is 1.0 and shows "1km", while the first
                // few round to "0km".
                String xAxisText = String.format("%.0fkm", (double)(i+1)*0.1);
                if (i == 0) {

                    labels.add("0");
                }
                labels.add(xAxisText);
            }

            LineData data = new LineData(labels, dataSets);
            viewHolder.lineChartHr.setTouchEnabled(false);
            viewHolder.lineChartHr.getLegend().setEnabled(false);
            viewHolder.lineChartHr.setDescription("");
            viewHolder.lineChartHr.getAxisRight().setDrawLabels(false);
            viewHolder.lineChartHr.setData(data);
            // With nine labels skipped between drawn ones, only every tenth label appears.
            viewHolder.lineChartHr.getXAxis().setLabelsToSkip(9);
            viewHolder.lineChartHr.invalidate();

        }
    }

    /**
     * Generic line chart for a JSON array of numbers; it returns without change when the chart
     * view is null or the array is null or empty. The first value is added twice with a leading
     * "0" label, labels count up from 1, and only every tenth is drawn.
     */
    private void showLineChart(LineChart lineChart, TextView labelView, String label, JSONArray values) {
        if(lineChart == null || values == null || values.length() == 0) return;
        if(labelView != null && !TextUtils.isEmpty(label)) {
            labelView.setText(label);
            labelView.setVisibility(View.VISIBLE);
        }
        lineChart.setVisibility(View.VISIBLE);
        List<String> xAxisValue = new ArrayList<>();
        ArrayList<Entry> yValue = new ArrayList<>();
        for(int i = 0; i < values.length(); i++){
            try {
                String xAxisText = String.format("%d",(i+1));
                if(i == 0){
                    xAxisValue.add("0");
                    yValue.add(new Entry(Float.parseFloat(values.get(i).toString()), i));
                }
                xAxisValue.add(xAxisText);
                yValue.add(new Entry(Float.parseFloat(values.get(i).toString()), i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LineDataSet dataSet = new LineDataSet(yValue, "");
        dataSet.setLineWidth(10);
        dataSet.setValueTextSize(15);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                int temp = (int) value;
                String valueText = String.valueOf(temp);
                return valueText;
            }

        });

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        LineData data = new LineData(xAxisValue, dataSets);
        lineChart.setTouchEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDescription("");
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.setData(data);
        lineChart.getXAxis().setLabelsToSkip(9);
        lineChart.invalidate();

    }
    /**
     * Fetches GomoreData for the record id; the callback hands a successful result to
     * refreshGomoreChart.
     */
    private void getGomoreData(Context context, String id){
        GetGomoreDataTask getGomoreDataTask = new GetGomoreDataTask(context, id);
        getGomoreDataTask.setupTaskCallback(new GetGomoreDataTask.TaskCallback() {
            @Override
            public void onFinish(boolean done, GomoreData result) {
                if(done){
                    refreshGomoreChart(result);
                }
            }
        });
        getGomoreDataTask.execute();
    }

    /**
     * Adds three training-effect charts (stamina, aerobic, anaerobic) and a five-line score legend
     * to the GomoreData frame; a null result adds nothing.
     */
    private void refreshGomoreChart(GomoreData gomoreData){
        if (gomoreData != null) {
            this.gomoreData = gomoreData;
            viewHolder.layoutGomore.addView(new MyHighChart(_parent_layout.getContext(),null ,"training_effect_stamina",gomoreData.getTraining_effect_stamina()),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder.layoutGomore.addView(new MyHighChart(_parent_layout.getContext(),null ,"training_effect_aerobic",gomoreData.getTraining_effect_aerobic()),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder.layoutGomore.addView(new MyHighChart(_parent_layout.getContext(),null ,"training_effect_anaerobic",gomoreData.getTraining_effect_anaerobic()),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder.layoutGomore.addView(new ChartDescriptionView(_parent_layout.getContext(),null,"0.0 ~ 1.9 無效果\n2.0 ~ 2.9 維持能力\n3.0 ~ 3.9 提高能力\n4.0 ~ 4.9 大幅強化能力\n5.0 ~ 5.9 過度運動"),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 準備喜歡列表
     */
    private void prepareShowLikeList() {

        // Opens LIKE_LIST for this record; type 1 is passed to LikeInfo as the like type.
        LikeInfo likeInfo = new LikeInfo();
        likeInfo.setLikeRecordId(_tr._id);
        likeInfo.setLikeType(1);
        ((MWMainActivity)_parent_layout.getContext()).replaceFragment(FragUtils.FragID.LIKE_LIST, false, true, likeInfo);
    }

    /**
     * 準備發送評論
     */
    public void prepareLeaveComment(String comment, File pictureFile) {
        // Posts the comment text and an optional picture file for this record; the method is
        // public so a host holding this item can post a picture comment.
        AddCommentToRecordTask addCommentToRecordTask = new AddCommentToRecordTask(context, _tr._id, comment, pictureFile);
        addCommentToRecordTask.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {

            @Override
            public void onFinish(boolean done, TrainingRecord.Comment comment) {

                if (done) {

                    refreshCommentView(comment);
                }

                // The loading indicator is dismissed whether or not the post succeeded.
                hideLoadingAction();
            }
        });
        addCommentToRecordTask.execute();
    }

    /**
     * Null checks let this run even if the item was built without a holder or action bar.
     */
    private void hideLoadingAction() {

        if (viewHolder != null) {
            if (viewHolder.actionLikeCommentView != null) {
                viewHolder.actionLikeCommentView.dismissCommentLoading();
            }
        }
    }

    /**
     * 更新留言顯示
     */
    public void refreshCommentView(TrainingRecord.Comment comment) {

        // Adds the new comment to the record, then rebinds the bar so it appears without a reload.
        _tr.addCommentByOwner(comment);

        if (viewHolder.actionLikeCommentView != null) {
            viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        }
    }

    /**
     * 更新賽事評分
     */
    private void prepareModifyRating() {
        // Passes the race name, race id as a string, current score and comment to the RATING
        // fragment under these keys.
        Bundle args = new Bundle();
        args.putString("race_name", _tr.raceName);
        args.putString("race_id", String.valueOf(_tr.getRaceId()));
        args.putInt("race_rating_score", _tr.getRatingScore());
        args.putString("race_rating_comment", _tr.getRatingComment());
        ((MWMainActivity)context).replaceFragment(FragUtils.FragID.RATING, false, true, args);
    }

    /**
     * 準備喜歡
     */
    private void prepareSetLike(TrainingRecord tr) {
        // Toggles the viewer's like on the server; the callback passes the like state it receives
        // to handleLikeAction.
        SetRecordLikeTask setRecordLikeTask = new SetRecordLikeTask(context, tr);
        setRecordLikeTask.setLikeRecordCallback(new SetRecordLikeTask.LikeRecordCallback() {
            @Override
            public void onFinish(boolean done, boolean isLike) {
                // The reported like state is applied even when done is false.
                handleLikeAction(isLike);
            }
        });
        setRecordLikeTask.execute();
    }

    /**
     * 處理喜歡結果
     */
    private void handleLikeAction(boolean isLike) {
        // Mirrors the like state into the record: a like puts the viewer at the front of the like
        // list, an unlike removes the viewer's entry, then the bar is rebound.
        _tr._is_liked = isLike;
        if (isLike) {
            _tr.addLikeToFront(_user_id, _user_name, _user_icon_url);
        } else {
            _tr.removeLike(_user_id);
        }

        if (viewHolder.actionLikeCommentView != null)
            viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
    }

    /**
     * Implemented by the host. The photo methods receive this item so the host can come back to it
     * after picking or taking a picture.
     */
    public interface Event {
        void doFBUpload(Training training);
        void choosePhoto(TrainingRecord tr, RecordItemView currentView);
        void takePicture(TrainingRecord tr, RecordItemView currentView);
    }


    /**
     * Holds the last altitude chart added to layoutAltitude.
     */
    CustomLineChartNew customLineChartNew;

    /**
     * Builds an altitude-versus-distance chart from the record's waypoints when the climb is large
     * enough. It needs the analysis start point plus altitude and coordinate arrays, and is
     * reached from the waypoint task's callback.
     */
    private void createAltitudeChart(TrainingRecord _tr) {
        // Returns early when the analysis, its start point or the waypoint data is missing.
        if (_tr._ana == null || !_tr._ana.hasStartPoint() ||
                (_tr._wpt == null || _tr._wpt._altitudes == null || _tr._wpt._coordinates == null)) {
            return;
        }

        double ascent = _tr._ana.total_ascent;
        double earthAscent = _tr._ana.earth_total_ascent;


        int altDiff = _tr._ana.alt_diff;
        int altMax = 0, altMin = 0;
        int diff = 0;

        int[] altSortedArry = null;
        if (_tr._wpt._altitudes != null) {

            // A sorted copy gives the minimum and maximum altitude without reordering the waypoint
            // array that the chart uses.
            altSortedArry = Arrays.copyOf(_tr._wpt._altitudes, _tr._wpt._altitudes.length);
            if (altSortedArry != null && altSortedArry.length > 1) {

                // 由小到大排序
                Arrays.sort(altSortedArry);

                // 最小高度
                altMin = altSortedArry[0];
                // 最大高度
                altMax = altSortedArry[altSortedArry.length-1];

                diff = altMax - altMin;
            }
        }

        if (earthAscent > 0) {
            ascent = earthAscent;
        }
        // 運動分析之高度圖顯示條件
        boolean showChart = false;
        if (diff > altDiff ){
            altDiff = diff;
        }

        // The chart is shown only when the ascent exceeds 100 m and the larger of the stored
        // altitude spread and the measured max-min exceeds 45 m. Ascent 250 m with a spread of 80
        // m shows it; ascent 90 m never does.
        if( ascent <= 100.0){

        }else{
            if (altDiff <= 45){

            }else{
                showChart = true;
            }

        }
        Log.e(TAG, "DebugAltitude total_ascent>> " + ascent + ", alt_diff>> " + altDiff + ", altMax: " + altMax + ", altMin: " + altMin);

        if (showChart) {

            int[] altitudes = _tr._wpt._altitudes;
            ArrayList<LatLng> points = _tr._wpt._coordinates;

            LatLng lastPt = null;
            float totalDist = 0.0f;
            float[] results = new float[1];

            int len = altitudes.length;

            Log.e(TAG, "altitudes>> " + len + ", points>> " + points.size());
            // Altitude and coordinate arrays may differ in length, so only the shorter count of
            // points is plotted.
            if (len > points.size()) {
                len = points.size();
            }

            ArrayList<Entry> yValues = new ArrayList<>();
            List<String> xVals = new ArrayList<>();

            for (int i=0; i<len; ++i) {
                yValues.add(new Entry(altitudes[i], i));

                LatLng pt = points.get(i);
                // X labels are "S" for the first point, cumulative distance in km with one decimal
                // for middle points, and "E" for the last point.
                if (lastPt == null) {
                    xVals.add("S");
                }
                else {
                    // 最後一點
                    if (i == len-1) {
                        xVals.add("E");
                        pt = lastPt;
                    }
                    else {
                        // Location.distanceBetween writes the distance in metres into results[0],
                        // which is added to the running total and divided by 1000 for the label.
                        Location.distanceBetween(lastPt.latitude, lastPt.longitude, pt.latitude, pt.longitude, results);
                        totalDist += results[0];
                        xVals.add(String.format("%.1f", totalDist/1000.0f));
                    }
                }

                lastPt = pt;
            }

            // Chart title
            String title = context.getString(R.string.item_altitude);
            int chartType = Sport.CHART_ALTITUDE;
            int lineWidth = -1;

            // A CustomLineChartNew with the altitude title, labels and values is added to the
            // altitude layout.
            customLineChartNew = new CustomLineChartNew(context, null, title, xVals, yValues, chartType, lineWidth, 0);


            viewHolder.layoutAltitude.addView(customLineChartNew);
        }
        else {

            if (DEBUG) {
                Log.e(TAG, "createAltitudeChart no CustomLineChartNew");
            }
        }
    }

    /**
     * Only logs; both go-race controls call it.
     */
    private void goRace(){
        Log.d(TAG, "Go race");
    }

    /**
     * Returns the marathon or half-marathon label for distances of 41–43 km or 20–22 km (tested in
     * km even for mile users) and hides the unit view as a side effect. Otherwise returns the
     * distance with two decimals, converted to miles when asked: 42.2 km gives the marathon label.
     */
    private String getRaceDistanceString(double distance, boolean isMile) {

        // 全馬
        if (distance >= 41 && distance <= 43) {

            viewHolder.raceDistanceUnit.setVisibility(View.GONE);
            return context.getString(R.string.marathon);
        }

        // 半馬
        if (distance >= 20 && distance <= 22) {

            viewHolder.raceDistanceUnit.setVisibility(View.GONE);
            return context.getString(R.string.half_marathon);
        }

        // 單位是否為英哩
        if (isMile) {

            // 顯示距離
            return String.format(distanceFormat, distance * UnitConversions.KM_TO_MI);
        }

        // 顯示距離
        return String.format(distanceFormat, distance);
    }

    //FB UI fragment for share
    public void showDlg(final Fragment frag) {


        // Shows the share choice inside a full-screen CommentEditDlgFragment; any earlier fragment
        // with the comment-edit tag is removed first, and the transaction is added to the back
        // stack.
        FragmentTransaction ft1 = ((MWMainActivity)context).getSupportFragmentManager().beginTransaction();

        Fragment prev_dlg = ((MWMainActivity)context).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag");
        if (prev_dlg != null) {
            ft1.remove(prev_dlg);
        }

        ft1.addToBackStack(null);

        // Create and show the dialog.
        final CommentEditDlgFragment c_dlg = new CommentEditDlgFragment();
        c_dlg.setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        c_dlg.setViewSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        c_dlg.setHideTitle(true);
        c_dlg.setHideActLayout(true);
        c_dlg.setDlgBackgroundResource(0);
        c_dlg.setOtherAreaClickBack(true);

        // The dialog offers three buttons: sport picture, plain-text share and cancel; each one
        // closes the dialog first.
        final View dlg_view = LayoutInflater.from(context).inflate(R.layout.dlg_share, null);
        Button uploadSportPic = dlg_view.findViewById(R.id.shareDlg_sportPicture);
        Button send_share = dlg_view.findViewById(R.id.shareDlg_plainText);
        Button cancel = dlg_view.findViewById(R.id.shareDlg_cancel);

        uploadSportPic.setOnClickListener(v -> {

            // The sport-picture choice opens the PICTURE fragment for this record.
            c_dlg.dismiss();
            ((MWMainActivity)context).replaceFragment(FragUtils.FragID.PICTURE, false, true, _tr);
        });

        send_share.setOnClickListener(v -> {

            c_dlg.dismiss();

                // The plain-text choice shares a link to this record through the Facebook
                // ShareDialog, and only when that dialog can show link content.
                final ShareDialog shareDialog = new ShareDialog(frag);
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    String url = "http://www.pacebook.example/artapp/fbOpenGraph.php?rid="+_tr._id+"&ver=2";


                    // The verb in the quote means "ran", or "rode" for the two cycling types.
                    String sport_sz = "跑了";
                    if (_tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID || _tr._workout_type == WorkoutTypeMgr.RACE_BIKE_ID) {

                        sport_sz = "騎了";
                    }

                    // The quote includes the record distance with two decimals, e.g. 10.456
                    // becomes 10.46.
                    String quote = "使用 PaceBook " + sport_sz +
                            String.format("%.2f", _tr.getDistance()) + "公里。";

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(url))
                            .setQuote(quote)
                            .build();

                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }
        });

        cancel.setOnClickListener(v -> c_dlg.dismiss());

        c_dlg.setView(dlg_view);
        // The dialog is shown under the "simple_dlg_tag" tag.
        c_dlg.show(ft1, "simple_dlg_tag");
    }

    /**
     * Turns a PM2.5 string into an air-quality label plus the raw value in parentheses: up to 35
     * is good, 36–53 normal, 54–70 bad, above 70 dangerous, so "42" gives the normal label and
     * "(42)". Zero or less returns an empty string, and a non-integer value makes Integer.parseInt
     * throw NumberFormatException, which is not caught here.
     */
    private String processPM25(String pm25Value){
        String AQI = "";
        int pm25 = Integer.parseInt(pm25Value);
        if(pm25 > 0 ){
            int airQualityId = R.string.item_air_quality_good;
            if(pm25 > 35 ){
                airQualityId = R.string.item_air_quality_normal;
                if (pm25 > 53){
                    airQualityId = R.string.item_air_quality_bad;
                    if(pm25 > 70 ){
                        airQualityId = R.string.item_air_quality_dangerous;
                    }
                }
            }
            AQI = context.getString(airQualityId) + String.format("(%s)", pm25Value);
        }
        return AQI;
    }

}
