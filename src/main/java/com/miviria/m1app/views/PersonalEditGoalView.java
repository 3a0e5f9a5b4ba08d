/*
 * Shows three goal values, for run, bike and swim, in edit fields inside a RelativeLayout and
 * writes edits back into a UserProfile.Goal. The constructor takes MwPref from the layout's
 * context, which must be an MWMainActivity, starts with the profile's own goal and launches
 * UrLoadGoalTask. setGoal replaces that goal with a loaded one, fills the fields and hides the
 * loading view. updateGoal parses each field into the current goal and tells whether any value
 * differs; getGoal returns that object.
 */
package com.miviria.m1app.views;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.UrLoadGoalTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;

public class PersonalEditGoalView {
    RelativeLayout _parent_layout;

	MwPref _pref;

	UserProfile _user_profile;
	UserProfile.Goal _goal;

    EditText _run_goal_month_val_edit; // 按月里程数
	EditText _bike_goal_month_val_edit;
	EditText _swim_goal_month_val_edit;
	LinearLayout layoutLoading;
    TextView _goal_setting_txt;
	
	MWStringMgr _str_mgr;
	Event _evt;

    public enum EventType{
        NONE,
        GOAL_SET
    }

    public interface Event{
        public void doAction(EventType evt_t);
    }

    public PersonalEditGoalView(UserProfile user_profile, RelativeLayout layout, Event evt){
    	_pref = ((MWMainActivity) layout.getContext()).getPref();
    	_user_profile = user_profile;
        _goal = user_profile.goal;
        _parent_layout = layout;

        _str_mgr = _pref.getStrMgr();
        _evt = evt;

        findViews();
        initViews();
    }


	@SuppressWarnings("unchecked")
	public final <E extends View> E getView(int id) {
		  return (E) _parent_layout.findViewById(id);
	}

    /**
     * The loaded goal replaces the one taken from the profile at construction; its fields are
     * shown and the loading view is hidden then.
     */
    public void setGoal(UserProfile.Goal goal){
        // A null goal is ignored, so the profile's goal and the loading view stay as they were.
        if(goal == null){
            return;
        }
        _goal = goal;

        if(_goal != null) {
			// Goals are shown truncated to whole numbers, with zero or negative values shown as 0;
			// for example 12.7 appears as "12".
			_run_goal_month_val_edit.setText(String.valueOf((_goal.run_goal > 0) ? (int) _goal.run_goal : 0));
            _bike_goal_month_val_edit.setText(String.valueOf((_goal.bike_goal > 0) ? (int) _goal.bike_goal : 0));
            _swim_goal_month_val_edit.setText(String.valueOf((_goal.swimming_goal > 0) ? (int) _goal.swimming_goal : 0));
            layoutLoading.setVisibility(View.GONE);
        }
    }

    void findViews(){
		_run_goal_month_val_edit = (EditText)getView(R.id.goalEditFrag_runGoalText); // 按月里程数
		_bike_goal_month_val_edit = (EditText)getView(R.id.goalEditFrag_bikeGoalText);
		_swim_goal_month_val_edit = (EditText)getView(R.id.goalEditFrag_swimGoalText);
        layoutLoading = (LinearLayout)getView(R.id.goalEditFrag_loading);
    }


    void initViews(){
        
        // Tags the layout with this object so holders of the layout can reach it through getTag.
        _parent_layout.setTag(this);

        UrLoadGoalTask goal_task = new UrLoadGoalTask(_parent_layout.getContext(), _parent_layout, null);
        goal_task.execute();

		_run_goal_month_val_edit.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
		_bike_goal_month_val_edit.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
		_swim_goal_month_val_edit.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
    }

    /**
     * For each field the text is trimmed and parsed. A negative number is clamped to 0, and text
     * that cannot be parsed, such as an empty field, yields -1. For example " 30 " gives 30.0,
     * "-5" gives 0 and "" gives -1. Any value that differs from the stored goal is written into
     * it, and the return value says whether any was.
     */
    public boolean updateGoal(){
		boolean is_goal_changed = false;

		//跑
		double tmp_val = -1;
		String tmp_str = _run_goal_month_val_edit.getText().toString();
		if(tmp_str != null){
			tmp_str = tmp_str.trim();
			try{
				tmp_val = Double.parseDouble(tmp_str);
				tmp_val = (tmp_val < 0) ? 0 : tmp_val;
			}catch(NumberFormatException e){
				tmp_val = -1;
				e.printStackTrace();
			}
		}

		if(_goal.run_goal != tmp_val){
			_goal.run_goal = tmp_val;
            is_goal_changed = true;
		}

		//自行車
		tmp_val = -1;
		tmp_str = _bike_goal_month_val_edit.getText().toString();
		if(tmp_str != null){
			tmp_str = tmp_str.trim();
			try{
				tmp_val = Double.parseDouble(tmp_str);
				tmp_val = (tmp_val < 0) ? 0 : tmp_val;
			}catch(NumberFormatException e){
				tmp_val = -1;
				e.printStackTrace();
			}
		}

		if(_goal.bike_goal != tmp_val){
			_goal.bike_goal = tmp_val;
            is_goal_changed = true;
		}

		//游泳
		tmp_val = -1;
		tmp_str = _swim_goal_month_val_edit.getText().toString();
		if(tmp_str != null){
			tmp_str = tmp_str.trim();
			try{
				tmp_val = Double.parseDouble(tmp_str);
				tmp_val = (tmp_val < 0) ? 0 : tmp_val;
			}catch(NumberFormatException e){
                // Unlike the other two fields, tmp_val is not reset here, but it still holds -1,
                // so unparseable swim text also stores -1.
                e.printStackTrace();
			}
		}

		if(_goal.swimming_goal != tmp_val){
			_goal.swimming_goal = tmp_val;
			is_goal_changed = true;
		}

    	return is_goal_changed;
    }

	public UserProfile.Goal getGoal(){
		return _goal;
	}
}
