/*
 * Shows a list of upload record strings in a vertical RecyclerView. The list comes from
 * newInstance; initAdapter replaces a missing list with an empty one when it builds the adapter
 * during onViewCreated. The fragment calls addFrag on the host MWMainActivity on resume and
 * removeFrag on pause, and it handles no messages.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterUploadRecord;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.util.ArrayList;

public class UploadRecordsFragment extends MWFragment {

    private static final String TAG = "UploadRecordsFragment";
    private Context mContext;
    private RecyclerView recyclerView;
    private AdapterUploadRecord adapterUploadRecord;
    /**
     * Set by newInstance when a list is given and shown as is. Otherwise it stays null until
     * initAdapter creates an empty list.
     */
    private ArrayList<String> uploadRecords;

    public static UploadRecordsFragment newInstance(@Nullable ArrayList<String> uploadRecords) {
        UploadRecordsFragment uploadRecordsFragment = new UploadRecordsFragment();
        if (null != uploadRecords) {
            uploadRecordsFragment.uploadRecords = uploadRecords;
        }

        return uploadRecordsFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for building the adapter and the layout manager in initAdapter.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_upload_records, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so findViews can locate the RecyclerView that initAdapter then
        // configures.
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
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return 598082;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(@NonNull View view) {
        recyclerView = view.findViewById(R.id.fragUploadRecords_list);
    }

    private void initViews() {
        initAdapter();
    }

    private void initAdapter() {
        if (null == uploadRecords) {
            uploadRecords = new ArrayList<>();
        }
        adapterUploadRecord = new AdapterUploadRecord(mContext, uploadRecords);

        // Fixed size tells RecyclerView that its own size does not depend on the adapter contents,
        // so item changes need not relayout the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterUploadRecord);
    }
}
