/*
 * Binds a ClubMember to a friend-style list row whose behavior depends on the list's ClubInfoType.
 * A fresh row is inflated and its children are cached in a tagged ViewHolder, while a recycled row
 * reuses that holder; initViews then fills the avatar and name and wires the handlers. Member rows
 * open the member's dashboard on touch. Invite rows show a radio button kept in step with the
 * member's select flag and report each toggle to the listener. The caller controls the section
 * header and delete button afterwards through sectionHeader and isEditMode.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ClubInfoListAdapter;
import com.miviria.m1app.datas.ClubMember;
import com.miviria.m1app.datas.Group;
import com.miviria.m1app.datas.MwUserInfo;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class ClubInfoItemView {

    private static final String TAG = ClubInfoItemView.class.getSimpleName();

    private Context mContext;
    private ClubInfoItemListener listener = null;
    private RelativeLayout parentLayout;
    private ClubInfoListAdapter.ClubInfoType mInfoType;
    private ViewHolder viewHolder;
    private ClubMember clubMember;



    /**
     * The item must be a ClubMember because it is cast without a check. A recycled view must carry
     * a ViewHolder tag and have a RelativeLayout root.
     */
    public ClubInfoItemView(Context context, View view, ClubInfoListAdapter.ClubInfoType infoType
            , MwUserInfo item, Group group) {

        mContext = context;
        clubMember = (ClubMember) item;
        mInfoType = infoType;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_new, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) view;
            findViews();

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            parentLayout = (RelativeLayout) view;
        }
        initViews();
    }


    /**
     * kickSelect fires from the delete button; onSelectNew fires after every select toggle, once
     * the member's flag has already been flipped.
     */
    public interface ClubInfoItemListener{
        void kickSelect(ClubMember clubMember);
        void onSelectNew(ClubMember clubMember);
    }


    public void setClubInfoItemListener(ClubInfoItemListener listener){
        this.listener = listener;
    }


    class ViewHolder {
        LinearLayout layoutHeader, friendItem;
        BezelImageView personalImage;
        MwTextView personalName;
        RadioButton selectButton;
        ImageButton layoutDelete;
    }


    private void findViews() {
        viewHolder.layoutHeader = parentLayout.findViewById(R.id.itemFriendNew_header);
        viewHolder.friendItem = parentLayout.findViewById(R.id.itemFriendNew_item);
        viewHolder.personalImage = parentLayout.findViewById(R.id.itemFriendNew_personalImage);
        viewHolder.personalName = parentLayout.findViewById(R.id.itemFriendNew_personalName);
        viewHolder.selectButton = parentLayout.findViewById(R.id.itemFriendNew_radioButton);
        viewHolder.layoutDelete = parentLayout.findViewById(R.id.itemFriendNew_delete);
    }


    private void initViews() {
        viewHolder.layoutHeader.setVisibility(View.GONE);

        prepareUserInfo();

        // Hidden by default so only invite rows show the radio, even on a recycled row.
        viewHolder.selectButton.setVisibility(View.GONE);
        switch (mInfoType) {
            case CLUB_MEMBER:
                // Returns true for every touch and navigates only on ACTION_UP; the context must
                // be an MWMainActivity for the cast.
                viewHolder.friendItem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD,
                                    false, true, clubMember);
                        }
                        return true;
                    }
                });
                break;
            case CLUB_INVITE:
                // Cleared before the flag is applied so a recycled row never keeps the previous
                // member's check.
                viewHolder.selectButton.setChecked(false);
                if (clubMember.getSelectStatus())
                    viewHolder.selectButton.setChecked(true);

                viewHolder.friendItem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            updateSelectStatus(clubMember);
                        }
                        return true;
                    }
                });

                viewHolder.selectButton.setVisibility(View.VISIBLE);
                // A RadioButton only checks itself on click, so updateSelectStatus sets the state
                // explicitly. This lets a checked row be unchecked and keeps the button matching
                // the model.
                viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSelectStatus(clubMember);
                    }
                });
                break;
        }

        // Wired on every row; whether the button is visible is decided by isEditMode.
        viewHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.kickSelect(clubMember);
            }
        });
    }

    public View getView() {

        return parentLayout;
    }

    private void prepareUserInfo() {
        String userIcoPath = clubMember.getUserIconPath();
        //-- image
        if(userIcoPath != null && !TextUtils.isEmpty(userIcoPath)) {
            UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(userIcoPath, viewHolder.personalImage,
                    UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(parentLayout.getContext()).displayImage(null, viewHolder.personalImage,
                    UtilsMgr.getDisplayOptions(), null);
        }
        //-- user name
        String personName = clubMember.getUserName();
        // Html.fromHtml decodes markup in stored names, so "&amp;" displays as "&".
        String cMemberName = Html.fromHtml(personName).toString();
        viewHolder.personalName.setText(cMemberName);
        viewHolder.personalName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));
    }

    /**
     * Flips the member's flag first, then mirrors the new value onto the radio and notifies. For
     * example, false becomes true, the button is checked, and onSelectNew receives the member now
     * marked as selected.
     */
    private void updateSelectStatus(ClubMember member){
        Boolean isCheck = member.getSelectStatus();
        member.setSelectStatus(!isCheck);
        viewHolder.selectButton.setChecked(!isCheck);
        if(listener != null)
            listener.onSelectNew(member);
    }

    public void sectionHeader(boolean isHeaderVis){
        if(isHeaderVis)
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        else
            viewHolder.layoutHeader.setVisibility(View.GONE);
    }

    /**
     * In edit mode every member except a club supervisor gets a delete button, and outside edit
     * mode none do. Call it after construction, because initViews leaves the button's visibility
     * untouched.
     */
    public void isEditMode(boolean isEditMode){
        if(isEditMode) {
            if(clubMember.getLevelInClub() == Group.CLUB_SUPERVISOR)
                viewHolder.layoutDelete.setVisibility(View.GONE);
            else
                viewHolder.layoutDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutDelete.setVisibility(View.GONE);
        }
    }

}
