/*
 * Builds and fills one row of a notification list from a Notification. The constructor either
 * inflates a new row and stores a ViewHolder as its tag, or reuses a recycled row and the holder
 * already in its tag. It then looks up the child views and calls initViews. initViews sets the
 * first sender's icon and name, the post time, and a message chosen by notification type. It then
 * attaches touch listeners that highlight the row and, on release, open a fragment or send a
 * command broadcast based on the same type.
 */
package com.miviria.m1app.views;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.connects.mwapiv1.MwEvent;
import com.miviria.m1app.datas.Notification;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.services.gcm.GCMNotification;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

public class NotificationItemView {

	private static final String TAG = "NotificationItemView";
	
	/**
	 * Root view of the row, returned by getLayout; it is either newly inflated or the recycled
	 * view handed to the constructor.
	 */
	RelativeLayout _parent_layout;
	/**
	 * Cached child views of the row, stored as the row's tag so a later construction with the same
	 * recycled view can reuse it.
	 */
	private ViewHolder viewHolder;

	/**
	 * Notification shown by this row; the touch listeners read it again when a touch happens, not
	 * when they are attached.
	 */
	Notification _nt;
	
	private MWStringMgr strMgr;
	
	/**
	 * The root's context must be an MWMainActivity or the cast throws ClassCastException. A
	 * non-null view must be a RelativeLayout whose tag holds a ViewHolder from an earlier
	 * construction.
	 */
	public NotificationItemView(final ViewGroup root, View view, Notification nt) {
		strMgr = ((MWMainActivity) root.getContext()).getPref().getStrMgr();

		_nt = nt;
		viewHolder = new ViewHolder();

		if(view == null) {
			LayoutInflater vi = LayoutInflater.from(root.getContext());
			// Inflating with a null parent means layout params declared on the layout's root
			// element are not applied from a parent here.
			_parent_layout = (RelativeLayout)vi.inflate(R.layout.item_notification, null);

			viewHolder = new ViewHolder();
			findViews();
			// Tagging the row lets the else branch below recover this holder when the row is
			// recycled.
			_parent_layout.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			_parent_layout = (RelativeLayout)view;
		}

		// Runs on both paths, so the holder's references always point into the current
		// _parent_layout.
		findViews();
		initViews();
	}

	public RelativeLayout getLayout() {
		return _parent_layout;
	}

	/**
	 * Needs _parent_layout to be set first; it overwrites every holder field with views found in
	 * that layout.
	 */
	void findViews() {
		viewHolder.notificationItem = (LinearLayout) _parent_layout.findViewById(R.id.notificationItem); 
		viewHolder.profileImage = (BezelImageView) _parent_layout.findViewById(R.id.notificationItem_profileImage);
		viewHolder.profileText = (TextView) _parent_layout.findViewById(R.id.notificationItem_profileText);
		viewHolder.postTime = (TextView) _parent_layout.findViewById(R.id.notificationItem_postTime);
		viewHolder.notifyText = (TextView) _parent_layout.findViewById(R.id.notificationItem_notifyText);
		viewHolder.notifyImage = (ImageView) _parent_layout.findViewById(R.id.notificationItem_notifyImage);
		
	}

