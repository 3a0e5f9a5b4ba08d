/*
 * Shows a goal-editing screen for running, cycling and swimming inside MWMainActivity, built as a
 * PersonalEditGoalView on the current UserProfile. The newInstance factory chosen before
 * attachment sets the mode. The plain and cheer-up factories leave it editable, and onAttach then
 * loads the profile from MwPref. The Personal factory copies a profile in and marks the fragment
 * personal. In editable mode the complete button hides the keyboard, applies and uploads the goal,
 * then leaves the screen.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UrUpdateGoalTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PersonalEditGoalView;

public class GoalEditFragment extends MWFragment{

    View view;

    /**
     * Static, so one profile is shared by every instance of this class; newInstance(Personal)
     * writes it before attachment and onAttach overwrites it only in non-personal mode.
     */
    static UserProfile _user;
    MwPref _pref;
    String _personal_name;
    boolean _is_personal_ge = false;
    long _personal_id = -1;

    PersonalEditGoalView _goal_view;
    /**
     * Listener handed to PersonalEditGoalView; GOAL_SET is received but triggers nothing, so edits
     * are read only when the complete button calls updateUserInfo.
     */
    PersonalEditGoalView.Event _goal_evt = new PersonalEditGoalView.Event() {
        @Override
        public void doAction(PersonalEditGoalView.EventType type) {
            switch (type) {
                case GOAL_SET:
                    break;
            }
        }
    };

    MWStringMgr _str_mgr;

    private LinearLayout backLayout, layoutComplete;
    private TextView cheerUpText;
    private EditText runGoalText, bikeGoalText, swimGoalText;

    private Context mContext;
    private InputMethodManager inputMethodManager;
    private View currentView;


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mContext = ctx;
        _pref = ((MWMainActivity) mContext).getPref();
        if (_pref != null) {
            // newInstance runs before onAttach, so the personal flag is already set here and a
            // profile given by the factory is kept rather than replaced by the stored one.
            if (!_is_personal_ge)
                _user = _pref.getUserProfile();
            _str_mgr = _pref.getStrMgr();
        }
        inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so a view kept from an earlier creation is detached
        // before a fresh one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.frag_goal_edit, container, false);
        } catch (InflateException e) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        currentView = view;

        RelativeLayout goalEditFrag = (RelativeLayout) view.findViewById(R.id.goalEditFrag);
        // The goal view is built only when a profile exists; otherwise _goal_view stays null.
        if (_user != null )
            _goal_view = new PersonalEditGoalView(_user, goalEditFrag, _goal_evt);

        // findViews must run first because initViews attaches listeners to the fields it fills.
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard with the window token of the view saved in onViewCreated, then
        // unregisters, mirroring addFrag in onResume.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    public static GoalEditFragment newInstance() {
        return new GoalEditFragment();
    }
    public static GoalEditFragment newInstance(HomeFragment.Personal p) {

        GoalEditFragment f = new GoalEditFragment();
        if (p != null) {
            f._personal_name = p._personal_name;
            f._personal_id = p._personal_id;
            // A true flag stops onAttach from loading the stored profile and stops initViews from
            // wiring the complete button.
            f._is_personal_ge = p._is_personal;
            _user = p._user_profile;
        }

        return f;
    }


    // 激勵文字
    public static GoalEditFragment newInstance(String cheerUpString) {
        GoalEditFragment f = new GoalEditFragment();
        // Arguments are set only for non-empty text; otherwise initViews falls back to the
        // set_this_month_goal resource.
        if (!TextUtils.isEmpty(cheerUpString)) {
            Bundle args = new Bundle();
            args.putString("cheerUpString", cheerUpString);
            f.setArguments(args);
        }
        return f;
    }


    private void findViews(View view) {
        backLayout = (LinearLayout) view.findViewById(R.id.goalEditFrag_backLayout);
        cheerUpText = (TextView) view.findViewById(R.id.goalEditFrag_cheerUpText);
        runGoalText = (EditText) view.findViewById(R.id.goalEditFrag_runGoalText);
        bikeGoalText = (EditText) view.findViewById(R.id.goalEditFrag_bikeGoalText);
        swimGoalText = (EditText) view.findViewById(R.id.goalEditFrag_swimGoalText);
        layoutComplete = (LinearLayout) view.findViewById(R.id.goalEditFrag_complete);
    }

    private void initViews() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 點回上層
                getFragmentManager().popBackStack();
            }
        });

        // 顯示激勵文字
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("cheerUpString"))) {
            cheerUpText.setText(getArguments().getString("cheerUpString"));
        }
        else {
            cheerUpText.setText(getActivity().getString(R.string.set_this_month_goal));
        }



        // Only non-personal mode gets a complete action, so a personal screen can be viewed and
        // left with the back button but not saved from here.
        if (!_is_personal_ge)
        {
            //確定修改
            layoutComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: the keyboard is hidden and the upload started before
                    // onBackPressed leaves the screen.
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    updateUserInfo();
                    getActivity().onBackPressed();
                }
            });
        }



    }

    /** 變更使用者資訊 */
    public void updateUserInfo()
    {
        // updateGoal decides whether there is anything to send; only when it returns true is the
        // goal read back and passed to UrUpdateGoalTask.
        if( _goal_view.updateGoal())
        {
            UserProfile.Goal g = _goal_view.getGoal();
            UrUpdateGoalTask task = new UrUpdateGoalTask(getActivity(), g);
            task.execute();
        }
    }

    @Override
    public void msgDispatch(Message msg)
    {
    }

    @Override
    public int msgId() {
        return 464128;
    }



}
