/*
 * Shows one training record: either handed in as an object or fetched from the server by id, then
 * drawn through a RecordItemView, with its route drawn on an embedded map. The factory methods set
 * `_rec_id` or `_tr`, and the lifecycle then runs in order. `onCreateView` binds the views and
 * sets `mContext`. `onViewCreated` shows a loading overlay and either fetches the record or shows
 * `_tr` at once. `onActivityCreated` sets up the nested map and starts route drawing for a record
 * that was passed in. The owner of the record also gets delete and edit actions, and the comment,
 * photo-comment, Facebook-share, delete and edit paths all act on the shared `_tr`.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.FbApi;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.AddCommentToRecordTask;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GMapFragment;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrDelRecordTask;
import com.miviria.m1app.frgs.utils.TrFBShare;
import com.miviria.m1app.frgs.utils.TrLoadRecordTask;
import com.miviria.m1app.frgs.utils.TrMapTask;
import com.miviria.m1app.frgs.utils.getDetailRecordTask;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RecordItemView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the host activity as a message receiver only while resumed; `msgDispatch`
 * ignores every message.
 */
public class RecordFragment extends MWFragment {
    public static final String TAG = "RecordFragment";

    /**
     * Record on screen. It is set by `newInstance(tr)` or by the fetch, and replaced by whatever
     * record the item view hands to `choosePhoto` or `takePicture`; the comment, delete, edit and
     * map calls all read it.
     */
    TrainingRecord _tr;
    UserProfile _user;
    /**
     * Zero means the record was passed in directly. A positive value means it is fetched by id,
     * and Back then goes to the dashboard instead of popping the stack.
     */
    int _rec_id = 0;
    MwPref _pref;
    LinearLayout _record_layout;
    RecordItemView _record_item_view;
    GMapFragment _mygmap_frg;
    private LinearLayout layoutLoading;
    Animation animScale;
    LinearLayout backLayout;
    LinearLayout actionLayout;
    LinearLayout commentLayout;
    LinearLayout shareLayout;
    LinearLayout editLayout;
    RelativeLayout layoutHeaderTab;
    TextView delete;
    View foreground;
    View view;
    CallbackManager _callbackManager;
    Training _training;
    boolean _doing_fb_share = false;
    /**
     * Taken from the inflated layout's context and cast to MWMainActivity in several places, so it
     * must be that activity.
     */
    private Context mContext;


