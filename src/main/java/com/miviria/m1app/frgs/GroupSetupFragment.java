/*
 * Edits a club's name, privacy and logo and sends the changes with UrUpdateClubTask only when
 * something differs from what was loaded. initViews fills the form from the group given to
 * newInstance, and the Complete button runs three checks that copy the form into that group and
 * raise isUpdate on any change. With no change the screen pops off the back stack; otherwise the
 * task runs and success replaces it with the group list. A photo given to refreshBackgroundPhoto
 * counts as a change at the next Complete.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.frgs.utils.UrUpdateClubTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.io.File;

public class GroupSetupFragment extends MWFragment {
    private static final String TAG = "GroupSetupFragment";

    private Context mContext;
    private MwPref mwPref;
    private Group mGroup;
    private InputMethodManager inputMethodManager;

    private View currentView;
    private LinearLayout layoutCancel, layoutComplete;
    private BezelImageView clubLogo;
    private EditText clubName;
    private RadioButton radioButtonPublic, radioButtonPrivate;
    private ProgressBar loadBar;

    private File clubBackgroundFile = null;
    private String clubPermission;

    /**
     * Only ever set to true, so once a change has been seen, every later Complete tap sends an
     * update.
     */
    private boolean isUpdate = false;

    public GroupSetupFragment() {}

    public static Fragment newInstance(Group group) {
        GroupSetupFragment groupSetUpFragment = new GroupSetupFragment();
        if (group != null)
            groupSetUpFragment.mGroup = group;

        return groupSetUpFragment;
    }

    public static GroupSetupFragment newInstance() {
        GroupSetupFragment groupSetUpFragment = new GroupSetupFragment();
        return groupSetUpFragment;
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
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Caches the preferences and keyboard service; the cast requires the host to be
        // MWMainActivity.
        mwPref = ((MWMainActivity) mContext).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_group_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentView = view;
        findViews(view);

        initViews();
    }

    private void findViews(View view) {
        layoutCancel = (LinearLayout) view.findViewById(R.id.fragGroupSetup_cancel);
        layoutComplete = (LinearLayout) view.findViewById(R.id.fragGroupSetup_complete);
        clubLogo = (BezelImageView) view.findViewById(R.id.fragGroupSetup_clubLogo);
        clubName = (EditText) view.findViewById(R.id.fragGroupSetup_groupName);
        radioButtonPublic = (RadioButton) view.findViewById(R.id.fragGroupSetup_privacyPublic);
        radioButtonPrivate = (RadioButton) view.findViewById(R.id.fragGroupSetup_privacyPrivate);
        loadBar = (ProgressBar) view.findViewById(R.id.fragGroupSetup_progressBar);
    }

    private void initViews() {

        // mGroup and its club info must be set, so this screen needs the newInstance(Group)
        // factory. The logo loads only for a non-empty URL; TextUtils.isEmpty also covers null.
        String photoUrl = mGroup.getClub_logo();
        if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
            UtilsMgr.getImageLoader(mContext).displayImage(photoUrl, clubLogo, UtilsMgr.getDisplayOptions(), null);
        }
        clubName.setText(mGroup.getName());

        initPrivacyStatus();

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareUpdateClub();
            }
        });

        // Photo choice is started by the host activity; this screen shows a result only when
        // refreshBackgroundPhoto is called.
        clubLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }
        });

        radioButtonPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshRadioGroup(radioButtonPublic);
            }
        });

        radioButtonPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshRadioGroup(radioButtonPrivate);
            }
        });
    }

    /**
     * Only "0" selects private; null or any other value selects public. The loaded value stays in
     * clubPermission for the comparison in getClubPrivacy.
     */
    private void initPrivacyStatus() {
        clubPermission = mGroup.getClubInfo().getClubPermission();
        if (clubPermission != null && clubPermission.equals("0")) {
            refreshRadioGroup(radioButtonPrivate);
        } else {
            refreshRadioGroup(radioButtonPublic);
        }
    }

    /**
     * Sets both buttons explicitly so exactly one stays checked.
     */
    private void refreshRadioGroup(RadioButton rb) {
        if (rb == radioButtonPublic) {
            radioButtonPublic.setChecked(true);
            radioButtonPrivate.setChecked(false);
        } else {
            radioButtonPublic.setChecked(false);
            radioButtonPrivate.setChecked(true);
        }
    }

    /**
     * The three checks must run before isUpdate is tested, since each may set it, and they write
     * the form values into mGroup even when nothing changed. The keyboard is hidden with the
     * window token of the view saved in onViewCreated.
     */
    private void prepareUpdateClub() {
        loadBar.setVisibility(View.VISIBLE);
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        checkClubName();

        checkClubLogo();

        getClubPrivacy();

        mGroup.setInvite_ids("");

        // With no change the screen just pops off the back stack and no task runs.
        if (isUpdate == false) {
            getActivity().getSupportFragmentManager().popBackStack();

        } else {
            UrUpdateClubTask task = new UrUpdateClubTask(mContext, mGroup);
            task.setDelegate(new UrUpdateClubTask.TaskDelegate() {
                @Override
                public void onFinish(TaskResult result) {
                    // A failed update keeps the screen and its edits, so the user can send them again.
                    loadBar.setVisibility(View.GONE);
                    if (result != TaskResult.OK) {
                        Toast.makeText(mContext, "Update failed.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_LIST, true, true, mGroup);
                }
            });
            task.execute();
        }
    }

    /**
     * Compares with the stored name before overwriting it: "Runners" edited to "Runners A" sets
     * isUpdate, while an unchanged name leaves the flag as it was.
     */
    private void checkClubName() {
        String groupNameStr = clubName.getText().toString();
        if (!groupNameStr.equals(mGroup.getName()))
            isUpdate = true;
        clubName.clearFocus();
        mGroup.setName(groupNameStr);
    }

    /**
     * Any photo accepted since the screen opened counts as a change, even if it shows the same
     * image.
     */
    private void checkClubLogo() {
        if (clubBackgroundFile != null) {
            isUpdate = true;
            mGroup.setBackgroundFile(clubBackgroundFile);
        }
    }

    // "0" means private, "10" public
    private String getClubPrivacy() {
        String privacy;
        if (radioButtonPrivate.isChecked())
            privacy = "0";
        else
            privacy = "10";

        // A null clubPermission never equals "0" or "10", so it always counts as a change; e.g.
        // null with Public checked gives "10" and sets isUpdate.
        if (!privacy.equals(clubPermission))
            isUpdate = true;
        mGroup.setClub_permission(privacy);
        return privacy;
    }

    /**
     * Paths that are not regular files are ignored. The original file is kept for the update,
     * while the preview is drawn from the name createNewImage returns; a null name leaves both
     * unchanged.
     */
    public void refreshBackgroundPhoto(String localPath) {
        File file = new File(localPath);
        if (!file.isFile())
            return;
        String fName = mwPref.createNewImage(localPath);
        if (fName != null) {
            clubBackgroundFile = file;
            // createFromPath returns null for an unreadable file, and the drawable is applied only
            // while the logo view exists and holds a bitmap that is not recycled.
            BitmapDrawable bd = (BitmapDrawable) BitmapDrawable.createFromPath(fName);

            if (clubLogo != null && bd != null && bd.getBitmap() != null && !bd.getBitmap().isRecycled())
                clubLogo.setImageDrawable(bd);
        }
    }

    @Override
    public int msgId() {
        return 589843;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
