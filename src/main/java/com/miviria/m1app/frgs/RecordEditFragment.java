/*
 * Hosts the screen where a training record is created, edited or discarded, and keeps a locally
 * stored Training row in step with the edited TrainingRecord. onCreate reads the fragment
 * arguments and the host's preferences. onViewCreated then calls initTrainingRecord, which decides
 * the record type and, for types without a stored row, inserts one. It then builds a
 * RecordEditView and wires the OK and delete buttons. OK runs an optional bib-number prompt, then
 * uploadRecord, which validates, updates the Training and either opens the rating fragment or
 * returns to the main activity and starts an upload task. The leave dialogs delete the local
 * Training row before finishing.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Track;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.ChangeStateRecLog;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetRaceStatusTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.PreSetBibNumberTask;
import com.miviria.m1app.frgs.utils.TrUploaderTask;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordEditView;
import com.miviria.m1app.views.dlgs.SimpleDlg;
import com.miviria.m1app.views.utils.MessageView;

import java.io.File;

public class RecordEditFragment extends MWFragment {

    public static final String TAG = "RecordEditFragment";
    /**
     * Written into _back_num by every leave, save and discard path; onViewCreated resets _back_num
     * to 0.
     */
    public static final int CONFIRM_TO_LEAVE = 100;

    LinearLayout _record_layout;

    /**
     * _tr holds the values being edited, and _training is the stored row they are copied into;
     * uploadRecord refreshes _tr from the view before copying.
     */
    TrainingRecord _tr;
    Training _training;
    /**
     * Taken from the arguments; when it is non-null, doCreateTraining builds the Training with
     * start mode 2 instead of 0.
     */
    String _training_record_json;
    public int _back_num = 0;
    /**
     * Set to true whenever a SimpleDlg confirmation is shown.
     */
    public boolean _is_confirm_dlg_showing = false;
    /**
     * Stays NEW_USER_CREATED until initTrainingRecord classifies the record.
     */
    RecordEditView.Type _record_type = RecordEditView.Type.NEW_USER_CREATED;

    MwPref _pref;
    UserProfile _user;
    int _training_track_workout_type = WorkoutTypeMgr.TRAINING_RUNNING_ID;
    int _training_track_type = -1;
    long _training_track_id = -1;
    long _training_id = -1;
    /**
     * Passed through to the Training; a value above 0 makes doCreateTraining set its tr-status to
     * 1, otherwise 0.
     */
    long _tr_time_stamp = 0;
    RecordEditView _record_edit_view;
    MyTracksProviderUtils _provider_util;
    Track _sport_track = null;
    private Context mContext;

    /**
     * Static, so one inflated view is shared by every instance; onCreateView detaches it from any
     * earlier parent before inflating again.
     */
    static View view;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public RecordEditFragment() {

    }
    private TextView title;
    private TextView textViewDelete;
    private TextView ok;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole lifetime; several methods cast it to RecordEditActivity, so the host
        // must be that activity.
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Per record type: MODIFIED finishes and deletes the local Training. NEW_USER_CREATED deletes
     * the row, then asks for confirmation, and OK opens the main activity. Other types finish at
     * once, and NEW_WORKOUT also opens the main activity.
     */
    private void confirm2LeaveOriginal() {
        if (_record_type == RecordEditView.Type.MODIFIED) {
            _back_num = CONFIRM_TO_LEAVE;
            getActivity().finish();
            _provider_util.deleteTraining(_training.getId());
        } else {
            MessageView mv = new MessageView(getActivity());
            mv.setMessage(R.string.confirm_to_discard);

            // Any earlier dialog tagged "simple_dlg_tag" is removed in the same transaction, so
            // only one confirmation stays attached, and the back stack entry lets Back dismiss the
            // new one.
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();

            Fragment prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("simple_dlg_tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            if (_record_type == RecordEditView.Type.NEW_USER_CREATED) {
                _provider_util.deleteTraining(_training.getId());

                SimpleDlg sdlg = new SimpleDlg(getActivity());
                sdlg.setTitle(R.string.cancel);
                sdlg.setView(mv.getView());
                sdlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        _back_num = CONFIRM_TO_LEAVE;
                        Intent i = new Intent(getActivity(), MWMainActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                });
                _is_confirm_dlg_showing = true;
                sdlg.show(ft, "simple_dlg_tag");
            } else {
                _back_num = CONFIRM_TO_LEAVE;
                if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                    Intent i = new Intent(getActivity(), MWMainActivity.class);
                    startActivity(i);
                }
                getActivity().finish();
            }
        }
    }

    /**
     * The message depends on whether an existing record is being edited. All work happens in the
     * OK callback, so closing the dialog without OK leaves the record and the screen untouched.
     */
    public void confirm2Leave() {
        MessageView mv = new MessageView(getActivity());
        if (_record_type == RecordEditView.Type.MODIFIED) {
            mv.setMessage(R.string.confirm_to_give_up_edit);
        } else {
            mv.setMessage(R.string.confirm_to_discard);
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();

        Fragment prev = getActivity().getSupportFragmentManager()
                .findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

            SimpleDlg sdlg = new SimpleDlg(getActivity());
            sdlg.setTitle(R.string.cancel);
            sdlg.setView(mv.getView());
            sdlg.setOnOkClick(new SimpleDlg.onOKClick() {
                @Override
                public void okClick(View v) {
                    _back_num = CONFIRM_TO_LEAVE;
                    // Example: for SINGLE_MW_WATCH the first branch runs, so the main activity
                    // opens and the stored Training row is kept. For the three named types the row
                    // is deleted, and only NEW_WORKOUT also opens the main activity.
                    if (_record_type != RecordEditView.Type.MODIFIED &&
                            _record_type != RecordEditView.Type.NEW_USER_CREATED &&
                            _record_type != RecordEditView.Type.NEW_WORKOUT) {
                        Intent i = new Intent(getActivity(), MWMainActivity.class);
                        startActivity(i);
                    } else {
                        _provider_util.deleteTraining(_training.getId());
                        if(_record_type == RecordEditView.Type.NEW_WORKOUT ) {
                            Intent i = new Intent(getActivity(), MWMainActivity.class);
                            startActivity(i);
                        }
                    }
                    getActivity().finish();
                }
            });
            _is_confirm_dlg_showing = true;
            sdlg.show(ft, "simple_dlg_tag");
        }

    /**
     * Wired to the delete button. The default text is the discard prompt. MODIFIED swaps in the
     * give-up-edit text, and NEW_WORKOUT asks to confirm the record, with discard and complete
     * labels. A listener result with cancel true discards the record; cancel false lets
     * NEW_WORKOUT go on to the same save path as the OK button.
     */
    public void confirmLeaveNew() {
        String topmessage = mContext.getString(R.string.confirm_to_discard);
        String bottommessage = null;
        String okbtn = null;

        if (_record_type == RecordEditView.Type.MODIFIED) {
            topmessage = mContext.getString(R.string.confirm_to_give_up_edit);
        } else if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
            topmessage = mContext.getString(R.string.dlg_msg_confirm_record);
            bottommessage = mContext.getString(R.string.item_discard);
            okbtn = mContext.getString(R.string.complete);
        }
        // Relies on mContext being the RecordEditActivity stored in onAttach.
        FragmentTransaction ft = ((RecordEditActivity) mContext).getSupportFragmentManager()
                .beginTransaction();
        SimpleConfirmDialogFragment confirmDialog = new SimpleConfirmDialogFragment();
        confirmDialog.setDisplayContent(topmessage, bottommessage, okbtn);
        confirmDialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean cancel) {
                _back_num = CONFIRM_TO_LEAVE;
                if (cancel) {

                    // Discarding removes the local Training row for every record type before
                    // leaving.
                    _provider_util.deleteTraining(_training.getId());
                    if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                        Intent i = new Intent(getActivity(), MWMainActivity.class);
                        startActivity(i);
                    }
                    // Guarded because the callback can run after the fragment has detached, when
                    // getActivity returns null.
                    if (getActivity() != null)
                        getActivity().finish();
                } else {
                    if(_record_type == RecordEditView.Type.NEW_WORKOUT) {
                        checkBibNumber();
                    }
                }
            }
        });
        confirmDialog.show(ft, TAG);
    }

    /**
     * Does nothing when a Training already exists. Otherwise it copies _tr into a new Training,
     * inserts it through the provider, and stores the new row id on it so later updateTraining and
     * deleteTraining calls address that row. uploadRecord later copies the same fields again, plus
     * the bike id and race data.
     */
    void doCreateTraining() {
        if (_training == null) {
            int strat_mode = 0;
            if (_training_record_json != null)
                strat_mode = 2;

            _training = new Training(strat_mode);
            if (_tr_time_stamp > 0)
                _training.setTrStatus(1);
            else
                _training.setTrStatus(0);
            if (_record_type == RecordEditView.Type.MODIFIED)
                _training.setRid(_tr._id);
            _training.setWorkoutType(_tr._workout_type);
            _training.setCondType(_tr._cond_type);
            _training.setTimeDiff(Consts.getCurrentTimeDiff());
            _training.setDateTime(_tr._date_time_utc);
            _training.setDistance(_tr._distance_km);
            _training.setInterval(_tr._time_interval);
            _training.setStatus(_tr._status);
            _training.setWeather(_tr._weather);
            _training.setPlace(_tr._place);
            _training.setViewLevel(_tr._view_level);
            _training.setShoesId(_tr._shoed_id);
            _training.setDescription(_tr._description);
            if (_training_track_id >= 0)
                _training.setTrackId(_training_track_id);
            if (_tr._photos != null && _tr._photos.size() > 0)
                _training.setPhotoItems(_tr._photos);
            _training.setTrTimeStamp(_tr_time_stamp);
            _training.setHasMap(_tr.hasMap);

            // The id is read back with getLastTrainingId rather than returned by the insert, so
            // nothing may insert another Training between these two calls.
            _provider_util.insertTraining(_training);
            _training.setId(_provider_util.getLastTrainingId());
        }
    }

    /**
     * Classification, in order of precedence: a non-empty _id in the JSON means MODIFIED.
     * Otherwise a trainingId of 0 or more loads that stored Training, which is SINGLE_MW_WATCH
     * when trackType is above 0 and NEW_WORKOUT otherwise. Anything else is NEW_USER_CREATED.
     * Example: json null, trainingId 7, trackType -1 gives NEW_WORKOUT with _tr rebuilt from row
     * 7. Only MODIFIED and NEW_USER_CREATED get a new row, because the two loaded types already
     * have one.
     */
    public void initTrainingRecord(String training_record_json, long trainingId, int trackType) {
        // Repeats the lookup from onCreate when the preferences are still missing, using the same
        // RecordEditActivity cast.
        if (_pref == null) {
            Activity activity = getActivity();
            if (activity instanceof RecordEditActivity) {
                _pref = ((RecordEditActivity) activity).getPref();
                if (_pref != null) {
                    _user = _pref.getUserProfile();
                }
            }
        }

        if (_provider_util == null)
            _provider_util = MyTracksProviderUtils.Factory.get(getActivity());

        // A JSON string that yields no record falls back to an empty TrainingRecord, which is then
        // classified by the other branches.
        _tr = TrainingRecord.getInstance(training_record_json);
        if (_tr == null)
            _tr = new TrainingRecord();

        if(_tr._id != null && !TextUtils.isEmpty(_tr._id)) {
            _record_type = RecordEditView.Type.MODIFIED;
        } else if (trainingId >= 0) {
            if (trackType > 0) {
                _record_type = RecordEditView.Type.SINGLE_MW_WATCH;
            } else {
                _record_type = RecordEditView.Type.NEW_WORKOUT;
            }
            _training = _provider_util.getTraining(trainingId);
            _tr = new TrainingRecord(_training);
            if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                // For bicycle workouts the loaded distance is also copied into the bike-distance
                // field of the record.
                if (_tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID)
                    _tr._dist_bike = _tr._distance_km;
            }
        } else {
            _record_type = RecordEditView.Type.NEW_USER_CREATED;
            // This branch dereferences _pref, so it needs the preferences to have been found; the
            // user's privacy setting becomes the default view level.
            int pricavy = _pref.getUserPrivacy();
            _tr._view_level = pricavy;
        }

        if (_record_type != RecordEditView.Type.NEW_WORKOUT && _record_type != RecordEditView.Type.SINGLE_MW_WATCH)
            doCreateTraining();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments keep the field defaults: no JSON, training id -1, running workout type
        // and track type -1. With those values initTrainingRecord classifies the record as
        // NEW_USER_CREATED.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            _training_record_json = bundle.getString("view_training_record_json");
            _training_id = bundle.getLong("view_trining_record_trainingid", -1);
            _training_track_workout_type = bundle.getInt("view_training_record_workout_type", WorkoutTypeMgr.TRAINING_RUNNING_ID);
            _training_track_type = bundle.getInt("view_training_record_type", -1);
        }

        FragmentActivity activity = this.getActivity();
        if (activity instanceof RecordEditActivity) {
            _pref = ((RecordEditActivity) activity).getPref();
            if (_pref != null) {
                _user = _pref.getUserProfile();
            }
            _provider_util = MyTracksProviderUtils.Factory.get(activity);
        }
    }

    /**
     * If inflation throws InflateException, the previously inflated static view is returned, and
     * the title and button fields keep the references they held before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {

        // A view can have only one parent, so the shared view is removed from its old container
        // before a new one is inflated and returned.
        if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.frag_record_edit, cont, false);
            _record_layout = (LinearLayout) view.findViewById(R.id.record_layout);
            title = (TextView) view.findViewById(R.id.recordEditFrag_title);
            textViewDelete = (TextView) view.findViewById(R.id.recordEditFrag_delete);
            ok = (TextView) view.findViewById(R.id.recordEditFrag_ok);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the RecordEditView is built, because the view is given _tr and
        // _record_type.
        initTrainingRecord(_training_record_json, _training_id, _training_track_type);

        if (_pref != null && _training != null)
            (new ChangeStateRecLog(_pref, _training.getTrTimeStamp(), 19)).execute();
        _back_num = 0;



        // When the layout was not found, no edit view is built and no button listeners are set, so
        // the later paths that use _record_edit_view are never reached.
        if (_record_layout != null) {
            _record_edit_view = new RecordEditView(_record_layout,
                    new RecordEditView.Event() {
                        @Override
                        public void takePicture() {
                            ((RecordEditActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, null);
                        }

                        @Override
                        public void addPhoto() {
                            Log.e(TAG, "EXTERNAL_CONTENT_URI");
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The request code 20002 is the one onActivityResult matches to handle
                            // the picked image.
                            startActivityForResult(intent, 20002);
                        }
                    }, _user, _tr, _record_type, _pref.getStrMgr(), _pref.getOwnerShoes(), _pref.getPrefOwnerBikeStr());

            // An edit offers Cancel; the three new-record types offer Discard.
            if (_record_type == RecordEditView.Type.MODIFIED) {
                textViewDelete.setText(mContext.getText(R.string.cancel));


            } else if (_record_type == RecordEditView.Type.NEW_WORKOUT ||
                    _record_type == RecordEditView.Type.NEW_USER_CREATED ||
                    _record_type == RecordEditView.Type.SINGLE_MW_WATCH) {
                textViewDelete.setText(mContext.getText(R.string.item_discard));

            }

            // No title for MODIFIED or NEW_USER_CREATED. SINGLE_MW_WATCH divides the distance by
            // 1000 before formatting, so for example 5230 becomes 5.23. NEW_WORKOUT passes
            // getDistance unchanged.
            if (_record_type == RecordEditView.Type.MODIFIED ||
                    _record_type == RecordEditView.Type.NEW_USER_CREATED) {
                title.setVisibility(View.GONE);

            } else {
                if (_record_type == RecordEditView.Type.SINGLE_MW_WATCH) {
                    title.setText(Consts.strDistance(_tr.getDistance() / 1000.0, 1, mContext.getString(R.string.km)) + " " +
                            Consts.strTime(_tr._time_interval));
                } else {
                    title.setText(Consts.strDistance(_tr.getDistance(), 1, mContext.getString(R.string.km)) + " " +
                            Consts.strTime(_tr._time_interval));
                }
            }

            textViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmLeaveNew();
                }
            });


            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBibNumber();
                }
            });
        }
    }

    /**
     * The bib-number prompt applies only to NEW_WORKOUT and NEW_USER_CREATED records whose view
     * reports race analysis support (a value above 0). Entering text presets the bib number and
     * then saves. An empty entry saves without presetting. The dialog's cancel callback does
     * nothing, so the record stays unsaved and the user stays on the screen.
     */
    private void checkBibNumber() {
        Log.e(TAG, "checkBibNumber _record_type>> " + _record_type);
        if (_record_type == RecordEditView.Type.NEW_WORKOUT || _record_type == RecordEditView.Type.NEW_USER_CREATED) {
            long analysis = _record_edit_view.isRaceSupportAnalysis();
            Log.e(TAG, "checkBibNumber raceAnalysis>> " + analysis);
            if (analysis > 0) {
                //show dialog
                FragmentTransaction fragTransaction = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
                DialogFragmentEditText dialog = new DialogFragmentEditText();
                dialog.setEnterListener(new DialogFragmentEditText.EnterListener() {
                    @Override
                    public void enterFinished(String bibNumber) {
                        if (!TextUtils.isEmpty(bibNumber)) {
                            preSetBibNumber(bibNumber);
                        }
                        uploadRecord();
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show(fragTransaction, TAG);
            } else {
                uploadRecord();
            }
        } else {
            uploadRecord();
        }
    }

    /**
     * Refreshes _tr from the view and sends the bib number only for a race record with a chosen
     * item, meaning a raceItemId that is non-null and not "0". The task runs in the background and
     * its result is only logged; uploadRecord is called right after, without waiting for it.
     */
    private void preSetBibNumber(String bibNumber) {
        _tr = _record_edit_view.updateTr();
        if (_tr != null) {
            if (_tr._is_race && _tr.raceItemId != null && !_tr.raceItemId.equals("0")) {
                if (bibNumber != "") {
                    String raceId = _record_edit_view.getRaceId();
                    Log.e(TAG, "preSetBibNumber raceId: " + raceId
                            + ", raceItemId: " + _tr.raceItemId
                            + ", bibNumber: " + bibNumber);
                    PreSetBibNumberTask task = new PreSetBibNumberTask(mContext, raceId, _tr.raceItemId, bibNumber);
                    task.setTaskCallback(new PreSetBibNumberTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean isSuccess) {
                            Log.e(TAG, "preSetBibNumber finish>> " + isSuccess);
                        }
                    });
                    task.execute();
                }
            }
        }
    }

    /**
     * Validation needs two conditions. First, the record must be SINGLE_MW_WATCH, or one of the
     * listed workout types, or have a distance and a time both above 0, or have a race item.
     * Second, it must be SINGLE_MW_WATCH, or have no race item, or have an official time above 0.
     * Example: a run with 5 km and 0 time and no race fails the first condition. A race item "12"
     * with official time 0 fails the second. Both failures show the distance/time error.
     */
    private void uploadRecord() {

        if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
            // Logs state 21 for a new workout, whose Training was loaded in initTrainingRecord and
            // so has a timestamp.
            if (getActivity() != null) {
                _pref = ((RecordEditActivity) getActivity()).getPref();
                (new ChangeStateRecLog(_pref, _training.getTrTimeStamp(), 21)).execute();
            }
        }
        _tr = _record_edit_view.updateTr();
        // If the view returns no record, nothing is saved and the screen stays open.
        if (_tr != null) {
            if (_tr._is_race &&
                    (_tr.raceItemId == null || _tr.raceItemId.equals("0"))) {
                displayRecordError(mContext.getString(R.string.please_choose_race_event_and_item));
            } else if ( (_record_type == RecordEditView.Type.SINGLE_MW_WATCH ||
                    (_tr._workout_type == WorkoutTypeMgr.TRAINING_WORKOUT_ID || _tr._workout_type == WorkoutTypeMgr.TRAINING_YOGA_ID ||
                    _tr._workout_type == WorkoutTypeMgr.TYPE_DIARY_TENNIS || _tr._workout_type == WorkoutTypeMgr.TYPE_DIARY_GOLF ||
                    _tr._workout_type == WorkoutTypeMgr.TYPE_DIARY_BADMINTON || _tr._workout_type == WorkoutTypeMgr.TYPE_DIARY_VOLLEYBALL ||
                    _tr._workout_type == WorkoutTypeMgr.TYPE_DIARY_BASKETBALL || _tr._workout_type == WorkoutTypeMgr.TYPE_DIARY_BASEBALL) ||
                            (_tr._distance_km > 0 && _tr._time_interval > 0) ||
                    (_tr.raceItemId != null && !_tr.raceItemId.equals("0"))) &&
                    (_record_type == RecordEditView.Type.SINGLE_MW_WATCH || _tr.raceItemId == null || _tr.raceItemId.equals("0") || _tr.raceOfficialTime > 0)) {
                // The Training is the row loaded by initTrainingRecord or inserted by
                // doCreateTraining; every field is rewritten from _tr before updateTraining.
                _training.setWorkoutType(_tr._workout_type);
                _training.setCondType(_tr._cond_type);
                _training.setTimeDiff(Consts.getCurrentTimeDiff());
                _training.setDateTime(_tr._date_time_utc);
                _training.setDistance(_tr._distance_km);
                _training.setInterval(_tr._time_interval);
                _training.setStatus(_tr._status);
                _training.setWeather(_tr._weather);
                _training.setPlace(_tr._place);
                _training.setShoesId(_tr._shoed_id);
                _training.setBikeId(_tr._bike_id);
                _training.setViewLevel(_tr._view_level);
                _training.setDescription(_tr._description);
                if (_training_track_id >= 0)
                    _training.setTrackId(_training_track_id);
                if (_tr._photos != null && _tr._photos.size() > 0) {
                    _training.setPhotoItems(_tr._photos);
                }
                if (_tr.raceItemId != null)
                    _training.setRaceItemId(_tr.raceItemId);

                _training.setRaceOfficialTime(_tr.raceOfficialTime);

                _provider_util.updateTraining(_training);

                Log.d(TAG, "_record_type>> " + _record_type);
                // Only the three types handled here can lead to the rating screen; SINGLE_MW_WATCH
                // goes straight back to the main activity.
                if (_record_type == RecordEditView.Type.NEW_WORKOUT ||
                        _record_type == RecordEditView.Type.NEW_USER_CREATED
                        || _record_type == RecordEditView.Type.MODIFIED) {
                    String entry_id = _record_edit_view.getRaceId();
                    String race_title = _record_edit_view.getRaceName();
                    Bundle bundle = new Bundle();
                    if (race_title != null) {
                        bundle.putString("race_name", race_title);
                    }
                    if (entry_id != null) {
                        bundle.putString("race_id", entry_id);
                    }
                    // The race status is queried only when the view knows both the race name and
                    // the id. A successful query with status 0 opens the rating fragment with this
                    // bundle. Any other status, or a failed query, returns to the main activity.
                    if (race_title != null && entry_id != null) {
                        GetRaceStatusTask task = new GetRaceStatusTask(mContext, entry_id);
                        task.setupTaskCallback(new GetRaceStatusTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean isSuccess, long raceId, long status) {
                                if (isSuccess) {
                                    if (status == 0) {
                                        prepareRating(bundle);
                                    } else {
                                        backToMain("L: 621");
                                    }
                                } else {
                                    backToMain("L: 621");
                                }
                            }
                        });
                        task.execute();
                    } else {
                        backToMain("L: 628");
                    }
                } else {
                    backToMain("L: 636");
                }
            } else {
                displayRecordError(mContext.getString(R.string.distance_time_can_not_be_zero));
            }
        }

    }

    /**
     * Starts a TrUploaderTask tagged with the given label, bound to the current activity.
     */
    private void runUploadTask(String msg) {
        TrUploaderTask task = new TrUploaderTask(getActivity(), msg);
        task.execute();
    }

    /**
     * Logs the caller's label. For NEW_WORKOUT it first records the connectivity state. If the
     * fragment is still attached, it then starts the uploader, opens the main activity and
     * finishes this one; if detached, only the logging and the connectivity step run.
     */
    private void backToMain(String msg) {
        Log.d(TAG, "backToMain>> " + msg);
        if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
            updateConnectStatus();
        }
        Activity activity = getActivity();
        if (activity != null) {
            runUploadTask(TAG + "_backToMain");
            Intent intent = new Intent(activity, MWMainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Relies on mContext being the RecordEditActivity; the bundle carries race_name and race_id
     * when they are known.
     */
    private void prepareRating(Bundle bundle) {
        ((RecordEditActivity) mContext).replaceFragment(FragUtils.FragID.RATING, bundle);
    }

    private void updateConnectStatus() {
        if (getActivity() != null) {
            /*
              Check Connectivity
             */
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo getnet = cm.getActiveNetworkInfo();
            // Counts as connected when an active network exists and is connected or connecting;
            // this flag is what the preferences store.
            boolean isCon = getnet != null && getnet.isConnectedOrConnecting();

            _pref.setRecordFinishStatus(isCon);
        }
    }

    /**
     * Shows the message in a dialog and leaves the record and screen as they are, so the user can
     * correct the input.
     */
    private void displayRecordError(String message) {
        FragmentTransaction fragTransaction = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage msgdialog = new DialogFragmentMessage();
        msgdialog.setDisplayContent(message);
        msgdialog.show(fragTransaction, TAG);
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        // A fixed id returned by this fragment's msgId override.
        return 134144;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the pick started by addPhoto, and only when it succeeded and returned a
        // URI.
        if (requestCode == 20002 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri tempuri = geturi(data);
            if (tempuri != null) {
                String photo_thumbnails = null;

                // On KitKat and later, MyFileUtils resolves the path first and Consts.getPath is
                // the fallback; older releases use only Consts.getPath. If neither yields a path,
                // the pick is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    photo_thumbnails = MyFileUtils.getPath(mContext, tempuri);
                    if (photo_thumbnails != null) {
                        addPhoto(photo_thumbnails);
                    } else {
                        photo_thumbnails = Consts.getPath(mContext, tempuri);
                        if (photo_thumbnails != null)
                            addPhoto(photo_thumbnails);
                    }
                } else {
                    photo_thumbnails = Consts.getPath(mContext, tempuri);
                    if (photo_thumbnails != null)
                        addPhoto(photo_thumbnails);
                }
            }
        }
    }

    /**
     * Only a path that names an existing regular file is added. A missing path or a directory is
     * ignored. The path is used as the thumbnail URL of the new photo item.
     */
    public void addPhoto(String photo_thumbnails) {
        File imgFile = new File(photo_thumbnails);
        if (imgFile.isFile()) {
            PhotoItem p = new PhotoItem();
            p.urlThumbnail = photo_thumbnails;
            _record_edit_view.addPhoto(p, true);

        }
    }

    public Uri geturi(android.content.Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if ("file".equals(uri.getScheme()) && type != null && (type.contains("image/"))) {
            String filePath = uri.getEncodedPath();
            if (filePath != null) {
                String imagePath = Uri.decode(filePath);
                ContentResolver cr = getActivity().getContentResolver();
                // Builds the selection "(_data=?)" and binds the decoded path as an argument, so
                // the path never becomes part of the query text.
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{imagePath}, null);
                int index = 0;
                // the last matching row's id wins
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur
                            .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                if (index != 0) {
                    uri = Uri.parse("content://media/external/images/media/"
                            + index);
                }
            }
        }
        return uri;
    }
}
