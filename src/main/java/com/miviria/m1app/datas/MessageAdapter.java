/*
 * Feeds MyMessage items to a sticky-header list, grouping rows under date headers and forwarding
 * image and member taps to an optional listener. add, append and insert change the backing list
 * and then refresh the list. getHeaderId decides which consecutive rows share a header, and
 * getHeaderView renders the header text from the row's create time.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.MessageViewNew;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MessageAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	private static final String TAG = "MessageAdapter";
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<MyMessage> mList;
	private MessageAdapterListener listener = null;

	public interface MessageAdapterListener
	{
		void onImageClick(MyMessage message);
		void onMemberClick(MyMessage message);
	}

	public MessageAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void onMessageClickListener(MessageAdapterListener messageAdapterListener)
	{
		this.listener = messageAdapterListener;
	}

	private void initMessageList()
	{
		if (mList == null)
			mList = new ArrayList<MyMessage>();
	}

	/**
	 * On the first call, the caller's list becomes the backing list by reference, and a null
	 * argument leaves the adapter empty. Afterwards, clearPre decides whether to replace the rows
	 * or extend them.
	 */
	public void add(ArrayList<MyMessage> msg, boolean clearPre)
	{
		if (mList == null)
		{
			mList = msg;
		}
		else
		{
			if (clearPre)
				mList.clear();
			if (msg != null)
				mList.addAll(msg);
		}

		notifyDataSetChanged();
	}

	/**
	 * Adds to the end, skipping null entries, and creates the backing list first if none exists
	 * yet.
	 */
	public void append(ArrayList<MyMessage> msg)
	{
		initMessageList();
		for (MyMessage message: msg)
		{
			if (message != null)
				mList.add(message);
		}
		notifyDataSetChanged();
	}

	/**
	 * Prepends: the current rows are appended to the passed list, which then becomes the backing
	 * list. Example: current [c, d] with messages [a, b] gives [a, b, c, d], and the caller's list
	 * object now holds all four.
	 */
	public void insert(ArrayList<MyMessage> messages)
	{
		initMessageList();
		if (messages != null)
		{
			messages.addAll(mList);
			mList = messages;
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the list keeps showing the old rows until the next
	 * change that refreshes it.
	 */
	public void clear()
	{
		if (mList != null)
			mList.clear();
	}

	/**
	 * Reuses header views through the holder stored in the view's tag. The label is
	 * Consts.getDateFormatWithType applied to the message's create time with format type 4.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		HeaderViewHolder holder;
		if (convertView == null)
		{
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.view_message_header, parent, false);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.viewMyMessageHeader_item);
			holder.textView = (TextView) convertView.findViewById(R.id.viewMyMessageHeader_text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}

		MyMessage message = getItem(position);
		holder.textView.setText(Consts.getDateFormatWithType(message.getCreateTime(), 4));

		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{
		// Rows with equal ids share one sticky header, so messages whose create times give the
		// same Consts.getDayOfYear value are grouped together. A position with no message maps to
		// 0.
		MyMessage message = getItem(position);
		return message != null ? Consts.getDayOfYear(message.getCreateTime()) : 0;
	}

	@Override
	public int getCount()
	{
		return mList != null ? mList.size() : 0;
	}

	@Override
	public MyMessage getItem(int position)
	{
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MyMessage message = getItem(position);

		MessageViewNew mvn = new MessageViewNew(mContext, convertView, message);
		// Taps are passed on only after a listener has been set through onMessageClickListener;
		// until then they are ignored.
		mvn.onImageClickListener(new MessageViewNew.ImageClickListener()
		{
			@Override
			public void onImageClick(MyMessage msg)
			{
				if (listener != null)
					listener.onImageClick(msg);
			}

			@Override
			public void onClickMember(MyMessage msg)
			{
				if (listener != null)
					listener.onMemberClick(msg);
			}
		});

		return mvn.getView();
	}

	class HeaderViewHolder
	{
		LinearLayout layout;
		TextView textView;
	}
}
