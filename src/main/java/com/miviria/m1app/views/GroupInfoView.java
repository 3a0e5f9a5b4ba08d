/*
 * Shows one club as a header card: its logo, total distance, a row of function buttons and a
 * status bar whose content depends on the user's level in the club. The constructor reads the
 * club's id, password and child count from the Group, looks up the child views, then sets them up
 * for that level. Joining, leaving and replying to an invitation run as tasks whose callbacks
 * redraw the bar and buttons and then send a local "PREF_REFRESH_CLUBINFO" broadcast. A receiver
 * for that same action reloads the applicant count and received challenges; it is created only
 * after the user opens the applicant or challenge screen, and it follows the view's attach and
 * detach. Navigation is not done here: every function choice goes to the GroupInfoViewListener as
 * a FragID.
 */
package com.miviria.m1app.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.datas.ClubApplicants;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.frgs.DialogFragmentPassword;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.utils.ClubStatusUpdateTask;
import com.miviria.m1app.frgs.utils.FragUtils.FragID;
import com.miviria.m1app.frgs.utils.GetClubApplicantTask;
import com.miviria.m1app.frgs.utils.GetMyChallengesTask;
import com.miviria.m1app.frgs.utils.ReplyClubInviteTask;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class GroupInfoView
        extends RelativeLayout
        implements ReplyClubInviteTask.ReplyDelegate,
                   GetClubApplicantTask.TaskCallback
{
    private static final String TAG = com.miviria.m1app.views.GroupInfoView.class.getSimpleName();

    private Context mContext;
    /**
     * Club shown by this view; it must be non-null, since the constructor reads its fields right
     * away.
     */
    private Group mGroup;
    private String clubId = "";
    /**
     * Null means the club has no password. Any non-null value, even an empty string, sends a join
     * through the password dialog.
     */
    private String clubPassword = "";
    private RelativeLayout parentLayout;
    private RelativeLayout groupInfoItem;
    private BezelImageView groupInfoLogo;
    private MwTextView groupInfoDistance;
    private Button groupInfoStatus;
    private RelativeLayout layoutFunctionFrame;
    private RadioGroup groupInfoFunctions;
    private RadioButton groupInfoRanking;
    private RadioButton groupInfoChallenge;
    private RadioButton groupInfoChat;
    private RadioButton groupInfoAnnounce;
    private RadioButton groupInfoMore;
    private Button groupInfoConfirmVerify;
    private Button groupInfoConfirmRefuse;
    private RelativeLayout groupInfoNeedVerify;
    private TextView groupInfoApplicantTip;
    private LinearLayout groupInfoChallengeGot;
    private LinearLayout groupInfoStatusBar;
    private ChallengeGotView challengeGotView;
    GroupMoreFunctionView groupMoreFunctionView;
    private PopupWindow mPopupWindow;

    /**
     * The level read from mGroup in initViews, stored as one of the Group.CLUB_* constants; -1
     * only until that call.
     */
    private int levelInClub = -1;
    /**
     * A non-zero value hides the More button and skips the status bar entirely.
     */
    private int childNumber = 0;
    /**
     * Listens for "PREF_REFRESH_CLUBINFO" and stays null until initVerifyReceiver runs. The object
     * is kept across detach so that onAttachedToWindow can register it again.
     */
    private BroadcastReceiver verifyReceiver;
    /**
     * True only while verifyReceiver is registered with LocalBroadcastManager. This guards against
     * registering twice and against unregistering a receiver that is not registered.
     */
    private boolean isRegisterVerifyReceiver = false;
    /**
     * Host callbacks; it may be null, and every use checks it first, so clicks then do nothing.
     */
    private GroupInfoViewListener listener;

    /**
     * Callbacks through which the host opens screens or closes the club page.
     */
    public interface GroupInfoViewListener
    {
        void onClickFunction(FragID id);
        void onClick(ChallengeInfo challengeInfo);
        /**
         * Called after the user successfully refuses an invitation or leaves the club.
         */
        void confirmRefused();
    }

    /**
     * The Group is read only after inflate and super, and findViews must run before initViews,
     * because initViews uses the fields that findViews assigns.
     */
    public GroupInfoView(Context context, AttributeSet attrs, Group club)
    {
        super(context, attrs);
        inflate(getContext(), R.layout.view_group_info, this);
        mContext = context;
        mGroup = club;
        clubId = mGroup.getClub_id();
        clubPassword = mGroup.getClub_pw();
        childNumber = mGroup.getChild_number();

        findViews();
        initViews();
    }

    public void setGroupInfoViewListener(GroupInfoViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * initMoreFrame runs last here because it reads layoutFunctionFrame, and the More button click
     * shown in initViews needs mPopupWindow to exist.
     */
    private void findViews()
    {
        groupInfoItem           = (RelativeLayout) findViewById(R.id.viewGroupInfo_item);
        groupInfoLogo           = (BezelImageView) findViewById(R.id.viewGroupInfo_logo);
        groupInfoDistance       = (MwTextView) findViewById(R.id.viewGroupInfo_distance);
        groupInfoStatus         = (Button) findViewById(R.id.viewGroupInfo_status);
        layoutFunctionFrame     = (RelativeLayout) findViewById(R.id.viewGroupInfo_functionFrame);
        groupInfoFunctions      = (RadioGroup) findViewById(R.id.viewGroupInfo_functionGroup);
        groupInfoRanking        = (RadioButton) findViewById(R.id.viewGroupInfo_buttonRanking);
        groupInfoChallenge      = (RadioButton) findViewById(R.id.viewGroupInfo_buttonChallenge);
        groupInfoChat           = (RadioButton) findViewById(R.id.viewGroupInfo_buttonChat);
        groupInfoAnnounce       = (RadioButton) findViewById(R.id.viewGroupInfo_announce);
        groupInfoMore           = (RadioButton) findViewById(R.id.viewGroupInfo_buttonMore);
        groupInfoStatusBar      = (LinearLayout) findViewById(R.id.viewGroupInfo_statusBar);
        groupInfoConfirmVerify  = (Button) findViewById(R.id.viewGroupInfo_statusVerify);
        groupInfoConfirmRefuse  = (Button) findViewById(R.id.viewGroupInfo_statusRefuse);
        groupInfoNeedVerify     = (RelativeLayout) findViewById(R.id.viewGroupInfo_needVerify);
        groupInfoApplicantTip   = (TextView) findViewById(R.id.viewGroupInfo_applicantTip);
        groupInfoChallengeGot   = (LinearLayout) findViewById(R.id.viewGroupInfo_challenges);

        initMoreFrame();
    }

    private void initViews()
    {
        // This early GONE is overwritten at once by updateFunctions, which sets the challenge
        // button to INVISIBLE or VISIBLE by level.
        groupInfoChallenge.setVisibility(View.GONE);

        levelInClub = mGroup.getLevel_in_club();
        updateFunctions(levelInClub);
        // Clubs with children get no status bar, so no applicant or challenge load starts from it.
        if (childNumber == 0)
            initStatusBar(levelInClub);

        // %d needs an integral value, otherwise String.format throws. For example, 42 becomes "42
        // km".
        groupInfoDistance.setText(String.format("%d km", mGroup.getClub_total_distance()));
        groupInfoDistance.setTypeface(UtilsMgr.getAvenirTf(mContext));

        String logoUrl = mGroup.getClub_logo();
        if (logoUrl != null && !TextUtils.isEmpty(logoUrl))
        {
            UtilsMgr.getImageLoader(mContext).displayImage(logoUrl, groupInfoLogo, UtilsMgr.getDisplayOptions(), null);
        }

        setTouchHandle(groupInfoRanking);
        setTouchHandle(groupInfoChallenge);
        setTouchHandle(groupInfoChat);
        setTouchHandle(groupInfoAnnounce);

        // The More button opens the popup 10 pixels below itself. The popup's dismiss listener
        // clears the check again.
        groupInfoMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                groupInfoMore.setChecked(true);
                mPopupWindow.showAsDropDown(view, 0, 10);
            }
        });

        // Opening the applicant screen also registers the refresh receiver, so a broadcast sent
        // after a review reloads the count shown here. Nothing happens when no listener is set.
        groupInfoNeedVerify.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    FragID id = FragID.GROUP_FUNCTION_APPLICANT;
                    listener.onClickFunction(id);
                    initVerifyReceiver();
                }
            }
        });
    }

    /**
     * Each call replaces the receiver, so repeated taps on the applicant or challenge entry leave
     * only one registered.
     */
    private void initVerifyReceiver()
    {
        // Drop any receiver registered earlier so only one stays active
        unregisterVerifyReceiver();
        verifyReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // The action is checked again even though the filter matches it; a null action is
                // ignored.
                if (action != null && action.equals("PREF_REFRESH_CLUBINFO"))
                {
                    getClubApplicant();
                    getMyChallenges();
                }
            }
        };
        registerVerifyReceiver();
    }

    private void registerVerifyReceiver()
    {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        lbm.registerReceiver(verifyReceiver, new IntentFilter("PREF_REFRESH_CLUBINFO"));
        isRegisterVerifyReceiver = true;
    }

    private void unregisterVerifyReceiver()
    {
        if (isRegisterVerifyReceiver)
        {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
            lbm.unregisterReceiver(verifyReceiver);
            isRegisterVerifyReceiver = false;
        }
    }

    /**
     * Registers again after reattachment, but only if a receiver was created earlier and is not
     * already registered.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (verifyReceiver != null && !isRegisterVerifyReceiver)
            registerVerifyReceiver();
    }

    /**
     * Unregisters before the superclass call so that a detached view gets no refresh broadcasts.
     * verifyReceiver is kept for a later reattach.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        unregisterVerifyReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * Builds the More popup. Its menu items dismiss the popup and report a FragID; leaveClub
     * instead asks for confirmation first.
     */
    private void initMoreFrame()
    {
        groupMoreFunctionView = new GroupMoreFunctionView(mContext, null);
        groupMoreFunctionView.setOnViewClickListener(new GroupMoreFunctionView.ViewClickListener()
        {
            @Override
            public void setup()
            {
                // Setup and members do nothing until the club details are loaded, and the popup
                // then stays open. Invite and notification settings have no such check.
                if (mGroup.getClubInfo() == null)
                    return;

                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                if (listener != null)
                {
                    FragID id = FragID.GROUP_FUNCTION_SETUP;
                    listener.onClickFunction(id);
                }
            }

            @Override
            public void member()
            {
                if (mGroup.getClubInfo() == null)
                    return;

                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                if (listener != null)
                {
                    FragID id = FragID.GROUP_FUNCTION_MEMBERS;
                    listener.onClickFunction(id);
                }
            }

            @Override
            public void invite()
            {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                if (listener != null)
                {
                    FragID id = FragID.GROUP_FUNCTION_INVITE;
                    listener.onClickFunction(id);
                }
            }

            @Override
            public void notifySetup()
            {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                if (listener != null)
                {
                    FragID id = FragID.GROUP_FUNCTION_NOTIFICATION;
                    listener.onClickFunction(id);
                }
            }

            @Override
            public void leaveClub()
            {
                displayConfirmDialog();
            }
        });

        RelativeLayout.LayoutParams lp
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, layoutFunctionFrame.getId());
        groupMoreFunctionView.setLayoutParams(lp);

        // The popup is focusable and closes on an outside touch. A BitmapDrawable with a null
        // bitmap is set as its background so that outside-touch dismissal takes effect.
        mPopupWindow = new PopupWindow(groupMoreFunctionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Each dismissal, whether by a menu item or an outside touch, unchecks More and clears the
        // whole radio group so that no function stays highlighted.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                groupInfoMore.setChecked(false);
                groupInfoFunctions.clearCheck();
            }
        });
    }

    /**
     * mContext must be an MWMainActivity, or this cast throws. The dialog receives the club
     * password and calls back only on a matching entry, which then starts the join.
     */
    private void displayPasswordDialog()
    {
        FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragmentPassword dlgFrag = new DialogFragmentPassword();
        dlgFrag.setConfirmPassword(mContext, clubPassword);
        dlgFrag.setConfirmListener(new DialogFragmentPassword.ConfirmListener()
        {
            @Override
            public void onConfirmPass()
            {
                clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_JOIN);
            }
        });
        dlgFrag.show(ft, "DialogFragmentPassword");
    }

    /**
     * Leaving starts only when the user confirms; cancelling does nothing.
     */
    private void displayConfirmDialog()
    {
        FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SimpleConfirmDialogFragment dlgFrag = new SimpleConfirmDialogFragment();
        dlgFrag.setDisplayContent(this.mContext.getString(R.string.dlg_msg_leave_club), null, null);
        dlgFrag.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener()
        {
            @Override
            public void onClick(boolean confirm)
            {
                if (confirm)
                    clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_LEAVE);
            }
        });
        dlgFrag.show(ft, "SimpleConfirmDialogFragment");
    }

    /**
     * The result arrives in onFinish(ArrayList<ClubApplicants>) because this view is the task's
     * delegate.
     */
    private void getClubApplicant()
    {
        GetClubApplicantTask task = new GetClubApplicantTask(mContext, mGroup, null);
        task.delegate = this;
        task.execute();
    }

    /**
     * The listener returns true, so the button's normal click handling never runs. Checking the
     * button on DOWN is what lets functionClick read its id from the radio group on UP. The button
     * is then unchecked so that no function stays selected. CANCEL unchecks it without calling
     * functionClick.
     */
    private void setTouchHandle(final RadioButton button)
    {
        button.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        button.setChecked(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        button.setChecked(false);
                        groupInfoFunctions.clearCheck();
                        break;
                    case MotionEvent.ACTION_UP:
                        functionClick();
                        button.setChecked(false);
                        groupInfoFunctions.clearCheck();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The bar is shown first; only the joined and supervisor cases hide it again. Each case sets
     * which of the status, accept and refuse buttons are visible.
     */
    private void initStatusBar(int level)
    {
        groupInfoStatusBar.setVisibility(View.VISIBLE);
        switch (level)
        {
            case Group.CLUB_UNDER_REVIEW: //under review
                groupInfoConfirmVerify.setVisibility(View.GONE);
                groupInfoConfirmRefuse.setVisibility(View.GONE);
                groupInfoStatus.setVisibility(View.VISIBLE);
                groupInfoStatus.setClickable(false);
                groupInfoStatus.setText(mContext.getString(R.string.mwgroup_club_status_under_review));
                break;
            case Group.CLUB_HAVE_INVITED: //invited
                groupInfoConfirmVerify.setVisibility(View.VISIBLE);
                groupInfoConfirmRefuse.setVisibility(View.VISIBLE);
                groupInfoStatus.setVisibility(View.GONE);
                // Accepting sends "1" and refusing sends "2"; replyCallback handles the outcome.
                groupInfoConfirmVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        replyClubInvite("1");
                    }
                });
                groupInfoConfirmRefuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        replyClubInvite("2");
                    }
                });
                break;
            // Members and supervisors see no bar; instead the applicant count and pending
            // challenges load in the background.
            case Group.CLUB_SUPERVISOR:
            case Group.CLUB_JOINED:
                groupInfoStatusBar.setVisibility(View.GONE);
                getClubApplicant();
                getMyChallenges();
                break;
            // Covers any other level, such as not joined. The status button becomes a join button,
            // guarded by the password dialog when clubPassword is non-null.
            default:
                groupInfoConfirmVerify.setVisibility(View.GONE);
                groupInfoConfirmRefuse.setVisibility(View.GONE);
                groupInfoStatus.setVisibility(View.VISIBLE);
                groupInfoStatus.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (clubPassword != null)
                            displayPasswordDialog();
                        else
                            clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus.CLUB_JOIN);
                    }
                });
        }
    }

    private void getMyChallenges()
    {
        GetMyChallengesTask task = new GetMyChallengesTask(mContext, clubId);
        task.setTaskCallback(new GetMyChallengesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeInfo> challengeList)
            {
                displayMyChallenges(challengeList);
            }
        });
        task.execute();
    }

    /**
     * A null list changes nothing. An empty list clears the rows but keeps the container's
     * visibility. A non-empty list rebuilds the rows and adds one only for each challenge with a
     * null header and status 1. For example, three challenges of which two match give two rows.
     */
    private void displayMyChallenges(ArrayList<ChallengeInfo> challengeList)
    {
        if (challengeList != null && challengeList.size() > 0)
        {
            if (groupInfoChallengeGot.getChildCount() > 0)
                groupInfoChallengeGot.removeAllViews();

            groupInfoChallengeGot.setVisibility(View.VISIBLE);

            for (final ChallengeInfo challengeInfo : challengeList)
            {
                int challengeStatus = challengeInfo.getChallengeStatus();
                if (challengeInfo.getChallengeHeader() == null && challengeStatus == 1)
                {
                    // The field holds only the most recently created row; tapping a row passes
                    // that row's own ChallengeInfo to enterChallenge.
                    challengeGotView = new ChallengeGotView(mContext, null, challengeInfo);
                    challengeGotView.setViewListener(new ChallengeGotView.ViewListener() {
                        @Override
                        public void onClick(ChallengeInfo info) {
                            enterChallenge(info);
                        }
                    });
                    groupInfoChallengeGot.addView(challengeGotView);
                }
            }
        }
        else if (challengeList != null)
            groupInfoChallengeGot.removeAllViews();
    }

    private void enterChallenge(ChallengeInfo challengeInfo)
    {
        if (listener != null)
            listener.onClick(challengeInfo);
    }

    /**
     * Levels without full membership hide challenge, announce and More as INVISIBLE, which keeps
     * their space in the row. Ranking and chat always stay visible. A non-zero child count then
     * removes More completely, whatever the level.
     */
    private void updateFunctions(int level_in_club)
    {
        switch (level_in_club)
        {
            case Group.CLUB_NOT_JOIN:
            case Group.CLUB_UNDER_REVIEW:
            case Group.CLUB_HAVE_INVITED:
                groupInfoChallenge.setVisibility(View.INVISIBLE);
                groupInfoAnnounce.setVisibility(View.INVISIBLE);
                groupInfoMore.setVisibility(View.INVISIBLE);
                break;
            default:
                groupInfoChallenge.setVisibility(View.VISIBLE);
                groupInfoAnnounce.setVisibility(View.VISIBLE);
                groupInfoMore.setVisibility(View.VISIBLE);
        }
        if (childNumber != 0)
            groupInfoMore.setVisibility(View.GONE);
    }

    /**
     * The task reports the status it was asked for. CLUB_LEAVE has its own case, and every other
     * status, in practice CLUB_JOIN, falls to default.
     */
    private void clubJoinOrLeave(ClubStatusUpdateTask.ClubStatus statusTo)
    {
        ClubStatusUpdateTask task = new ClubStatusUpdateTask(mContext, clubId, statusTo, "");
        task.setDelegate(new ClubStatusUpdateTask.TaskDelegate()
        {
            @Override
            public void onFinish(ClubStatusUpdateTask.ClubStatus statusTo, boolean isSuccess)
            {
                switch (statusTo)
                {
                    default:
                        if (isSuccess)
                        {
                            // A successful join of a club with a password counts as an immediate
                            // membership. Without a password the request goes under review. Both
                            // cases broadcast a refresh, which also reaches this view's receiver
                            // if it is registered.
                            if (clubPassword != null)
                            {
                                initStatusBar(Group.CLUB_JOINED);
                                updateFunctions(Group.CLUB_JOINED);
                                sendBroadcastRefreshClub();
                            }
                            else
                            {
                                initStatusBar(Group.CLUB_UNDER_REVIEW);
                                sendBroadcastRefreshClub();
                            }
                        }
                        else
                            Log.d(TAG, "CLUB_JOIN failed.");
                        break;
                    case CLUB_LEAVE:
                        // A failed leave keeps the club page, as the user is still in the club.
                        if (!isSuccess)
                        {
                            Toast.makeText(mContext, "Leave failed.", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // After a successful leave, the popup is closed, a refresh is broadcast
                        // and the host is told to leave the club page.
                        if (mPopupWindow != null && mPopupWindow.isShowing())
                            mPopupWindow.dismiss();
                        sendBroadcastRefreshClub();
                        if (listener != null)
                            listener.confirmRefused();
                        break;
                }
            }
        });
        task.execute();
    }

    private void replyClubInvite(String result)
    {
        ReplyClubInviteTask task = new ReplyClubInviteTask(mContext, clubId, result, null);
        task.delegate = this;
        task.execute();
    }

    /**
     * Called by ReplyClubInviteTask with the result string sent in replyClubInvite. A failure
     * changes nothing on screen.
     */
    @Override
    public void replyCallback(boolean isSuccess, String value)
    {
        if (isSuccess)
        {
            // The accept path turns the view into a joined club. Any other value follows the
            // refusal path, which refreshes and asks the host to close the page.
            if (value == "1")
            {
                initStatusBar(Group.CLUB_JOINED);
                updateFunctions(Group.CLUB_JOINED);
                sendBroadcastRefreshClub();
            }
            else
            {
                sendBroadcastRefreshClub();
                if (listener != null)
                    listener.confirmRefused();
            }
        }
    }

    /**
     * applicantList must be non-null, since size() is called on it directly. For example, 3
     * applicants show the applicant banner with 3 put into the tip string, and 0 hides the banner.
     */
    @Override
    public void onFinish(ArrayList<ClubApplicants> applicantList)
    {
        int count = applicantList.size();
        if (count > 0)
        {
            groupInfoNeedVerify.setVisibility(View.VISIBLE);
            groupInfoApplicantTip.setText(String.format(mContext.getString(R.string.mwgroup_club_applicant_tip), count));
        }
        else
            groupInfoNeedVerify.setVisibility(View.GONE);
    }

    /**
     * Reads the button checked by the touch handler's DOWN event. Ranking, like any id not listed,
     * maps to GROUP_FUNCTION_RANKING.
     */
    private void functionClick()
    {
        if (listener != null)
        {
            FragID id;
            switch (groupInfoFunctions.getCheckedRadioButtonId())
            {
                case R.id.viewGroupInfo_buttonChallenge:
                    // Opening the challenge list also registers the refresh receiver, so changes
                    // made there reload this view's challenges and applicants.
                    initVerifyReceiver();
                    id = FragID.GROUP_FUNCTION_CHALLENGE_LIST;
                    break;
                case R.id.viewGroupInfo_buttonChat:
                    id = FragID.MESSAGE_NEW;
                    break;
                case R.id.viewGroupInfo_announce:
                    id = FragID.GROUP_FUNCTION_ANNOUNCE;
                    break;
                default:
                    id = FragID.GROUP_FUNCTION_RANKING;
                    break;
            }

            listener.onClickFunction(id);
        }
    }

    /**
     * Sent with LocalBroadcastManager, so it stays inside the app. The action must match the
     * filter in registerVerifyReceiver.
     */
    private void sendBroadcastRefreshClub()
    {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_CLUBINFO");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        lbm.sendBroadcast(intent);
    }
}
