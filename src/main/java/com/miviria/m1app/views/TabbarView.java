/*
 * Builds a three-tab bar inside a given RelativeLayout and reports taps through the Event
 * callback. initItems adds a horizontal row, creates one ItemView per tab in order, and highlights
 * the tab matching the starting type. A tap only forwards the tab's EventType; the highlight
 * changes when the caller calls setActive. hide and show slide the whole parent with one shared
 * AutoHideAnim.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.anims.AutoHideAnim;

public class TabbarView {

	public enum EventType {
		NONE, CLICK_MYDAILY, CLICK_NEWSEST, CLICK_FRIEND, CLICK_LOCAL
	}

	public interface Event {
		public void doAction(EventType evt);
	}

	ItemView _mydaily_view;
	ItemView _newsest_view;
	ItemView _friend_view;
	LinearLayout _tabbar_layout;

	/**
	 * Guards hide and show so each runs only on a change of state; show before any hide does
	 * nothing.
	 */
	boolean _is_hide = false;
	AutoHideAnim _ah_anim = null;

	Event _evt;
	EventType _cur_type = EventType.CLICK_MYDAILY;

	RelativeLayout _parent_layout;

	public TabbarView(RelativeLayout parent_layout, Event evt, EventType cur_type) {
		_parent_layout = parent_layout;
		_evt = evt;
		_cur_type = cur_type;
		initItems();
	}

	public void hide() {
		if (!_is_hide) {
			_is_hide = true;
			if (_ah_anim == null) {
				_ah_anim = new AutoHideAnim(_parent_layout);
				// The animation is built on the first hide and keeps the parent height measured at
				// that moment.
				_ah_anim.setHeight(_parent_layout.getHeight());
			}

			_ah_anim.hide();
			_parent_layout.startAnimation(_ah_anim);
		}
	}

	public void show() {
		if (_is_hide) {
			_is_hide = false;
			// _ah_anim is non-null here because _is_hide can only be true after hide created it.
			_ah_anim.show();
			_parent_layout.startAnimation(_ah_anim);
		}
	}

	public void setActive(EventType type) {
		// NONE and CLICK_LOCAL match no case, so they leave every tab as it was.
		switch (type) {
		case CLICK_MYDAILY:
			_mydaily_view.setActive(true);
			_newsest_view.setActive(false);
			_friend_view.setActive(false);
			break;
		case CLICK_NEWSEST:
			_mydaily_view.setActive(false);
			_newsest_view.setActive(true);
			_friend_view.setActive(false);
			break;
		case CLICK_FRIEND:
			_mydaily_view.setActive(false);
			_newsest_view.setActive(false);
			_friend_view.setActive(true);
			break;
		}
	}

	void initItems() {
		// _tabbar_layout is created here inside the parent layout; ItemView reads its context and
		// adds its item view to it.
		_tabbar_layout = new LinearLayout(_parent_layout.getContext());
		_parent_layout.addView(_tabbar_layout);
		_mydaily_view = new ItemView(_tabbar_layout, EventType.CLICK_MYDAILY);
		_newsest_view = new ItemView(_tabbar_layout, EventType.CLICK_NEWSEST);
		_friend_view = new ItemView(_tabbar_layout, EventType.CLICK_FRIEND);

		// Only one tab is switched on; the others keep _active false from construction, and NONE
		// or CLICK_LOCAL leaves all three off.
		switch (_cur_type) {
		case CLICK_MYDAILY:
			_mydaily_view.setActive(true);
			break;
		case CLICK_NEWSEST:
			_newsest_view.setActive(true);
			break;
		case CLICK_FRIEND:
			_friend_view.setActive(true);
			break;
		}
	}

	class ItemView {

		EventType _type;
		LinearLayout _item_layout;
		TextView _item_txt;
		ImageView _item_img;

		boolean _active = false;

		public ItemView(LinearLayout parent_view, EventType type) {
			_type = type;
			LayoutInflater inflater = (LayoutInflater) parent_view.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, then appended to the row at the end of the constructor,
			// after its views are filled in.
			_item_layout = (LinearLayout) inflater.inflate(R.layout.item_tab, null);
			findViews();
			initViews();
			parent_view.addView(_item_layout);
		}

		void setActive(boolean active) {
			_active = active;
			if (active) {
				_item_txt.setTextColor(Color.parseColor("#f2fe52"));
			} else {
				_item_txt.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}

		void findViews() {
			_item_img = (ImageView) _item_layout.findViewById(R.id.item_img);
			_item_txt = (TextView) _item_layout.findViewById(R.id.item_txt);
		}

		void initViews() {
			switch (_type) {
			case CLICK_MYDAILY:
				_item_img.setImageResource(R.drawable.daily_tab_icon_my_daily);
				_item_txt.setText(R.string.tab_mydaily);
				break;
			case CLICK_NEWSEST:
				_item_img.setImageResource(R.drawable.daily_tab_icon_newsest);
				_item_txt.setText(R.string.tab_newsest);
				break;
			case CLICK_FRIEND:
				_item_img.setImageResource(R.drawable.daily_tab_icon_friend);
				_item_txt.setText(R.string.tab_friend);
				break;
			}

			_item_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// _evt belongs to the outer TabbarView, so every tab reports to the same
					// callback.
					if (_evt != null) {
						_evt.doAction(_type);
					}
				}
			});
		}

	}
}
