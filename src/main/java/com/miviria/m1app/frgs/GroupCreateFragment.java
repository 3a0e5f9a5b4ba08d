/*
 * Collects the first step of group creation: a name, an optional background photo and a set of
 * friends to invite, then hands a Group built from them to the privacy step. The friend list is
 * filled by an UrLoadFriendsTaskNew that writes into a NewFriendListAdapter, and each change in
 * the search box filters that adapter. Tapping the image asks the host activity to start photo
 * selection, and refreshBackgroundPhoto takes a file path, records the file and shows a preview.
 * Tapping next runs prepareCreate, which checks the name and, if it is not empty, replaces this
 * screen with the privacy fragment carrying the Group.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.NewFriendListAdapter;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.UrLoadFriendsTaskNew;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.ImageViews.BezelImageView;
import com.miviria.m1app.views.utils.CustomEditText;

import java.io.File;
import java.util.List;

/**
 * Create group, one part of group create process.
 */
public class GroupCreateFragment extends MWFragment  {

    private static final String TAG = "GroupCreateFragment";
    private static final Boolean DEBUG = Boolean.TRUE;
    private Context mContext;
    private View currentView;

    private TextView textViewTitle;
    private LinearLayout linearLayoutBack;
    private LinearLayout linearLayoutNext;
    private EditText groupName;
    private CustomEditText searchFriend;
    private ListView listViewFriends;
    private BezelImageView personalImage;
    private ProgressBar friendLoadBar;

    /**
     * Stays null unless refreshBackgroundPhoto accepts a photo; prepareCreate attaches it to the
     * Group only when it is set.
     */
    private File clubBackgroundFile = null;

    private NewFriendListAdapter friendListAdapter;

    /**
     * Both are taken in onAttach, so they are ready before any view callback or
     * refreshBackgroundPhoto uses them.
     */
    private MwPref mwPref;
    private InputMethodManager inputMethodManager;


    public  GroupCreateFragment() {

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
        this.mContext = context;
        // The cast needs an MWMainActivity host; mwPref is the object refreshBackgroundPhoto asks
        // to create the preview image.
        mwPref = ((MWMainActivity) mContext).getPref();
        inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentView must be set before findViews, which looks up every child through this field
        // rather than its parameter; prepareCreate later uses its window token to hide the
        // keyboard.
        currentView = view;
        findViews(currentView);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 589826;
    }

    private void findViews(View view) {

        linearLayoutNext = (LinearLayout) currentView.findViewById(R.id.fragGroupCreate_next);
        linearLayoutBack = (LinearLayout) currentView.findViewById(R.id.fragGroupCreate_back);
        textViewTitle = (TextView) currentView.findViewById(R.id.fragGroupCreate_title);
        groupName = (EditText) currentView.findViewById(R.id.fragGroupCreate_groupName);
        personalImage = (BezelImageView) currentView.findViewById(R.id.fragGroupCreate_personalImage);
        searchFriend = (CustomEditText) currentView.findViewById(R.id.fragGroupCreate_searchFriend);
        listViewFriends = (ListView) currentView.findViewById(R.id.fragGroupCreate_friendList);
        friendLoadBar = (ProgressBar) currentView.findViewById(R.id.fragGroupCreate_friendProgressBar);
    }

    private void initViews() {
        personalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }
        });

        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack to return to the previous screen without building a Group.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        searchFriend.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target)
                {
                    case RIGHT:
                        searchFriend.getText().clear();
                        break;
                    default:
                        break;
                }
            }
        });

        searchFriend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    /* This method is called to notify you that, within s,
                     * the count characters beginning at start are about to be replaced by new text with length after.
                     */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change using the whole current text, so clearing or pasting is
                // handled the same way as typing.
                friendListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        linearLayoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreate();
            }
        });

        // The progress bar is handed to the adapter and made visible here before the load task
        // starts filling the adapter.
        friendListAdapter = new NewFriendListAdapter(mContext, friendLoadBar);
        listViewFriends.setAdapter(friendListAdapter);
        friendLoadBar.setVisibility(View.VISIBLE);
        // The task is given friendListAdapter itself, so this fragment keeps no friend list of its
        // own and reads selections back from the adapter.
        UrLoadFriendsTaskNew todo = new UrLoadFriendsTaskNew(mContext,friendListAdapter);
        todo.execute();
    }

    public void refreshBackgroundPhoto(String newPhotoFilePath) {
        // Only an existing regular file goes on; a missing path or a directory leaves the previous
        // photo and preview as they are.
        File photo = new File(newPhotoFilePath);
        if (photo.isFile()) {
            // createNewImage returns the path the preview is decoded from; on null nothing is
            // recorded, while on success the chosen photo file itself is what the Group later
            // receives.
            String file = mwPref.createNewImage(newPhotoFilePath);
            if (file != null) {
                clubBackgroundFile = photo;

                BitmapDrawable photoBitmapDrawable;
                photoBitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(file);
                // The preview is set only if the view exists and decoding gave a live bitmap; a
                // failed decode still leaves clubBackgroundFile set above.
                if(personalImage!= null && photoBitmapDrawable != null && photoBitmapDrawable.getBitmap()!=null && !photoBitmapDrawable.getBitmap().isRecycled()) {
                    personalImage.setImageDrawable(photoBitmapDrawable);
                }
            }
        }
    }
    private void prepareCreate() {

        String groupNameString = groupName.getText().toString();
        // Focus is cleared and the keyboard hidden on every tap, whether or not the name passes
        // the check.
        groupName.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(),0);

        // Only the exact empty string is rejected; a name made only of spaces, such as "  ",
        // passes and is used as typed.
        if (groupNameString == null || groupNameString.equals("")) {
            Toast.makeText(mContext, "Group name shall not empty!", Toast.LENGTH_LONG).show();
        } else {

            // The selection is read from the adapter at tap time; the Group's invite ids are
            // whatever getInviteFriends builds from that list, including when it is empty.
            List<Friend> selectFriends = friendListAdapter.getSelectFriends();
            // The Group exists only in memory here and is passed as the argument of
            // replaceFragment to the GROUP_CREATE_PRIVACY screen.
            Group group = new Group();
            group.setName(groupNameString);

            group.setInvite_ids(group.getInviteFriends(selectFriends));
            if (clubBackgroundFile != null) {
                group.setBackgroundFile(clubBackgroundFile);
            }
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GROUP_CREATE_PRIVACY, false, true, group);
        }
    }

}
