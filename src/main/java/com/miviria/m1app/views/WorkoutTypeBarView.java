/*
 * Drives a menu bar of six workout-type icons inside a given LinearLayout and keeps one of them
 * highlighted. It is a plain controller, not a View. The outer object holds the current type and
 * the callback. Each ItemView binds one ImageView by its type and, when tapped, moves the
 * highlight from the previous item to itself. After that it always reports the tapped type to the
 * Event callback.
 */
package com.miviria.m1app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miviria.m1app.R;

import java.util.ArrayList;

public class WorkoutTypeBarView {	

	public enum EventType{
		NONE,
		CLICK_BASIC_RUN,
		CLICK_DIST_RUN,
		CLICK_TIME_RUN,
		CLICK_CALORIES_RUN,
		CLICK_PACE_RUN,
		CLICK_BIKE,
		CLICK_MANUAL_ADD
	}
	
	/**
	 * One icon in the bar. It is an inner class, so its click handler reads and updates the outer
	 * _c_type and _evt directly.
	 */
	public class ItemView{
		ImageView _item_img;
		EventType _type;
		boolean _on_off;
		
		public ItemView(LinearLayout menubar_layout, EventType type, boolean onoff )
		{
			_type = type;
			_on_off = onoff;
			// findViews must run first, because initViews uses _item_img.
			findViews(menubar_layout);
			initViews();
		}
		
		public EventType getType(){
			return _type;
		}

		void findViews(LinearLayout menubar_layout){
			// Only the six types with a case get an image. NONE and CLICK_PACE_RUN leave _item_img
			// null, and initItems never creates items for them.
			switch(_type){
			case CLICK_BASIC_RUN:
				_item_img = (ImageView) menubar_layout.findViewById(R.id.basic_run_img);
				break;
			case CLICK_DIST_RUN:
				_item_img = (ImageView) menubar_layout.findViewById(R.id.dis_run_img);
				break;
			case CLICK_TIME_RUN:
				_item_img = (ImageView) menubar_layout.findViewById(R.id.time_run_img);
				break;
			case CLICK_CALORIES_RUN:
				_item_img = (ImageView) menubar_layout.findViewById(R.id.cal_run_img);
				break;
			case CLICK_BIKE:
				_item_img = (ImageView) menubar_layout.findViewById(R.id.bike_img);
				break;
			case CLICK_MANUAL_ADD:
				_item_img = (ImageView) menubar_layout.findViewById(R.id.menual_add_img);
				break;
			}
		}
		
		void initViews(){						
			setImage(_on_off);
			_item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					// Example: the current type is CLICK_DIST_RUN and the user taps BIKE. The DIST
					// item turns off, _c_type becomes CLICK_BIKE, and BIKE lights up.
					if(_c_type!=_type)
					{
						ItemView prev = findItemView(_c_type);
						if(prev!=null)
							prev.setImage(false);
						_c_type = _type;
						setImage(true);
					}

					// This fires even when the already-selected item is tapped again, so the
					// callback may receive the same type twice in a row.
					if(_evt!=null)
						_evt.doAction(_type);					
				}
			});
		}

		public void setImage(boolean on)
		{
			// Each type has a pair of drawables: on picks the first set, off the second.
			if(on){
				switch(_type){
				case CLICK_BASIC_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_running_h);
					break;
				case CLICK_DIST_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_disrun_h);
					break;
				case CLICK_TIME_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_timerun_h);
					break;
				case CLICK_CALORIES_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_calrun_h);
					break;
				case CLICK_BIKE:
					_item_img.setImageResource(R.drawable.ic_tab_bike_h);
					break;
				case CLICK_MANUAL_ADD:
					_item_img.setImageResource(R.drawable.ic_tab_add_h);
					break;
				}
			}
			else{
				switch(_type){
				case CLICK_BASIC_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_running);
					break;
				case CLICK_DIST_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_disrun);
					break;
				case CLICK_TIME_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_timerun);
					break;
				case CLICK_CALORIES_RUN:
					_item_img.setImageResource(R.drawable.ic_tab_calrun);
					break;
				case CLICK_BIKE:
					_item_img.setImageResource(R.drawable.ic_tab_bike);
					break;
				case CLICK_MANUAL_ADD:
					_item_img.setImageResource(R.drawable.ic_tab_add);
					break;
				}
			}			
		}
	}
	
	public interface Event{
		void doAction(EventType type);
	}
	
	public WorkoutTypeBarView(LinearLayout menubar_layout, Event evt, EventType def_type )
	{
		_menubar_layout = menubar_layout;
		_evt = evt;
		// This is set before initItems because each item's starting highlight is computed from it.
		_c_type = def_type;
		initItems();
	}
		
	public EventType getType()
	{
		return _c_type;
	}
	
	void initItems()
	{
		_item_views.add(new ItemView(_menubar_layout, EventType.CLICK_BASIC_RUN, _c_type==EventType.CLICK_BASIC_RUN));
		_item_views.add(new ItemView(_menubar_layout, EventType.CLICK_DIST_RUN, _c_type==EventType.CLICK_DIST_RUN));
		_item_views.add(new ItemView(_menubar_layout, EventType.CLICK_TIME_RUN, _c_type==EventType.CLICK_TIME_RUN));
		_item_views.add(new ItemView(_menubar_layout, EventType.CLICK_CALORIES_RUN, _c_type==EventType.CLICK_CALORIES_RUN));
		_item_views.add(new ItemView(_menubar_layout, EventType.CLICK_BIKE, _c_type==EventType.CLICK_BIKE));		
		// Manual add always starts unhighlighted, even if it is the default type, but tapping it
		// still makes it the selected item.
		_item_views.add(new ItemView(_menubar_layout, EventType.CLICK_MANUAL_ADD, false));
	}
	
	/**
	 * Linear scan that returns the first item with that type, or null when no item was created for
	 * it.
	 */
	public ItemView findItemView(EventType type)
	{
		for(int i=0; i<_item_views.size(); i++){
			ItemView view = _item_views.get(i);
			if(view.getType()==type)
				return view;
		}
		return null;
	}

	Event _evt;
	/**
	 * Always overwritten by the constructor's def_type before any item is built.
	 */
	EventType _c_type = EventType.CLICK_BASIC_RUN;	
	LinearLayout _menubar_layout;
	
	/**
	 * Field initializers run before the constructor body, so this list exists when initItems runs
	 * even though it is declared below.
	 */
	ArrayList<ItemView> _item_views = new ArrayList<ItemView>();
}
