/*
 * Exercises the mall screens of MWMainActivity under Robolectric, against a BackendServer whose
 * catalogue and Mall data the tests read back to check what was stored. start() gives each test a
 * new server and a signed-in user, and stop() closes them. Tests click and select spinner items,
 * then poll with waitFor, which advances the main looper until a condition holds. Helpers build on
 * each other: top waits for a fragment with a view; row lays out one list row; mallTab, mall and
 * category reach a product list; detail and header open a product; order and billingForm prepare
 * carts and orders through MwMall.
 */
package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.datas.MallProduct;
import com.miviria.m1app.datas.MessageAdapter;
import com.miviria.m1app.frgs.DialogFragmentCancelOrder;
import com.miviria.m1app.frgs.HomeFragment;
import com.miviria.m1app.frgs.MallBillingInfoFragment;
import com.miviria.m1app.frgs.MallCartFragment;
import com.miviria.m1app.frgs.MallContentListFragment;
import com.miviria.m1app.frgs.MallOrderDetailFragment;
import com.miviria.m1app.frgs.MallOrderListFragment;
import com.miviria.m1app.frgs.MallProductDetailFragmentNew;
import com.miviria.m1app.frgs.MallProductRatingFragment;
import com.miviria.m1app.frgs.MallSearchFragment;
import com.miviria.m1app.frgs.MappingStoreFragment;
import com.miviria.m1app.frgs.MoreOptionFragmentNew;
import com.miviria.m1app.frgs.MwMallContentFragment;
import com.miviria.m1app.frgs.MwMallFragment;
import com.miviria.m1app.frgs.MwMallHomeFragment;
import com.miviria.m1app.frgs.MwMallMemberFragment;
import com.miviria.m1app.frgs.MwMallWishListFragment;
import com.miviria.m1app.frgs.MyCouponsFragment;
import com.miviria.m1app.frgs.MyMessageFragment;
import com.miviria.m1app.frgs.OrderContentFragment;
import com.miviria.m1app.frgs.ReturnOrderFragment;
import com.miviria.m1app.frgs.SearchProductFragment;
import com.miviria.m1app.frgs.ShipDetailFragment;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.WebFragment;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.CartFeeView;
import com.miviria.m1app.views.CartShipView;
import com.miviria.m1app.views.CouponSpinnerView;
import com.miviria.m1app.views.SpinnerViewCvsType;
import com.miviria.m1app.views.SpinnerViewPayment;
import com.miviria.m1app.views.SpinnerViewShipWay;
import com.miviria.m1app.views.SpinnerViewShippingStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.backend.Accounts;
import standin.backend.BackendServer;
import standin.backend.Mall;

