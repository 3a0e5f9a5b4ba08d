/*
 * Searches friends by keyword and shows the results in a list that loads more pages as the user
 * scrolls. A tap on the search icon or an editor action resets the adapter and asks for a first
 * page; reaching the end of the list asks for the next page. Each request runs a
 * SearchFriendSimpleTask tagged with a fresh searchId, and only the newest result reaches
 * refreshList. refreshList then hides the progress indicators and either fills the adapter or
 * shows the no-data footer. The fields loading, previousTotal, isReSearch and isTaskRun are shared
 * by the scroll listener, the search triggers and the task callback.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.Friend;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SearchFriendSimpleTask;
import com.miviria.m1app.views.FriendItemView;

import java.util.ArrayList;

public class FriendSearchFragment extends MWFragment {

	// ui
	private View currentView;
	private EditText searchText;
	private ImageView searchImage;
	private LinearLayout searchLayout;
	private ProgressBar loadBar;
	private ListView list;
	View mNoDataView, mNoNetworkView, mLoadingView;

	// system service
	private InputMethodManager inputMethodManager;
	private Context mContext;

	// parameter
	private FriendSearchAdapter adapter;
	/**
	 * List item count recorded when the last page arrived. It is passed to each task with the
	 * keyword, and a value above zero makes refreshList append rather than replace.
	 */
	private int previousTotal = 0;
	/**
	 * True while a page is awaited; no further page is asked for until the item count grows past
	 * previousTotal + 1.
	 */
	private boolean loading = true;
	/**
	 * Set by a new search so searchFriend skips the in-flight check and refreshList scrolls back
	 * to the top once.
	 */
	private boolean isReSearch = false;
	private boolean isTaskRun = false;
	/**
	 * Bumped on every request; each task callback compares it with the id it captured.
	 */
	private int searchId = 0;

	@Override
	public int msgId() {
		return 0;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.mContext = context;

		// Fetched here because onPause and the search handlers use it, so attach must come first.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_friend_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		currentView = view;
		findViews(view);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// hide keyboard if current page change.
		inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
	}

	public static FriendSearchFragment newInstance() {
		return new FriendSearchFragment();
	}

	private void findViews(View view) {
		loadBar = (ProgressBar) view.findViewById(R.id.friendSearchFrag_loadBar);
		searchLayout = (LinearLayout) view.findViewById(R.id.friendSearchFrag_searchLayout);
		searchImage = (ImageView) view.findViewById(R.id.friendSearchFrag_searchImage);
		searchText = (EditText) view.findViewById(R.id.friendSearchFrag_searchText);
		
		list = (ListView) view.findViewById(R.id.friendSearchFrag_list);
		LayoutInflater inflater = (LayoutInflater) list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent because they are later attached only as list footers.
		mLoadingView = inflater.inflate(R.layout.item_loading, null);
		mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
		mNoDataView = inflater.inflate(R.layout.item_no_data, null);
	}

	private void initViews() {
		adapter = new FriendSearchAdapter();
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = searchText.getText().toString();

				if (!TextUtils.isEmpty(str)) {
					inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
					resetAdapterAndListView();

					loadBar.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);

					searchFriend(str);
				}
			}
		});

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Besides Enter, any editor action with no key event, or any key-down event,
				// counts as a submit.
				if ((actionId == KeyEvent.KEYCODE_ENTER) || (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String str = searchText.getText().toString();

					if (!TextUtils.isEmpty(str)) {
						inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
						resetAdapterAndListView();

						loadBar.setVisibility(View.VISIBLE);
						searchLayout.setVisibility(View.GONE);

						searchFriend(str);
					}

					// The action is consumed even when the text is empty, so the editor does
					// nothing further with it.
					return true;
				}

				return false;
			}
		});
		
		// Footers are added before setAdapter so the ListView wraps the adapter to support
		// footers, which older platform versions need before later add or remove calls. They are
		// then removed at once, so the list starts with none.
		list.addFooterView(mLoadingView);
		list.addFooterView(mNoNetworkView);
		list.addFooterView(mNoDataView);

		list.setAdapter(adapter);
		
		list.removeFooterView(mLoadingView);
		list.removeFooterView(mNoNetworkView);
		list.removeFooterView(mNoDataView);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The item count includes footers. After a 20-row first page, the count is 20 > 1,
				// so previousTotal becomes 20. Scrolling to the end adds the loading footer (count
				// 21). When the next 20 rows arrive, the footer is removed and the count is 40 >
				// 21, so loading clears. The +1 keeps the loading footer alone from counting as
				// new data.
				if (loading && totalItemCount > previousTotal + 1) {
					loading = false;
					previousTotal = totalItemCount;
				}

				// The last item is visible, so the next page is requested.
				if (!loading && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					String str = searchText.getText().toString();
					
					if (!TextUtils.isEmpty(str)) {
						list.addFooterView(mLoadingView);
						searchFriend(str);
	
						loading = true;
					}
				}
			}
		});

		mNoNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = searchText.getText().toString();
				
				if (!TextUtils.isEmpty(str)) {
					// Retry swaps the error footers for the loading footer and repeats the current
					// keyword.
					list.removeFooterView(mNoNetworkView);
					list.removeFooterView(mNoDataView);
					list.addFooterView(mLoadingView);

					searchFriend(str);
				}
			}
		});
		
		mNoDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = searchText.getText().toString();
				
				if (!TextUtils.isEmpty(str)) {
					list.removeFooterView(mNoNetworkView);
					list.removeFooterView(mNoDataView);
					list.addFooterView(mLoadingView);

					searchFriend(str);
				}
			}
		});
	}

	private void resetAdapterAndListView() {
		// Setting previousTotal to 0 makes the next result replace the rows, not append to them.
		loading = true;
		isReSearch = true;
		adapter.clear();
		adapter.notifyDataSetChanged();
		previousTotal = 0;
	}
	
	private void searchFriend(String keyword) {
		// A paging request made while one is in flight is dropped, not queued; a new search
		// goes ahead and only the latest request's result is shown.
		if (isTaskRun && !isReSearch) return;
		
		isTaskRun = true;
		// Captured per request so a slower, older task cannot overwrite newer results.
		final int id = ++searchId;
		
		SearchFriendSimpleTask task = new SearchFriendSimpleTask(mContext, keyword, previousTotal);
		task.setupTaskCallback(new SearchFriendSimpleTask.TaskCallback() {
			@Override
			public void onFinish(ArrayList<Friend> friends) {
				if (id == searchId) refreshList(friends);
			}
		});
		task.execute();
	}
	
	/**
	 * A null result is shown as the "no data" footer, and tapping that footer retries the same
	 * keyword. The progress bar is hidden and the search bar shown again either way.
	 */
	private void refreshList(ArrayList<Friend> friends) {
		isTaskRun = false;
		list.removeFooterView(mLoadingView);
		loadBar.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		
		if (friends == null) {
			list.addFooterView(mNoDataView);
		} else {
			
			// A nonzero previousTotal means a later page, which is appended; the first page
			// replaces any old rows.
			if (previousTotal > 0) {
				adapter.add(friends, false);
			} else {
				adapter.add(friends, true);
			}

			adapter.notifyDataSetChanged();
			
			if (isReSearch) {
				isReSearch = false;
				// After a fresh search, the list jumps back to the first row.
				list.setSelection(0);
			}
		}
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	public class FriendSearchAdapter extends BaseAdapter {
		private ArrayList<Friend> _friend_list;

		public void add(ArrayList<Friend> datas, boolean isFirstPage) {
			// The first call adopts the caller's list as the backing store; if that list is null,
			// the next call adopts again.
			if (_friend_list == null) {
				_friend_list = datas;
			} else {
				// Rows are cleared only when new data is present, so a null page leaves the old
				// rows in place.
				if (isFirstPage && datas != null) {
					_friend_list.clear();
				}

				if (datas != null) {
					_friend_list.addAll(datas);
				}
			}
		}

		public void clear() {
			if (_friend_list != null) {
				_friend_list.clear();
			}
		}

		@Override
		public int getCount() {
			if (_friend_list != null) return _friend_list.size();
			
			return 0;
		}

		@Override
		public Object getItem(int position) {

			// An out-of-range position yields null instead of throwing.
			if (position < 0 || position >= _friend_list.size()) {
				return null;
			}

			return _friend_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Friend c = (Friend) getItem(position);
			// A FriendItemView is built from the recycled view and the item, and its view is
			// returned.
			FriendItemView view = new FriendItemView(mContext, convertView, c);
			
			return view.getView();
		}
	}
}