    /**
     * Callbacks handed to RecordItemView, which fires them from its own share and photo controls.
     */
    RecordItemView.Event _ritem_evt = new RecordItemView.Event() {
        @Override
        public void doFBUpload(Training item) {
            // _doing_fb_share blocks a second login while one is pending; it is cleared when the
            // login succeeds, is cancelled or fails.
            if (_doing_fb_share || item == null) return;

            _training = item;
            _doing_fb_share = true;
            List<String> permissions = Arrays.asList("publish_actions");
            // Comes from the host activity and is null when the fragment is not attached to an
            // MWMainActivity.
            _callbackManager = createCallbackManager();
            LoginManager.getInstance().logInWithPublishPermissions(RecordFragment.this.getActivity(), permissions);
            LoginManager.getInstance().registerCallback(_callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            _doing_fb_share = false;
                            // A null FbApi drops the share silently, but the guard flag was
                            // already cleared above.
                            FbApi fbApi = ((MWMainActivity)getActivity()).getFBApi();
                            if (fbApi != null) {
                                new TrFBShare(getActivity(), fbApi, _training).execute();
                            }
                        }

                        @Override
                        public void onCancel() {
                            _doing_fb_share = false;
                            Log.d("FB", "CANCEL");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            _doing_fb_share = false;
                            Log.d("FB", e.toString());
                        }
                    });
        }

        @Override
        public void choosePhoto(TrainingRecord tr, RecordItemView al_v) {
            _tr = tr;
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 20001 must match the check in `onActivityResult`, which is the only
            // place the picked image is handled.
            startActivityForResult(photoPickerIntent, 20001);
        }

        @Override
        public void takePicture(TrainingRecord tr, RecordItemView al_v) {
            // `_tr` is set before switching screens so that the record chosen in the item view
            // becomes the one later comment calls attach to.
            _tr = tr;
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE,
                    true, true, TAG);
        }
    };

    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();

        return fragment;
    }


    /**
     * An id of 0 is ignored, so `newInstance(0)` acts like the no-argument form. A negative id is
     * stored but neither fetched nor mapped: for example, -5 fails the `> 0` check in
     * `onViewCreated` and the `== 0` check in `onActivityCreated`, and Back pops the stack.
     */
    public static RecordFragment newInstance(int rec_id) {
        RecordFragment fragment = new RecordFragment();

        if (rec_id != 0) {
            fragment._rec_id = rec_id;
        }

        return fragment;
    }

    /**
     * A null record leaves `_tr` null, and the screen then shows without owner actions or click
     * handlers for comment, share and edit.
     */
    public static RecordFragment newInstance(TrainingRecord tr) {
        RecordFragment fragment = new RecordFragment();

        if (tr != null) {
            fragment._tr = tr;
        }

        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with request code 20001 and a data URI is handled; anything else
        // is passed to super and ignored here.
        if ((requestCode == 20001) && (resultCode == Activity.RESULT_OK) && (data != null) && (data.getData() != null)) {
            // If API >= 30
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and later the picked URI is first converted by `Consts.getImageUri`
                // before resolving a path; older versions resolve the picker URI directly. A null
                // path drops the photo.
                Uri myUri = Consts.getImageUri(mContext, data.getData());
                String path = Consts.getPath(mContext, myUri);
                if (path != null) {
                    prepareImage(path);
                }
            } else {
                String path = Consts.getPath(mContext, data.getData());
                if (path != null) {
                    prepareImage(path);
                }
            }
        }
    }

    /**
     * Only an existing regular file is sent, as a comment with no text and the file attached.
     */
    private void prepareImage(String imgPath) {
        File file = new File(imgPath);
        if (file.isFile()) {
            prepareLeaveComment(null, file);
        }
    }

    /**
     * Resolves a picked image to a file path, trying MyFileUtils first on KitKat and later and
     * falling back to Consts. It returns "" when no path resolves and also when the intent carries
     * no URI.
     */
    private String parsePhotoPath(Intent data) {
        Uri _selectedImage = data.getData();
        String _selectedPath = "";
        if (_selectedImage != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                _selectedPath = MyFileUtils.getPath(mContext, _selectedImage);
                if (_selectedPath == null) {
                    _selectedPath = Consts.getPath(mContext, _selectedImage);
                    if (_selectedPath == null) {
                        return "";
                    }
                }
            } else {
                _selectedPath = Consts.getPath(mContext, _selectedImage);
                if (_selectedPath == null) {
                    return "";
                }
            }

        }

        return _selectedPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences and the viewer's profile are read again from the host activity every time
        // the view is built; `showTrainingRecord` parses the profile uid as a long.
        _pref = ((MWMainActivity) getActivity()).getPref();
        _user = _pref.getUserProfile();

        // A view kept from an earlier pass is detached from its old parent before the field is
        // replaced.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {

            view = inflater.inflate(R.layout.frag_record, container, false);

        } catch (InflateException e) {
        }
        animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
        layoutHeaderTab = (RelativeLayout) view.findViewById(R.id.recordFrag_headerLayout);
        _record_layout = (LinearLayout) view.findViewById(R.id.record_layout);
        backLayout = (LinearLayout) view.findViewById(R.id.recordFrag_backLayout);
        delete = (TextView) view.findViewById(R.id.recordFrag_delete);
        actionLayout = (LinearLayout) view.findViewById(R.id.record_action_layout);
        commentLayout = (LinearLayout) view.findViewById(R.id.recordFrag_commentLayout);
        shareLayout = (LinearLayout) view.findViewById(R.id.recordFrag_shareLayout);
        editLayout = (LinearLayout) view.findViewById(R.id.recordFrag_editLayout);
        foreground = view.findViewById(R.id.recordFrag_foreground);
        layoutLoading = (LinearLayout) view.findViewById(R.id.recordFrag_loadingLayout);
        // The layout's context is the hosting activity, which later casts rely on.
        mContext = _record_layout.getContext();
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The overlay stays up until `showTrainingRecord` finishes. In the fetch path that can
        // take a network round trip, and when the record is private it is never hidden.
        foreground.setVisibility(View.VISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        Log.e(TAG, "_rec_id>> " + _rec_id);
        if (_rec_id > 0) {
            getRecordDetail(_rec_id);
        } else {
            showTrainingRecord();
        }
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 133888;
    }

    /**
     * Posts to the main looper, starts the detail request there, then waits for its result on a
     * new worker thread. The first parsed record becomes `_tr`. If none parses, the error path is
     * checked, and otherwise the screen and route are drawn back on the main thread.
     */
    private void getRecordDetail(int rid) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            final int rec_id = rid;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Builds a nested JSON array holding the id as a string; for example, rid 42
                    // gives `[["42"]]`.
                    String req_str = "[[\"";
                    req_str += rec_id;
                    req_str += "\"";
                    req_str += "]]";

                    getDetailRecordTask gRectask = new getDetailRecordTask(_pref, "preloadTrainingRecords.php", req_str);
                    gRectask.execute();

                    new Thread(new Runnable() {
                    @Override
                    public void run() {
                    try {
                        // get() waits on a worker thread until the detail request finishes; the
                        // screen is then drawn on the main looper.
                        String jstr = gRectask.get();
                        ArrayList<TrainingRecord> tr_list = TrainingRecord.getInstances(jstr);
                        Log.e(TAG, "tr_list: " + tr_list.size());
                        if (tr_list != null && tr_list.size() > 0) {
                            _tr = tr_list.get(0);
                        } else  {
                            try {
                                // With no parsed record, the reply is checked for an `error_type`
                                // in the first element of `records`.
                                JSONObject js_ret = new JSONObject(jstr);
                                if (!js_ret.isNull("records")) {
                                    JSONObject one_data = js_ret.getJSONArray("records").getJSONObject(0);
                                    if (!one_data.isNull("error_type")) {
                                        int error_type = one_data.getInt("error_type");
                                        // Error type 13 shows an OK dialog that pops the back
                                        // stack. The return skips drawing, so the loading overlay
                                        // stays until the pop.
                                        if (error_type == 13) {
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertCaller.showOkDialog(mContext, "Warning!", "很抱歉，此紀錄權限為私人!",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    getActivity().getSupportFragmentManager().popBackStack();
                                                                }
                                                            });
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // Reached after interrupted or failed waits, JSON errors and other error types
                    // too, in which case `_tr` may still be null and only the bare item view is
                    // built.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTrainingRecord();
                            // The route is drawn only when the record has analysis data with a
                            // start point, into the map wrapper set up in `onActivityCreated`.
                            if (_tr != null && _tr._ana != null && _tr._ana.hasStartPoint()) {
                                new TrMapTask(getActivity(), _tr, _mygmap_frg).execute();
                            }
                        }
                    });
                    }
                    }).start();
                }
            });
    }

    /**
     * Builds the item view from `_tr` plus the viewer's own uid, name, image and unit, wires the
     * header buttons, then hides the loading overlay. It runs on the main thread from
     * `onViewCreated` or from the fetch.
     */
    private void showTrainingRecord() {
        Log.e(TAG, "showTrainingRecord");
        RelativeLayout detailLayout = (RelativeLayout) view.findViewById(R.id.record_detail_layout);
        _record_item_view = new RecordItemView(_ritem_evt,
                _record_layout,
                detailLayout,
                _tr,
                Long.parseLong(_user.uid),
                _user.name,
                _user.img_url,
                _user.unit,
                _pref.getStrMgr(),
                true,
                null);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fetched record returns to the dashboard; a passed-in record pops back to where
                // it was opened from.
                if (_rec_id > 0) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD,
                            false, true, null);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        // Delete and the header tab start hidden and are shown only when the saved uid equals the
        // record owner's id. `Long.parseLong` throws NumberFormatException if either uid string is
        // not numeric.
        delete.setVisibility(View.GONE);
        layoutHeaderTab.setVisibility(View.GONE);
        if (_tr != null) {
            Log.e(TAG, "showTrainingRecord 2");
            if (Long.parseLong(_pref.getUid()) == _tr._owner.id) {
                delete.setVisibility(View.VISIBLE);
                layoutHeaderTab.setVisibility(View.VISIBLE);
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete record.
                    displayConfirm();
                }
            });

            // Only the owner sees the action bar, but the comment, share and edit listeners below
            // are attached for any non-null record.
            actionLayout.setVisibility(View.GONE);
            if (Long.parseLong(_pref.getUid()) == _tr._owner.id) {
                actionLayout.setVisibility(View.VISIBLE);
            }
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animScale);
                    LayoutInflater inflater = LayoutInflater.from(_record_layout.getContext());
                    LinearLayout view_v = (LinearLayout) inflater.inflate(R.layout.view_comment, null);
                    // Any earlier dialog with the same tag is removed in the same transaction, so
                    // a second tap replaces the comment dialog instead of stacking another.
                    final FragmentTransaction ft = ((MWMainActivity) _record_layout.getContext()).getSupportFragmentManager().beginTransaction();
                    Fragment prev = ((MWMainActivity) _record_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    SimpleDlg dlg = new SimpleDlg(_record_layout.getContext());
                    dlg.setTitle(R.string.comment);
                    dlg.setView(view_v);
                    dlg.setOnOkClick(new SimpleDlg.onOKClick() {
                        @Override
                        public void okClick(View v) {
                            // The text is read from the dialog view passed to the OK handler; if
                            // it has no `comment_edit` field, nothing is posted.
                            EditText et = (EditText) v.findViewById(R.id.comment_edit);
                            if (et != null) {
                                final String body = et.getText().toString();
                                prepareLeaveComment(body, null);
                            }
                        }
                    });
                    dlg.show(ft, "simple_dlg_tag");
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share.
                    v.startAnimation(animScale);
                    _record_item_view.showDlg(RecordFragment.this);
                }
            });
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit
                    v.startAnimation(animScale);
                    // Edit reloads the record by its id through TrLoadRecordTask instead of
                    // reusing the object on screen.
                    new TrLoadRecordTask(getActivity(), _tr._id).execute();
                }
            });
        }
        foreground.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Posts a text comment, a photo, or both against `_tr`, so `_tr` must be non-null. On success
     * the new comment is appended to the item view; on failure nothing on screen changes.
     */
    public void prepareLeaveComment(final String body, File file) {
        AddCommentToRecordTask _task = new AddCommentToRecordTask(mContext,_tr._id, body, file);
        _task.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, TrainingRecord.Comment comment) {
                if (success) {
                    _record_item_view.refreshCommentView(comment);
                }
            }
        });
        _task.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map lives in the child fragment manager, so it is nested in this fragment. An
        // existing map fragment found by id is reused, otherwise a new one is created and
        // committed.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment supportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_frg);

        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            fm.beginTransaction().replace(R.id.map_frg, supportMapFragment).commit();
        }
        if (supportMapFragment != null) {

            _mygmap_frg = new GMapFragment(getActivity(), supportMapFragment);
            _mygmap_frg.createEndMarker(true);
            // Route drawing is started here only for a record passed in directly and only when it
            // has analysis data with a start point; a fetched record is drawn after loading.
            if (_rec_id == 0 && _tr != null && _tr._ana != null && _tr._ana.hasStartPoint()) {
                TrMapTask gmap_task = new TrMapTask(getActivity(), _tr, _mygmap_frg);
                gmap_task.execute();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.record_detail);
    }

    @Override
    public void onResume() {
        // Registration with the activity is paired with removal in `onPause`, so the fragment is
        // listed only while resumed.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * Returns null when the fragment is detached or its host is not an MWMainActivity.
     */
    public CallbackManager createCallbackManager() {

        FragmentActivity fa = this.getActivity();
        if (fa != null && fa instanceof MWMainActivity) {
            return ((MWMainActivity) fa).createCallbackManager();
        }
        return null;
    }

    /**
     * Shows a confirm dialog over the activity; the record is deleted only when the user confirms.
     */
    private void displayConfirm() {
        FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment confirmDialogFragment = new SimpleConfirmDialogFragment();

        confirmDialogFragment.setDisplayContent(mContext.getString(R.string.delete_record), null, null);
        confirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    deleteRecord();
                }
            }
        });
        confirmDialogFragment.show(ft, "RecordFragment");
    }

    private void deleteRecord() {
        // Deletion works from the whole record object; no screen change is made here after the
        // task starts.
        TrDelRecordTask _task = new TrDelRecordTask(mContext,_tr, null);
        _task.execute();
    }
}
