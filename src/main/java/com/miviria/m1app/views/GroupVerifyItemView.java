/*
 * Row for one club applicant with approve and refuse buttons, using the same inflate-once,
 * holder-in-tag recycling. Every bind resets the row to both buttons visible, with the spinners
 * and pass mark hidden. Tapping a button swaps it for a spinner and starts a ReplyClubInviteTask
 * with a status code, with this object as the task's delegate. On a successful reply,
 * replyCallback either shows the pass mark or hands the applicant to the VerifyDelegate. It then
 * sends a local broadcast asking club info to refresh.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubApplicants;
import com.miviria.m1app.frgs.utils.ReplyClubInviteTask;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class GroupVerifyItemView implements ReplyClubInviteTask.ReplyDelegate {
    private static final String TAG = GroupVerifyItemView.class.getSimpleName();
    private static final Boolean DEBUG = Boolean.TRUE;
    // Reference
    private Context mContext;
    // Data
    private String club_id;
    private ClubApplicants mApplicants;

    private View viewLayout;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;
    /**
     * Optional; while null, a successful refusal only sends the refresh broadcast.
     */
    private VerifyDelegate delegate = null;

    public interface VerifyDelegate {
        void verifyRefused(ClubApplicants applicants);
    }

    /**
     * A non-null convertView must be a RelativeLayout tagged with this class's ViewHolder, or the
     * casts below throw.
     */
    public GroupVerifyItemView(Context context, View convertView, String clubId, ClubApplicants applicants) {
        mContext = context;
        mApplicants = applicants;
        club_id = clubId;

        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            viewLayout = inflater.inflate(R.layout.item_mwgroup_invite, null);
            // configure view holder
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) viewLayout;
            findViews();
            viewLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    public void setVerifyDelegate(VerifyDelegate d) {
        delegate = d;
    }

    class ViewHolder {
        BezelImageView bezelImageViewUserIcon;
        MwTextView textViewUserName;
        Button buttonAgree;
        Button buttonRefused;
        ImageView imageViewApprovePass;
        ProgressBar progressBarAgree;
        ProgressBar progressBarRefused;
    }

    private void findViews() {
        // find view, and save in view holder
        viewHolder.bezelImageViewUserIcon = (BezelImageView) parentLayout.findViewById(R.id.itemGroupInvite_icon);
        viewHolder.textViewUserName = (MwTextView) parentLayout.findViewById(R.id.itemGroupInvite_name);
        viewHolder.buttonAgree = (Button) parentLayout.findViewById(R.id.itemGroupInvite_approve);
        viewHolder.buttonRefused = (Button) parentLayout.findViewById(R.id.itemGroupInvite_refused);
        viewHolder.imageViewApprovePass = (ImageView) parentLayout.findViewById(R.id.itemGroupInvite_approve_pass);
        viewHolder.progressBarAgree = (ProgressBar) parentLayout.findViewById(R.id.itemGroupInvite_progressAgree);
        viewHolder.progressBarRefused = (ProgressBar) parentLayout.findViewById(R.id.itemGroupInvite_progressRefused);
    }

    private void initViews() {
        // Set Applicant's User Icon
        String userIcon = mApplicants.getUser_icon();
        // A null or empty icon URL shows the bundled placeholder instead of loading.
        if (userIcon != null && !TextUtils.isEmpty(userIcon) && !(userIcon.equals(""))) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(userIcon, viewHolder.bezelImageViewUserIcon, UtilsMgr.getDisplayOptions(), null);
        } else {
            viewHolder.bezelImageViewUserIcon.setImageResource(R.drawable.group_empty_image);
        }

        // Set Applicant's Name
        viewHolder.textViewUserName.setText(Html.fromHtml(mApplicants.getUser_name()).toString());
        viewHolder.textViewUserName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext())); // Set Font

        // Reset on every bind because a recycled row may still show a spinner or pass mark from an
        // earlier applicant.
        viewHolder.buttonAgree.setVisibility(View.VISIBLE);
        viewHolder.buttonRefused.setVisibility(View.VISIBLE);
        viewHolder.progressBarAgree.setVisibility(View.GONE);
        viewHolder.progressBarRefused.setVisibility(View.GONE);
        viewHolder.imageViewApprovePass.setVisibility(View.GONE);

        viewHolder.buttonAgree.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // "1" is the status code that replyCallback later treats as approval.
                replyClubInvite("1", viewHolder.buttonAgree, viewHolder.progressBarAgree);
            }
        });

        viewHolder.buttonRefused.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // "2" takes the other path in replyCallback, which passes the applicant to the
                // delegate.
                replyClubInvite("2", viewHolder.buttonRefused, viewHolder.progressBarRefused);
            }
        });
    }

    public View getView() {
        return parentLayout;
    }

    private void replyClubInvite(String status, Button button, ProgressBar progressBar) {
        // INVISIBLE rather than GONE keeps the button's layout space while the spinner is shown.
        button.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        ReplyClubInviteTask task = new ReplyClubInviteTask(mContext, club_id, status, mApplicants.getUid());
        // The task reports back by calling replyCallback on this instance.
        task.delegate = GroupVerifyItemView.this;
        task.execute();
    }

    @Override
    public void replyCallback(boolean response, String status) {
        if (DEBUG) Log.d(TAG, "replyCallback, response: "+response+", status: "+status);

        // Only a successful response changes the row or sends the broadcast.
        if (response) {
            // Approved: show the pass mark; otherwise let the delegate drop the applicant
            if (status == "1") {
                viewHolder.progressBarAgree.setVisibility(View.GONE);
                viewHolder.imageViewApprovePass.setVisibility(View.VISIBLE);

                // Both buttons are hidden once approved, so no second reply can be sent from this
                // row.
                viewHolder.buttonAgree.setVisibility(View.INVISIBLE);
                viewHolder.buttonRefused.setVisibility(View.INVISIBLE);
            }
            else {
                if (delegate != null)
                    delegate.verifyRefused(mApplicants);
            }
            // Runs after both outcomes so any receiver reloads the club's data.
            sendBroadcastRefreshClub();
        }
    }
    
    private void sendBroadcastRefreshClub() {
        Intent mIntent = new Intent();
        // Receivers have to register for this exact action string with the LocalBroadcastManager;
        // the broadcast stays inside the app process.
        mIntent.setAction("PREF_REFRESH_CLUBINFO"); 
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.sendBroadcast(mIntent);
    }
}
