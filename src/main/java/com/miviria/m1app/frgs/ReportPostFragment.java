/*
 * Shows a form for reporting a training record: the user picks a reason from a spinner filled from
 * a string array, types detail text, and taps send. Sending hides the keyboard, shows a loading
 * overlay, joins the reason and detail with a comma, and passes the record's id and event type
 * with that text to ReportPostTask. When the task finishes, successful or not, the fragment pops
 * itself off the back stack. It registers with the hosting MWMainActivity while resumed. onAttach
 * caches the context, preferences and input manager that the later steps use.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.ReportPostTask;
import com.miviria.m1app.utils.prefs.MwPref;

public class ReportPostFragment extends MWFragment {

    private static final String TAG = ReportPostFragment.class.getSimpleName();
    private Context mContext;
    MwPref mwPref;
    private TrainingRecord trainingRecord;
    private InputMethodManager inputMethodManager;
    private View currentView;


    private LinearLayout layoutClose;
    private Spinner spinnerReason;
    private EditText editTextReasonDetail;
    private LinearLayout layoutSend;
    private LinearLayout layoutLoading;

    /**
     * A null record leaves the field unset, and the record is held only in this field, not in the
     * fragment's arguments.
     */
    public static ReportPostFragment newInstance(TrainingRecord trainingRecord){
        ReportPostFragment reportPostFragment = new ReportPostFragment();
        if(trainingRecord != null){
            reportPostFragment.trainingRecord = trainingRecord;
        }
        return reportPostFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The context is cast to MWMainActivity, so this fragment must be attached to that
        // activity or the cast throws a ClassCastException.
        mwPref = ((MWMainActivity) mContext).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_report_post, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is kept so prepareReport can take its window token when hiding the
        // keyboard.
        this.currentView = view;
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        // After the superclass call, the fragment registers with the activity; onPause removes it,
        // so it stays registered only while resumed.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return 602197;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view){
        layoutClose = view.findViewById(R.id.fragReportPost_close);
        spinnerReason = view.findViewById(R.id.fragReportPost_reportReason);
        editTextReasonDetail = view.findViewById(R.id.fragReportPost_text);
        layoutSend = view.findViewById(R.id.fragReportPost_send);
        layoutLoading = view.findViewById(R.id.fragReportPost_loading);
    }

    private void initViews(){
        // The spinner gets its adapter before the listeners are set, so a send tap always finds a
        // reason list to read from.
        initReason();
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).getSupportFragmentManager().popBackStack();
            }
        });

        layoutSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareReport();
            }
        });
    }

    private void prepareReport(){
        // The keyboard is hidden through the window token of this fragment's root view, with no
        // flags.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        layoutLoading.setVisibility(View.VISIBLE);
        String reason = spinnerReason.getSelectedItem().toString();
        // For example, reason "Spam" and detail "abc" give "Spam,abc"; an empty detail still gives
        // "Spam," with a trailing comma.
        String reportText = reason + "," +editTextReasonDetail.getText().toString();
        Log.e(TAG, "prepareReport>> "+ reportText);
        Log.e(TAG, "id>> "+ trainingRecord._id + ", type>> "+ trainingRecord.eventType);
        ReportPostTask reportPostTask = new ReportPostTask(mContext, trainingRecord._id,trainingRecord.eventType, reportText);
        // isSuccess is not checked, so both outcomes close the screen; the loading overlay is not
        // hidden because the fragment is leaving.
        reportPostTask.setTaskCallback(new ReportPostTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                ((MWMainActivity) mContext).getSupportFragmentManager().popBackStack();
            }
        });
        reportPostTask.execute();
    }

    private void initReason(){
        ArrayAdapter<String> categoryAdapter;

        // The closed spinner uses sport_spinner_text, and the open list uses the dropdown layout
        // set next.
        categoryAdapter = new ArrayAdapter<>(
                mContext,
                R.layout.sport_spinner_text,
                mContext.getResources().getStringArray(R.array.arr_report_reason)
        );
        categoryAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);

        spinnerReason.setAdapter(categoryAdapter);
        // The first reason is preselected, so getSelectedItem returns an entry whenever the array
        // is not empty.
        spinnerReason.setSelection(0);
    }
}
