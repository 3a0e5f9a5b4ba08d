/*
 * Shows the photos of a TrainingRecord in a ViewPager, starting at the record's photo index.
 * onCreate takes the photo list and count and sizes a view array, onViewCreated inflates one view
 * per photo, and the adapter hands out those prebuilt views by position. loadPhoto fills a page's
 * image and caption when it becomes current. When a drag on the first or last page ends without
 * settling, the pager jumps to the opposite end, so swiping wraps around.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

public class PhotosFragment extends MWFragment {
	private Context mContext;

	ViewPager _pager;
    PhotoAdapter _adapter;
    TrainingRecord _t_record;
	/**
	 * Number of photos; it stays 0 when no record was given, which leaves the pager empty.
	 */
	private int _count = 0;
	private int _cur_pos = 0;
	/**
	 * The page last reported by onPageSelected, read when the pager goes idle.
	 */
	private int mCurrentPosition;

	/**
	 * Holds the previous scroll state, because it is assigned only after handleScrollState has
	 * read it.
	 */
	private int mScrollState;

	/**
	 * One prebuilt view per photo, indexed like _photo_data; the adapter reuses these rather than
	 * inflating pages.
	 */
	private View[] _photo_views;

	ArrayList<PhotoItem> _photo_data;

    /**
     * Static factory method to get a {@link PhotosFragment} showing the photos of a training record
     *
     * @param t_record the record whose photos are shown
     * @return the new fragment
     */
    public static PhotosFragment newInstance(TrainingRecord t_record) {
        PhotosFragment frag = new PhotosFragment();
        if (t_record != null) {
            frag._t_record = t_record;
        }
        return frag;
    }

	@Override
	public int msgId() {
		return 200704;
	}

	@Override
	public void msgDispatch(Message msg) {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (_t_record != null) {
			_photo_data = _t_record._photos;
			_count = _t_record._photos.size();
			_photo_views = new View[_count];

			// A negative stored index is raised to 0 so the pager starts on the first photo.
			_cur_pos = _t_record._photo_idx;
			if (_cur_pos < 0) {
				_cur_pos = 0;
			}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containter, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.frag_photos, containter, false);
        return view;
    }

	void createPhotoViews(){
		for(int i=0; i<_count; i++)
			_photo_views[i] = View.inflate(getActivity(), R.layout.view_photo, null);
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		createPhotoViews();
		_adapter = new PhotoAdapter();
		_adapter.setCount(_count);

        _pager = (ViewPager) view.findViewById(R.id.pager);
        _pager.setAdapter(_adapter);
		_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int i) {
				mCurrentPosition = i;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				handleScrollState(state);
				mScrollState = state;
			}
		});

		_pager.setCurrentItem(_cur_pos);
		// Only the starting page loads here; other pages load when scrolling ends on them.
		if (_count > 0)
			loadPhoto(_cur_pos);
    }

	private void handleScrollState(final int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			setNextItemIfNeeded();
		}
	}

	private void setNextItemIfNeeded() {
		// Here mScrollState still holds the state before IDLE. A normal swipe goes DRAGGING,
		// SETTLING, IDLE and reloads the current page. A drag with no movement on page 0 goes
		// DRAGGING, IDLE and jumps to the last page; with 3 photos, pulling past page 2 jumps to
		// page 0.
		if (!isScrollStateSettling()) {
			handleSetNextItem();
		} else {
			_pager.setCurrentItem(mCurrentPosition, false);
			loadPhoto(mCurrentPosition);
		}
	}

	private boolean isScrollStateSettling() {
		return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
	}

	private void handleSetNextItem() {
		// Pages in the middle do nothing when a drag ends without settling.
		if (mCurrentPosition == 0) {
			_pager.setCurrentItem(_count - 1, false);
			loadPhoto(_count - 1);
		}
		else if (mCurrentPosition == _count - 1) {
			_pager.setCurrentItem(0, false);
			loadPhoto(0);
		}
	}

    class PhotoAdapter extends PagerAdapter {
	    /**
	     * The adapter keeps its own count, separate from the fragment's, and setCount also tells
	     * the pager to refresh.
	     */
	    private int _count = 0;

	    @Override
	    public int getCount() {
		    return _count;
	    }

	    public void setCount(int count) {
		    _count = count;
		    this.notifyDataSetChanged();
	    }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = _photo_views[position];
            // The prebuilt view is itself the page key, so isViewFromObject compares by identity.
            // destroyItem removes it so a later instantiateItem can add it again.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state.
            return null;
        }

    }

	void loadPhoto(int pos) {
		// pos must be a valid index into both arrays. The full URL is preferred and the thumbnail
		// is used when it is empty. An empty description hides the caption.
		if (_photo_views[pos] != null) {
			ImageView _photo_view = (ImageView) _photo_views[pos].findViewById(R.id.photoImage);
			String _photo_thumbnail = _photo_data.get(pos).urlThumbnail;
			String _photo_url = _photo_data.get(pos).url;
			if (_photo_data.get(pos).url.isEmpty())
				_photo_url = _photo_thumbnail;

			UtilsMgr.getImageLoader(mContext).displayImage(_photo_url, _photo_view, UtilsMgr.getDisplayOptions(), null);
			TextView text = (TextView) _photo_views[pos].findViewById(R.id.photoText);
			if (!TextUtils.isEmpty(_photo_data.get(pos).description)) {
				text.setText(_photo_data.get(pos).description);
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		// Registration with the activity is limited to the resumed period and is undone in
		// onPause.
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}
}
