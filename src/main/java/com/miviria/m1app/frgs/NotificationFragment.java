/*
 * Shows the user's notifications in a list that loads in pages of 20. initViews starts the first
 * NtLoadNtsTask with start time 0 and raises the counter _nt_query_no. NotifyAdapter.add appends
 * each page, moves _nt_start_time to just before the last loaded item's post time, and marks
 * unviewed items as viewed on the server. getView starts the next load when the last row is drawn
 * and the row count has reached the counter. Scroll direction is worked out from the first visible
 * position and forwarded to _nt_list_view_evt.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.Notification;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.NtLoadNtsTask;
import com.miviria.m1app.frgs.utils.SetNotificationViewedTask;
import com.miviria.m1app.views.NotificationItemView;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends MWFragment {

  private Context mContext;

  /**
   * Page size; it is added to _nt_query_no each time a load starts.
   */
  static final int NT_QUERY_NUM = 20;
  /**
   * Cursor passed to each load task: 0 for the first page, and -1 stops both the cursor update and
   * any further loads.
   */
  private long _nt_start_time = 0L;
  /**
   * Row count the list must reach before its last row triggers another load; it grows by
   * NT_QUERY_NUM for each load started, not for each row received.
   */
  int _nt_query_no = 0;
  /**
   * First visible position at the previous scroll event, used to tell the scroll direction.
   */
  int _last_first_visible_notify = 0;


  private ProgressBar loadBar;
  private ListView list;
  private NotifyAdapter adapter;

  @Override
  public int msgId() {
    return 66816;
  }

  @Override
  public void msgDispatch(Message msg) {

  }

  @Override
  public void onResume() {
    super.onResume();
    ((MWMainActivity) getActivity()).addFrag(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    ((MWMainActivity) getActivity()).removeFrag(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_notification, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    findViews(view);
    initViews();
  }

  private void findViews(View view) {
    loadBar = view.findViewById(R.id.notificationFrag_loadBar);
    list = view.findViewById(R.id.notificationFrag_list);
  }

  private void initViews() {
    adapter = new NotifyAdapter();
    list.setAdapter(adapter);
    list.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == list.getId()) {
          // A rise in the first visible position is reported as SCROLL_DOWN and a fall as
          // SCROLL_UP; no change reports nothing. The handler's cases only break.
          int first = list.getFirstVisiblePosition();
          if (first > _last_first_visible_notify) {
            if (_nt_list_view_evt != null) {
              _nt_list_view_evt.doAction(NotificationItemView.EventType.SCROLL_DOWN);
            }
          } else if (first < _last_first_visible_notify) {
            if (_nt_list_view_evt != null) {
              _nt_list_view_evt.doAction(NotificationItemView.EventType.SCROLL_UP);
            }
          }
          _last_first_visible_notify = first;
        }
      }
    });

    // The task receives the adapter, and the counter moves to 20 as soon as the load starts.
    NtLoadNtsTask loadNtsTask = new NtLoadNtsTask(_nt_start_time,
        list.getContext(),
        adapter);
    loadNtsTask.execute();
    _nt_query_no += NT_QUERY_NUM;
    // Sends an unread count of zero right after starting the first load, not after its results
    // arrive.
    refreshBadgeViewNumber();
  }

  public class NotifyAdapter extends BaseAdapter {

    private ArrayList<Notification> _nt_list;
    private int _nt_start_idx = 0;

    @Override
    public int getCount() {
      return _nt_list != null ? _nt_list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      // Rows are read through getNotification instead.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    public void clear() {
      if (_nt_list != null) {
        _nt_list.clear();
      }
    }

    public void add(ArrayList<Notification> nts) {
      if (_nt_list == null) {
        // The first page's list is kept itself, not copied; later pages are appended to it.
        _nt_list = nts;
      } else {
        _nt_list.addAll(nts);
      }

      if (_nt_start_time != -1 && _nt_list != null && _nt_list.size() > 0) {
        // Example: if the last item was posted at 1000, the next load starts from 999.
        _nt_start_time = _nt_list.get(_nt_list.size() - 1)._post_time - 1;
      }

      loadBar.setVisibility(View.GONE);

      // if having not viewed notifications
      boolean flag = false;
      if (nts != null) {
        for (int i = 0; i < nts.size(); i++) {

          if (!nts.get(i)._is_viewed) {
            //change viewed status:
            List<List<Object>> idList = new ArrayList<List<Object>>();
            List<Object> idEntry = new ArrayList<Object>();
            idEntry.add(nts.get(i)._id);
            idList.add(idEntry);

            // One task runs for each unviewed id; idList.toString() gives text such as [[42]] for
            // id 42.
            new SetNotificationViewedTask(list.getContext(), idList.toString()).execute();
            flag = true;
          }
        }
      }

      if (flag) {
        // notification viewed updated finished
        Intent intentNotificationViewedFinish = new Intent();
        intentNotificationViewedFinish.setAction("notification_viewed_finish");
        // Sent through the global Context.sendBroadcast, once per page that held at least one
        // unviewed item.
        list.getContext().sendBroadcast(intentNotificationViewedFinish);
      }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Another page loads only when the last row is drawn and the row count reaches _nt_query_no.
      // With a counter of 20 that needs 20 or more rows.
      if (position == getCount() - 1) {
        if (position + 1 >= _nt_query_no && _nt_start_time != -1) {
          // reloadNotification raises the counter by 20, so drawing the same last row again does
          // not load again until the list grows. Example: with 20 rows and a counter of 20, one
          // load starts and the counter moves to 40.
          reloadNotification(parent.getContext());
        }
      }

      Notification nt = getNotification(position);

      // A new row view is built on every call; convertView is not reused.
      NotificationItemView notificationItemView = new NotificationItemView(parent, null, nt);
      RelativeLayout layoutNotifyItemFrag = notificationItemView.getLayout();

      loadBar.setVisibility(View.GONE);

      return layoutNotifyItemFrag;
    }


    Notification getNotification(int pos) {
      // Positions outside the list give null.
      if (pos >= 0 && pos < _nt_list.size()) {
        return _nt_list.get(pos);
      } else {
        return null;
      }
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_DUMMY = 2;
    private static final int TYPE_MAX_COUNT = 3;

  }

  NotificationItemView.Event _nt_list_view_evt = new NotificationItemView.Event() {
    @Override
    public void doAction(NotificationItemView.EventType id) {

      switch (id) {
        case SCROLL_UP:
          break;
        case SCROLL_DOWN:
          break;
      }
    }
  };

  private void reloadNotification(Context context) {
    NtLoadNtsTask loadNtsTask = new NtLoadNtsTask(_nt_start_time,
        context,
        adapter);
    loadNtsTask.execute();
    _nt_query_no += NT_QUERY_NUM;
  }

  private void refreshBadgeViewNumber() {
    Intent intent = new Intent();
    intent.setAction("PREF_UNREAD_NOTIFICATION");
    int number = 0;
    // The extra's key matches the action name and always carries 0.
    intent.putExtra("PREF_UNREAD_NOTIFICATION", number);
    mContext.sendBroadcast(intent);
  }
}
