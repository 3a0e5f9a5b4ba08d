/*
 * Runs the billing step of a mall checkout. Once the view exists, it fetches checkout fields
 * asynchronously, fills the name and phone inputs, and builds a country spinner whose first entry
 * is a prompt. It then swaps the loading panel for the checkout panel. While resumed it listens
 * for a store-selection broadcast that copies store details into the shared orderInfo. Order
 * creation checks name, phone and the payment app, logs an analytics event, and runs
 * CreateOrderTask. On success it returns to the mall for cash on delivery, or pops the checkout
 * screens and opens a payment page.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterBillingInfo;
import com.miviria.m1app.datas.AdapterFieldOption;
import com.miviria.m1app.datas.BillingInfo;
import com.miviria.m1app.datas.FieldOption;
import com.miviria.m1app.datas.MallCartCheckoutField;
import com.miviria.m1app.datas.MallCartItem;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.CreateOrderTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetCheckoutFieldsTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallBillingInfoFragmentNew extends MWFragment {

    private static final String TAG = MallBillingInfoFragmentNew.class.getSimpleName();

    /**
     * Payment method value that skips the external payment page and goes straight back to the mall
     * after a successful order.
     */
    private static final String PAYMENT_COD = "cod";

    /**
     * Context captured in onAttach; every toast, task, receiver call and activity cast in this
     * class goes through it.
     */
    private Context mContext;

    private LinearLayout layoutCancel;

    private LinearLayout layoutCheckout;

    private LinearLayout loadingLayout;

    private LinearLayout layoutName;

    private EditText editTextName;

    private LinearLayout layoutPhone;

    private EditText editTextPhone;

    private LinearLayout layoutCountries;

    private LinearLayout layoutCountry;

    private LinearLayout layoutTownship;

    private Spinner spinnerCountries;

    private Spinner spinnerCountry;

    private Spinner spinnerTownship;

    /**
     * Null until checkout fields arrive; refreshCheckoutFields fills it, and updateDefaultInfo may
     * remove entries from it.
     */
    private ArrayList<BillingInfo> billingInfos = null;
    /**
     * Shared order state read by prepareCreateOrder and written by the broadcast receiver; each of
     * them first checks it for null.
     */
    private MallOrderInfo orderInfo;
    /**
     * Set only through newInstance; it stays null if no cart was passed, which logFbEvent
     * tolerates.
     */
    private MallCartShip cartShip;
    private AdapterBillingInfo adapterBillingInfo;

    /**
     * Both are built in onAttach, so they already exist by the time onResume registers the
     * receiver.
     */
    IntentFilter intentFilterCVS;
    CVSReturnReceiver cvsReturnReceiver;

    /**
     * A null cartShip leaves the field unset rather than failing, so callers may pass null.
     */
    public static MallBillingInfoFragmentNew newInstance(MallCartShip cartShip) {
        MallBillingInfoFragmentNew mbifn = new MallBillingInfoFragmentNew();
        if (cartShip != null) {
            mbifn.cartShip = cartShip;
        }
        return mbifn;
    }

    public MallBillingInfoFragmentNew() {
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        if (cvsReturnReceiver != null && intentFilterCVS != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(cvsReturnReceiver, intentFilterCVS, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(cvsReturnReceiver, intentFilterCVS);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);

        // Unregisters on every pause so it pairs with the registration in onResume, keeping one
        // registration per resumed period.
        if (cvsReturnReceiver != null) {
            mContext.unregisterReceiver(cvsReturnReceiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

        intentFilterCVS = new IntentFilter();
        // The action string must match the one the sender uses, and the receiver checks the same
        // string again in onReceive.
        intentFilterCVS.addAction("PREF_CVS_RETURN");
        cvsReturnReceiver = new CVSReturnReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_billing_info_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initViews, because the fetch callback writes into the name,
        // phone and country views.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutCancel = view.findViewById(R.id.fragMallBillingInfoNew_cancel);
        layoutCheckout = view.findViewById(R.id.fragMallBillingInfoNew_checkout);
        loadingLayout = view.findViewById(R.id.fragMallBillingInfoNew_loading);
        layoutName = view.findViewById(R.id.fragMallBillingInfoNew_name);
        editTextName = view.findViewById(R.id.fragMallBillingInfoNew_nameV);
        layoutPhone = view.findViewById(R.id.fragMallBillingInfoNew_phone);
        editTextPhone = view.findViewById(R.id.fragMallBillingInfoNew_phoneV);
        layoutCountry = view.findViewById(R.id.fragMallBillingInfoNew_country);
        spinnerCountry = view.findViewById(R.id.fragMallBillingInfoNew_countryV);

    }

    private void initViews() {
        // Cancel pops the top back-stack entry, which returns the user to the screen that opened
        // this one.
        layoutCancel.setOnClickListener(view -> ((MWMainActivity) mContext).getSupportFragmentManager().popBackStack());

        // The fetch runs asynchronously; loading stays visible until refreshCheckoutFields runs,
        // and if the task reports failure the loading panel is never hidden.
        getCheckoutFields();
    }

    private void getCheckoutFields() {
        GetCheckoutFieldsTask task = new GetCheckoutFieldsTask(mContext);
        task.setTaskCallback(new GetCheckoutFieldsTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, MallCartCheckoutField checkoutField) {
                if (isSuccess) {
                    refreshCheckoutFields(checkoutField);
                }
            }
        });
        task.execute();
    }

    /**
     * Routes each field by key into its view: billing_name and billing_phone fill the inputs,
     * billing_country builds the spinner, and other keys are ignored.
     */
    private void refreshCheckoutFields(MallCartCheckoutField cartCheckoutField) {
        if (cartCheckoutField != null) {
            // Every key must be non-null, because switching on a null String throws
            // NullPointerException.
            billingInfos = cartCheckoutField.getBillingInfos();

            for (BillingInfo info : billingInfos) {
                String key = info.getKey();
                String value = info.getValue();
                Log.e(TAG, "key: " + key + ", value: " + value);
                switch (key) {
                    case "billing_name":
                        editTextName.setText(value);
                        break;
                    case "billing_country":
                        updateCountry(info);
                        break;
                    case "billing_phone":
                        editTextPhone.setText(value);
                        break;
                }
            }
        }

        // Runs even when the field object is null, so the checkout panel appears with empty inputs
        // instead of an endless spinner.
        loadingLayout.setVisibility(View.GONE);
        layoutCheckout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the spinner from the options with the prompt inserted first, then preselects the
     * saved country when checkDefaultCountry finds a match.
     */
    private void updateCountry(BillingInfo billingInfo) {
        ArrayList<FieldOption> options = getOptions(billingInfo);
        AdapterFieldOption countryJsonAdapter = new AdapterFieldOption(mContext, options);
        spinnerCountry.setAdapter(countryJsonAdapter);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "ViewHolderSpinnerCountry onItemSelected");
                // The spinner's child at index 0 is the view showing the current selection; it can
                // be null before layout, hence the check.
                if (parent.getChildAt(0) != null) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        int country = checkDefaultCountry(billingInfo);
        // A result of 0 means no match or a match at the first position; either way the spinner
        // keeps its first entry.
        if (country > 0) {
            spinnerCountry.setSelection(country);
        }
    }

    private void updateBillInfo(String billing_address_v2_1, String billing_address_v2_2) {
        Log.e(TAG, "updateBillInfo " + billing_address_v2_1 + ", " + billing_address_v2_2);
        orderInfo.setBilling_address_v2_1(billing_address_v2_1);
        orderInfo.setBilling_address_v2_2(billing_address_v2_2);
    }

    /**
     * Copies the three saved address parts into orderInfo. Only the first two entries are then
     * removed from billingInfos. For example, a list of 5 with both keys leaves 3, and
     * billing_address_v2_3 stays.
     */
    private void updateDefaultInfo() {
        if (orderInfo != null && billingInfos != null) {
            ArrayList<BillingInfo> billingInfosTemp = new ArrayList<>();
            for (BillingInfo info : billingInfos) {
                String key = info.getKey();
                String value = info.getValue();
                if (key.equals("billing_address_v2_1")) {
                    orderInfo.setBilling_address_v2_1(value);
                    billingInfosTemp.add(info);
                    continue;
                }
                if (key.equals("billing_address_v2_2")) {
                    orderInfo.setBilling_address_v2_2(value);
                    billingInfosTemp.add(info);
                    continue;
                }
                if (key.equals("billing_address_v2_3")) {
                    orderInfo.setBilling_address_v2_3(value);
                }
            }
            // Removal happens after the loop, because removing inside the for-each would throw
            // ConcurrentModificationException.
            billingInfos.removeAll(billingInfosTemp);
            Log.e(TAG, "    >> " + billingInfos.size());

        }
    }

    /**
     * Validates first and returns early with a toast, so no task starts on missing input. An empty
     * name stops here even if the phone is also empty, since name is checked first.
     */
    private void prepareCreateOrder() {
        if (orderInfo != null) {
            String name = orderInfo.getBilling_name();
            String phone = orderInfo.getBilling_phone();
            String country = orderInfo.getBilling_address_v2_3();
            String town = orderInfo.getBilling_country();
            String ship_method = orderInfo.getShipping_method();
            String paymentMethod = orderInfo.getPayment_method();
            String storeId = orderInfo.getCvs_store_id();
            if (TextUtils.isEmpty(name) || name == null) {
                Toast.makeText(mContext, mContext.getString(R.string.item_enter_name), Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(phone) || phone == null) {
                Toast.makeText(mContext, mContext.getString(R.string.item_enter_phone), Toast.LENGTH_LONG).show();
                return;
            }

            // The analytics event is logged once validation passes, even if the payment-app check
            // below then aborts.
            logFbEvent();

            // For this method the payment app must be installed with versionCode at least 230; a
            // lower version or a missing package shows a toast and stops before any order is
            // created.
            if (TextUtils.equals(paymentMethod, "linepay")) {
                //check if line install
                try {
                    final PackageInfo info = mContext.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
                    int iCurrentVersion = info.versionCode;
                    if (230 > iCurrentVersion) {
                        Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old) + "(" + iCurrentVersion + ")", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old) + "(NF)", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The loading panel shows and checkout is made non-clickable while the order task
            // runs; only the loading panel is restored in the callbacks.
            loadingLayout.setVisibility(View.VISIBLE);
            layoutCheckout.setClickable(false);

            final String paymentMethod1 = paymentMethod;
            CreateOrderTask task = new CreateOrderTask(mContext, orderInfo, cartShip);
            task.setTaskCallback(new CreateOrderTask.TaskCallback() {
                @Override
                public void onFinish(boolean isSuccess, String url) {
                    loadingLayout.setVisibility(View.GONE);
                    if (isSuccess) {
                        // For cash on delivery the user returns to the mall; any other method pops
                        // the checkout screens before opening its payment page.
                        if (paymentMethod.equals(PAYMENT_COD)) {
                            backToMall();
                        } else {
                            cleanFrags();
                            // This method receives the raw URL as the app command, while every
                            // other method gets it wrapped in a webview command.
                            if (TextUtils.equals(paymentMethod1, "linepay")) {
                                displayLinePaymentPage(url);
                            } else {
                                displayPaymentPage(url);
                            }
                        }
                    }
                }

                @Override
                public void createFailed(String reason) {
                    loadingLayout.setVisibility(View.GONE);
                    showAlert(reason);
                }
            });
            task.execute();
        }
    }

    /**
     * Sums price times quantity across the cart and joins item ids into a quoted list. For
     * example, items 5 (100 × 2) and 9 (50 × 1) give content "['5','9']" and a value of 250.
     */
    private void logFbEvent() {
        if (cartShip != null && cartShip.getCartItems() != null) {
            double price = 0.0;
            String content = "[";
            for (int i = 0; i < cartShip.getCartItems().size(); i++) {
                MallCartItem item = cartShip.getCartItems().get(i);
                content += "'" + item.getId() + "'";
                if (i < cartShip.getCartItems().size() - 1) {
                    content += ",";
                }
                price = price + (item.getPrice() * item.getQuantityInCart());
            }
            content += "]";

            Bundle params = new Bundle();
            params.putString("fb_currency", "TWD");
            params.putString("fb_content_type", "product");
            params.putString("fb_content_id", content);
            AppEventsLogger
                    .newLogger(mContext)
                    .logEvent("fb_mobile_add_payment_info", price, params);
        }
    }

    /**
     * Posting to the main looper runs the replacements on the UI thread whichever thread the task
     * callback used. The dashboard is requested first, then the mall, so the mall is the last
     * fragment requested.
     */
    private void backToMall() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
            }
        };
        mainHandler.post(myRunnable);
    }

    private void showAlert(String reason) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, "Create Failed", reason, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * The command becomes "mwapp:" followed by JSON such as
     * {"cmd":"webview","auth":"1","url":"…"}; a JSONException is only printed, and then nothing is
     * sent.
     */
    private void displayPaymentPage(String url) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd", "webview");
            dataJson.put("auth", "1");
            dataJson.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayLinePaymentPage(String url) {
        UtilsMgr.sendMwAppCmd(mContext, url);
    }

    /**
     * Requests three back-stack pops; popBackStack is queued and runs asynchronously, and nothing
     * happens when the fragment manager is null.
     */
    private void cleanFrags() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Returns the index of the first option whose key equals the saved value, or 0 if there is
     * none. For example, value "TW" at index 3 returns 3. The value must be non-null, because it
     * is the receiver of equals.
     */
    private int checkDefaultCountry(BillingInfo info) {
        int ret = 0;

        String value = info.getValue();
        Log.e(TAG, "checkDefaultCountry value: " + value);

        ArrayList<FieldOption> options = info.getOptions();
        for (int i = 0; i < options.size(); i++) {
            Gson gson = new Gson();
            String key = options.get(i).getKey();
            Log.e(TAG, "key: " + key);
            Log.e(TAG, "gson: " + gson.toJson(options.get(i)));
            if (value.equals(options.get(i).getKey())) {
                ret = i;
                Log.e(TAG, "checkDefaultCountry     >> " + i);
                return ret;
            }
        }

        return ret;
    }

    /**
     * Inserts a prompt option with no key at position 0, so the real options shift up by one in
     * the list the spinner shows.
     */
    private ArrayList<FieldOption> getOptions(BillingInfo info) {

        ArrayList<FieldOption> options = info.getOptions();
        // placeholder entry shown first in the spinner
        FieldOption fieldOption = new FieldOption();
        fieldOption.setValue(mContext.getString(R.string.item_choose_nation));
        options.add(0, fieldOption);

        return options;
    }

    /**
     * Messages dispatched to this fragment are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598085;
    }

    /**
     * Copies the selected store's ID, name, phone, address and subtype from the broadcast's JSON
     * extra into orderInfo; broadcasts are ignored while orderInfo is null.
     */
    public class CVSReturnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("PREF_CVS_RETURN") && orderInfo != null) {
                String jsonStr = intent.getStringExtra("PREF_CVS_RETURN");
                Gson gson = new Gson();
                JSONObject jsonObject = gson.fromJson(jsonStr, JSONObject.class);
                String CVSStoreID = "";
                String CVSStoreName = "";
                String CVSTelephone = "";
                String CVSAddress = "";
                String CVSSubType = "";
                try {
                    // A key that is absent or JSON null keeps its empty-string default. If a read
                    // throws, values read before it stay and the rest remain empty, and they are
                    // still written to orderInfo below.
                    if (!jsonObject.isNull("CVSStoreID")) {
                        CVSStoreID = jsonObject.getString("CVSStoreID");
                    }
                    if (!jsonObject.isNull("CVSStoreName")) {
                        CVSStoreName = jsonObject.getString("CVSStoreName");
                    }
                    if (!jsonObject.isNull("CVSTelephone")) {
                        CVSTelephone = jsonObject.getString("CVSTelephone");
                    }
                    if (!jsonObject.isNull("CVSAddress")) {
                        CVSAddress = jsonObject.getString("CVSAddress");
                    }
                    if (!jsonObject.isNull("CVSSubType")) {
                        CVSSubType = jsonObject.getString("CVSSubType");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //update
                orderInfo.setCvs_store_id(CVSStoreID);
                // All five fields are overwritten on each broadcast, so a later store selection
                // fully replaces an earlier one.
                orderInfo.setCvs_store_name(CVSStoreName);
                orderInfo.setCvs_store_addr(CVSAddress);
                orderInfo.setCvs_store_phone(CVSTelephone);
                orderInfo.setCvs_subtype(CVSSubType);
                Log.e(TAG, "cvs_subtype: " + CVSSubType);
            }
        }
    }
}