/** The mall's jobs from the Mall tab, against the backend stand-in's Mall area and its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    /**
     * A new server per test, so orders, carts and wishlists start empty in each test.
     */
    private BackendServer server;
    /**
     * Prefs of the signed-in member Ann, whose uid keys the server's carts, orders and wishlist.
     */
    private MwPref pref;
    /**
     * Set by mallTab or a direct launch; top, dialog and the other instance helpers read it, so a
     * launch must come first.
     */
    private MWMainActivity a;

    @Before
    public void start() throws Exception {
        // as on a device: a spinner tells its listener of a selection once it has laid the selection out
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = BackendServer.start(0);
        AppHarness.pointAt(server);
        pref = AppHarness.loggedIn("Ann", "ann@example.org", "secret12");
    }

    @After
    public void stop() {
        // Closes the server opened in start().
        server.close();
        // Cleared so that the spinner setting does not carry over to other test classes in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Runs the app's tasks, moving the clock so that views lay out, until the condition holds. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, 8 s from the first check.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each round advances the looper 20 ms, then sleeps 10 ms so responses from background
            // threads can be posted.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // After the condition holds, 100 ms more of looper time lets layout and follow-up posts
        // finish before callers read views.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    <T extends Fragment> T top(Class<T> type) throws InterruptedException {
        // A fragment can be on screen before its view is created, so the wait requires both.
        waitFor(type.getSimpleName(), () -> type.isInstance(AppHarness.screen(a)) && AppHarness.screen(a).getView() != null);
        return type.cast(AppHarness.screen(a));
    }

    static boolean gone(View root, int id) {
        // Any visibility other than VISIBLE counts as gone, INVISIBLE included; an id missing from
        // the tree throws a NullPointerException.
        return root.findViewById(id).getVisibility() != View.VISIBLE;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling, then idling 50 ms, lays the row out so that its view holder can be found.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", h);
        return h.itemView;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Visits every adapter position in order, scrolling each one into view, so rows beyond the
        // screen are included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), id));
        return out;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Pre-order, depth-first: the root comes before its children, so index 0 is the first
        // match in layout order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The view of the dialog of this type that is shown, the one showing this text if given (the newest first). */
    View dialog(Class<? extends Fragment> type, String shows) throws InterruptedException {
        // A one-element array lets the lambda hand its result out of waitFor.
        View[] found = new View[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                View v = f.getView();
                // Every fragment is scanned, and a later match in getFragments order replaces an
                // earlier one.
                if (type.isInstance(f) && v != null && (shows == null || find(v, TextView.class).stream()
                        .anyMatch(t -> t.getText().toString().equals(shows)))) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static List<String> names(JSONArray products, int category) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            // Keeps the names of catalogue products whose numeric category equals the argument, in
            // catalogue order.
            if (products.getJSONObject(i).getInt("category") == category) out.add(products.getJSONObject(i).getString("name"));
        }
        return out;
    }

    /** Launches the app and opens the Mall tab. */
    MwMallFragment mallTab() throws Exception {
        a = AppHarness.launch().get();
        a.findViewById(R.id.mainLayout_mall).performClick();
        return mall();
    }

    MwMallFragment mall() throws Exception {
        MwMallFragment mall = top(MwMallFragment.class);
        // The loading view hides once the categories have arrived and the pager has its pages.
        waitFor("the categories", () -> gone(mall.requireView(), R.id.fragMwMall_loading));
        return mall;
    }

    /** Picks a category from the mall's drop-down menu; the pager shows its page. */
    static RecyclerView category(MwMallFragment mall, int index) throws Exception {
        mall.requireView().findViewById(R.id.fragMwMall_menuDropDown).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's TextViews are taken in layout order, and the same index then selects the
        // pager page.
        find(menu.getContentView(), TextView.class).get(index).performClick();
        ViewPager pager = mall.requireView().findViewById(R.id.fragMwMall_viewPager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        RecyclerView list = page.requireView().findViewById(R.id.fragMallContent_recycleList);
        // Polls until the page lists 1 to 5 items; an empty or longer list keeps it waiting.
        waitFor("the category's products", () -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 6);
        return list;
    }

    /** Opens a product's detail as the lists and the app's store links do, and waits for its sizes and stock. */
    View detail(int productId, String name) throws Exception {
        MallProduct p = new MallProduct();
        p.setId(productId);
        p.setName(name);
        p.setType("product");
        // Only the id, name and type are set; the detail screen loads sizes, stock and price from
        // the server.
        a.replaceFragment(FragUtils.FragID.MW_MALL_DETAIL, false, true, p);
        return header(top(MallProductDetailFragmentNew.class));
    }

    View header(MallProductDetailFragmentNew f) throws Exception {
        waitFor("the product detail", () -> gone(f.requireView(), R.id.fragMallProductDetailNew_loading));
        // Row 0 of the detail list is the header, holding the name, price, size picker and
        // buttons.
        return row(f.requireView().findViewById(R.id.fragMallProductDetailNew_list), 0);
    }

    /** A member's order through the app's own MwMall: one item into the cart, then checkout (home delivery). */
    static long order(MwPref who, int itemId, int qty, String coupon, String payment) throws Exception {
        // Goes through MwMall rather than the screens; each step asserts the server's OK before
        // the next.
        MwMall mall = new MwMall(who);
        assertTrue(mall.setProductItemInCart(itemId, qty).isOK());
        if (coupon != null) assertTrue(mall.setCouponInCart(coupon).isOK());
        MallOrderInfo info = new MallOrderInfo();
        info.setShipping_method("flat_rate");
        info.setPayment_method(payment);
        info.setBilling_name("Ann");
        info.setBilling_phone("0912345678");
        info.setBilling_country("TW");
        info.setBilling_address_v2_1("Taipei City");
        info.setBilling_address_v2_2("Xinyi District");
        info.setBilling_address_v2_3("7 City Hall Rd");
        // The new order's id is read from the raw response of createOrder, at order.id.
        return new JSONObject(mall.createOrder(info).ret_str).getJSONObject("order").getLong("id");
    }

    /**
     * The Mall tab shows a tab per store category; the home page lists the store's groups under its slider; a
     * category picked from the drop-down menu lists that category's products with their sizes and prices.
     */
    @Test
    public void browseTheStore() throws Exception {
        JSONObject cat = server.catalogue.getJSONObject("mall");
        MwMallFragment mall = mallTab();
        ViewPager pager = mall.requireView().findViewById(R.id.fragMwMall_viewPager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // One pager page per catalogue category, Home included.
        assertEquals(cat.getJSONArray("categories").length(), pages.getCount());
        assertEquals(List.of("Home", "Shoes", "Apparel"), List.of(pages.getPageTitle(0), pages.getPageTitle(1), pages.getPageTitle(2)));

        RecyclerView home = ((MwMallHomeFragment) pages.getItem(0)).requireView().findViewById(R.id.fragMallContent_recycleList);
        waitFor("the home groups", () -> home.getAdapter().getItemCount() > 0);
        // the slider banner, the two groups, the company footer
        assertEquals(4, home.getAdapter().getItemCount());
        // Row 0 is the slider, so the catalogue's first group is row 1.
        assertEquals(cat.getJSONArray("groups").getJSONObject(0).getString("title"), text(row(home, 1), R.id.recyclerProductGrid_title));

        RecyclerView apparel = category(mall, 2);
        assertEquals(2, pager.getCurrentItem());
        // Page 2 lists the catalogue products of category 13, in catalogue order.
        assertEquals(names(cat.getJSONArray("products"), 13), texts(apparel, R.id.itemRecycleProduct_name));
        assertEquals(List.of("NT$150", "NT$450"), texts(apparel, R.id.itemRecycleProduct_price));
        // Row 1's sizes joined with a slash, as the list formats them.
        assertEquals("M/L", text(row(apparel, 1), R.id.itemRecycleProduct_sizes));
        assertEquals("Apparel", text(((MwMallContentFragment) pages.getItem(2)).requireView(), R.id.fragMallContent_title));
    }
    /**
     * The search bar's box searches product names (the key joins the search history the app keeps) and lists
     * the matches; the product detail's search leads to the category list, whose category lists its products.
     */
    @Test
    public void searchProducts() throws Exception {
        JSONObject cat = server.catalogue.getJSONObject("mall");
        MwMallFragment mall = mallTab();
        mall.requireView().findViewById(R.id.fragMwMall_searchBar).performClick();
        EditText box = top(SearchProductFragment.class).requireView().findViewById(R.id.viewCategorySearchHistory_editText);
        box.setText("shoe");
        // IME_ACTION_SEARCH submits the box the way the keyboard's search key does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MwMallContentFragment found = top(MwMallContentFragment.class);
        RecyclerView list = found.requireView().findViewById(R.id.fragMallContent_recycleList);
        // The expected matches come from this class's own lowercase substring filter over the
        // catalogue.
        int matches = names(cat, "shoe").size();
        waitFor("the matches", () -> list.getAdapter().getItemCount() == matches);
        assertEquals(names(cat, "shoe"), texts(list, R.id.itemRecycleProduct_name));
        assertEquals("shoe", text(found.requireView(), R.id.fragMallContent_title));
        // The search key is stored in the prefs.
        assertEquals(List.of("shoe"), pref.getCategorySearchKeys());
        // Back from the results, the search screen's history list shows the stored key.
        a.getSupportFragmentManager().popBackStack();
        RecyclerView history = top(SearchProductFragment.class).requireView().findViewById(R.id.viewSearchHistory_list);
        waitFor("the history", () -> history.getAdapter().getItemCount() == 1);
        assertEquals("shoe", text(row(history, 0), R.id.itemHistoryTextView_content));

        a.getSupportFragmentManager().popBackStack();
        // The second pop returns to the mall, which mall() waits for again before a category is
        // picked.
        RecyclerView shoes = category(mall(), 1);
        row(shoes, 0).findViewById(R.id.itemRecycleProduct_frame).performClick();
        header(top(MallProductDetailFragmentNew.class));
        // screen(a) is the product detail here.
        AppHarness.screen(a).requireView().findViewById(R.id.fragMallProductDetailNew_search).performClick();
        MallSearchFragment search = top(MallSearchFragment.class);
        waitFor("the categories", () -> gone(search.requireView(), R.id.fragMallSearch_loading));
        RecyclerView categories = search.requireView().findViewById(R.id.fragMallSearch_list);
        // The search's category list omits the Home page.
        assertEquals(List.of("Shoes", "Apparel"), texts(categories, R.id.itemRecycleCategory_name));
        row(categories, 1).findViewById(R.id.itemRecycleCategory_frame).performClick();
        MallContentListFragment apparel = top(MallContentListFragment.class);
        waitFor("the category's products", () -> gone(apparel.requireView(), R.id.fragMallSearch_loading));
        assertEquals("Apparel", text(apparel.requireView(), R.id.fragMallSearch_title));
        assertEquals(names(cat.getJSONArray("products"), 13),
                texts(apparel.requireView().findViewById(R.id.fragMallSearch_list), R.id.itemRecycleCategory_name));
    }

    /**
     * Overload of names: matches products whose lowercased name contains part, in catalogue order.
     */
    static List<String> names(JSONObject cat, String part) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray products = cat.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            String name = products.getJSONObject(i).getString("name");
            if (name.toLowerCase().contains(part)) out.add(name);
        }
        return out;
    }

    /**
     * A product's detail shows its price, its sizes with what the orders left in stock (another member has
     * bought the last S; M was never in stock) and its ratings' count; the ratings open the list of them.
     */
    @Test
    public void productDetailAndRatings() throws Exception {
        MwPref bea = AppHarness.otherUser("Bea", "bea@example.org", "pw-b");
        // Bea's cash-on-delivery order of two of item 1011 is placed before Ann opens the app, so
        // the stock shown includes it.
        order(bea, 1011, 2, null, "cod");
        MwMallFragment mall = mallTab();
        row(category(mall, 1), 0).findViewById(R.id.itemRecycleProduct_frame).performClick();
        View header = header(top(MallProductDetailFragmentNew.class));
        assertEquals("Trail shoe", text(header, R.id.viewMallProductBase_name));
        assertEquals("NT$1200", text(header, R.id.viewMallProductBase_price));
        Spinner sizes = header.findViewById(R.id.viewMallProductBase_spinnerSize);
        BaseAdapter choices = (BaseAdapter) sizes.getAdapter();
        assertEquals(4, choices.getCount());
        // Only position 3 can be picked; positions 1 and 2 are disabled according to the stock the
        // server reports.
        assertEquals(List.of(false, false, true), List.of(choices.isEnabled(1), choices.isEnabled(2), choices.isEnabled(3)));
        Mall.Line bought = server.mall.orders(bea.getUid()).get(0).lines.get(0);
        // The server's first order line for Bea shows item 1011 at quantity 2.
        assertEquals(List.of(1011, 2), List.of(bought.itemId, bought.qty));
        // The ratings count is shown in parentheses; the two ratings are listed below.
        assertEquals("(2)", text(header, R.id.viewMallProductBase_ratingValue));

        header.findViewById(R.id.viewMallProductBase_ratingFrame).performClick();
        MallProductRatingFragment ratings = top(MallProductRatingFragment.class);
        waitFor("the ratings", () -> gone(ratings.requireView(), R.id.fragMallProductRating_loading));
        RecyclerView list = ratings.requireView().findViewById(R.id.fragMallProductRating_recycle);
        // Ratings are listed by user name in server order, and row 1 holds the comment checked
        // next.
        assertEquals(List.of("Ken", "Lia"), texts(list, R.id.itemProductRating_userName));
        assertEquals("Runs a bit small.", text(row(list, 1), R.id.itemProductRating_comment));
    }
    /** Adds a product (in the size at the given position of its size picker, if it has sizes) from its detail. */
    View addToCart(int productId, String name, int size) throws Exception {
        View header = detail(productId, name);
        // Size 0 leaves the picker untouched.
        if (size > 0) ((Spinner) header.findViewById(R.id.viewMallProductBase_spinnerSize)).setSelection(size);
        // With real spinner selection set in start(), the selection reaches the listener only
        // after layout, so idle before clicking add.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        header.findViewById(R.id.viewMallProductBase_addCart).performClick();
        // The add button's text switches to the added message once the server accepts the item.
        waitFor("the added item", () -> text(header, R.id.viewMallProductBase_addCart).equals(a.getString(R.string.item_has_been_added_to_cart)));
        return header;
    }

    /** The cart screen once its items and its coupon picker are shown. */
    RecyclerView cart(String total) throws Exception {
        View v = top(MallCartFragment.class).requireView();
        RecyclerView list = v.findViewById(R.id.fragMallCart_content);
        // The timeout message includes the total currently shown. Waiting for the coupon row as
        // well means the coupons helper can be used after any reload.
        waitFor("the cart at " + total + " (" + text(v, R.id.fragMallCart_amountValue) + ")", () -> text(v, R.id.fragMallCart_amountValue).equals(total)
                && !find(list, CouponSpinnerView.class).isEmpty());
        return list;
    }

    static Spinner coupons(RecyclerView cart) {
        // The spinner inside the first CouponSpinnerView in the cart list.
        return find(cart, CouponSpinnerView.class).get(0).findViewById(R.id.viewCouponSpinner_item);
    }

    /**
     * Two products go into the cart from their details, one in a chosen size; the cart shows them with the total
     * the server computes (prices, quantities, shipping, the small order fee and the coupon) as a quantity
     * changes, a coupon is set and removed, and an item is removed.
     */
    @Test
    public void cartAndCoupons() throws Exception {
        mallTab();
        addToCart(101, "Trail shoe", 3);
        // The checkout button on the socks' detail opens the cart.
        addToCart(201, "Running socks", 0).findViewById(R.id.viewMallProductBase_checkout).performClick();
        // 1200 for the L shoe + 150 for the socks + 80 shipping = 1430.
        RecyclerView list = cart("NT$1430");
        assertEquals(List.of("Trail shoe - L", "Running socks"),
                List.of(text(row(list, 0), R.id.itemRecycleCartProduct_name), text(row(list, 1), R.id.itemRecycleCartProduct_name)));
        Mall.Member ann = server.mall.member(pref.getUid());
        // Cart keys are "item" plus the variation id; size position 3 of the shoe is variation
        // 1013.
        assertEquals(List.of("item1013", "item201"), new ArrayList<>(ann.cart.keySet()));

        ((Spinner) row(list, 1).findViewById(R.id.itemRecycleCartProduct_quantity)).setSelection(2);
        // Socks position 2 is quantity 3 on the server: 1200 + 450 + 80 = 1730.
        list = cart("NT$1730");
        assertEquals(3, ann.cart.get("item201").qty);

        // Coupon position 2 is RUN100: 1730 − 100 = 1630.
        coupons(list).setSelection(2);
        list = cart("NT$1630");
        assertEquals("RUN100", ann.coupon);
        assertEquals("- NT 100", text(find(list, CouponSpinnerView.class).get(0), R.id.viewCouponSpinner_discount));
        // Coupon position 1 clears the coupon, restoring 1730.
        coupons(list).setSelection(1);
        list = cart("NT$1730");
        assertNull(ann.coupon);

        row(list, 0).findViewById(R.id.itemRecycleCartProduct_delete).performClick();
        View confirm = dialog(SimpleConfirmDialogFragment.class, a.getString(R.string.confirm_delete_item));
        // The dialog's left frame confirms the delete.
        confirm.findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
        // 450, shipping 80 and the small order fee 30
        list = cart("NT$560");
        assertEquals("Running socks", text(row(list, 0), R.id.itemRecycleCartProduct_name));
        assertEquals(List.of("item201"), new ArrayList<>(ann.cart.keySet()));
    }

    /** The cart tells its list where each row it adds goes: the product, shipping, the small order fee, the coupons. */
    @Test
    public void cartRowsInsertedWhereTheyShow() throws Exception {
        // The item is put in the cart before launch, so the cart screen opens with it.
        assertTrue(new MwMall(pref).setProductItemInCart(201, 1).isOK());
        MwMallFragment mall = mallTab();
        List<Integer> inserted = new ArrayList<>();
        // Registered before the cart opens. As soon as the cart's view exists, an observer records
        // the view type at the first position of each insert.
        a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (!(f instanceof MallCartFragment)) return;
                RecyclerView.Adapter<?> rows = ((RecyclerView) v.findViewById(R.id.fragMallCart_content)).getAdapter();
                rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        inserted.add(rows.getItemViewType(start));
                    }
                });
            }
        }, false);
        mall.requireView().findViewById(R.id.fragMwMall_cart).performClick();
        // 150 + 80 shipping + 30 small order fee = 260.
        RecyclerView list = cart("NT$260");
        Function<View, Integer> type = v -> list.getChildViewHolder(v).getItemViewType();
        // Each expected type is read from the shown row of that kind. The recorded inserts must
        // match these exactly: one per row kind, in display order.
        assertEquals(List.of(type.apply(row(list, 0)), type.apply(find(list, CartShipView.class).get(0)),
                type.apply(find(list, CartFeeView.class).get(0)), type.apply(find(list, CouponSpinnerView.class).get(0))), inserted);
    }

    /** Two quantities changed at once reload the cart twice into one list, which then shows the products and extras once. */
    @Test
    public void cartTwoQuantitiesAtOnce() throws Exception {
        // The L shoe and one pair of socks: 1200 + 150 + 80 = 1430.
        assertTrue(new MwMall(pref).setProductItemInCart(1013, 1).isOK());
        assertTrue(new MwMall(pref).setProductItemInCart(201, 1).isOK());
        mallTab().requireView().findViewById(R.id.fragMwMall_cart).performClick();
        RecyclerView list = cart("NT$1430");
        Spinner shoe = row(list, 0).findViewById(R.id.itemRecycleCartProduct_quantity);
        Spinner socks = row(list, 1).findViewById(R.id.itemRecycleCartProduct_quantity);
        // Both selections are made before the looper idles, so both quantity changes and the
        // reloads they trigger overlap.
        shoe.setSelection(1);
        socks.setSelection(1);
        // Both quantities at position 1, i.e. 2 each: 2 × 1200 + 2 × 150 = 2700.
        RecyclerView shown = cart("NT$2700");
        // the loads of both reloads may land in either order; once settled, the products and extras show once
        waitFor("2 products, shipping and coupons", () -> shown.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Trail shoe - L", "Running socks"),
                List.of(text(row(shown, 0), R.id.itemRecycleCartProduct_name), text(row(shown, 1), R.id.itemRecycleCartProduct_name)));
    }

    /** The billing form's row with this label, among the rows on the screen (a row bound again takes the form's value again). */
    static EditText field(RecyclerView form, String label) {
        // Only rows currently attached are searched; callers first lay rows out with row() so that
        // the labels are found.
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView t = form.getChildAt(i).findViewById(R.id.itemTextWithEditText_text);
            if (t != null && t.getText().toString().equals(label)) return form.getChildAt(i).findViewById(R.id.itemTextWithEditText_editText);
        }
        throw new AssertionError("no row " + label + " on the screen");
    }

    /**
     * Checkout from the cart: home delivery, the address and a card payment; without a name the app says so
     * and no order is made; then createOrder.php turns the cart into an unpaid order, empties the cart and the
     * app opens the payment page (a host that can't be had).
     */
    @Test
    public void checkout() throws Exception {
        View bv = billingForm();
        ((Spinner) find(bv, SpinnerViewShipWay.class).get(0).findViewById(R.id.viewSpinnerPayment_item)).setSelection(1);
        // The ship way picked on the line above at position 1 adds the address rows to the form.
        RecyclerView form = bv.findViewById(R.id.fragMallBillingInfo_content);
        // ship way, payment, county and town; address, name, phone, notes
        waitFor("the address rows", () -> form.getAdapter().getItemCount() == 7);
        ((Spinner) find(bv, SpinnerViewPayment.class).get(0).findViewById(R.id.viewSpinnerPayment_item)).setSelection(2);
        // Lets the payment selection at position 2 apply before the fields are filled in.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Scrolling to row 5 lays out the rows that field() searches.
        row(form, 5);
        field(form, "Address").setText("7 City Hall Rd");
        // Name is prefilled from the signed-in member.
        assertEquals("Ann", field(form, "Name").getText().toString());
        field(form, "Name").setText("");
        field(form, "Phone").setText("0912345678");
        bv.findViewById(R.id.fragMallBillingInfo_checkout).performClick();
        // With an empty name the app shows a toast, and the server records no order.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(a.getString(R.string.item_enter_name), ShadowToast.getTextOfLatestToast());
        assertTrue(server.mall.orders(pref.getUid()).isEmpty());

        field(form, "Name").setText("Ann Lee");
        bv.findViewById(R.id.fragMallBillingInfo_checkout).performClick();
        // A successful checkout opens a WebFragment.
        top(WebFragment.class);
        Mall.Order o = server.mall.orders(pref.getUid()).get(0);
        assertEquals(List.of("Ann Lee", "0912345678", "Taipei City", "7 City Hall Rd", "credit", "pending"),
                List.of(o.name, o.phone, o.county, o.address, o.payMethod, o.status));
        // 1200 + 80 shipping = 1280, in one order line.
        assertEquals(List.of(1280, 1), List.of(o.total, o.lines.size()));
        assertFalse(o.paid);
        assertTrue(server.mall.member(pref.getUid()).cart.isEmpty());
        // the store's checkout page opens as its app page, in place of the original
        WebView page = top(WebFragment.class).requireView().findViewById(R.id.webFrag_web);
        // The client intercepts the checkout URL, returning true, and loads the URL with -app
        // appended instead.
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.runner-portal.example/store/checkout"));
        assertEquals("https://www.runner-portal.example/store/checkout-app", Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Store pickup: the shipping history's first store sets its type; another store of that type, then the other
     * type chosen, opens the store picker (the history holds two 7-11 stores of earlier pickup orders).
     */
    @Test
    public void storePickupFromHistory() throws Exception {
        // Two store-pickup cash-on-delivery orders, for store ids 131386 and 131387 with subtype
        // UNIMARTC2C, make up the member's shipping history.
        for (String id : List.of("131386", "131387")) {
            assertTrue(new MwMall(pref).setProductItemInCart(201, 1).isOK());
            MallOrderInfo info = new MallOrderInfo();
            info.setShipping_method("ecpay_shipping");
            info.setPayment_method("cod");
            info.setBilling_name("Ann");
            info.setBilling_phone("0912345678");
            info.setCvs_store_id(id);
            info.setCvs_subtype("UNIMARTC2C");
            assertTrue(new MwMall(pref).createOrder(info).isOK());
        }
        View bv = billingForm();
        ((Spinner) find(bv, SpinnerViewShipWay.class).get(0).findViewById(R.id.viewSpinnerPayment_item)).setSelection(2);
        // Ship way position 2, chosen on the line above, adds one store-type picker and one store
        // picker.
        waitFor("the store rows", () -> find(bv, SpinnerViewCvsType.class).size() == 1 && find(bv, SpinnerViewShippingStore.class).size() == 1);
        Spinner type = find(bv, SpinnerViewCvsType.class).get(0).findViewById(R.id.viewSpinnerPayment_item);
        // The type is preset from the first store in the history.
        waitFor("the first store's type", () -> type.getSelectedItemPosition() == 1);
        ((Spinner) find(bv, SpinnerViewShippingStore.class).get(0).findViewById(R.id.viewSpinnerPayment_item)).setSelection(1);
        // Lets the store selection apply before the type changes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Switching to the other type opens the store-picker page in a WebFragment, its URL passed
        // as the "url" argument.
        type.setSelection(2);
        assertTrue(top(WebFragment.class).requireArguments().getString("url").contains("chooseCVSStore.php?"));
    }

    /** The billing form that checkout opens, for a cart of one product 1013 (NT$1280). */
    View billingForm() throws Exception {
        // Variation 1013 at 1200, plus 80 shipping, gives the cart total of 1280 checked below.
        assertTrue(new MwMall(pref).setProductItemInCart(1013, 1).isOK());
        mallTab().requireView().findViewById(R.id.fragMwMall_cart).performClick();
        cart("NT$1280");
        // screen(a) is the cart here.
        AppHarness.screen(a).requireView().findViewById(R.id.fragMallCart_checkout).performClick();
        View bv = top(MallBillingInfoFragment.class).requireView();
        waitFor("the billing form", () -> gone(bv, R.id.fragMallBillingInfo_loading));
        return bv;
    }

    RecyclerView orderList() throws Exception {
        View v = top(MallOrderListFragment.class).requireView();
        // Called again after each navigation back, so it waits for the reloaded list each time.
        waitFor("the orders", () -> gone(v, R.id.fragMallOrderList_loading));
        return v.findViewById(R.id.fragMallOrderList_recycle);
    }

    /**
     * The member's orders, newest first: a paid one (shipped at once) shows its shipping and may be returned, an
     * unpaid one may be cancelled; the shipping status, the cancel dialog, the return form (with the pick-up name
     * and phone edited) and the order's content all run against the server's orders.
     */
    @Test
    public void orders() throws Exception {
        long unpaid = order(pref, 2021, 1, null, "cod");
        long paid = order(pref, 1013, 1, null, "credit");
        // Marking the credit order paid on the server gives it a tracking number; the
        // cash-on-delivery order stays unpaid.
        server.mall.markPaid(paid);
        String tracking = server.mall.order(paid).tracking;
        mallTab().requireView().findViewById(R.id.fragMwMall_member).performClick();
        top(MwMallMemberFragment.class).requireView().findViewById(R.id.fragMallMember_purchases).performClick();
        RecyclerView list = orderList();
        // Both orders are listed, newest first, so the paid one is row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(a.getString(R.string.order_number, paid), text(first, R.id.itemRecycleOrder_id));
        assertTrue(text(first, R.id.itemRecycleOrder_shipTextL).startsWith("Black Cat, tracking no. " + tracking));
        // The paid order can't be cancelled but can be returned; the unpaid one can be cancelled.
        assertEquals(List.of(View.GONE, View.VISIBLE, View.VISIBLE), List.of(first.findViewById(R.id.itemRecycleOrder_cancelOrder).getVisibility(),
                first.findViewById(R.id.itemRecycleOrder_returnable).getVisibility(),
                row(list, 1).findViewById(R.id.itemRecycleOrder_cancelOrder).getVisibility()));

        first.findViewById(R.id.itemRecycleOrder_shipDetail).performClick();
        ViewGroup ship = top(ShipDetailFragment.class).requireView().findViewById(R.id.fragShipDetail_list);
        // One status row, whose second child shows the tracking number.
        waitFor("the shipping status", () -> ship.getChildCount() == 1);
        assertEquals(tracking, ((TextView) ((ViewGroup) ship.getChildAt(0)).getChildAt(1)).getText().toString());
        a.getSupportFragmentManager().popBackStack();

        RecyclerView orders = orderList();
        row(orders, 1).findViewById(R.id.itemRecycleOrder_cancelOrder).performClick();
        // With no text given, any shown cancel dialog matches; its confirm sends the cancel.
        dialog(DialogFragmentCancelOrder.class, null).findViewById(R.id.dialogCancelOrder_confirm).performClick();
        waitFor("the cancelled order", () -> text(row(orders, 1), R.id.itemRecycleOrder_status).equals("Cancelled"));
        assertEquals("cancelled", server.mall.order(unpaid).status);
        // The server stores a cancel reason with the cancelled order.
        assertNotNull(server.mall.order(unpaid).cancelReason);

        row(orders, 0).findViewById(R.id.itemRecycleOrder_returnable).performClick();
        View rv = top(ReturnOrderFragment.class).requireView();
        waitFor("the return form", () -> gone(rv, R.id.fragReturnOrder_loading));
        // The pick-up name is prefilled with the member's name before it is edited.
        assertEquals("Ann", ((EditText) rv.findViewById(R.id.fragReturnOrder_userName)).getText().toString());
        ((EditText) rv.findViewById(R.id.fragReturnOrder_userName)).setText("Ann Lee");
        ((EditText) rv.findViewById(R.id.fragReturnOrder_userPhone)).setText("0912000111");
        // Selects the order's first item for return.
        row(rv.findViewById(R.id.fragReturnOrder_returnGoods), 0).findViewById(R.id.itemRecyclerReturnGoods_item).performClick();
        ((EditText) rv.findViewById(R.id.fragReturnOrder_returnReason)).setText("Too small");
        rv.findViewById(R.id.fragReturnOrder_returnButton).performClick();
        RecyclerView after = orderList();
        waitFor("the return", () -> text(row(after, 0), R.id.itemRecycleOrder_status).equals(a.getString(R.string.item_application_for_return)));
        JSONObject returned = server.mall.order(paid).returned;
        assertEquals("Too small", returned.getString("return_note"));
        assertEquals(List.of("Ann Lee", "0912000111"), List.of(returned.getString("pickup_name"), returned.getString("pickup_phone")));
        // The returned item is identified by variation 1013.
        assertEquals(1013, returned.getJSONArray("return_items").getJSONObject(0).getInt("variation_id"));

        row(after, 0).findViewById(R.id.itemRecycleOrder_frame).performClick();
        View cv = top(OrderContentFragment.class).requireView();
        waitFor("the order", () -> gone(cv, R.id.fragOrderContent_loadingLayout));
        // The order's content screen shows its id, 1280 total and the tracking number.
        assertEquals(List.of(String.valueOf(paid), "NT$1280", tracking),
                List.of(text(cv, R.id.fragOrderContent_id), text(cv, R.id.fragOrderContent_amount), text(cv, R.id.fragOrderContent_shipmentTrack)));

        // Opens the detail screen directly, with the order id as a string argument.
        a.replaceFragment(FragUtils.FragID.MALL_ORDER_DETAIL, false, true, String.valueOf(paid));
        View dv = top(MallOrderDetailFragment.class).requireView();
        waitFor("the order detail", () -> gone(dv, R.id.fragMallOrderDetail_loading));
        RecyclerView rows = dv.findViewById(R.id.fragMallOrderDetail_list);
        List<String> products = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView key = row(rows, i).findViewById(R.id.itemOrderDetailProduct_key);
            // Only product rows have a key view; other row kinds give null and are skipped.
            if (key != null) products.add(key.getText().toString());
        }
        assertEquals(List.of("Trail shoe - L"), products);
    }

    /** Products are followed from a category list and from a detail; the wishlist lists them and removes one. */
    @Test
    public void wishlist() throws Exception {
        MwMallFragment mall = mallTab();
        RecyclerView apparel = category(mall, 2);
        row(apparel, 0).findViewById(R.id.itemRecycleProduct_track).performClick();
        // The follow icon turns selected once the server accepts.
        waitFor("the followed socks", () -> row(apparel, 0).findViewById(R.id.itemRecycleProduct_track).isSelected());
        View shoe = detail(101, "Trail shoe");
        shoe.findViewById(R.id.viewTrackProduct_frame).performClick();
        waitFor("the followed shoe", () -> text(shoe, R.id.viewTrackProduct_text).equals(a.getString(R.string.item_mall_tracked)));
        // The wishlist keeps follow order: socks 201 first, then shoe 101.
        assertEquals(List.of(201, 101), new ArrayList<>(server.mall.member(pref.getUid()).wishlist));

        a.getSupportFragmentManager().popBackStack();
        mall().requireView().findViewById(R.id.fragMwMall_wishList).performClick();
        RecyclerView list = top(MwMallWishListFragment.class).requireView().findViewById(R.id.fragMallWishList_recyclerView);
        waitFor("the wishlist", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Running socks", "Trail shoe"), texts(list, R.id.itemRecycleWishProduct_name));
        assertEquals(List.of("NT$150", "NT$1200"), texts(list, R.id.itemRecycleWishProduct_price));
        // The product image has loaded into the row.
        assertNotNull("no product image", ((ImageView) row(list, 1).findViewById(R.id.itemRecycleWishProduct_image)).getDrawable());
        row(list, 0).findViewById(R.id.itemRecycleWishProduct_del).performClick();
        waitFor("the removed item", () -> list.getAdapter().getItemCount() == 1);
        // Deleting row 0 (the socks) leaves only 101 on the server.
        assertEquals(List.of(101), new ArrayList<>(server.mall.member(pref.getUid()).wishlist));

        // once the mall is left, its product lists no longer take the wishlist's changes
        List<Integer> changed = new ArrayList<>();
        // Records every change to the apparel list made after this point.
        apparel.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed.add(start);
            }
        });
        a.findViewById(R.id.mainLayout_moreButton).performClick();
        top(MoreOptionFragmentNew.class);
        // Switching to the More tab destroys the mall's view.
        waitFor("the mall closed", () -> mall.getView() == null);
        // Sends, by local broadcast, the wishlist-removal action with the socks' id as extra.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("PREF_REMOVE_FROM_WISHLIST").putExtra("PREF_REMOVE_FROM_WISHLIST", 201));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The closed mall's list received no change.
        assertEquals(List.of(), changed);
    }

    /**
     * The member's coins (welcome coins, then those of the order paid while the app runs) show on the Me tab; the
     * member area leads to the orders, the unused coupons (the order used one) and the store's chat, which keeps
     * a message to the service account; the More tab counts the coupons and binds a store.
     */
    @Test
    public void memberAreaAndCoins() throws Exception {
        // 4 socks at 150, less the 50 coupon, with shipping 80: 630, one coin per 100
        long paid = order(pref, 201, 4, "WELCOME50", "credit");
        // Launched after the order so that the Me tab loads the member's coins.
        a = AppHarness.launch().get();
        View home = top(HomeFragment.class).requireView();
        // Before payment the member has only the 100 welcome coins.
        waitFor("the welcome coins", () -> text(home, R.id.homeFrag_mwCoinsValue).equals("100"));
        assertEquals("M1 coins", text(home, R.id.homeFrag_mwCoins));
        // Paid while the app runs; leaving the Me tab and returning to it reloads the coins.
        server.mall.markPaid(paid);
        a.findViewById(R.id.mainLayout_moreButton).performClick();
        top(MoreOptionFragmentNew.class);
        a.findViewById(R.id.mainLayout_meButton).performClick();
        View me = top(HomeFragment.class).requireView();
        waitFor("the coins of the paid order", () -> text(me, R.id.homeFrag_mwCoinsValue).equals("106"));

        a.findViewById(R.id.mainLayout_mall).performClick();
        mall().requireView().findViewById(R.id.fragMwMall_member).performClick();
        top(MwMallMemberFragment.class).requireView().findViewById(R.id.fragMallMember_purchases).performClick();
        // The only order is the one paid above.
        assertEquals(1, orderList().getAdapter().getItemCount());
        a.getSupportFragmentManager().popBackStack();
        top(MwMallMemberFragment.class).requireView().findViewById(R.id.fragMallMember_coupon).performClick();
        RecyclerView coupons = top(MyCouponsFragment.class).requireView().findViewById(R.id.fragMyCoupons_list);
        waitFor("the coupons", () -> coupons.getAdapter().getItemCount() > 0);
        // Only RUN100 remains unused, as WELCOME50 went to the order.
        assertEquals(List.of(a.getString(R.string.item_coupon_number, "RUN100")), texts(coupons, R.id.viewCoupon_couponNumber));
        a.getSupportFragmentManager().popBackStack();
        top(MwMallMemberFragment.class).requireView().findViewById(R.id.fragMallMember_customer).performClick();
        View chat = top(MyMessageFragment.class).requireView();
        ((TextView) chat.findViewById(R.id.fragGroupMessages_message)).setText("Where is my order?");
        chat.findViewById(R.id.fragGroupMessages_confirm).performClick();
        // The server keeps one message between the member and the service account.
        waitFor("the message kept", () -> server.people.messages(pref.getUid(), Accounts.SERVICE_UID).size() == 1);
        long sent = System.currentTimeMillis() / 1000;
        waitFor("the next second", () -> System.currentTimeMillis() / 1000 > sent); // the chat reads up to the present second
        a.getSupportFragmentManager().popBackStack();
        // Reopening the chat loads its messages from the server again.
        top(MwMallMemberFragment.class).requireView().findViewById(R.id.fragMallMember_customer).performClick();
        StickyListHeadersListView lines = top(MyMessageFragment.class).requireView().findViewById(R.id.fragGroupMessages_list);
        waitFor("the message listed back", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        // Checks only the start of the listed content.
        assertTrue(((MessageAdapter) lines.getAdapter()).getItem(0).getContent().startsWith("Where is my order?"));

        a.findViewById(R.id.mainLayout_moreButton).performClick();
        View more = top(MoreOptionFragmentNew.class).requireView();
        // The coupon count is shown in parentheses at the end of the label.
        waitFor("the coupon count", () -> text(more, R.id.fragMoreOptionNew_mallTop).endsWith("(1)"));
        more.findViewById(R.id.fragMoreOptionNew_bindStore).performClick();
        View sv = top(MappingStoreFragment.class).requireView();
        waitFor("the stores", () -> gone(sv, R.id.fragMappingStore_loading));
        RecyclerView stores = sv.findViewById(R.id.fragMappingStore_list);
        assertEquals(List.of("Taipei Main Station shop", "Taichung Park shop"), texts(stores, R.id.itemRecycleMappingStore_name));
        // Picking the second store binds it; its check shows once the server accepts.
        row(stores, 1).findViewById(R.id.itemRecycleMappingStore_frame).performClick();
        waitFor("the bound store", () -> row(stores, 1).findViewById(R.id.itemRecycleMappingStore_check).getBackground() != null);
        // The server stores store id 32 for the member.
        assertEquals(Integer.valueOf(32), server.mall.member(pref.getUid()).storeId);
    }
}
