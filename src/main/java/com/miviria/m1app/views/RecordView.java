/*
 * Drives a ListView of training and event records. It picks a fetch task by RecordType, shows
 * loading, no-data and no-network footers, and fetches the next page when the list is scrolled to
 * its end. Fetched lists flow into RecordAdapter.add, which keeps only lists matching the view's
 * RecordType, appends them and moves the paging cursor (_tr_start_time, eventFeedId) that the next
 * wall fetch sends. Rows are built as RecordItemView or EventRecordItemView by record type, and
 * their actions are relayed to the Event passed in or to the RecordViewListener set later. The
 * loading flag stops overlapping fetches.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.m1app.R;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.GetEventFeedByIdTask;
import com.miviria.m1app.frgs.utils.GetShareByIdTask;
import com.miviria.m1app.frgs.utils.GetWallRecordTask;
import com.miviria.m1app.frgs.utils.TaskResult;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordView {
	private static final String TAG = RecordView.class.getSimpleName();
	final static int BORDER_WIDTH_DP = 3;
	final static int CORNER_RADIUS_DP = 10;
	final static int TR_QUERY_NUM = 10;
	/**
	 * Set through setupViewListener, possibly after rows exist; each row's listener reads this
	 * field when the action happens, so a later registration still takes effect.
	 */
	private RecordViewListener listener = null;
	public interface Event {
		public void doAction(EventType type);
		public void doFBShare(Training tr);
		public void choosePhoto(TrainingRecord tr, RecordItemView view);
		public void takePicture(TrainingRecord tr, RecordItemView view);
	}

	public enum EventType {
		NONE,
		SCROLL_UP,
		SCROLL_DOWN,
	}
	public enum RecordType {
		PERSONAL,
		HOT,
		LOCATE,
		FRIEND,
		CLUB_SPECIFIC,
		CLUB_SPECIFIC_BULLETIN,
		EVENT_SHARE,
		EVENT_FEED,
	}
	enum GoalType {
		NONE,
		RUNNING,
		SWIMMING,
		BIKE,
	}

	public interface RecordViewListener {
	    void choosePhoto(TrainingRecord tr, EventRecordItemView view);
	    void takePicture(TrainingRecord tr, EventRecordItemView view);
    }

	MwPref _pref;
	ListView _record_list;
	RecordType _rtype;
	long _user_id;
	/**
	 * Paging cursor sent to GetWallRecordTask; add moves it to one less than the create time of
	 * the last suitable record, and a value of -1 stops it from moving.
	 */
	private long _tr_start_time = 0;
	private long eventBeforeTime = 0;
	/**
	 * Id of the last event record, sent with the wall fetch; only the EVENT_SHARE and EVENT_FEED
	 * path of add sets it.
	 */
	private long eventFeedId = 0;
	/**
	 * -1 means no user filter, in which case the fetch tasks get a null id instead of a number.
	 */
	long _query_uid = -1;
	private int previousTotal = 0;
	/**
	 * Set while a fetch runs so repeated scroll callbacks at the list end start no second request;
	 * only the wall-record callback sets it back to false.
	 */
	private boolean loading = false;
	String _user_name;
	String _user_icon_url;
	int _user_unit;
	View mLoadingView;
	View mNoNetworkView;
	View mNoDataView;

	RecordAdapter _record_adapter;
	MWStringMgr _str_mgr;
	Event _evt;

	public RecordView(MwPref pref, ListView list, RecordType rtype, long query_uid, Event evt) {
		_pref = pref;
		_record_list = list;
		_rtype = rtype;
		// The profile uid is held as a string and parsed here; a non-numeric uid throws
		// NumberFormatException.
		_user_id = Long.parseLong(_pref.getUserProfile().uid);
		_user_name = _pref.getUserProfile().name;
		_user_icon_url = _pref.getUserProfile().img_url;
		_user_unit = _pref.getUserProfile().unit;
		_query_uid = query_uid;

		LayoutInflater li = (LayoutInflater)_record_list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = li.inflate(R.layout.item_loading, null);
		mNoNetworkView = li.inflate(R.layout.item_no_network, null);
		mNoDataView = li.inflate(R.layout.item_no_data, null);
		_record_adapter = new RecordAdapter();
		_str_mgr = _pref.getStrMgr();
		// The footers are added before setAdapter so the ListView wraps the adapter in one that
		// supports footers, then removed at once. Later addFooterView calls in prepareRecordView
		// and the task callbacks rely on that wrapping, which older Android versions only set up
		// when footers existed before the adapter.
		_record_list.addFooterView(mLoadingView);
		_record_list.addFooterView(mNoNetworkView);
		_record_list.addFooterView(mNoDataView);
		_record_list.setAdapter(_record_adapter);
		_record_list.removeFooterView(mLoadingView);
		_record_list.removeFooterView(mNoNetworkView);
		_record_list.removeFooterView(mNoDataView);
		_record_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, e.g. first 5 + 5 visible == 10 total. It
				// also holds on an empty list (0 + 0 == 0), and the loading guard absorbs the
				// repeats.
				if((firstVisibleItem+visibleItemCount) == totalItemCount) {
					// The club bulletin list loads only its first page, never more on scroll.
					if (_rtype != RecordType.CLUB_SPECIFIC_BULLETIN) {
						prepareRecordView();
					}
				}
			}});
		_evt = evt;
		// First fetch; _evt is assigned just before it so rows built from the results can relay
		// actions.
		prepareRecordView();
        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both error footers are removed before retrying, so only the loading footer shows
                // during the new attempt.
                _record_list.removeFooterView(mNoNetworkView);
                _record_list.removeFooterView(mNoDataView);
                prepareRecordView();
            }
        });
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _record_list.removeFooterView(mNoNetworkView);
                _record_list.removeFooterView(mNoDataView);
                prepareRecordView();
            }
        });
	}

    public void setupViewListener(RecordViewListener listener) {
        this.listener = listener;
    }

	private void prepareRecordView() {
		_record_list.getHeaderViewsCount();
		if (loading) {
			return;
		}
        loading = true;
		_record_list.addFooterView(mLoadingView);
		// The event tasks need a positive _query_uid, so the ternaries inside these branches
		// always yield the uid string; with -1 or 0 an event type falls through to the wall-record
		// task.
		if (_rtype == RecordType.EVENT_SHARE && _query_uid > 0) {
			GetShareByIdTask task = new GetShareByIdTask(_record_list.getContext(), (_query_uid != -1) ? String.valueOf(_query_uid) : null);
			task.setupTaskCallback(new GetShareByIdTask.TaskCallback() {
				@Override
				public void onFinish(boolean result, ArrayList<TrainingRecord> tr_list) {
					if (result) {
						// getApiType maps back to this view's own type, so add accepts the list.
						_record_adapter.add(tr_list, getApiType());
					}
					_record_list.removeFooterView(mLoadingView);
				}
			});
			task.execute(new Void[0]);
		} else if (_rtype == RecordType.EVENT_FEED && _query_uid > 0) {
			GetEventFeedByIdTask task = new GetEventFeedByIdTask(_record_list.getContext(), (_query_uid != -1) ? String.valueOf(_query_uid) : null);
			task.setupTaskCallback(new GetEventFeedByIdTask.TaskCallback() {
				@Override
				public void onFinish(boolean result, ArrayList<TrainingRecord> tr_list) {
					if (result) {
						_record_adapter.add(tr_list, getApiType());
					}
					_record_list.removeFooterView(mLoadingView);
				}
			});
			task.execute(new Void[0]);
		} else {
			// The wall task receives the API type, the optional uid, the current paging cursor,
			// the adapter itself and the last event id; its callback gets a TaskResult instead of
			// a list.
			GetWallRecordTask task = new GetWallRecordTask(getApiType(), (_query_uid != -1) ? String.valueOf(_query_uid) : null, _tr_start_time, _record_list.getContext(), _record_adapter, eventFeedId);
			task.setupTaskCallback(new GetWallRecordTask.TaskCallback() {
				@Override
				public void onFinish(TaskResult result) {
					// The loading footer goes first so at most one footer shows; OK_NO_DATA and
					// NG_NO_NETWORK each add their tappable retry footer, other results add none.
					_record_list.removeFooterView(mLoadingView);
					switch(result) {
						case OK_NO_DATA:
							_record_list.addFooterView(mNoDataView);
							break;
						case NG_NO_NETWORK:
							_record_list.addFooterView(mNoNetworkView);
							break;
						default:
							break;
					}
                    loading = false;
				}
			});
			task.execute(new Void[0]);
		}
	}
	public void addHeaderView(final GroupInfoView infoView) {
		// Posted to the main looper so callers on any thread can add the header; it is added when
		// the message runs, not before this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				_record_list.addHeaderView(infoView);
			}
		});
	}
	/**
	 * Bridges RecordItemView rows to the outer Event; each call is dropped when no Event was
	 * given, and doFBUpload is relayed as doFBShare.
	 */
	RecordItemView.Event _ritem_evt = new RecordItemView.Event() {

		@Override
		public void doFBUpload(Training tr) {
			if (_evt != null) {
				_evt.doFBShare(tr);
			}
		}

		@Override
		public void choosePhoto(TrainingRecord tr, RecordItemView view) {
			if (_evt != null) {
				_evt.choosePhoto(tr, view);
			}
		}

		@Override
		public void takePicture(TrainingRecord tr, RecordItemView view) {
			if (_evt != null) {
				_evt.takePicture(tr, view);
			}
		}
	};
	public class RecordAdapter extends BaseAdapter {
		private ArrayList<TrainingRecord> _tr_list;

        /**
         * Lists whose api_type maps to another RecordType are ignored: a FRIEND view accepts 3 but
         * drops 8 (CLUB_SPECIFIC), and an unknown number maps to PERSONAL.
         */
        public void add(ArrayList<TrainingRecord> tr_list, int api_type) {
			if (_rtype != getRecordType(api_type)) {
				return;
			}

			if (_tr_list == null) {
				// The first page is kept by reference; later pages are appended to it.
				_tr_list = tr_list;
			} else {
				_tr_list.addAll(tr_list);
			}
			// An empty list leaves the cursor as it was, and -1 freezes it.
			if (_tr_start_time != -1 && _tr_list != null && _tr_list.size() > 0) {
			    if (_rtype == RecordType.EVENT_SHARE || _rtype == RecordType.EVENT_FEED) {
					// Event lists page by their last item: create time 500 and id "42" give a
					// cursor of 499 and eventFeedId 42; an id that is not a number throws
					// NumberFormatException.
					int index = _tr_list.size()-1;
					_tr_start_time = _tr_list.get(index)._create_time-1;
					eventFeedId = Long.parseLong(_tr_list.get(index)._id);
				} else {
					// continue paging from the last training record
					for (int i = _tr_list.size() - 1; i >= 0; i--) {
						// Only recordType 1 entries move the cursor: for create times 500, 400,
						// 300 where only the first two have type 1, the cursor becomes 399; with
						// no type 1 entry it stays unchanged.
						if (_tr_list.get(i).recordType == 1) {
							_tr_start_time = _tr_list.get(i)._create_time - 1;
							break;
						}
					}
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * Empties the list in place and does not call notifyDataSetChanged.
		 */
		public void clear() {
			if (_tr_list != null) {
				_tr_list.clear();
			}
		}
		@Override
		public int getCount() {
			int count = 0;

			if (_tr_list != null) {
				count += _tr_list.size();
			}

			return count;
		}

		@Override
		public Object getItem(int arg0) {
			// Always null; getView reads rows from _tr_list by position instead.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public int getItemViewType(int position) {
			// Reads _tr_list without a null check; the list asks only for positions below
			// getCount, which is 0 while _tr_list is null.
			TrainingRecord tr_item = _tr_list.get(position);
			if (tr_item.recordType == 1) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of values getItemViewType returns (0 and 1) so the list only
			// hands back convertViews of the matching kind.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			TrainingRecord tr_item = _tr_list.get(position);
			if (getItemViewType(position) == 0) {
				row = new RecordItemView(_ritem_evt, parent, convertView, tr_item, _user_id, _user_name, _user_icon_url, _user_unit, _str_mgr, false, null).getView();
			} else {
                // True only when the whole list holds exactly one record.
                boolean isSingle = (_tr_list.size() == 1);
				EventRecordItemView recordItemView = new EventRecordItemView(parent, tr_item, convertView, _user_id, _user_name, _user_icon_url, isSingle);
                row = recordItemView.getView();
				// A new listener is attached on every getView; it reads the outer listener field
				// at action time and does nothing if none is set.
				recordItemView.setupActionListener(new EventRecordItemView.EventActionListener() {
                    @Override
                    public void choosePhoto(TrainingRecord tr, EventRecordItemView view) {
                        if (listener != null) {
                            listener.choosePhoto(tr, view);
                        }
                    }

                    @Override
                    public void takePicture(TrainingRecord tr, EventRecordItemView view) {
                        if (listener != null) {
                            listener.takePicture(tr, view);
                        }
                    }
                });
			}
			return row;
		}

	}
	/**
	 * Maps each RecordType to the number used by the fetch tasks; getRecordType is its inverse for
	 * these eight, and 2, 5, 6 and 7 are not used.
	 */
	int getApiType() {
		switch (_rtype) {
			case HOT:
				return 0;
			case LOCATE:
				return 1;
			case FRIEND:
				return 3;
			case PERSONAL:
				return 4;
			case CLUB_SPECIFIC:
				return 8;
			case CLUB_SPECIFIC_BULLETIN:
				return 9;
			case EVENT_SHARE:
				return 10;
			case EVENT_FEED:
				return 11;
		}
		// Needed because the switch has no default; every current RecordType returns inside it.
		return 4;
	}

	RecordType getRecordType(int api_type) {
		switch (api_type) {
			case 0:
				return RecordType.HOT;
			case 1:
				return RecordType.LOCATE;
			case 3:
				return RecordType.FRIEND;
			case 4:
				return RecordType.PERSONAL;
			case 8:
				return RecordType.CLUB_SPECIFIC;
			case 9:
				return RecordType.CLUB_SPECIFIC_BULLETIN;
			case 10:
				return RecordType.EVENT_SHARE;
			case 11:
				return RecordType.EVENT_FEED;
		}
		// Any other number, such as 2, falls back to PERSONAL.
		return RecordType.PERSONAL;
	}
}
