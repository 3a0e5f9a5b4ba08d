/*
 * Shows the mall screen: a tab strip and view pager whose pages come from a store category list
 * fetched in the background, and radio buttons that hand navigation to the host activity through
 * replaceFragment. After the view is created, findViews binds the widgets and the cart badge.
 * initViews then checks connectivity, wires the listeners, requests categories and paints the
 * badge from the count kept on MwPref. When categories arrive, refreshCategories builds one child
 * page per category, and initDropDownMenu builds a popup list that moves the pager to the chosen
 * category. The host is cast to MWMainActivity throughout.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterMall;
import com.miviria.m1app.datas.MallCategory;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetCartItemsCountTask;
import com.miviria.m1app.frgs.utils.GetStoreCategoriesTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.internets.GdInternet;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.MallCategoryView;
import com.miviria.m1app.views.utils.BadgeView;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MwMallFragment extends MWFragment {

    private final static String TAG = MwMallFragment.class.getSimpleName();
    private final static Boolean DEBUG = true;
    /**
     * Chooses the cart screen in the cart button listener: while true, clicks open the in-app cart
     * fragment instead of sending a web view command.
     */
    private final static Boolean NATIVE = true;

    public static MwMallFragment newInstance() {
        return new MwMallFragment();
    }

    /**
     * Set in onAttach and cast to MWMainActivity for navigation and preferences, so the host must
     * be that activity.
     */
    private Context mContext;
    private MwPref mwPref;
    private InputMethodManager inputMethodManager;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Categories last applied by refreshCategories. It stays null until a fetch succeeds, and
     * getCategoryIdx looks positions up in it, so pager positions follow this list's order.
     */
    private ArrayList<MallCategory> mallCategories = null;
    /**
     * Created on the first successful category refresh and reused afterwards.
     */
    private AdapterMall adapterMall;

    private RadioGroup radioGroup;
    private RadioButton buttonBackMw, buttonHome, buttonSearch, buttonWishList, buttonMember, buttonCart;
    private ProgressBar layoutLoading;
    private TextView textViewSearchBar;

    private BadgeView badgeViewCart;

    private ImageButton imageButtonDropDown;
    private LinearLayout layoutMenu;
    /**
     * Built by initDropDownMenu only once categories load, so it is null before that.
     */
    private PopupWindow mPopupWindow;
    private MallCategoryView mallCategoryView;
    /**
     * Root view kept so searchProduct can get a window token for hiding the keyboard.
     */
    private View currentView;

    @Override
    public void onResume() {
        // Registers with the host activity while resumed, and onPause removes it, so the two calls
        // must stay paired.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Casting the context to MWMainActivity throws ClassCastException for any other host.
        mwPref = ((MWMainActivity)mContext).getPref();
        inputMethodManager = (InputMethodManager)(mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_mw_mall,container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        // findViews must run before initViews, which uses every field it sets.
        findViews(view);
        initViews();
    }
    /**
     *   Method find views.
     *
     *  @param v
     */
    private void findViews(View v) {
        viewPager = v.findViewById(R.id.fragMwMall_viewPager);
        tabStrip = v.findViewById(R.id.fragMwMall_pagerTab);
        radioGroup = v.findViewById(R.id.fragMwMall_radioGroup);
        buttonBackMw = v.findViewById(R.id.fragMwMall_backMw);
        buttonHome = v.findViewById(R.id.fragMwMall_home);
        buttonSearch = v.findViewById(R.id.fragMwMall_search);
        buttonWishList = v.findViewById(R.id.fragMwMall_wishList);
        buttonMember = v.findViewById(R.id.fragMwMall_member);
        buttonCart = v.findViewById(R.id.fragMwMall_cart);
        layoutLoading = v.findViewById(R.id.fragMwMall_loading);

        imageButtonDropDown = v.findViewById(R.id.fragMwMall_menuDropDown);
        layoutMenu = v.findViewById(R.id.fragMwMall_menuFrame);

        textViewSearchBar = v.findViewById(R.id.fragMwMall_searchBar);

        // The badge is attached to the cart button and kept hidden until refreshBadgeViewCart
        // finds a positive count.
        badgeViewCart = initBadgeView(buttonCart);
        badgeViewCart.hide();
    }

    /**
     *   Method init badge view.
     *
     * @param view {@link View}.
     * @return {@link BadgeView}.
     */
    private BadgeView initBadgeView(RadioButton view) {
        // Builds a badge bound to the given button, with a fixed text size, a red dot background
        // and a position setting, and makes it visible; the caller hides it as needed.
        BadgeView badge = new BadgeView(mContext, view);
        badge.setTextSize(14);
        badge.setBackgroundResource(R.drawable.ic_dot_red);
        badge.setBadgePosition(9);
        badge.setVisibility(View.VISIBLE);
        return badge;
    }

    /**
     *   Method init views.
     */
    private void initViews() {

        // Without a connection the screen stops here: the loading bar is hidden, no click listener
        // is attached, and neither categories nor the badge are loaded.
        if(!GdInternet.isConnect(mContext)){
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            layoutLoading.setVisibility(View.GONE);
            return;
        }

        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tabStrip.setTextColor(Color.BLACK);

        buttonBackMw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD,false,true,null);
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL,true,true,null);
            }
        });

        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NATIVE is a constant true, so this always takes the native cart fragment.
                if(NATIVE) {
                    toMallCartNew();
                } else {
                    toMallCart();
                }
            }
        });

        buttonMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMemberInfo();
            }
        });

        buttonWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWishList();
            }
        });

        // Get Store's Categories
        getStoreCategories();

        // Paints the badge from whatever count MwPref already holds; no fresh count is requested
        // here.
        refreshBadgeViewCart();

        // The search button starts hidden. Searching from this screen goes through
        // textViewSearchBar, which opens the newer search fragment with an empty string argument.
        buttonSearch.setVisibility(View.GONE);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_SEARCH_PRODUCT,false, true, null);
            }
        });

        // The menu frame stays invisible until initDropDownMenu shows it after categories load.
        layoutMenu.setVisibility(View.INVISIBLE);
        imageButtonDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state tracks whether the popup is open. A click on a selected
                // button only clears the flag, while a click on an unselected one sets it and
                // opens the popup below the button. The popup's dismiss listener clears the flag
                // again.
                if(imageButtonDropDown.isSelected()){
                    imageButtonDropDown.setSelected(false);
                }else {
                    imageButtonDropDown.setSelected(true);
                    mPopupWindow.showAsDropDown(v, 0, 0);
                }
            }
        });
        textViewSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.SEARCH_PRODUCT_NEW, false, true, "");
            }
        });
    }

    private void showWishList() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_WISH_LIST, false, true, null);
    }

    /**
     *   Method hides the input method and opens the group list for the search key.
     */
    private void searchProduct(final String searchKey) {
        // Posts to the main looper so the keyboard and the fragment change happen on the UI thread
        // whatever thread calls this. An empty or null key only hides the keyboard.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                if (!TextUtils.isEmpty(searchKey)) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST, false, true, searchKey);
                }
            }
        });

    }

    private void getCartItemsCount() {
        // Fetches the cart count in the background. On success refreshItemsCount stores and
        // publishes it; on failure the badge keeps its old value.
        GetCartItemsCountTask getCartItemsCountTask = new GetCartItemsCountTask(mContext);
        getCartItemsCountTask.setTaskCallback(new GetCartItemsCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, int itemCount) {
                if(result){
                    refreshItemsCount(itemCount);
                }
            }
        });
        getCartItemsCountTask.execute();
    }

    private void refreshItemsCount(int itemCount) {

        // store data.
        MwPref.cartItemsCount = itemCount;
        // notify view.
        refreshBadgeViewCart();

        // Broadcasts the new count under the action PREF_CART_ITEMS_COUNT, using the same string
        // as the int extra key.
        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", itemCount);
        mContext.sendBroadcast(intent);
    }

    public void refreshBadgeViewCart() {
        int itemCart = MwPref.cartItemsCount;

        // refresh badge view.
        badgeViewCart.hide();
        if (itemCart > 0) {
            badgeViewCart.setText(String.valueOf(itemCart));
            badgeViewCart.show();
        }
    }

    private void toMemberInfo() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_MEMBER,false, true, null);
    }

    private void toMallCartNew() {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_CART, false, true, null);
    }

    private void toMallCart() {
        try {
            // Builds a JSON command with cmd webview, auth "1" and a cart page address, then sends
            // it through UtilsMgr prefixed with "mwapp:". A JSONException is only printed.
            JSONObject data = new JSONObject();
            data.put("cmd", "webview");
            data.put("auth", "1");
            data.put("url", "https://shop.example/store/cart-app");

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + data.toString());

            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *   Method Get Store's All Categories.
     */
    private void getStoreCategories() {
        // Loads categories in the background. The callback hides the loading bar whether or not
        // the fetch succeeded, and applies the list only on success.
        GetStoreCategoriesTask storeCategoriesTask = new GetStoreCategoriesTask(mContext);
        storeCategoriesTask.setTaskCallback(new GetStoreCategoriesTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<MallCategory> categories) {
                if (result) {
                    //refresh tab strip.
                    refreshCategories(categories);
                }
                //hide loading bar.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        storeCategoriesTask.execute();
    }

    /**
     *   Method Init DropDown Menu.
     *
     * @param mallCategories
     */
    private void initDropDownMenu(ArrayList<MallCategory> mallCategories) {

        // Reveals the menu frame hidden in initViews, now that there are categories to list.
        layoutMenu.setVisibility(View.VISIBLE);

        mallCategoryView = new MallCategoryView(mContext, null, mallCategories);
        // Choosing a category closes the popup and moves the pager to that category's position in
        // mallCategories.
        mallCategoryView.setMallCategoryViewListener(new MallCategoryView.MallCategoryViewListener() {
            @Override
            public void onClickAction(MallCategory mallCategory) {
                if(mPopupWindow != null){
                    mPopupWindow.dismiss();
                }
                updateViewPager(mallCategory);
            }
        });

        // The last argument makes the popup focusable, so it takes touches and key events while
        // open.
        mPopupWindow = new PopupWindow(mallCategoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        // Outside touches, together with the non-null background drawable set below, let a tap
        // outside close the popup, which fires the dismiss listener.
        mPopupWindow.setOutsideTouchable(true);
        // empty background drawable for the popup window.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Keeps the dropdown button's selected flag in step with the popup closing,
                // whatever closed it.
                imageButtonDropDown.setSelected(false);
            }
        });
    }

    private void updateViewPager(MallCategory mallCategory) {
        if(viewPager != null){
            // indexOf compares by equals, and a category not in the list gives -1, which is passed
            // to setCurrentItem as is.
            int index = getCategoryIdx(mallCategory);
            Log.d(TAG, "updateViewPager: " + index);
            viewPager.setCurrentItem(index);
        }
    }

    private int getCategoryIdx(MallCategory mallCategory) {
        return mallCategories.indexOf(mallCategory);
    }


    /**
     *   Method Refresh Categories.
     *
     * @param mallCategories
     */
    private void refreshCategories(ArrayList<MallCategory> mallCategories) {

        // The fetch callback may arrive after the fragment has left its activity.
        // getChildFragmentManager and getResources need it attached, so the refresh is dropped in
        // that case.
        if(!isAdded()) {
            return;
        }

        // A null or empty result leaves the previous pages and mallCategories untouched.
        if(mallCategories != null && mallCategories.size() > 0){
            this.mallCategories = mallCategories;

            ArrayList<Fragment> fragments = new ArrayList<>();
            int size = mallCategories.size();
            for(int idx = 0; idx < size; idx++) {
                MallCategory mallCategory = mallCategories.get(idx);
                if (mallCategory != null) {
                    // The category with id 1 gets the home page fragment, and every other category
                    // gets a content page built from it; null entries get no page.
                    if (mallCategory.getId() == 1) {
                        fragments.add(MwMallHomeFragment.newInstance());
                    } else {
                        fragments.add(MwMallContentFragment.newInstance(mallCategory));
                    }
                }
            }

            // viewPager initial
            if(adapterMall == null) {
                // The first refresh creates the adapter on the child fragment manager; later ones
                // hand the new lists to the existing adapter through addNew.
                adapterMall = new AdapterMall(getChildFragmentManager(), mallCategories, fragments);
            } else {
                adapterMall.addNew(mallCategories, fragments);
            }
            viewPager.setAdapter(adapterMall);
            // The tab strip is bound after the adapter is set so its tabs reflect the new pages.
            tabStrip.setViewPager(viewPager);

            // initial DropDown Menu.
            initDropDownMenu(mallCategories);
        }
    }

    public void resetBottomStatus() {
        System.gc();
        // Unchecks the member and cart buttons of the bottom radio group; System.gc only requests
        // a collection.
        buttonMember.setChecked(false);
        buttonCart.setChecked(false);
    }
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Returns a fixed id, distinct from the values the home and member fragments return.
        return 598051;
    }
}
