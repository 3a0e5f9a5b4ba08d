/*
 * Starts a TrUploaderTask when its view is created and shows upload broadcasts as a scrolling text
 * log. initViews builds the intent filter for three actions and the receiver, then launches the
 * task. onResume registers the receiver as not exported and onPause unregisters it, so lines are
 * added only while the fragment is resumed. Each broadcast becomes one line, appended by
 * refreshDebugStatus, which posts to the main thread and then scrolls the log to its end.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrUploaderTask;

public class CheckUploadTrackFragment extends MWFragment {

    private static final String TAG = "CheckUploadTrackFragment";
    private static final Boolean DEBUG = true;

    private Context mContext;

    private ScrollView scrollViewDebug;
    private TextView textViewDebug;

    private UploadTrackReceiver uploadTrackReceiver;
    /**
     * Built in initViews, which runs in onViewCreated before the first onResume, so registration
     * always has a filter and a receiver.
     */
    private IntentFilter uploadTrackFilter;


    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        registerUploadReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        unregisterUploadReceiver();
    }

    private void unregisterUploadReceiver() {
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed rather than breaking onPause.
        try {
            mContext.unregisterReceiver(uploadTrackReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_check_upload_track, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();

    }

    private void findViews(View view) {
        scrollViewDebug = (ScrollView) view.findViewById(R.id.fragCheckUploadTrack_debugScrollView);
        textViewDebug = (TextView) view.findViewById(R.id.fragCheckUploadTrack_debugText);
    }

    private void initViews() {
        uploadTrackFilter = new IntentFilter();
        uploadTrackFilter.addAction("UPLOAD_TRACK_STATUS");
        uploadTrackFilter.addAction("upload_start");
        uploadTrackFilter.addAction("upload_finish");
        uploadTrackReceiver = new UploadTrackReceiver();

        checkUploadTr();
    }

    private void registerUploadReceiver() {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(mContext, uploadTrackReceiver, uploadTrackFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void checkUploadTr() {
        // The task starts as soon as the view is set up, so broadcasts it sends before onResume
        // registers the receiver are not shown.
        TrUploaderTask trUploaderTask = new TrUploaderTask(mContext, TAG);
        trUploaderTask.execute();
    }

    public class UploadTrackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            switch (action) {
                case "UPLOAD_TRACK_STATUS":
                {
                    // The status text sits in an extra keyed by the action name. Appending ""
                    // turns a missing extra into the text "null" instead of passing null on.
                    String strMsg = intent.getStringExtra(action);

                    refreshDebugStatus(strMsg + "");
                }

                    break;
                default:
                    // upload_start and upload_finish are logged as their action name with a
                    // leading #.
                    refreshDebugStatus("#" + action);
                    break;
            }
        }
    }

    /**
     * @param msg
     *
     * refresh debug text view
     */
    private void refreshDebugStatus(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String strDebugMsg;
                // A null text view skips the append, and empty messages are dropped, but the
                // scroll still runs in both cases.
                if(textViewDebug != null) {
                    if(!TextUtils.isEmpty(msg)) {
                        // Each message is added to the existing text as a line of its own.
                        strDebugMsg = textViewDebug.getText() + msg + "\n";
                        textViewDebug.setText(strDebugMsg);
                    }
                }
                scrollBottom();
            }
        });
    }

    private void scrollBottom() {
        // Posting to the scroll view delays fullScroll until the new text has been laid out, so
        // the scroll reaches the actual bottom.
        scrollViewDebug.post(new Runnable() {
            public void run() {
                scrollViewDebug.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
