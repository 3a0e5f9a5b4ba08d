/*
 * Builds a monthly training summary into a ListView. The list shows a date header, a Monday-first
 * calendar grid with per-day sport totals, and one row per record below it. The constructor starts
 * a date search task. Its callback stores the summary, gives its record list to MonthRecordAdapter
 * so the calendar can be drawn, and then starts a second task that loads the full TrainingRecord
 * objects. When that task finishes, prepareRecordsNew attaches each record to its RecordInfo by
 * id, and the adapter redraws so the record rows get their content.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.RecordInfo;
import com.miviria.m1app.datas.RecordSummaryNew;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.LoadTrainingRecordsTask;
import com.miviria.m1app.frgs.utils.SearchTrainingRecordWithDateTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PersonalSummaryView 
{
	private static final String TAG = PersonalSummaryView.class.getSimpleName();
	private Context mContext;
	
	/* User profile */
	long _user_id;
	String _user_name, _user_icon_url;
	int _user_unit;
	
	/**
	 * -1 means no specific user is queried; getMonthSummary then passes null instead of an id.
	 */
	long _query_uid = -1;
	/**
	 * The month is 1-based (1 = January); makeMonthCalendar subtracts one before handing it to
	 * Calendar.
	 */
	int _year = -1, _month = -1;
	Calendar _cal;
	/**
	 * Only read by the scroll listener; with both still at -1, the ON_TOP threshold is -1 + -1 + 2
	 * = 0.
	 */
	int _top_groupPosition = -1, _top_childPosition = -1;
	/**
	 * Slot d holds the adapter positions of the records on day-of-month d+1; 31 slots cover any
	 * month.
	 */
	ArrayList<ArrayList<Integer>> arrayMonthDayRecordsChildPosition;
	
	public enum EventType
	{
		NONE,
		
		SCROLL_UP,
		SCROLL_DOWN,
		CHILD_MONTH_CLICK,
		ON_TOP 
	}
	
	/**
	 * Host callbacks: scroll changes arrive through doAction with -1 for both positions, and share
	 * and photo requests from record rows are passed on unchanged.
	 */
	public interface Event
	{
		public void doFBShare(Training tr);
		public void doAction(EventType type, int c_pos, int pos);
		public void choosePhoto(TrainingRecord record, RecordItemView view);
		public void takePicture(TrainingRecord record, RecordItemView view);
	}
	
	Event _evt;
	
	/**
	 * Adapter position 0 is the calendar cell; position p >= 1 shows mList entry p-1, which is why
	 * getCount adds one.
	 */
	public class MonthRecordAdapter extends BaseAdapter
	{		
		private static final int CHILDEN_TYPE_MONTH = 0;
		private static final int CHILDEN_TYPE_RECITEM = 1;
		
		ArrayList<RecordInfo> mList = null;
				
		public class Child
		{
			public int type;
			public RecordInfo info;	
			public TrainingRecord tr;
		}
		
		@Override
		public int getCount() 
		{
			if(mList!=null)
				return mList.size() + 1;
			
			// With no list yet, only the calendar cell exists.
			return 1;
		}

		@Override
		public Object getItem(int position) 
		{			
			// Takes an index into mList directly; getView passes position-1 to skip the calendar
			// cell.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Indexes the records by day for the calendar, then attaches them as the adapter list;
		 * when a list is already held, the new records are appended rather than replacing it.
		 */
		public void showMonthRecords(ArrayList<RecordInfo> rec_list)
		{					
			if(rec_list==null)
			{
				Toast.makeText(mContext, "showMonthRecords >> empty", Toast.LENGTH_LONG).show();
				return;
			}
			
			_record_list.setVisibility(View.VISIBLE);
			
	        if(arrayMonthDayRecordsChildPosition==null)
	        	arrayMonthDayRecordsChildPosition = new ArrayList<ArrayList<Integer>>();
	        else
	        	arrayMonthDayRecordsChildPosition.clear();

	        // The per-day index is rebuilt from scratch on each call, so it only reflects
	        // rec_list.
	        for(int cal_index=0; cal_index<31; cal_index++)
	        {
	        	ArrayList<Integer> single_day_list = new ArrayList<Integer>();         
	        	arrayMonthDayRecordsChildPosition.add(single_day_list);
	        }
			
			Time time = new Time();
			int position = 0;
			
			for (int j = 0; j < rec_list.size(); j++)
	        {
				Child child = new Child();
	        	child.info = rec_list.get(j);				
				child.type = CHILDEN_TYPE_RECITEM;
				
				// work_time is in seconds, Time.set takes milliseconds, and monthDay is 1-based in
				// the device's time zone.
				time.set(child.info.work_time*1000L);
				int day = time.monthDay;
				
				ArrayList<Integer> position_list = arrayMonthDayRecordsChildPosition.get(day-1);
				
				// get the record position in the month
				position_list.add(position+1);				
				position++;
	        }
			
			if(mList==null)
				mList = rec_list;
			else
			{
				if(rec_list!=null)
					mList.addAll(rec_list);
			}			    
	    	
	    	notifyDataSetChanged();
		}
		
		/**
		 * Replaces the list outright and redraws; it is used once the TrainingRecords have been
		 * attached.
		 */
		public void showRecords(ArrayList<RecordInfo> rec_list)
		{					
			Log.e(TAG, "showRecords 1>> "+(rec_list!=null ? rec_list.size() : 0));
			mList = rec_list;			
					    
			Log.e(TAG, "showRecords 2>> "+(mList!=null ? mList.size() : 0));
	    	
	    	notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// convertView is never reused, so every call inflates or builds a new view.
			View v = null;
			
			if(position == 0)
			{				
				v = LayoutInflater.from(_record_list.getContext()).inflate(R.layout.subitem_personal_summary_btn, null);
				
				TextView txt_btn = (TextView)v.findViewById(R.id.txt_btn);
				View sl = v.findViewById(R.id.btn_sl);
				sl.setBackgroundColor(Color.parseColor("#e6e6e6"));
				txt_btn.setVisibility(View.GONE);
				
				LinearLayout ll = (LinearLayout)v.findViewById(R.id.add_layout);
				
				// The calendar is built into add_layout only when that layout has no children yet.
				if(ll.getChildCount() <= 0)
				{
					ll.removeAllViews();
					makeMonthCalendar(_year, _month, ll);
				}
				
				ll.setVisibility(View.VISIBLE);
			}
			else
			{									
				RecordInfo item = (RecordInfo)getItem(position-1);
				
				// tr stays null until prepareRecordsNew has matched the loaded records.
				TrainingRecord tr = item.getTr();
				
				// Each row callback is forwarded to the host only when _evt is set.
				RecordItemView item_view = new RecordItemView(new RecordItemView.Event() 
				{				
					@Override
					public void doFBUpload(Training tr) 
					{
						if(_evt!=null)
						_evt.doFBShare(tr);						
					}

					@Override
					public void choosePhoto(TrainingRecord tr,
							RecordItemView view) {
						if(_evt!=null)
							_evt.choosePhoto(tr, view);						
					}

					@Override
					public void takePicture(TrainingRecord tr,
							RecordItemView view) {
						if(_evt!=null)
							_evt.takePicture(tr, view);
					}				
				}, parent, null, tr, _user_id, _user_name, _user_icon_url, _user_unit, _str_mgr, false, item);

				v = new RelativeLayout(parent.getContext());
				v.setBackgroundResource(R.color.main_bg_color);
				((RelativeLayout) v).setGravity(Gravity.CENTER);
				v.setPadding(0, 8, 0, 8);
				// Before the records load, the row is an empty padded container.
				if (tr != null) {					
					((RelativeLayout) v).addView(item_view.getView());
				}			
								
				// The tag carries the row's record, which may be null.
				v.setTag(tr);
			}
			
			return v;
		}
		
		/**
		 * Appends to ll a weekday header row, one row per week, and, when a summary exists, a
		 * month-totals view; it reads the per-day index, so showMonthRecords must have run first.
		 */
		public void makeMonthCalendar(int year, int month, LinearLayout ll)
		{			
			ArrayList<Integer> col_array = new ArrayList<Integer>();
			ArrayList<Integer> txt_array = new ArrayList<Integer>();
			ArrayList<Integer> ll_array = new ArrayList<Integer>();
			
			// Three parallel lists give, for column x, the cell container, the day-number text,
			// and the inner layout that receives workout items.
			for(int x=0; x<7; x++)
			{
				switch(x)
				{
					case 0:
						col_array.add(R.id.col0);
						txt_array.add(R.id.txt_col0);
						ll_array.add(R.id.ll_col0);
						break;
					case 1:
						col_array.add(R.id.col1);
						txt_array.add(R.id.txt_col1);
						ll_array.add(R.id.ll_col1);
						break;
					case 2:
						col_array.add(R.id.col2);
						txt_array.add(R.id.txt_col2);
						ll_array.add(R.id.ll_col2);
						break;
					case 3:
						col_array.add(R.id.col3);
						txt_array.add(R.id.txt_col3);
						ll_array.add(R.id.ll_col3);
						break;
					case 4:
						col_array.add(R.id.col4);
						txt_array.add(R.id.txt_col4);
						ll_array.add(R.id.ll_col4);
						break;
					case 5:
						col_array.add(R.id.col5);
						txt_array.add(R.id.txt_col5);
						ll_array.add(R.id.ll_col5);
						break;
					case 6:
						col_array.add(R.id.col6);
						txt_array.add(R.id.txt_col6);
						ll_array.add(R.id.ll_col6);
						break;
					default:
						break;
				}
			}
			
			// Labels are taken in order, so entry 0 must be Monday to match the column mapping
			// below, and the array needs at least seven entries.
			String [] week_array = _record_list.getContext().getResources().getStringArray(R.array.calendar_week_new);			
			
	        LinearLayout parent = (LinearLayout)LayoutInflater.from(_record_list.getContext()).inflate(R.layout.subitem_personal_summary_calendar_row, null);
	        parent.setBackgroundColor(_record_list.getContext().getResources().getColor(R.color.dark_green));
	        View sl = parent.findViewById(R.id.cal_sl);
	        sl.setVisibility(View.GONE);
	        
	        for(int i=0; i<7; i++)
	        {
	        	TextView txt = (TextView)parent.findViewById(txt_array.get(i));
	        	txt.setTextColor(Color.WHITE);
	        	txt.setText(week_array[i]);
	        }		
	        
	        ll.addView(parent);
	        
			_cal = Calendar.getInstance();			
			// Calendar months are 0-based, hence month - 1.
			_cal.set(year, month - 1, 1);
			
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 2 makes Monday column
			// 0, and Sunday's -1 becomes column 6; for example, a month starting on Wednesday (4)
			// starts in column 2.
			int day_of_week = _cal.get(Calendar.DAY_OF_WEEK)-2;
			
			if(day_of_week<0)
				day_of_week = 6;
			
			int total_day = 0;
			int days_in_month = _cal.getActualMaximum(Calendar.DAY_OF_MONTH);			

			// Each pass inflates a new week row, so in the first row the columns before the 1st
			// get no number.
			while(total_day < days_in_month)
			{
				parent = (LinearLayout)LayoutInflater.from(_record_list.getContext()).inflate(R.layout.subitem_personal_summary_calendar_row, null);
				LinearLayout calendar_top = (LinearLayout)parent.findViewById(R.id.calendar_top);
		        LinearLayout calendar_bottom = (LinearLayout)parent.findViewById(R.id.calendar_bottom);
		        calendar_top.setVisibility(View.GONE);
		        calendar_bottom.setVisibility(View.GONE);
		        
				for(int i=0; i<7; i++)
				{
					// day_of_week advances inside this loop, so after the first match every later
					// column of the row also matches.
					if(day_of_week == i)
					{							
						TextView txt = (TextView)parent.findViewById(txt_array.get(i));
						total_day++;
						txt.setText(""+total_day);
						txt.setTextColor(Color.BLACK);
						
						ArrayList<Integer> day_list = arrayMonthDayRecordsChildPosition.get(total_day-1);
						
						if(day_list.size()>0)
						{				
							LinearLayout inner_ll = (LinearLayout)parent.findViewById(ll_array.get(i));
							LinearLayout ll_parent = (LinearLayout)parent.findViewById(col_array.get(i));
							// Passes the 0-based day, the same index the per-day slots use.
							addWorkOutTypeNew(ll_parent, inner_ll, total_day-1);							
						}						
						
						// Filling column 6 completes the week: the row is added here and the next
						// pass starts at column 0.
						if(day_of_week<6)
							day_of_week++;
						else
						{
							day_of_week = 0;
							ll.addView(parent);
						}	
						
						// A month that ends mid-week adds its partial row here; a month ending on
						// Sunday was already added above, and the day_of_week != 0 check keeps it
						// from being added twice.
						if(total_day>=days_in_month && day_of_week!=0)
						{
							sl = parent.findViewById(R.id.cal_sl);
					        sl.setVisibility(View.GONE);
							ll.addView(parent);
							break;
						}
					}			
				}
			}
			
			// Month totals for run, bike and swim come from the stored summary, each with one
			// decimal digit.
			if(recordSummary!=null) {
				CalendarSummaryView calendarSummaryView = new CalendarSummaryView(mContext, null, 
	        			numberFormat.format(recordSummary.getRunDistance()), numberFormat.format(recordSummary.getBikeDistance()), numberFormat.format(recordSummary.getSwimDistance()));
	        	ll.addView(calendarSummaryView);
			}
		}
		
		/**
		 * Sums the day's records from mList by sport and adds one CalendarItemView for each sport
		 * present, in the order run, bike, swim, workout, hike, yoga, others; day is 0-based. Race
		 * types count toward run or bike and set f_sr, which is then passed to every item of that
		 * day.
		 */
		public void addWorkOutTypeNew(LinearLayout ll_parent, LinearLayout ll, int day)
		{			
			RecordInfo info = null;
			Time time = new Time();
			int type = 0;
			double swim = 0.0f;
			double run = 0.0f;
			double bike = 0.0f;
			long workout = 0l;
			long yoga = 0l;
			double hike = 0.0f;
			double other = 0.0f;
			boolean f_sr = false;
			
			int run_count = 0, bike_count = 0, swim_count = 0, workout_count = 0, hike_count = 0, yoga_count = 0, other_count = 0;
			
			// Scans the whole list for each calendar day, matching on the local day-of-month only.
			for(int i=0; i<mList.size(); i++)
			{
				info = mList.get(i);
				time.set(info.work_time*1000L);
				
				if(time.monthDay-1 == day)
				{
					type = info.race_type;								
					
					switch(type)
					{
						case WorkoutTypeMgr.RACE_OTHER_TITLE_ID:
							run +=info.distance;
							run_count++;
							f_sr = true;
							break;
						case WorkoutTypeMgr.RACE_MARATHON_ID:
							run +=info.distance;
							run_count++;
							f_sr = true;
							break;
						case WorkoutTypeMgr.RACE_HALF_MARATHON_ID:
							run +=info.distance;
							run_count++;
							f_sr = true;
							break;
						case WorkoutTypeMgr.RACE_ULTRA_MARATHON_ID:
							run +=info.distance;
							run_count++;
							f_sr = true;							
							break;
						case WorkoutTypeMgr.TRAINING_RUNNING_ID:
							run +=info.distance;
							run_count++;
							break;
						case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
							bike +=info.dist_bike;
							bike_count++;
							break;
						case WorkoutTypeMgr.TRAINING_SWIM_ID:
							swim +=info.dist_swim;
							swim_count++;
							break;
						case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
							// Workout and yoga add time_interval, which is shown as hours and
							// minutes; the other sports add a distance field.
							workout += info.time_interval;
							workout_count++;
							break;						
						case WorkoutTypeMgr.RACE_BIKE_ID:
							bike +=info.dist_bike;
							bike_count++;
							f_sr = true;
							break;
						case WorkoutTypeMgr.TRAINING_HIKING_ID:
							hike +=info.distance;
							hike_count++;
							break;
						case WorkoutTypeMgr.TRAINING_YOGA_ID:
							yoga +=info.time_interval;
							yoga_count++;
							break;
						case WorkoutTypeMgr.TRAINING_OTHERS_ID:
							other +=info.distance;
							other_count++;
							break;
						// Types not listed above are counted as running distance.
						default:
							run +=info.distance;
							run_count++;							
							break;
					}
				}
			}
			
			int count = 0;			
			
			if(run_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.RUN, numberFormat.format(run));
			}
			if(bike_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.BIKE, numberFormat.format(bike));
			}
			if(swim_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.SWIM, numberFormat.format(swim));
			}
			if(workout_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.WORKOUT, getTimeFormat(workout));
			}
			if(hike_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.HIKE, numberFormat.format(hike));
			}
			if(yoga_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.YOGA, getTimeFormat(yoga));
			}
			if(other_count>0)
			{
				count++;
				addCalendarItem(ll, f_sr, CalendarItemView.SportType.OTHERS, numberFormat.format(other));
			}
			
			// The inner layout is made visible only when at least one item was added.
			if(count>0 && count<=7)
				ll.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Items stack with a 1-pixel gap above each.
	 */
	private void addCalendarItem(LinearLayout ll, boolean f_sr, CalendarItemView.SportType type, String distance)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		params.setMargins(0, 1, 0, 0);
		CalendarItemView itme_view = new CalendarItemView(mContext, null, f_sr, type, distance);
		ll.addView(itme_view, params);
	}
	
	/**
	 * Treats time as seconds, drops leftover seconds and does not cap hours: 5400 gives 01:30, and
	 * 90000 gives 25:00.
	 */
	private String getTimeFormat(long time) 
	{
		long h = time/3600;
		long m = (time/60) % 60;			
		
		return String.format("%02d:%02d", h, m);
	}
	
	UserProfile _user_profile;	
	ListView _record_list;
	MWStringMgr _str_mgr;
	/**
	 * The first visible ListView position at the previous scroll callback; while it is 0, no
	 * scroll direction is reported.
	 */
	int _last_first_visible_record = 0;
	MonthRecordAdapter adapter;
	
	/**
	 * The last direction reported (-1 down, 1 up, 0 none yet), so a direction is reported again
	 * only after it changes.
	 */
	int _scrool_type = 0;	
	boolean _needToUpload = false;
	
	MwPref _pref;
	ProgressBar _spinner;
	private RecordSummaryNew recordSummary;
	NumberFormat numberFormat;
	
	/**
	 * The ListView's context must be an MWMainActivity. Without a profile uid, the constructor
	 * shows a toast, hides the spinner and returns before any adapter or listener is set.
	 */
	public PersonalSummaryView(UserProfile user_p, ListView list, 
			Event evt, long query_uid, int year, int month, ProgressBar spinner, boolean needToUpload, RecordSummaryNew recordSummary)
	{
		_pref = ((MWMainActivity)list.getContext()).getPref();			
		_record_list = list;
		this.recordSummary = recordSummary;
		mContext = list.getContext();
		// Exactly one fraction digit, so 12.345 becomes 12.3, with the separator of the default
		// locale.
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(1);
		numberFormat.setMaximumFractionDigits(1);
		_spinner = spinner;
		
		_query_uid = query_uid;		
		
		_user_profile = user_p;		
		if(_user_profile!=null && _user_profile.uid!=null)
		{
			// The uid string must be numeric for parseLong.
			_user_id = Long.parseLong(_user_profile.uid);
			_user_name = _user_profile.name;
			_user_icon_url = _user_profile.img_url;
			_user_unit = _user_profile.unit;
		}
		else
		{
			Toast.makeText(mContext, "uid null!", Toast.LENGTH_LONG).show();
			_spinner.setVisibility(View.GONE);			
			return;
		}
		
		_year = year;
		_month = month;
		_evt = evt;
		
		_needToUpload = needToUpload;
		
		// Runs in the background; results arrive through showMonthSummary.
		getMonthSummary();		
		
		_str_mgr = _pref.getStrMgr();	
		
		adapter = new MonthRecordAdapter();
		
		LinearLayout ll = (LinearLayout)LayoutInflater.from(_record_list.getContext()).inflate(R.layout.subitem_date_header, null);
		TextView date_tv = (TextView)ll.findViewById(R.id.dateHeaderSubItem_date);
		date_tv.setText(String.format(mContext.getString(R.string.year_and_month), year, month));
		// The header takes ListView position 0, so the calendar cell is position 1; it is added
		// before setAdapter, as older Android versions require.
		_record_list.addHeaderView(ll);
		_record_list.setAdapter(adapter);
		
		_record_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				if(view.getId()==_record_list.getId())
				{
					int screen_first_item_pos = _record_list.getFirstVisiblePosition();
					
					// A larger first position than last time means the list moved down; the check
					// on the previous value keeps the first movement away from the top unreported.
					if(screen_first_item_pos>_last_first_visible_record && _last_first_visible_record!=0)
					{
						if(_evt!=null && _scrool_type!=-1)
						{
							_scrool_type = -1;
							_evt.doAction(EventType.SCROLL_DOWN, -1, -1);
						}
					}
					else if(screen_first_item_pos<_last_first_visible_record && _last_first_visible_record!=0)
					{
						if(_evt!=null && _scrool_type!=1)
						{
							_scrool_type = 1;
							_evt.doAction(EventType.SCROLL_UP, -1, -1);
						}
					}
					
					// ON_TOP is sent on every scroll callback while this holds, not only when it
					// first becomes true.
					if(screen_first_item_pos<_top_groupPosition+_top_childPosition+2)
					{
						_evt.doAction(EventType.ON_TOP, -1, -1);
					}
					
					_last_first_visible_record = screen_first_item_pos;
				}
				
			}
		});
	}
	
	/**
	 * Searches the selected month's records; when result is false nothing happens, so the spinner
	 * stays visible.
	 */
	private void getMonthSummary() {
		SearchTrainingRecordWithDateTask searchTrainingRecordWithDateTask = new SearchTrainingRecordWithDateTask(
				_record_list.getContext(), (_query_uid == -1) ? null : String.valueOf(_query_uid), _year, _month);

		searchTrainingRecordWithDateTask
				.setTaskCallback(new SearchTrainingRecordWithDateTask.TaskCallback() {
					
					@Override
					public void onLoadRecordFinish(boolean result, RecordSummaryNew recordSummary) {
						if(result) {
							showMonthSummary(recordSummary);
						}
					}
				});

		searchTrainingRecordWithDateTask.execute();
	}
	
	/**
	 * Draws the calendar from the summary's records first, then loads the full records for the
	 * summary's rids in a second task.
	 */
	private void showMonthSummary(RecordSummaryNew recordSummary) {
		this.recordSummary = recordSummary;
		adapter.showMonthRecords(recordSummary.getRecordInfoArrayList());
		_spinner.setVisibility(View.GONE);
		
		LoadTrainingRecordsTask loadTrainingRecordsTask = new LoadTrainingRecordsTask(mContext, recordSummary.getRids());
		loadTrainingRecordsTask.setTaskCallback(new LoadTrainingRecordsTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean result, ArrayList<TrainingRecord> list) {
				if(result)
					prepareRecordsNew(list);
			}
		});
		loadTrainingRecordsTask.execute();
	}
	
	/**
	 * Matches each RecordInfo to a loaded record by comparing rid with the record's _id parsed as
	 * a long; entries with no match keep a null record and show as empty rows.
	 */
	private void prepareRecordsNew(ArrayList<TrainingRecord> list) {
		ArrayList<RecordInfo> recordInfoArrayList = recordSummary.getRecordInfoArrayList();
		
		if(recordInfoArrayList!=null) {
			if(recordInfoArrayList.size()>0) {
				for(RecordInfo info : recordInfoArrayList) {
					for(TrainingRecord record : list) {
						
						if(info.rid==Long.parseLong(record._id))
							info.setTr(record);
					}
				}
				
			}
			
		}
		
		// Hands the same summary list back to the adapter so the rows redraw with their records.
		adapter.showRecords(recordInfoArrayList);
	}	
}