	/**
	 * Every displayed field is written on each call because a recycled row still shows the
	 * previous notification's values until they are replaced.
	 */
	void initViews() {
		String icon_url = null;
		String names = "";
		// Only the first sender's icon and name are shown; the remaining senders only raise the
		// count used below.
		if(_nt != null && _nt._obj != null && _nt._obj._froms != null && _nt._obj._froms.size() > 0) {
			icon_url = _nt._obj._froms.get(0)._icon;
			names = _nt._obj._froms.get(0)._name;
			if(_nt._obj._froms.size() > 1) {
				// With three senders, names becomes the first sender's name followed by the
				// and_others string formatted with 2.
				names = names + String.format(_parent_layout.getContext().getString(R.string.and_others), _nt._obj._froms.size() - 1);
			}
		}

		
		// With no icon the loader is still called, so it drops any pending load and clears the
		// previous sender's picture on a recycled row.
		if(!TextUtils.isEmpty(icon_url)) {
			UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(icon_url, viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
		} else {
			UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(null, viewHolder.profileImage, UtilsMgr.getDisplayOptions(), null);
		}

		viewHolder.profileText.setText(names);
		viewHolder.profileText.setTypeface(UtilsMgr.getAvenirTf(_parent_layout.getContext()));
		// Unlike the guarded block above, this line reads _nt directly, so it requires a non-null
		// notification.
		viewHolder.postTime.setText(UtilsMgr.getUploadTimeString(_parent_layout.getContext(), _nt._post_time));
		
		String[] labels = null;
		// Hidden by default so that only CLICK_LIKE and COMMENT_ALSO show an image, and a recycled
		// row loses any image from before.
		viewHolder.notifyImage.setVisibility(View.GONE);
		String finalText = "";
		
		// Types that set labels get their text after the switch, where _obj._type indexes the
		// array. The record-event types take a string from the extra event number, and the command
		// types use the extra's display message. Any other type leaves finalText empty.
		switch(_nt._type) {
			case GCMNotification.CREATE_RECORD:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_1_create_record);
				break;
			case GCMNotification.NEW_COMMENT:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_2_new_comment);
				break;
			case GCMNotification.FRIEND_FOLLOWED:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_3_friend_followed);
				break;
			case GCMNotification.CLUB_INVITED:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_4_club_invited);
				break;
			case GCMNotification.CLUB_ANNOUNCE:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_5_club_announce);
				break;
			case GCMNotification.CLICK_LIKE:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_6_click_like);
				viewHolder.notifyImage.setVisibility(View.VISIBLE);
				viewHolder.notifyImage.setImageResource(R.drawable._ic_like);
				break;
			case GCMNotification.POST_SHARE:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_7_post_share);
				break;
			case GCMNotification.RACE_PLAIN:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_8_race_plan);
				break;
			case GCMNotification.COMMENT_ALSO:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_9_comment_also);
				viewHolder.notifyImage.setVisibility(View.VISIBLE);
				viewHolder.notifyImage.setImageResource(R.drawable._ic_comment);
				break;
			case GCMNotification.RUNWITH_INVITED:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_10_race_with_invite);
				break;
			case GCMNotification.FEEDBACK_NEW:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_11_new_feedback);
				break;
			case GCMNotification.SHOES_REVIEW_STATUS:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_12_shoes_review_status);
				break;
			case GCMNotification.RACE_REVIEW_STATUS:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_13_race_review_status);
				break;
			case GCMNotification.SHARE_CONVERT_FEEDBACK:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_14_share_convert_feedback);
				break;
			case GCMNotification.LIKE_COMMENT:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_15_like_comment);
				break;
			case GCMNotification.RACE_SIGNUP:
				labels = _parent_layout.getContext().getResources().getStringArray(R.array.noti_16_race_signup);
				break;
			// extra event; event number 5xxx = week, 6xxx = month, 7xxx = year, 8xxx = all time
			case GCMNotification.NEW_FASTEST_5K:
				// A non-numeric event number makes parseInt throw NumberFormatException, and a
				// number matching no case leaves finalText empty.
				switch(Integer.parseInt(_nt.extra.getEventNum())) {
					case MwEvent.FASTEST_5K_WEEK:
						finalText = _parent_layout.getContext().getString(R.string.fastest_5k_week);
						break;
					case MwEvent.FASTEST_5K_MONTH:
						finalText = _parent_layout.getContext().getString(R.string.fastest_5k_month);
						break;
					case MwEvent.FASTEST_5K_YEAR:
						finalText = _parent_layout.getContext().getString(R.string.fastest_5k_year);
						break;
					case MwEvent.FASTEST_5K_ALL:
						finalText = _parent_layout.getContext().getString(R.string.fastest_5k_all);
						break;
				}
				break;
			case GCMNotification.NEW_FASTEST_10K: //extra event
				switch(Integer.parseInt(_nt.extra.getEventNum())) {
					case MwEvent.FASTEST_10K_WEEK:
						finalText = _parent_layout.getContext().getString(R.string.fastest_10k_week);
						break;
					case MwEvent.FASTEST_10K_MONTH:
						finalText = _parent_layout.getContext().getString(R.string.fastest_10k_month);
						break;
					case MwEvent.FASTEST_10K_YEAR:
						finalText = _parent_layout.getContext().getString(R.string.fastest_10k_year);
						break;
					case MwEvent.FASTEST_10K_ALL:
						finalText = _parent_layout.getContext().getString(R.string.fastest_10k_all);
						break;
				}
				break;
			case GCMNotification.NEW_FASTEST_21K: //extra event
				switch(Integer.parseInt(_nt.extra.getEventNum())) {
					case MwEvent.FASTEST_21K_WEEK:
						finalText = _parent_layout.getContext().getString(R.string.fastest_21k_week);
						break;
					case MwEvent.FASTEST_21K_MONTH:
						finalText = _parent_layout.getContext().getString(R.string.fastest_21k_month);
						break;
					case MwEvent.FASTEST_21K_YEAR:
						finalText = _parent_layout.getContext().getString(R.string.fastest_21k_year);
						break;
					case MwEvent.FASTEST_21K_ALL:
						finalText = _parent_layout.getContext().getString(R.string.fastest_21k_all);
						break;
				}
				break;
			case GCMNotification.NEW_FASTEST_42K: //extra event
				switch(Integer.parseInt(_nt.extra.getEventNum())) {
					case MwEvent.FASTEST_42K_WEEK:
						finalText = _parent_layout.getContext().getString(R.string.fastest_42k_week);
						break;
					case MwEvent.FASTEST_42K_MONTH:
						finalText = _parent_layout.getContext().getString(R.string.fastest_42k_month);
						break;
					case MwEvent.FASTEST_42K_YEAR:
						finalText = _parent_layout.getContext().getString(R.string.fastest_42k_year);
						break;
					case MwEvent.FASTEST_42K_ALL:
						finalText = _parent_layout.getContext().getString(R.string.fastest_42k_all);
						break;
				}
				break;
			case GCMNotification.LONGEST_DISTANCE: //extra event
				switch(Integer.parseInt(_nt.extra.getEventNum())) {
					case MwEvent.LONGEST_DISTANCE_WEEK:
						finalText = _parent_layout.getContext().getString(R.string.longest_distance_week);
						break;
					case MwEvent.LONGEST_DISTANCE_MONTH:
						finalText = _parent_layout.getContext().getString(R.string.longest_distance_month);
						break;
					case MwEvent.LONGEST_DISTANCE_YEAR:
						finalText = _parent_layout.getContext().getString(R.string.longest_distance_year);
						break;
					case MwEvent.LONGEST_DISTANCE_ALL:
						finalText = _parent_layout.getContext().getString(R.string.longest_distance_all);
						break;
				}
				break;
			case GCMNotification.LONGEST_TIME: //extra event
				switch(Integer.parseInt(_nt.extra.getEventNum())) {
					case MwEvent.LONGEST_TIME_WEEK:
						finalText = _parent_layout.getContext().getString(R.string.longest_time_week);
						break;
					case MwEvent.LONGEST_TIME_MONTH:
						finalText = _parent_layout.getContext().getString(R.string.longest_time_month);
						break;
					case MwEvent.LONGEST_TIME_YEAR:
						finalText = _parent_layout.getContext().getString(R.string.longest_time_year);
						break;
					case MwEvent.LONGEST_TIME_ALL:
						finalText = _parent_layout.getContext().getString(R.string.longest_time_all);
						break;
				}
				break;
			// command notifications carry their own message
			case GCMNotification.GCM_COMMAND_MODE_NORMAL:
			case GCMNotification.GCM_COMMAND_MODE_HIGHLV:
				finalText = _nt.extra.getDisplayMessage();
				break;
			default:
				break;
		}

		// The label is used only when _obj._type is a valid index: with a four-entry array, type 2
		// selects labels[2], while type 4 leaves finalText as set in the switch.
		if(labels != null && labels.length > _nt._obj._type) {
			finalText = labels[_nt._obj._type];
			// For COMMENT_ALSO with object type 2, the object's string is appended after a
			// full-width colon; a null string keeps the label alone.
			if(_nt._type == GCMNotification.COMMENT_ALSO && _nt._obj._type == 2) {
				if(_nt._obj._str != null) {
					finalText = labels[_nt._obj._type] + "：" + _nt._obj._str;
				}
			}
		}
		viewHolder.notifyText.setText(finalText);

		// On release this opens the DASHBOARD fragment with the whole notification. It then falls
		// through to ACTION_CANCEL, which restores the white background. Returning true consumes
		// the gesture, so this listener keeps receiving its later events.
		viewHolder.profileImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						viewHolder.notificationItem.setBackgroundColor(_parent_layout.getContext().getResources().getColor(R.color.light_gray));
						break;
					case MotionEvent.ACTION_UP:
						((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _nt);
					case MotionEvent.ACTION_CANCEL:
						viewHolder.notificationItem.setBackgroundColor(Color.WHITE);
						break;
					default:
						break;
				}
				return true;
			}
		});

		// Pressing highlights the row in light gray, and release or cancel returns it to white.
		// Release also navigates according to the notification type.
		viewHolder.notificationItem.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						viewHolder.notificationItem.setBackgroundColor(_parent_layout.getContext().getResources().getColor(R.color.light_gray));
						break;
					case MotionEvent.ACTION_UP:
						// For the record-related types, object type 12 opens EVENT_SHARE with
						// _obj._id as is, and any other object type opens RECORD with the id
						// passed through Integer.valueOf. Extra-event types open RECORD_EVENT with
						// the extra, command types send a broadcast, and other types only reset
						// the background.
						switch(_nt._type) {
							case GCMNotification.CREATE_RECORD:
							case GCMNotification.NEW_COMMENT:
							case GCMNotification.CLICK_LIKE:
							case GCMNotification.COMMENT_ALSO:
										if(_nt._obj._type == 12) {
											((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.EVENT_SHARE, false, true, _nt._obj._id);
										} else {
											((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.valueOf(_nt._obj._id));
										}
										break;
							case GCMNotification.NEW_FASTEST_5K: //extra event
							case GCMNotification.NEW_FASTEST_10K: //extra event
							case GCMNotification.NEW_FASTEST_21K: //extra event
							case GCMNotification.NEW_FASTEST_42K: //extra event
							case GCMNotification.LONGEST_DISTANCE: //extra event
							case GCMNotification.LONGEST_TIME: //extra event
								((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.RECORD_EVENT, false, true, _nt.extra);
								break;
							case GCMNotification.GCM_COMMAND_MODE_NORMAL:
							case GCMNotification.GCM_COMMAND_MODE_HIGHLV:
								prepareDoCommand();
								break;
						}

					// ACTION_UP also reaches here by fall-through, so the highlight is cleared
					// after any navigation.
					case MotionEvent.ACTION_CANCEL:
						viewHolder.notificationItem.setBackgroundColor(Color.WHITE);
						break;
					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * Sends the broadcast with the action do_cmd and the command app info to this app alone, whose
	 * receiver for that action handles it.
	 */
	private void prepareDoCommand() {
		Intent intent = new Intent();
		intent.setAction("do_cmd");
		intent.setPackage(_parent_layout.getContext().getPackageName());
		intent.putExtra("cmd_info", _nt.extra.getCmdApp());
		_parent_layout.getContext().sendBroadcast(intent);
	}

	/**
	 * Scroll direction values passed to an Event implementation's doAction.
	 */
	public enum EventType {
		NONE,
		SCROLL_UP,
		SCROLL_DOWN
	}

	public interface Event {
		void doAction(EventType type);
	}

	/**
	 * Holds references to one row's child views so they are looked up from the layout rather than
	 * passed around separately.
	 */
	class ViewHolder {
		//Head
		private LinearLayout notificationItem;
		private BezelImageView profileImage;
		private TextView profileText;
		private TextView postTime;

		private TextView notifyText;
		private ImageView notifyImage;

	}
}
