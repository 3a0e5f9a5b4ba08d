/*
 * Lists a user's uploaded training records in a RecyclerView, where each list entry is a JSON
 * string parsed afresh on every bind. A row shows the record id and upload time, an edit button
 * that starts loading that record, and a privacy spinner that sends a new privacy setting for the
 * record when the user picks a different entry. Records arrive through add, which adopts or
 * replaces the list, or one at a time through append, which may run off the UI thread and posts
 * the redraw to the main looper.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.SetupRecordPrivacyTask;
import com.miviria.m1app.frgs.utils.TrLoadRecordTask;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterUploadRecord extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "AdapterUploadRecord";

    private Context mContext = null;
    private MwPref mwPref = null;
    private LayoutInflater mInflater;
    private ArrayList<String> mList;

    public AdapterUploadRecord(Context context, ArrayList<String> list){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        // The context must be an MWMainActivity, whose preferences give the user's default privacy
        // for every row's spinner.
        mwPref = ((MWMainActivity)mContext).getPref();
    }

    /**
     * The first list given while none is held is adopted by reference; after that, refresh clears
     * the held list and the new items are appended.
     */
    public void add(ArrayList<String> list, boolean refresh) {
        if (mList == null) {
            mList = list;
        } else {
            if (refresh) mList.clear();
            if (list != null) mList.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Expects the list to exist already, from the constructor or add; a null string is ignored and
     * nothing is redrawn.
     */
    public void append(String s) {
        if (s != null) {
            // The list grows at once on the calling thread, while the redraw runs later on the
            // main thread.
            mList.add(s);

            // May be called off the UI thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_view_record, viewGroup, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ListHolder){
            final ListHolder holder = (ListHolder)viewHolder;
            // Each entry is a JSON object string holding at least record_id and datetime_utc.
            String json = mList.get(position);

            JSONObject obj;
            try {
                obj = new JSONObject(json);
                // A row whose record lacks either field is left as it is, without texts or
                // listeners being set.
                if (obj.isNull("record_id") || obj.isNull("datetime_utc")) return;

                final String recordId = obj.getString("record_id");
                // datetime_utc is in seconds, so it is multiplied by 1000 for Date, which takes
                // milliseconds; the result is formatted in the device's default time zone.
                long dateSeconds = obj.getLong("datetime_utc");

                CharSequence cf = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(dateSeconds*1000));
                String strCf = cf.toString();

                holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepareEditRecord(recordId);
                    }
                });

                // Labels come from string resources, giving text of the form "<record label>:
                // <id>" and "<date label>: <time>".
                holder.textViewRid.setText(mContext.getString(R.string.tab_race_record) + ": " + recordId);
                holder.textViewDate.setText(mContext.getString(R.string.date) + ": " + strCf);

                // The adapter and selection are set before the listener is attached; the spinner
                // may still report that selection at layout, which the listener skips.
                initPrivacy(holder.spinnerPrivacy);
                final int initialPosition = holder.spinnerPrivacy.getSelectedItemPosition();
                // Clearing first means a recycled row's listener, bound to a different record id,
                // is never called for this record.
                holder.spinnerPrivacy.setOnItemSelectedListener(null);
                holder.spinnerPrivacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Starts at the selection initPrivacy made, so only a real change by the user
                    // sends a request; picking the same entry again sends nothing.
                    private int lastPosition = initialPosition;

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (position == lastPosition) return;
                        lastPosition = position;
                        setupPrivacy(recordId, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Holds the frame, record id and date texts, edit button and privacy spinner of one
     * item_view_record row.
     */
    class ListHolder extends RecyclerView.ViewHolder{
        protected LinearLayout layoutFrame;
        protected TextView textViewRid;
        protected TextView textViewDate;
        protected Button buttonEdit;

        protected Spinner spinnerPrivacy;

        public ListHolder(View view){
            super(view);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemViewRecord);
            textViewRid = (TextView)view.findViewById(R.id.itemViewRecord_rid);
            textViewDate = (TextView)view.findViewById(R.id.itemViewRecord_date);
            buttonEdit = (Button)view.findViewById(R.id.itemViewRecord_edit);

            spinnerPrivacy = (Spinner) view.findViewById(R.id.itemViewRecord_spinnerPrivacy);
        }
    }

    /**
     * A new ArrayAdapter over the privacy_settings array is built for each bind, and the spinner
     * is set to the user's default privacy without animation.
     */
    private void initPrivacy(Spinner spinner1) {
        String[] arr = mContext.getResources().getStringArray(R.array.privacy_settings);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, R.layout.sport_spinner_text, arr);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_text_left);
        spinner1.setAdapter(adapter);

        // TrainingRecord maps the stored privacy value to a position in privacy_settings, so this
        // index has to fall inside that array.
        int index = TrainingRecord.getPrivacyIndex(mwPref.getUserPrivacy());
        spinner1.setSelection(index, false);
    }

    private void setupPrivacy(String recordId, int position) {
        // The spinner position is turned back into a privacy type by TrainingRecord, and
        // concatenating with an empty string makes it the String the task takes.
        String privacyType = TrainingRecord.getPrivacyType(position) + "";
        Log.e(TAG, recordId + " setupPrivacy: "+ privacyType);

        SetupRecordPrivacyTask task = new SetupRecordPrivacyTask(mContext, recordId, privacyType);
        task.setTaskCallback(new SetupRecordPrivacyTask.TaskCallback() {
            @Override
            public void onFinish(boolean result) {

            }
        });
        // Runs the task that sends the record's new privacy; the callback takes no action on the
        // result.
        task.execute();
    }

    /**
     * Starts TrLoadRecordTask for the chosen record id; what happens once it loads is up to that
     * task.
     */
    private void prepareEditRecord(final String recordId) {
        Log.e(TAG, "prepareEditRecord recordId: "+recordId);
        TrLoadRecordTask task = new TrLoadRecordTask(mContext, recordId);
        task.execute();
    }

}
