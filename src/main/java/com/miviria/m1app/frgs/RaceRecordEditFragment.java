/*
 * Lets the user fill in a record for one race, attach photo and certificate images picked from the
 * gallery, and upload it. The race comes in through the constructor, and the user profile and
 * preferences come from the hosting MWMainActivity in onCreate. onViewCreated builds a
 * RaceRecordEditView over the inflated record layout and shares the _race_record object with it.
 * The view's photo and certificate events start a gallery pick, and onActivityResult turns the
 * returned Uri into a file path and hands it back to the view as a PhotoItem. The send button
 * reads the finished record from the view, starts RaUploadRecordTask and closes the activity,
 * while confirm2Leave offers a discard prompt that also closes it.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.RaUploadRecordTask;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.RaceRecordEditView;
import com.miviria.m1app.views.dlgs.SimpleDlg;
import com.miviria.m1app.views.utils.MessageView;

import java.io.File;

public class RaceRecordEditFragment extends MWFragment {
    View view;
    LinearLayout _race_record_layout;
    TextView _race_txt;
    Button _act_send_txt;

    RaceRecordEditView _race_record_edit_view;

    /**
     * Public field, reset to 0 in onViewCreated and set to CONFIRM_TO_LEAVE only by the discard
     * dialog's OK button; nothing in this class reads it back.
     */
    public int _back_num = 0;
    /**
     * Set to true when confirm2Leave shows the dialog; this class never sets it back to false.
     */
    public boolean _is_confirm_dlg_showing = false;
    public static final int CONFIRM_TO_LEAVE     = 100;

    Race _race;
    UserProfile _user;
    /**
     * Starts as an empty record handed to the edit view; on send, updateRaceRecord fills it and
     * hands it back, or null when a number is not valid.
     */
    RaceRecord _race_record = new RaceRecord();
    MwPref _pref;

    public RaceRecordEditFragment() {

    }

    /**
     * The race must come through this constructor, because onViewCreated reads its name; with the
     * no-argument constructor _race stays null.
     */
    public RaceRecordEditFragment(Race race) {
        _race = race;
    }

    private Context mContext;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Kept for the Toast on send and for the path lookups in onActivityResult.
        mContext = context;
    }

    @Override
    public void msgDispatch(Message m) {
    }

    @Override
    public int msgId() {
        return 134912;
    }

    /**
     * Shows a discard prompt titled with the cancel string; OK closes the whole hosting activity,
     * not just this fragment.
     */
    public void confirm2Leave()
    {
        MessageView msg_view = new MessageView(getActivity());
        msg_view.setMessage(R.string.confirm_to_discard);

        FragmentTransaction ft = ((MWMainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under "simple_dlg_tag" is removed in the same transaction that
        // shows the new one, so repeated calls do not stack prompts; popping the back stack entry
        // reverses both steps.
        Fragment prev = ((MWMainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SimpleDlg dlg = new SimpleDlg(getActivity());
        dlg.setTitle(R.string.cancel);
        dlg.setView(msg_view.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick(){
            @Override
            public void okClick(View v)
            {
                _back_num = CONFIRM_TO_LEAVE;
                ((MWMainActivity) getActivity()).finish();
            }
        });
        _is_confirm_dlg_showing = true;
        dlg.show(ft, "simple_dlg_tag");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Casts the host to MWMainActivity, so this fragment needs that activity; the profile read
        // here is later handed to the edit view.
        _pref = ((MWMainActivity)getActivity()).getPref();
        _user = _pref.getUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view kept from an earlier onCreateView is detached from its old parent before a new
        // one is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the exception is dropped and the previous value of view, possibly
        // null, is returned.
        try {
            Boolean shouldAttachToParentImmediately = false;
            // attachToRoot is false: the container only supplies layout parameters, and the
            // fragment manager adds the view itself.
            view = inflater.inflate(R.layout.frag_race_record_edit, container, shouldAttachToParentImmediately);

            _race_txt = view.findViewById(R.id.race_txt);
            _race_record_layout = view.findViewById(R.id.race_record_layout);
            _act_send_txt = view.findViewById(R.id.mw_send_btn);
        } catch (InflateException e) {
        }

        return view;
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        // Other view elements
        _back_num = 0;
        _race_txt.setText(_race.getName());

        // The edit view and the send listener both depend on this layout; without it neither is
        // set up.
        if (_race_record_layout != null) {
            // The edit view gets the same _race_record instance this fragment holds, along with
            // the user, race and string manager.
            _race_record_edit_view = new RaceRecordEditView(_race_record_layout,
                    new RaceRecordEditView.Event() {
                        @Override
                        public void addPhoto() {
                            // Both events open the system image picker; request code 20002 marks a
                            // photo and 20003 a certificate, and that code is the only way
                            // onActivityResult tells them apart.
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, 20002);
                        }
                        @Override
                        public void addCert() {
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, 20003);
                        }
                    },
                        _user, _race, _race_record, _pref.getStrMgr());

            _act_send_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null result (a rank or attendance that is not a number) uploads nothing
                    // and keeps the screen with what was entered.
                    RaceRecord record = _race_record_edit_view.updateRaceRecord();

                    if (record == null)
                    {
                        Toast.makeText(mContext, R.string.item_please_complete_the_information, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The record returned by the view replaces the field before the upload uses
                    // it.
                    _race_record = record;

                    // The upload task is given the activity and the record when it is built and
                    // runs asynchronously.
                    RaUploadRecordTask xtask = new RaUploadRecordTask(getActivity(), _race_record);
                    xtask.execute();

                    // The activity finishes right after the task starts, so this screen does not
                    // wait for the upload result.
                    getActivity().finish();

                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Sets the action bar to a plain title showing the edit-record string; the host must be an
        // AppCompatActivity.
        AppCompatActivity app = (AppCompatActivity) getActivity();
        ActionBar bar = app.getSupportActionBar();
        bar.setDisplayShowTitleEnabled(true);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setTitle(R.string.edit_record);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 20002:
                // A cancelled pick or a result without an Intent adds nothing.
                if (resultCode != Activity.RESULT_OK || data == null)
                    break;

                if(data.getData() != null){
                    Uri selectedImage = data.getData();
                    String selectedImagePath = null;

                    if(selectedImage!=null) {
                        // From KitKat on, MyFileUtils.getPath is tried first and Consts.getPath
                        // only when it returns null; older versions use Consts.getPath alone. If
                        // every lookup returns null, the pick is dropped with no message.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            selectedImagePath = MyFileUtils.getPath(mContext, selectedImage);
                            if(selectedImagePath != null)
                            {
                                addPhoto(selectedImagePath);
                            }
                            else
                            {
                                String img_path = Consts.getPath(mContext, selectedImage);
                                if (img_path != null)
                                {
                                    addPhoto(img_path);
                                }
                            }
                        } else
                        {
                            String img_path = Consts.getPath(mContext, selectedImage);
                            if (img_path != null)
                            {
                                addPhoto(img_path);
                            }
                        }
                    }
                }
                break;

             // Same path resolution as the photo case, but the result goes to addCert.
             case 20003:
                if (resultCode != Activity.RESULT_OK || data == null)
                    break;

                if(data.getData() != null){
                    Uri selectedImage = data.getData();
                    String selectedImagePath = null;

                    if(selectedImage!=null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            selectedImagePath = MyFileUtils.getPath(mContext, selectedImage);
                            if(selectedImagePath != null)
                            {
                                addCert(selectedImagePath);
                            }
                            else
                            {
                                String img_path = Consts.getPath(mContext, selectedImage);
                                if (img_path != null)
                                {
                                    addCert(img_path);
                                }
                            }
                        } else
                        {
                            String img_path = Consts.getPath(mContext, selectedImage);
                            if (img_path != null)
                            {
                                addCert(img_path);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a path naming an existing regular file is added; the path is stored as the item's
     * thumbnail URL and passed to the view with true.
     */
    private void addCert(String path)
    {
        File file = new File(path);
        if (file.isFile())
        {
            PhotoItem item = new PhotoItem();
            item.urlThumbnail = path;

            _race_record_edit_view.addCert(item, true);
        }
    }

    /**
     * Same check as addCert, but the item goes into the view's photo list.
     */
    private void addPhoto(String path)
    {
        File file = new File(path);
        if (file.isFile())
        {
            PhotoItem item = new PhotoItem();
            item.urlThumbnail = path;

            _race_record_edit_view.addPhoto(item, true);
        }
    }
}
