package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miviria.m1app.datas.CvsType;
import com.miviria.m1app.datas.DonateUnit;
import com.miviria.m1app.datas.MallCart;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.MallProductSize;
import com.miviria.m1app.datas.ShipWay;
import com.miviria.m1app.frgs.MallBillingInfoFragment;
import com.miviria.m1app.frgs.MallBillingInfoFragmentNew;
import com.miviria.m1app.frgs.MallCartFragment;
import com.miviria.m1app.frgs.MallOrderListFragment;
import com.miviria.m1app.frgs.MallProductDetailFragmentNew;
import com.miviria.m1app.frgs.MwMallContentFragment;
import com.miviria.m1app.frgs.MwMallFragment;
import com.miviria.m1app.frgs.MwMallHomeFragment;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.views.InvoiceView;
import com.miviria.m1app.views.SpinnerViewCvsType;
import com.miviria.m1app.views.SpinnerViewShipWay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/**
 * The mall (part P7) from the Mall tab. The backend stand-in has no store yet, so each test serves the store's
 * answers to signed calls, in the shapes the app's parsers read; the rows that lack a required key test that the
 * app leaves them out.
 */
@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {
    static final String CATEGORIES = "{categories:[{id:1,name:'Home',type:'home'},{id:13,name:'No type'},"
            + "{id:12,name:'Shoes',type:'product_cat'}]}";
    static final String INDEX = "{groups:[{id:5,title:'New arrivals',type:'product_cat',scroll_way:'V',"
            + "items:[{id:101,name:'Trail shoe',type:'product',price:'1200'}]}],sliders:[{image:'',click_action:''}]}";
    static final String PRODUCTS = "{title:'All shoes',breadcrumbs:[{title:'Mall',cmd:''}],"
            + "items:[{id:101,name:'Trail shoe',type:'product',price:'1200',size_list:['S','M']},"
            + "{id:102,name:'No type'}]}";
    static final String DETAIL = "{product:{name:'Trail shoe',price:'1200',short_desc:'Light',images:[],"
            + "variations:[{id:1011,name:'S',stock_quantity:2},{id:1013},{id:1012,name:'M'}]}}";
    static final String ORDERS = "{orders:[{id:9001,status:'processing',date_create:'2024-05-01T10:00:00',"
            + "discount_total:0,payment_method:'cod',payment_total:450,items:[{name:'Trail shoe',subtotal:300},"
            + "{name:'No subtotal'},{name:'Socks',subtotal:150}]},{id:9002,status:'pending',"
            + "date_create:'2024-05-02T10:00:00',discount_total:0,payment_method:'cod',"
            + "items:[{name:'No payment total',subtotal:1}]}]}";
    static final String CART = "{items:[{product_id:101,product_name:'Trail shoe',product_price:1200,quantity_cart:1,"
            + "quantity_max:3,cart_item_key:'k1'}],summary:{total_price:'1200'},"
            + "ship:{ship_id:'flat',ship_label:'Flat rate',ship_cost:'60'}}";
    static final String FIELDS = "{fields:[{key:'billing_name',type:'text',label:'Name',required:1,value:'Ann'},"
            + "{key:'billing_phone',type:'text',label:'Phone',required:1,value:'0912345678'},"
            + "{key:'order_comments',type:'textarea',label:'Notes',required:0}],"
            + "payways:[{method:'cod',sub_method:'',title:'Cash on delivery'}],"
            + "shipways:[{method:'flat_rate',title:'Home delivery'},{title:'No method'},"
            + "{method:'ecpay_shipping',title:'Store pickup'}],"
            + "cvstype:[{method:'UNIMART',title:'7-11'},{method:'HILIFE'},{method:'FAMI',title:'Family'}],"
            + "donate_list:[{name:'No code'},{code:'25885',name:'Charity A'}]}";

    /** As on a device: a spinner tells its listener of a selection once it has laid the selection out. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Serves a store endpoint to signed calls only, answering the given body. */
    static void serve(BackendServer server, String endpoint, String body) {
        server.register(endpoint, r -> {
            server.accounts.verify(r);
            return new JSONObject(body);
        });
    }

    static MWMainActivity launchLoggedIn(BackendServer server) {
        AppHarness.pointAt(server);
        AppHarness.loggedIn("Ann", "ann@example.org", "secret12");
        return AppHarness.launch().get();
    }

    /** Runs the app's tasks, moving the clock so that views lay out, until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static boolean gone(View v, int id) {
        View x = v == null ? null : v.findViewById(id);
        return x != null && x.getVisibility() == View.GONE;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(find(g.getChildAt(i), type));
        }
        return out;
    }

    static List<String> titles(SpinnerAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof ShipWay ? ((ShipWay) item).getTitle()
                    : item instanceof CvsType ? ((CvsType) item).getTitle()
                    : item instanceof DonateUnit ? ((DonateUnit) item).getName()
                    : ((MallProductSize) item).getName());
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", h);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /**
     * The Mall tab opens MwMallFragment with one tab per store category (one without a type is left out); the
     * category with id 1 is the home page, listing the store's groups under the slider banner; picking the next
     * category from the drop-down menu loads its products (one without a type is left out) with their sizes; a
     * product opens its detail, whose size picker lists the variations (one without a name is left out) and
     * offers only those in stock.
     */
    @Test
    public void mallTabBrowsesCategoriesProductsAndDetail() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            serve(server, "getStoreCategories.php", CATEGORIES);
            serve(server, "getStoreIndexGroups.php", INDEX);
            server.register("getStoreProductsList.php", r -> {
                server.accounts.verify(r);
                boolean shoes = "12".equals(r.get("id")) && "product_cat".equals(r.get("type"));
                return new JSONObject(shoes && "1".equals(r.get("page")) ? PRODUCTS : "{items:[]}");
            });
            server.register("getStoreProductDetail.php", r -> {
                server.accounts.verify(r);
                return new JSONObject("101".equals(r.get("product_id")) ? DETAIL : "{}");
            });
            MWMainActivity a = launchLoggedIn(server);

            a.findViewById(R.id.mainLayout_mall).performClick();
            waitFor(() -> AppHarness.screen(a) instanceof MwMallFragment
                    && gone(a.findViewById(R.id.mainLayout_content), R.id.fragMwMall_loading));
            Fragment top = AppHarness.screen(a);
            assertTrue(top instanceof MwMallFragment);
            assertTrue(top.isResumed());
            View v = top.requireView();
            ViewPager pager = v.findViewById(R.id.fragMwMall_viewPager);
            assertTrue(pager.isShown() && v.findViewById(R.id.fragMwMall_pagerTab).isShown());
            assertTrue(v.findViewById(R.id.fragMwMall_cart).isShown());
            assertTrue(v.findViewById(R.id.fragMwMall_searchBar).isShown());
            FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
            assertEquals(2, pages.getCount());
            assertEquals("Home", pages.getPageTitle(0));
            assertEquals("Shoes", pages.getPageTitle(1));

            MwMallHomeFragment home = (MwMallHomeFragment) pages.getItem(0);
            RecyclerView homeList = home.requireView().findViewById(R.id.fragMallContent_recycleList);
            waitFor(() -> homeList.getAdapter().getItemCount() > 0);
            assertTrue(home.isResumed());
            assertEquals(3, homeList.getAdapter().getItemCount());
            assertEquals(2, homeList.getAdapter().getItemViewType(0));
            assertEquals("New arrivals", text(homeList, 1, R.id.recyclerProductGrid_title));

            v.findViewById(R.id.fragMwMall_menuDropDown).performClick();
            PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            List<TextView> chips = find(menu.getContentView(), TextView.class);
            assertEquals("Shoes", chips.get(1).getText().toString());
            chips.get(1).performClick();
            MwMallContentFragment shoes = (MwMallContentFragment) pages.getItem(1);
            RecyclerView products = shoes.requireView().findViewById(R.id.fragMallContent_recycleList);
            waitFor(() -> products.getAdapter().getItemCount() < 6);
            assertFalse(menu.isShowing());
            assertEquals(1, pager.getCurrentItem());
            assertEquals("All shoes", text(shoes.requireView(), R.id.fragMallContent_title));
            assertEquals(1, products.getAdapter().getItemCount());
            assertEquals("Trail shoe", text(products, 0, R.id.itemRecycleProduct_name));
            assertEquals("S/M", text(products, 0, R.id.itemRecycleProduct_sizes));

            View row = products.findViewHolderForAdapterPosition(0).itemView;
            row.findViewById(R.id.itemRecycleProduct_frame).performClick();
            waitFor(() -> AppHarness.screen(a) instanceof MallProductDetailFragmentNew
                    && gone(AppHarness.screen(a).requireView(), R.id.fragMallProductDetailNew_loading));
            top = AppHarness.screen(a);
            assertTrue(top instanceof MallProductDetailFragmentNew);
            assertTrue(top.isResumed());
            View dv = top.requireView();
            assertEquals("Trail shoe", text(dv, R.id.fragMallProductDetailNew_name));
            RecyclerView detail = dv.findViewById(R.id.fragMallProductDetailNew_list);
            assertEquals("NT$1200", text(detail, 0, R.id.viewMallProductBase_price));
            View header = detail.findViewHolderForAdapterPosition(0).itemView;
            Spinner sizes = header.findViewById(R.id.viewMallProductBase_spinnerSize);
            assertEquals(List.of(a.getString(R.string.item_select_an_option), "S", "M"), titles(sizes.getAdapter()));
            BaseAdapter sizeChoices = (BaseAdapter) sizes.getAdapter();
            assertTrue(sizeChoices.isEnabled(1));
            assertFalse(sizeChoices.isEnabled(2));
        }
    }

    /**
     * The order list shows each order of the store's answer with its first item, that item's subtotal and the
     * number of items; an item without a subtotal is not counted, and an order without a payment total is left out.
     */
    @Test
    public void orderListShowsOrdersWithTheirItems() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            serve(server, "getStoreOrdersList.php", ORDERS);
            MWMainActivity a = launchLoggedIn(server);

            Fragment f = AppHarness.open(a, FragUtils.FragID.MW_MALL_ORDER_LIST, null);
            waitFor(() -> gone(f.requireView(), R.id.fragMallOrderList_loading));
            assertTrue(f instanceof MallOrderListFragment);
            assertTrue(f.isResumed());
            assertSame(f, AppHarness.screen(a));
            View v = f.requireView();
            assertTrue(v.findViewById(R.id.fragMallOrderList_back).isShown());
            RecyclerView list = v.findViewById(R.id.fragMallOrderList_recycle);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(a.getString(R.string.order_number, 9001L), text(list, 0, R.id.itemRecycleOrder_id));
            assertEquals("Trail shoe", text(list, 0, R.id.itemRecycleOrder_firstItemName));
            assertEquals("NT$300", text(list, 0, R.id.itemRecycleOrder_firstItemPrice));
            assertEquals(a.getString(R.string.number_of_order_items, 2),
                    text(list, 0, R.id.itemRecycleOrder_totalItem));
            assertEquals(a.getString(R.string.number_of_less_items, 1),
                    text(list, 0, R.id.itemRecycleOrder_lessItemNumber));
        }
    }

    /**
     * The cart shows the store's cart, and its checkout leads to the billing form, whose shipping picker lists the
     * store's ship ways (one without a method is left out); picking store pickup adds the convenience-store
     * picker with the store types (one without a title is left out), and the invoice offers the charities of the
     * donate list (one without a code is left out). The new billing form opens with the cart's shipping, as the
     * cart hands it on, and fills in the buyer's name and phone from the checkout fields.
     */
    @Test
    public void cartLeadsToBillingWithShipWaysStoresAndCharities() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            serve(server, "getCartItems.php", CART);
            serve(server, "getCheckoutFields.php", FIELDS);
            MWMainActivity a = launchLoggedIn(server);

            Fragment cart = AppHarness.open(a, FragUtils.FragID.MALL_CART, null);
            waitFor(() -> gone(cart.requireView(), R.id.fragMallCart_loading));
            assertTrue(cart instanceof MallCartFragment);
            assertTrue(cart.isResumed());
            View cv = cart.requireView();
            assertEquals("NT$1200", text(cv, R.id.fragMallCart_amountValue));
            assertTrue(cv.findViewById(R.id.fragMallCart_content).isShown());

            cv.findViewById(R.id.fragMallCart_checkout).performClick();
            waitFor(() -> AppHarness.screen(a) instanceof MallBillingInfoFragment
                    && gone(AppHarness.screen(a).requireView(), R.id.fragMallBillingInfo_loading));
            Fragment billing = AppHarness.screen(a);
            assertTrue(billing instanceof MallBillingInfoFragment);
            assertTrue(billing.isResumed());
            View bv = billing.requireView();
            Spinner ship = find(bv, SpinnerViewShipWay.class).get(0).findViewById(R.id.viewSpinnerPayment_item);
            assertEquals(List.of(a.getString(R.string.item_ship_method), "Home delivery", "Store pickup"),
                    titles(ship.getAdapter()));
            assertTrue(find(bv, SpinnerViewCvsType.class).isEmpty());
            ship.setSelection(2);
            waitFor(() -> !find(bv, SpinnerViewCvsType.class).isEmpty());
            Spinner cvs = find(bv, SpinnerViewCvsType.class).get(0).findViewById(R.id.viewSpinnerPayment_item);
            assertEquals(List.of(a.getString(R.string.item_cvs_method), "7-11", "Family"), titles(cvs.getAdapter()));
            RecyclerView form = bv.findViewById(R.id.fragMallBillingInfo_content);
            form.scrollToPosition(form.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            InvoiceView invoice = null;
            for (InvoiceView iv : find(bv, InvoiceView.class)) if (iv.getVisibility() == View.VISIBLE) invoice = iv;
            assertNotNull("the notes row shows the invoice choice", invoice);
            assertEquals(List.of("Charity A"), titles(find(invoice, Spinner.class).get(0).getAdapter()));

            MallCart parsed = MallCart.getInstances(new JSONObject(CART).toString());
            MallCartShip cartShip = parsed.getMallCartShip();
            cartShip.setCartItems(parsed.getCartItems());
            Fragment billingNew = AppHarness.open(a, FragUtils.FragID.MALL_BILLING_INFO_NEW, cartShip);
            waitFor(() -> gone(billingNew.requireView(), R.id.fragMallBillingInfoNew_loading));
            assertTrue(billingNew instanceof MallBillingInfoFragmentNew);
            assertTrue(billingNew.isResumed());
            View nv = billingNew.requireView();
            assertEquals("Ann", text(nv, R.id.fragMallBillingInfoNew_nameV));
            assertEquals("0912345678", text(nv, R.id.fragMallBillingInfoNew_phoneV));
            assertTrue(nv.findViewById(R.id.fragMallBillingInfoNew_checkout).isShown());
        }
    }
}
