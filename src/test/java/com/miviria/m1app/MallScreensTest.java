package com.miviria.m1app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.connects.mwapiv1.MwMall;
import com.miviria.m1app.datas.CvsType;
import com.miviria.m1app.datas.DonateUnit;
import com.miviria.m1app.datas.MallCart;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.ShipWay;
import com.miviria.m1app.frgs.MallBillingInfoFragment;
import com.miviria.m1app.frgs.MallBillingInfoFragmentNew;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.InvoiceView;
import com.miviria.m1app.views.SpinnerViewCvsType;
import com.miviria.m1app.views.SpinnerViewShipWay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;

/** The mall's billing forms beside the checkout job (MallJobsTest), against the backend stand-in's Mall area. */
@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {
    @Before
    public void realSpinnerSelection() {
        // The property is set before each test and cleared in the After method, so it holds only
        // for this class's tests and does not carry into other tests in the same JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Maps each adapter item to its shown text: a ShipWay or CvsType gives its title, and anything
     * else is cast to DonateUnit for its name. An item of another type therefore fails with
     * ClassCastException, and a null item fails on getName.
     */
    static List<String> titles(SpinnerAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            out.add(item instanceof ShipWay ? ((ShipWay) item).getTitle()
                    : item instanceof CvsType ? ((CvsType) item).getTitle() : ((DonateUnit) item).getName());
        }
        return out;
    }

    /**
     * Store pickup adds the convenience-store picker with the store's types, and the invoice offers the store's
     * charities; the new billing form opens with the cart's shipping and fills in the buyer's name and phone,
     * which the checkout fields take from the member's last order.
     */
    @Test
    public void billingFormsOfferStorePickupCharitiesAndTheLastBuyer() throws Exception {
        try (BackendServer server = BackendServer.start(0)) {
            AppHarness.pointAt(server);
            MwPref pref = AppHarness.loggedIn("Ann", "ann@example.org", "secret12");
            // The order gives the member a previous order for the new form to read its buyer from,
            // and the cart item makes the cart non-empty.
            MallJobsTest.order(pref, 201, 1, null, "cod");
            assertTrue(new MwMall(pref).setProductItemInCart(1013, 1).isOK());
            MWMainActivity a = AppHarness.launch().get();

            MallCart cart = MallCart.getInstances(new MwMall(pref).getCartItems().ret_str);
            MallCartShip ship = cart.getMallCartShip();
            // The ship object passed to both forms carries the cart's items as well as its
            // shipping data.
            ship.setCartItems(cart.getCartItems());
            Fragment billing = AppHarness.open(a, FragUtils.FragID.MALL_BILLING_INFO, ship);
            View bv = billing.requireView();
            // The form loads after opening, so its spinners are read only once the loading view is
            // gone.
            MallJobsTest.waitFor("the billing form", () -> MallJobsTest.gone(bv, R.id.fragMallBillingInfo_loading));
            assertTrue(billing instanceof MallBillingInfoFragment);
            Spinner ways = MallJobsTest.find(bv, SpinnerViewShipWay.class).get(0).findViewById(R.id.viewSpinnerPayment_item);
            assertEquals(List.of(a.getString(R.string.item_ship_method), "Home delivery", "Convenience store pickup"), titles(ways.getAdapter()));
            assertTrue(MallJobsTest.find(bv, SpinnerViewCvsType.class).isEmpty());
            // Index 2 is "Convenience store pickup" in the list checked above, and the store
            // picker appears only after that choice.
            ways.setSelection(2);
            MallJobsTest.waitFor("the store picker", () -> !MallJobsTest.find(bv, SpinnerViewCvsType.class).isEmpty());
            Spinner cvs = MallJobsTest.find(bv, SpinnerViewCvsType.class).get(0).findViewById(R.id.viewSpinnerPayment_item);
            assertEquals(List.of(a.getString(R.string.item_cvs_method), "7-11", "Family Mart"), titles(cvs.getAdapter()));
            RecyclerView form = bv.findViewById(R.id.fragMallBillingInfo_content);
            // Scrolling to the last row makes the RecyclerView bind the notes row that holds the
            // invoice view, and idling the main looper lets that layout run.
            form.scrollToPosition(form.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            InvoiceView invoice = null;
            // Several InvoiceViews can be found, so the last visible one is kept.
            for (InvoiceView iv : MallJobsTest.find(bv, InvoiceView.class)) if (iv.getVisibility() == View.VISIBLE) invoice = iv;
            assertNotNull("the notes row shows the invoice choice", invoice);
            assertEquals(List.of("Children's charity", "Animal shelter"), titles(MallJobsTest.find(invoice, Spinner.class).get(0).getAdapter()));

            // The same ship object opens the new form, so both forms start from the same cart.
            Fragment billingNew = AppHarness.open(a, FragUtils.FragID.MALL_BILLING_INFO_NEW, ship);
            View nv = billingNew.requireView();
            MallJobsTest.waitFor("the new billing form", () -> MallJobsTest.gone(nv, R.id.fragMallBillingInfoNew_loading));
            assertTrue(billingNew instanceof MallBillingInfoFragmentNew);
            assertEquals("Ann", MallJobsTest.text(nv, R.id.fragMallBillingInfoNew_nameV));
            assertEquals("0912345678", MallJobsTest.text(nv, R.id.fragMallBillingInfoNew_phoneV));
            assertTrue(nv.findViewById(R.id.fragMallBillingInfoNew_checkout).isShown());
        }
    }
}
