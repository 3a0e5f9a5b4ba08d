/*
 * Lists the user's message channels and lets a left swipe pin or unpin one. initViews attaches a
 * MessageChannelAdapter and an ItemTouchHelper, then loads the channels with
 * GetMessageChannelTask. Each loaded list is kept in tempChannels, and both the swipe drawing and
 * the pin logic index into it by adapter position, so it must keep the same order as the adapter's
 * rows. Every refresh also broadcasts the unread count. A swipe calls CreateTopChatTask or
 * DeleteTopChatTask, and a successful call reloads the whole list.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.MessageChannelAdapter;
import com.miviria.m1app.datas.MyMessageChannel;
import com.miviria.m1app.frgs.utils.CreateTopChatTask;
import com.miviria.m1app.frgs.utils.DeleteTopChatTask;
import com.miviria.m1app.frgs.utils.GetMessageChannelTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;

public class MessageListFragment extends MWFragment {
	private static final String TAG = "MessageListFragment";
	private Context mContext;
	
	/**
	 * Holds the last list that loaded successfully, in the same order given to the adapter. It is
	 * null until the first successful load.
	 */
	private ArrayList<MyMessageChannel> tempChannels;

	private RecyclerView recyclerView;
	
	private LinearLayout layoutLoading;
	
	private MessageChannelAdapter channelAdapter;
	
	public static MessageListFragment newInstance() { return new MessageListFragment(); }
	
	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);

	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_message_list, container, false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		findViews(view);
		initViews();
	}
	
	private void findViews(View view) {
		recyclerView    = view.findViewById(R.id.fragMessage_list);
		layoutLoading   = view.findViewById(R.id.fragMessage_loading);
	}
	
	private void initViews() {
		// Fixed size only tells RecyclerView that adapter changes don't resize the list view
		// itself.
		recyclerView.setHasFixedSize(true);
		channelAdapter = new MessageChannelAdapter(mContext, new ArrayList<>());
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(channelAdapter);

		// Attaching the helper is what routes swipe gestures on the rows to simpleCallback below.
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		getMessageChannels();
	}

	/**
	 * This method is public, so it can be called from outside to reload; the pin callbacks below
	 * also call it after a successful change.
	 */
	public void getMessageChannels() {
		GetMessageChannelTask task = new GetMessageChannelTask(mContext, true);
		task.setTaskCallback(new GetMessageChannelTask.TaskCallback() {
			@Override
			public void onFinish(Boolean isLogin, ArrayList<MyMessageChannel> channels) {
				// If the flag is false, both the list and tempChannels keep their old contents.
				// The overlay is hidden either way, and this class only ever hides it.
				if (isLogin) {
					tempChannels = channels;
					refreshList(channels);
				}
				layoutLoading.setVisibility(View.GONE);
			}
		});
		task.execute();
	}

	private void refreshList(ArrayList<MyMessageChannel> channels) {
		// The unread count comes from the whole new list and is broadcast before the adapter is
		// updated.
		int unread = MyMessageChannel.getUnreadCount(channels);
		refreshMessageBadgeView(unread);
		channelAdapter.add(channels, true);
	}

	private void refreshMessageBadgeView(int messageCount) {
		// The action and the extra key are both "PREF_UNREAD_MESSAGE"; a receiver must match the
		// action and read the int under that same key.
		Intent intent = new Intent();
		intent.setAction("PREF_UNREAD_MESSAGE");
		intent.putExtra("PREF_UNREAD_MESSAGE", messageCount);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Drag flags of 0 turn dragging off, so only a left swipe reaches onSwiped.
	 */
	ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(
			0, ItemTouchHelper.LEFT) {
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			// Reordering is never accepted, which keeps adapter positions in line with
			// tempChannels.
			return false;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
			// This is the adapter position at the moment of the swipe, and it is used to look up
			// the channel in tempChannels.
			int position = viewHolder.getAdapterPosition();
			Log.e(TAG, "onSwiped>> " + position + ", direction: " + i);
			// After the swipe, the swiped row is redrawn at once and pin or unpin runs; a
			// successful server call then reloads the list.
			if (i == ItemTouchHelper.LEFT) {
				channelAdapter.notifyItemChanged(position);
				updatePinStatus(position);
			}
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			int position = viewHolder.getAdapterPosition();
			// NO_POSITION, for example while the row is being removed or rebound, skips the
			// decoration. Otherwise the channel's current pin state picks the swipe background.
			MyMessageChannel channel = position == RecyclerView.NO_POSITION ? null : tempChannels.get(position);
			if (channel != null) {
				// A pinned channel (pin 1) shows the red background with the unpin icon; any other
				// value shows the green background with the pin icon. This matches what
				// updatePinStatus will do.
				if (channel.getPin() == 1) {
					new RecyclerViewSwipeDecorator.Builder(mContext, c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
							.addSwipeLeftBackgroundColor(ContextCompat.getColor(mContext, R.color.item_option_red_bg))
							.addSwipeLeftActionIcon(R.drawable.ic_unpin)
							.create()
							.decorate();
				} else {
					new RecyclerViewSwipeDecorator.Builder(mContext, c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
							.addSwipeLeftBackgroundColor(ContextCompat.getColor(mContext, R.color.main_green))
							.addSwipeLeftActionIcon(R.drawable.ic_pin)
							.create()
							.decorate();
				}
			}
			// The base call moves the row by dX after the background has been painted beneath it.
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	};

	/**
	 * The pin state at swipe time picks the call: pin 1 goes to deleteTopChat, anything else to
	 * createTopChat. Both receive the channel's target id and channel type.
	 */
	private void updatePinStatus(int position) {
		if (tempChannels != null) {
			MyMessageChannel channel = tempChannels.get(position);
			if (channel != null) {
				long targetId = channel.getTargetId();
				long channelType = channel.getChannelType();
				if (channel.getPin() == 1) {
					deleteTopChat(targetId, channelType);
				} else {
					createTopChat(targetId, channelType);
				}
			}
		}
	}

	private void createTopChat(long targetId, long channelType) {
		// Only success reloads the list. On failure the row, already redrawn by onSwiped, keeps
		// its old pin state.
		CreateTopChatTask task = new CreateTopChatTask(mContext, targetId, channelType);
		task.setTaskCallback(new CreateTopChatTask.TaskCallback() {
			@Override
			public void onFinish(boolean isSuccess) {
				if (isSuccess) {
					getMessageChannels();
				}
			}
		});
		task.execute();
	}

	private void deleteTopChat(long targetId, long channelType) {
		// Same as createTopChat: only success reloads the list, which also re-sends the unread
		// broadcast.
		DeleteTopChatTask task = new DeleteTopChatTask(mContext, targetId, channelType);
		task.setTaskCallback(new DeleteTopChatTask.TaskCallback() {
			@Override
			public void onFinish(boolean isSuccess) {
				if (isSuccess) {
					getMessageChannels();
				}
			}
		});
		task.execute();
	}
	
	@Override
	public int msgId() { return 0; }
	
	@Override
	public void msgDispatch(Message msg) {}
}
