/*
 * Shows a swipeable introduction of four pages, with a row of dots that tracks the current page. A
 * swipe or a dot tap goes through refreshDots, which moves the pager and highlights the matching
 * dot. The last page is a login page. Building it may show a one-time fitness tip dialog, and its
 * button records in MwPref that the introduction was presented, then leaves the screen. The host
 * must be MWMainActivity, because onAttach, onResume and onPause all cast to it.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.utils.DotImageView;

public class PresentAppFragment extends MWFragment {

    private static final String TAG = PresentAppFragment.class.getSimpleName();
    private Context mContext;
    private MwPref mwPref;
    private ViewPager viewPager;
    /**
     * Its length sets both the page count and the dot count. Only the first three images are ever
     * displayed, because the last position is the login page and that branch sets no image.
     */
    private int[] mResources = {
            R.drawable.ic_present_1,
            R.drawable.ic_present_2,
            R.drawable.ic_present_3,
            R.drawable.ic_present_4
    };
    /**
     * One dot per page, indexed by page position and filled in initViews; refreshDots walks the
     * whole array.
     */
    private DotImageView[] dots;
    private LinearLayout layoutDots;
    /**
     * Used as the loop variable in initViews; after the loop it refers to the last dot created.
     */
    private DotImageView dotImageView;

    public PresentAppFragment() {
        // Required empty public constructor
    }

    public static PresentAppFragment newInstance() {
        PresentAppFragment fragment = new PresentAppFragment();
        return fragment;
    }

    @Override
    public int msgId() {
        return 589843;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
        // Registers with the activity only while visible; the matching removeFrag in onPause keeps
        // registration balanced.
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
        // The preference store is taken here, before any view exists, because showGoogleTip and
        // prepareLogin read it.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_present_app, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, since initViews dereferences viewPager and layoutDots.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.fragPresentApp_viewPager);
        layoutDots = (LinearLayout) view.findViewById(R.id.fragPresentApp_dots);
    }

    private void initViews() {
        PresentImageAdapter adapter = new PresentImageAdapter(mContext);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // refreshDots calls setCurrentItem with the page that is already current.
                // ViewPager returns early in that case, so this does not fire onPageSelected
                // again.
                refreshDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int dotsCount = mResources.length;
        dots = new DotImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            // Whatever position the dot later reports on click is passed straight to refreshDots.
            dotImageView = new DotImageView(mContext, null, i);
            dotImageView.setOnClickListener(new DotImageView.DotClickListener() {
                @Override
                public void onClick(int position) {
                    refreshDots(position);
                }
            });
            // Dots are added in index order, so the child order in layoutDots matches the array.
            layoutDots.addView(dotImageView);
            dots[i] = dotImageView;
        }
        // Selects page 0 and highlights the first dot, so the indicator is correct before any
        // swipe.
        refreshDots(0);
    }

    /**
     * Moves the pager, then marks exactly one dot. For example, position 2 with four dots sets
     * dots[2] selected and dots 0, 1 and 3 unselected. ViewPager clamps an out-of-range position,
     * but then no dot matches.
     */
    private void refreshDots(int position) {
        viewPager.setCurrentItem(position);
        for (int i = 0; i < dots.length; i++) {
            DotImageView dotImageView = dots[i];
            if (i == position) {
                dotImageView.setSelectStatus(true);
            } else {
                dotImageView.setSelectStatus(false);
            }
        }
    }

    private void showGoogleTip() {
        // Acts only while the preference says the tip has not been shown. It runs every time the
        // login page is instantiated, and ViewPager keeps one neighbour page alive. So the dialog
        // can appear as soon as the user reaches page index 2, before the login page is on screen.
        if (!mwPref.hasShowGoogleTip()) {
            mwPref.updateFitnessSwitch(true);
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
            dialogFragment.setDisplayContent(mContext.getString(R.string.item_google_fit_daily_step), null, null);
            // Only a positive answer asks the activity for fitness access; a negative one just
            // closes the dialog.
            dialogFragment.setConfirmListener(isOk -> {
                if (isOk) {
                    ((MWMainActivity) mContext).accessGoogleFit();
                }
            });
            // show() commits the transaction itself, with TAG as the dialog's fragment tag.
            dialogFragment.show(ft, TAG);
        }
    }

    /**
     * Reads the outer fragment's mResources and mwPref and calls showGoogleTip. The view fields
     * below hold only the most recently instantiated page, because each instantiateItem call
     * overwrites them.
     */
    class PresentImageAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        RelativeLayout layoutNormal;
        RelativeLayout layoutLogin;
        ImageView imageViewNormal;
        ImageView imageViewLogin;
        TextView textViewNormalTitle;
        TextView textViewNormalTip;
        Button buttonLogin;

        public PresentImageAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated root view itself as the page key, so identity
            // comparison is enough. The cast requires that root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.item_present_image_new, container, false);
            layoutNormal = itemView.findViewById(R.id.itemPresentImageNew_normal);
            layoutLogin = itemView.findViewById(R.id.itemPresentImageNew_login);
            imageViewNormal = itemView.findViewById(R.id.itemPresentImageNew_normalImage);
            imageViewLogin = itemView.findViewById(R.id.itemPresentImageNew_loginImage);
            textViewNormalTitle = itemView.findViewById(R.id.itemPresentImageNew_normalTitle);
            textViewNormalTip = itemView.findViewById(R.id.itemPresentImageNew_normalTip);
            buttonLogin = itemView.findViewById(R.id.itemPresentImageNew_loginButton);
            // Both sections are hidden first, then exactly one is made visible, so a page never
            // shows both.
            layoutNormal.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.GONE);
            Log.e(TAG, "instantiateItem " + position + "/" + mResources.length);
            // With four resources, position 3 is the login page. Positions 0 and 1 get fixed
            // texts, and any other position (only 2 here) gets the watch texts.
            if (position == mResources.length - 1) {
                //last is login page
                showGoogleTip();
                layoutLogin.setVisibility(View.VISIBLE);
                buttonLogin.setOnClickListener(v -> {
                    prepareLogin();
                });
            } else {
                layoutNormal.setVisibility(View.VISIBLE);
                int title;
                int desc;
                if (position == 0) {
                    title = R.string.item_present_share_title;
                    desc = R.string.item_present_share_tip;
                } else if (position == 1) {
                    title = R.string.item_present_record_title;
                    desc = R.string.item_present_record_tip;
                } else {
                    title = R.string.item_present_watch_title;
                    desc = R.string.item_present_watch_tip;
                }
                imageViewNormal.setImageResource(mResources[position]);
                textViewNormalTitle.setText(mContext.getString(title));
                textViewNormalTip.setText(mContext.getString(desc));
            }
            // The PagerAdapter contract requires the page to be added to the container here;
            // destroyItem removes the same view.
            container.addView(itemView);
            return itemView;
        }

        private void prepareLogin() {
            // The preference is written before the delayed pop, so it is saved even if the screen
            // goes away first.
            mwPref.setPrefPresentApp();
            // Handler() binds to the looper of the calling thread, here the main thread running
            // the click listener. The pop runs 500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FragmentActivity) mContext).getSupportFragmentManager().popBackStack();
                }
            }, 500);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned as the key.
            container.removeView((RelativeLayout) object);
        }
    }

}
