/*
 * Shows diagnostic text lines for the debug mode passed to newInstance. After the view is created,
 * initViews runs the check for that mode. Mode 1 asks MyTracksProviderUtils for the last training
 * and the last track, and createDebugInfo appends one TextView per finding to the content layout.
 * Any other mode, or no mode, leaves the layout empty. The fragment registers itself with the host
 * MWMainActivity while resumed.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.frgs.utils.MWFragment;

public class DebugFragment extends MWFragment {

    private final static String     TAG = DebugFragment.class.getSimpleName();

    private Context                 mContext;

    private LinearLayout            layoutContent;

    /**
     * Stays null unless newInstance received a positive value; null and unrecognised modes show
     * nothing.
     */
    private Integer                 debugMode;   //偵測模式

    public DebugFragment() {

    }

    public static DebugFragment newInstance(int debugMode) {
        DebugFragment fragment = new DebugFragment();
        // Zero or a negative mode leaves debugMode null.
        if (debugMode > 0)
            fragment.debugMode = debugMode;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building TextViews and for reaching the tracks provider.
        mContext = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_debug_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return 598073;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /* /////// PRIVATE FUNCTIONS /////// */

    private void findViews(View view) {
        layoutContent = (LinearLayout)view.findViewById(R.id.fragDebugInfo_content);
    }

    private void initViews() {
        if (debugMode != null) {
            if (debugMode == 1) {
                Log.e(TAG, "debugMode check training");
                checkTracks();
            }
        }
    }

    /**
     * Appends one black 16sp line per call, so the lines appear in the order the calls are made.
     */
    private void createDebugInfo(String msg) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(16.0f);
        textView.setText(msg);
        textView.setTextColor(Color.BLACK);
        layoutContent.addView(textView);
    }

    //顯示最後一筆 training 與 track 的狀態，判斷是否需要上傳
    private void checkTracks() {
        MyTracksProviderUtils mtUtils = MyTracksProviderUtils.Factory.get(mContext);
        if (mtUtils != null) {
            // The training id is shown even when getTraining finds no training for it.
            long lastTrainId = mtUtils.getLastTrainingId();
            createDebugInfo("lastTrainingId: " + lastTrainId);
            Training lastTrain = mtUtils.getTraining(lastTrainId);
            Track lastTrack = mtUtils.getLastTrack();
            if (lastTrack != null) {
                long lastTrackId = lastTrack.getId();
                // An upload is needed when there is no last training, or when the newest track's
                // id is greater than the track id that training records. For example, track 12
                // against a recorded 10 gives true, and 10 against 10 gives false.
                boolean needUpload = lastTrain == null || lastTrackId > lastTrain.getTrackId();
                createDebugInfo("needUpload: " + needUpload);
            }
            else
                createDebugInfo("lastTrack null");
        }
        else
            createDebugInfo("provider null");
    }

}
