/*
 * Edits the race filter: an area spinner, a show-all or sign-up radio choice, and four race-type
 * checkboxes. On view creation it loads the RaceCondition stored in MwPref. If none is stored, it
 * fetches one with GetRaceConditionTask and stores the result. refreshCondition copies the loaded
 * values into the form. Complete writes the form back into the same object, saves it, sends a
 * local broadcast and pops the back stack; Cancel pops without saving. The host must be
 * MWMainActivity.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.RaceCondition;
import com.miviria.m1app.frgs.utils.GetRaceConditionTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;

public class RaceConditionFragment extends MWFragment {
    private static final String TAG = RaceConditionFragment.class.getSimpleName();
    private Context mContext;
    private MwPref mwPref;
    private ProgressBar progressBarLoading;
    private Spinner spinnerArea;
    private LinearLayout layoutComplete;
    private LinearLayout layoutCancel;

    private RadioGroup radioGroupShowRace;
    private RadioButton radioButtonShowAll;
    private RadioButton radioButtonShowSignUp;

    private CheckBox raceItem10k;
    private CheckBox raceItemHF;
    private CheckBox raceItemMarathon;
    private CheckBox raceItemTriathlon;

    /**
     * Stays null until the stored or fetched condition arrives; prepareSetupCondition ignores
     * Complete until then.
     */
    private RaceCondition raceCondition;

    public RaceConditionFragment() {
        // Required empty public constructor
    }

    public static RaceConditionFragment newInstance() {
        RaceConditionFragment fragment = new RaceConditionFragment();
        return fragment;
    }

    @Override
    public int msgId() {
        return 598050;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
        // Registration with the activity lasts only while resumed, paired with removeFrag in
        // onPause.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The preference store must be set before onViewCreated, because syncRaceCondition reads
        // it right away.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_condition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        progressBarLoading = view.findViewById(R.id.fragRaceCondition_progress);
        spinnerArea = view.findViewById(R.id.fragRaceCondition_areaSpinner);
        layoutComplete = view.findViewById(R.id.fragRaceCondition_complete);
        layoutCancel = view.findViewById(R.id.fragRaceCondition_cancel);

        radioGroupShowRace = view.findViewById(R.id.fragRaceCondition_raceGroup);
        radioButtonShowAll = view.findViewById(R.id.fragRaceCondition_showAll);
        radioButtonShowSignUp = view.findViewById(R.id.fragRaceCondition_showSignUp);

        raceItem10k = view.findViewById(R.id.fragRaceCondition_item10k);
        raceItemHF = view.findViewById(R.id.fragRaceCondition_itemHalfMarathon);
        raceItemMarathon = view.findViewById(R.id.fragRaceCondition_itemMarathon);
        raceItemTriathlon = view.findViewById(R.id.fragRaceCondition_itemTriathlon);

    }

    private void initViews() {
        // The spinner position is what gets saved as areaIndex, so reordering R.array.area_items
        // changes what stored indexes mean.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text
                , mContext.getResources().getStringArray(R.array.area_items));
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerArea.setAdapter(adapter);
        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareSetupCondition();
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves both raceCondition and the preference untouched.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        // Runs last, after every form view has been found and the spinner has its adapter.
        syncRaceCondition();
    }

    /**
     * The stored condition wins; the task runs only when getRaceCondition returns null. If the
     * task reports failure, the callback does nothing. The progress bar then stays visible, and
     * raceCondition stays null, so Complete has no effect.
     */
    private void syncRaceCondition() {
        raceCondition = mwPref.getRaceCondition();
        if (raceCondition == null) {
            GetRaceConditionTask conditionTask = new GetRaceConditionTask(mContext);
            conditionTask.setTaskCallback(new GetRaceConditionTask.TaskCallback() {
                @Override
                public void onFinish(boolean isSuccess, RaceCondition condition) {
                    if (isSuccess) {
                        //update preference
                        raceCondition = condition;
                        // The fetched condition is stored, so the next opening reads it locally
                        // and skips the task.
                        mwPref.tempRaceCondition(raceCondition);
                        refreshCondition(raceCondition);
                    }
                }
            });
            conditionTask.execute();
        } else {
            refreshCondition(raceCondition);
        }
    }

    /**
     * Only a flag equal to 1 checks a box. No box is ever unchecked here, so any other value
     * leaves the layout default. The raceOther flag drives the 10k box, the same pairing
     * prepareSetupCondition writes back. The progress bar is hidden even when condition is null.
     */
    private void refreshCondition(RaceCondition condition) {
        if (condition != null) {
            spinnerArea.setSelection(condition.getAreaIndex());

            if (condition.getRaceOther() == 1) {
                raceItem10k.setChecked(true);
            }

            if (condition.getRaceMarathon() == 1) {
                raceItemMarathon.setChecked(true);
            }

            if (condition.getRaceHalf() == 1) {
                raceItemHF.setChecked(true);
            }

            if (condition.getRaceTriathlon() == 1) {
                raceItemTriathlon.setChecked(true);
            }

            // Sign-up is chosen only for value 1; any other value selects show-all.
            if (condition.getRaceSignUp() == 1) {
                radioButtonShowSignUp.setChecked(true);
            } else {
                radioButtonShowAll.setChecked(true);
            }
        }
        progressBarLoading.setVisibility(View.GONE);
    }

    /**
     * Copies the whole form into raceCondition. Example: spinner at 2, sign-up chosen, 10k and
     * marathon checked gives areaIndex 2, raceSignUp 1, raceOther 1, raceHalf 0, raceMarathon 1
     * and raceTriathlon 0.
     */
    private void prepareSetupCondition() {
        if (raceCondition == null) {
            return;
        }
        int index = spinnerArea.getSelectedItemPosition();
        int raceSignUp = 0; // 0 : all, 1: sign up
        // Any id other than show-all counts as sign-up. That includes -1, which RadioGroup returns
        // when nothing is checked.
        if (radioGroupShowRace.getCheckedRadioButtonId() != R.id.fragRaceCondition_showAll) {
            raceSignUp = 1;
        }
        raceCondition.setAreaIndex(index);
        raceCondition.setRaceSignUp(raceSignUp);
        int item10k = (raceItem10k.isChecked() ? 1 : 0);
        raceCondition.setRaceOther(item10k);
        int itemHF = (raceItemHF.isChecked() ? 1 : 0);
        raceCondition.setRaceHalf(itemHF);
        int itemFF = (raceItemMarathon.isChecked() ? 1 : 0);
        raceCondition.setRaceMarathon(itemFF);
        int itemTri = (raceItemTriathlon.isChecked() ? 1 : 0);
        raceCondition.setRaceTriathlon(itemTri);
        // Saved before the broadcast, so a receiver that reads the condition from MwPref sees the
        // new values.
        mwPref.tempRaceCondition(raceCondition);

        sendBroadcastRefreshRace();
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    private void sendBroadcastRefreshRace() {
        Intent localIntent = new Intent();
        // Receivers must register for exactly this action string; LocalBroadcastManager delivers
        // only inside this process.
        localIntent.setAction("PREF_RACE_CONDITION_UPDATE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
    }


}
