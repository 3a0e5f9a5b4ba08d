/*
 * Shows a list of friends ranked by weekly distance, with the data loaded in the background. On
 * view creation the fragment builds the adapter, hands it to GetFriendRankingTask and starts the
 * task, then binds the ListView to that same adapter. The adapter's addFriendRankings hides the
 * load bar and appends the rows it receives. Each row picks out the signed-in user by comparing
 * the stored uid with the row owner's id, scales its bar against the first row's distance, and
 * opens the dashboard for that friend when tapped.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.FriendRanking;
import com.miviria.m1app.datas.Like;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetFriendRankingTask;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class FriendRankingFragment extends Fragment {
    private ProgressBar loadBar;
    private ListView list;

    private FriendRankingAdapter friendRankingAdapter;

    /**
     * Saved in onAttach. The adapter casts it to MWMainActivity to read the uid and to navigate,
     * so this fragment only works when that activity hosts it.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is created first so that one instance goes both to the task, which fills it,
        // and to the ListView in initViews.
        friendRankingAdapter = new FriendRankingAdapter();
        GetFriendRankingTask getFriendRankingTask = new GetFriendRankingTask(getActivity(), friendRankingAdapter, null);
        getFriendRankingTask.execute();

        findViews(view);
        initViews();
    }

    /**
     * Plain factory: no arguments are set, and the fragment takes everything it needs from its
     * host activity.
     */
    public static Fragment newInstance() {
        Fragment fragment = new FriendRankingFragment();
        return fragment;
    }

    private void findViews(View view){
        loadBar = (ProgressBar) view.findViewById(R.id.friendRankingFrag_loadBar);
        list = (ListView) view.findViewById(R.id.friendRankingFrag_list);
    }

    private void initViews() {
        list.setAdapter(friendRankingAdapter);
    }

    public class FriendRankingAdapter extends BaseAdapter {
        private ArrayList<FriendRanking> friendRankings = new ArrayList<>();


        @Override
        public int getCount() {
            // The list is capped at 99 rows. With 150 rankings getCount returns 99, so entries 100
            // and later are never bound.
            return friendRankings.size() > 99 ? 99 : friendRankings.size();
        }

        @Override
        public Object getItem(int position) {
            return friendRankings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendRankingItemViewHolder holder;
            // View holder pattern: a new row is inflated and its children are looked up once, then
            // cached in the tag. A recycled convertView reuses the holder and skips every
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_ranking, null);
                holder = new FriendRankingItemViewHolder();

                holder.friendRankingItem = (LinearLayout) convertView.findViewById(R.id.friendRankingItem);
                holder.profileImage = (BezelImageView) convertView.findViewById(R.id.friendRankingItem_profileImage);
                holder.profileImageBorder = (ImageView) convertView.findViewById(R.id.friendRankingItem_profileImageBorder);
                holder.ranking = (TextView) convertView.findViewById(R.id.friendRankingItem_ranking);
                holder.profileName = (TextView) convertView.findViewById(R.id.friendRankingItem_profileName);
                holder.distanceBar = (ProgressBar) convertView.findViewById(R.id.friendRankingItem_distanceBar);
                holder.distance = (TextView) convertView.findViewById(R.id.friendRankingItem_distance);
                holder.distanceUnit = (TextView) convertView.findViewById(R.id.friendRankingItem_distanceUnit);

                convertView.setTag(holder);
            } else {
                holder = (FriendRankingItemViewHolder) convertView.getTag();
            }

            final FriendRanking friendRanking = friendRankings.get(position);
            // Entry 0 is the reference for every row's bar, including its own, so it always shows
            // as full.
            final FriendRanking firstFriendRanking = friendRankings.get(0);
            final FriendRanking.Owner owner = friendRanking.getOwner();

            // The stored uid string is parsed to a long and compared with the owner id. A match
            // gets green background, white text, a white-tinted border and my_bar. Both branches
            // set every styling property, so a recycled row never keeps the other branch's look.
            if (Long.parseLong(((MWMainActivity)mContext).getPref().getUid()) == owner.id) {
                holder.friendRankingItem.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
                holder.profileName.setTextColor(Color.WHITE);
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.circle_border);
                // 使用 setColorFilter 來設定顏色濾鏡
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                holder.profileImageBorder.setImageDrawable(drawable);
                holder.distance.setTextColor(Color.WHITE);
                holder.distanceBar.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.my_bar));
                holder.distanceUnit.setTextColor(Color.WHITE);

                // The photo is loaded only when a non-empty URL exists, otherwise the recycled
                // view is cleared.
                if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(owner.photo_img, holder.profileImage, UtilsMgr.getDisplayOptions(), null);
                } else {
                    UtilsMgr.getImageLoader(mContext).displayImage(null, holder.profileImage, UtilsMgr.getDisplayOptions(), null);
                }
            } else {
                holder.friendRankingItem.setBackgroundColor(Color.WHITE);
                holder.profileName.setTextColor(mContext.getResources().getColor(R.color.gray));
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.circle_border);
                holder.profileImageBorder.setImageDrawable(drawable);
                holder.distance.setTextColor(mContext.getResources().getColor(R.color.dark_green));
                holder.distanceBar.setProgressDrawable(ContextCompat.getDrawable(mContext,R.drawable.green_bar));
                holder.distanceUnit.setTextColor(mContext.getResources().getColor(R.color.gray));

                if (owner != null && owner.photo_img != null && !TextUtils.isEmpty(owner.photo_img)) {
                    UtilsMgr.getImageLoader(mContext).displayImage(owner.photo_img, holder.profileImage, UtilsMgr.getDisplayOptions(), null);
                } else {
                    UtilsMgr.getImageLoader(mContext).displayImage(null, holder.profileImage, UtilsMgr.getDisplayOptions(), null);
                }
            }

            // Rank comes from the position, so row 0 shows "1".
            holder.ranking.setText(String.valueOf(position + 1));
            // Html.fromHtml followed by toString decodes entities and drops tags, so a name of
            // "A&amp;B" shows as "A&B".
            holder.profileName.setText(Html.fromHtml(friendRanking.getOwner().name).toString());
            // The bar is this row's share of the first row's distance. With 20.0 first and 5.0
            // here, 5.0 / 20.0 * 100 = 25. The int cast truncates any fraction.
            holder.distanceBar.setProgress((int) (friendRanking.getWeekDistance() / firstFriendRanking.getWeekDistance() * 100));

            // Two decimals in the default locale, so 12.3456 becomes "12.35". Some locales use a
            // comma as the separator.
            holder.distance.setText(String.format("%.2f", friendRanking.getWeekDistance()));
            holder.distance.setTypeface(UtilsMgr.getDinTf(mContext));

            final FriendRankingItemViewHolder viewHolder = holder;
            // A new listener replaces the old one on every bind and captures this row's
            // friendRanking and owner. A recycled view therefore acts for whichever friend it
            // shows now.
            holder.friendRankingItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns true for every event, so it consumes the whole gesture.
                    // Taps are handled here, not through the ListView's item click.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 手指按下時改變顏色
                            viewHolder.friendRankingItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                            break;
                        case MotionEvent.ACTION_UP:
                            // On ACTION_UP the code builds a Like from the friend's id, name and
                            // photo and opens DASHBOARD with it. There is no break, so control
                            // falls into the ACTION_CANCEL case, which restores the row's normal
                            // background.
                            Like like = new Like();
                            like.setId(String.valueOf(owner.id));
                            like.setName(friendRanking.getOwner().name);
                            like.setImgUrl(owner.photo_img);
                            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
                        case MotionEvent.ACTION_CANCEL:
                            // 手指抬起或取消時恢復原來的顏色
                            if (Long.parseLong(((MWMainActivity)mContext).getPref().getUid()) == owner.id) {
                                viewHolder.friendRankingItem.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
                            } else {
                                viewHolder.friendRankingItem.setBackgroundColor(Color.WHITE);
                            }
                            break;
                    }
                    // 返回 true 來表示你已經處理了觸摸事件
                    return true;
                }
            });

            return convertView;
        }

        /**
         * Hides the load bar even when the argument is null. Because the field is initialised at
         * declaration, non-null results are normally appended to the existing list.
         */
        public void addFriendRankings(ArrayList<FriendRanking> friendRankings) {
            loadBar.setVisibility(View.GONE);
            if (friendRankings != null) {
                if (this.friendRankings == null)
                    this.friendRankings = friendRankings;
                else
                    this.friendRankings.addAll(friendRankings);
            }
        }

        /**
         * Caches one row's child views so that rebinding only updates their content.
         */
        class FriendRankingItemViewHolder {
            LinearLayout friendRankingItem;
            BezelImageView profileImage;
            ImageView profileImageBorder;
            TextView ranking;
            TextView profileName;
            ProgressBar distanceBar;
            TextView distance;
            TextView distanceUnit;
        }
    }
}
