/*
 * Builds goal rows for running, cycling and swimming inside a given layout, each showing a monthly
 * and a weekly distance. The constructor loads the unit and period labels, then creates the three
 * rows, which are appended in that order. setGoals maps a UserProfile onto one setGoal call per
 * activity, and setGoal finds the matching row by type. Each row converts kilometres to miles for
 * non-metric units, formats the values to one decimal, and hides itself when both values are zero
 * unless told to stay visible.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.UserProfile;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GoalsView {
    /**
     * NONE has no row, so findGoal returns null for it and setGoal ignores it.
     */
    public enum GoalType {
        NONE,
        RUNNING,
        SWIMMING,
        BIKE,
    }

    /**
     * One inflated row, appended to the parent layout when it is constructed.
     */
    class GoalView {
        LinearLayout _goal_layout;
        ImageView _goal_type_img;
        TextView _month_value_txt;
        TextView _week_value_txt;

        double _month_value = 0;
        double _week_value = 0;
        /**
         * -1 stands for no goal; setGoals passes it when the profile has no goal object.
         */
        double _goal = -1;
        int _unit = UserProfile.UNIT_METRIC;
        boolean _show = false;

        GoalType _type;

        /**
         * Rows are appended in creation order, so initGoals sets their order on screen.
         */
        public GoalView(LinearLayout parent, GoalType type) {
            _type = type;
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _goal_layout = (LinearLayout) inflater.inflate(R.layout.item_goal , null);

            findViews();
            initViews();

            parent.addView(_goal_layout);
        }

        public LinearLayout getLayout() {
            return _goal_layout;
        }

        public GoalType getGoalType() {
            return _type;
        }

        public void setGoal(double month_val, double week_val, double goal, int unit, boolean keep) {
            // unit 1 is km, anything else is shown in miles
            if (unit != UserProfile.UNIT_METRIC) {
                // Inputs are taken as kilometres and scaled by KM_TO_MI only for display.
                _month_value = month_val * UnitConversions.KM_TO_MI;
                _week_value = week_val * UnitConversions.KM_TO_MI;
            } else {
                _month_value = month_val;
                _week_value = week_val;
            }
            _goal = goal;
            _unit = unit;

            String unit_str;
            if (unit == UserProfile.UNIT_METRIC) {
                unit_str = _str_km;
            } else {
                unit_str = _str_mi;
            }
            DecimalFormat format;
            format = new DecimalFormat("0.0");

            // Values are rounded to one decimal, so 12.31 shows as "12.3" and 12.36 shows as
            // "12.4".
            String month = _str_month + " " + format.format(_month_value) + unit_str;
            // Text is the period label, a space, the formatted number and the unit label, with no
            // space before the unit.
            _month_value_txt.setText(month);

            String week = _str_week + " " + format.format(_week_value) + unit_str;
            _week_value_txt.setText(week);

            // This tests the raw arguments, and scaling keeps zero at zero, so the result is the
            // same. A row with data is set VISIBLE again, so a row hidden by an earlier call
            // reappears once data arrives.
            if ((month_val == 0.0 && week_val == 0.0) && !keep) {
                _show = false;
                _goal_layout.setVisibility(View.GONE);
            } else {
                _goal_layout.setVisibility(View.VISIBLE);
            }
        }

        void findViews() {
            _goal_type_img = (ImageView) _goal_layout.findViewById(R.id.goal_icon);
            _month_value_txt = (TextView) _goal_layout.findViewById(R.id.goal_month_val_txt);
            _week_value_txt = (TextView) _goal_layout.findViewById(R.id.goal_week_val_txt);
        }

        void initViews() {
            // NONE has no case and there is no default, so that type keeps whatever image the
            // layout supplies.
            switch (_type) {
                case RUNNING:
                    _goal_type_img.setImageResource(R.drawable.running_72x72);
                    break;

                case BIKE:
                    _goal_type_img.setImageResource(R.drawable.cycling_72x72);
                    break;

                case SWIMMING:
                    _goal_type_img.setImageResource(R.drawable.swimming_72x72);
                    break;
            }
        }

    }

    LinearLayout _goals_layout;
    GoalView _running_view;
    GoalView _bike_view;
    GoalView _swim_view;

    String _str_mi;
    String _str_km;
    String _str_month;
    String _str_week;

    int _cur_view_id = -1;
    boolean _anim_to_reverse = true;

    ArrayList<GoalView> _goal_views = new ArrayList<GoalView>();

    /**
     * The labels must be loaded before any setGoal call reads them. Rows show no values until
     * setGoals or setGoal is called.
     */
    public GoalsView(LinearLayout goals_layout) {
        _goals_layout = goals_layout;
        _str_km = _goals_layout.getContext().getResources().getString(R.string.km);
        _str_mi = _goals_layout.getContext().getResources().getString(R.string.mi);
        _str_month = _goals_layout.getContext().getResources().getString(R.string.month);
        _str_week = _goals_layout.getContext().getResources().getString(R.string.week);

        initGoals();
    }

    void initGoals() {
        _running_view = new GoalView(_goals_layout, GoalType.RUNNING);
        _bike_view = new GoalView(_goals_layout, GoalType.BIKE);
        _swim_view = new GoalView(_goals_layout, GoalType.SWIMMING);

        _goal_views.add(_running_view);
        _goal_views.add(_bike_view);
        _goal_views.add(_swim_view);
    }

    /**
     * Linear scan over the rows, returning the first whose type matches.
     */
    GoalView findGoal(GoalType type) {
        for (int i = 0; i < _goal_views.size(); i++) {
            if (_goal_views.get(i).getGoalType() == type) {
                return _goal_views.get(i);
            }
        }
        return null;
    }

    public void setGoals(UserProfile up) {
        // no_data is true when the profile is null or all four running and cycling values are
        // zero; swimming figures are not checked.
        boolean no_data = true;
        if (up != null) {
            if (up.month_run != 0 || up.week_run != 0 || up.month_bike != 0 || up.week_bike != 0) {
                no_data = false;
            }
        }
        if (no_data) {
            // With no profile, the running row's last unit is reused; it is metric until a unit
            // has been set.
            int unit = up != null ? up.unit : _running_view._unit;
            // Only running gets keep true, so an empty profile still shows one row of zeros while
            // cycling and swimming are hidden.
            setGoal(GoalType.RUNNING, 0, 0, up == null || up.goal == null ? -1 : up.goal.run_goal, unit, true);
            setGoal(GoalType.BIKE, 0, 0, up == null || up.goal == null ? -1 : up.goal.bike_goal, unit, false);
            // Swimming always receives zeros with keep false, so its row is hidden in both
            // branches.
            setGoal(GoalType.SWIMMING, 0, 0, -1, unit, false);
        } else {
            setGoal(GoalType.RUNNING, up.month_run, up.week_run, up.goal == null ? -1 : up.goal.run_goal,
                    up.unit, false);
            setGoal(GoalType.BIKE, up.month_bike, up.week_bike, up.goal == null ? -1 : up.goal.bike_goal,
                    up.unit, false);
            setGoal(GoalType.SWIMMING, 0, 0, -1, up.unit, false);
        }
    }

    public void setGoal(GoalType type, double month_val, double week_val, double goal, int unit, boolean keep) {
        GoalView gv = findGoal(type);
        if (gv != null) {
            gv.setGoal(month_val, week_val, goal, unit, keep);
        }
    }
}
