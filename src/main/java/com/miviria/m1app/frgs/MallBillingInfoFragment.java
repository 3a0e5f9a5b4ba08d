/*
 * Shows the checkout form for one cart shipment and turns it into an order. Once the view exists,
 * the checkout fields are fetched in the background. They fill a RecyclerView adapter and a set of
 * spinners, which all write into one shared MallOrderInfo. Choosing a shipping method swaps
 * between a store-pickup row set and a full-address row set, and a store picked elsewhere comes
 * back through a broadcast. Tapping checkout validates orderInfo, creates the order and routes by
 * payment method. The broadcast receiver is built in onAttach, registered in each onResume and
 * unregistered in each onPause.
 */
package com.miviria.m1app.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterBillingInfo;
import com.miviria.m1app.datas.BillingInfo;
import com.miviria.m1app.datas.CvsType;
import com.miviria.m1app.datas.MallCartCheckoutField;
import com.miviria.m1app.datas.MallCartItem;
import com.miviria.m1app.datas.MallCartShip;
import com.miviria.m1app.datas.MallOrderInfo;
import com.miviria.m1app.datas.Payment;
import com.miviria.m1app.datas.ShipWay;
import com.miviria.m1app.datas.ShippingStore;
import com.miviria.m1app.frgs.utils.AlertCaller;
import com.miviria.m1app.frgs.utils.CreateOrderTask;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.GetCheckoutFieldsTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.views.SpinnerViewCountryTown;
import com.miviria.m1app.views.SpinnerViewCvsType;
import com.miviria.m1app.views.SpinnerViewPayment;
import com.miviria.m1app.views.SpinnerViewShipWay;
import com.miviria.m1app.views.SpinnerViewShippingStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallBillingInfoFragment extends MWFragment {
	private static final String TAG = MallBillingInfoFragment.class.getSimpleName();
	/**
	 * Payment value for which a successful order opens the order's content page instead of an
	 * external payment page.
	 */
	private static final String PAYMENT_COD = "cod";
	private Context mContext;
	/**
	 * Set only through newInstance and left null when that gets null; read by logFbEvent and
	 * handed to CreateOrderTask.
	 */
	private MallCartShip cartShip;

	/**
	 * Created in initViews and passed by reference to the adapter and every spinner, so their
	 * selections, the receiver's store fields and the invoice data all meet here for
	 * prepareCreateOrder.
	 */
	private MallOrderInfo orderInfo;
	/**
	 * Built lazily the first time ecpay_shipping is chosen, so it can still be null in the
	 * receiver, the store listener and prepareCreateOrder.
	 */
	private SpinnerViewCvsType spinnerViewCvsType = null;
	private SpinnerViewShipWay spinnerViewShipWay;
	private SpinnerViewShippingStore spinnerViewShippingStore;
	private SpinnerViewPayment spinnerViewPayment;
	private SpinnerViewCountryTown spinnerViewCountryTown;

	private RecyclerView recyclerView;
	private LinearLayout loadingLayout;
	private LinearLayout layoutCheckout;

	private AdapterBillingInfo adapterBillingInfo;

	/**
	 * Server billing rows minus the county/town rows removed by updateDefaultInfo; null until the
	 * fields arrive.
	 */
	private ArrayList<BillingInfo> billingInfos = null;

	CVSReturnReceiver cvsReturnReceiver;
	IntentFilter intentFilterCVS;


	/**
	 * A null cartShip leaves the field null rather than replacing it with an empty shipment.
	 */
	public static MallBillingInfoFragment newInstance(MallCartShip cartShip) {
		MallBillingInfoFragment fragment = new MallBillingInfoFragment();
		if(cartShip != null){
			fragment.cartShip = cartShip;
		}
		return fragment;
	}

	/**
	 * Reads a JSON string extra describing the picked store and copies five store fields into
	 * orderInfo. Keys that are absent or JSON null stay as empty strings. Broadcasts that arrive
	 * before orderInfo exists are dropped.
	 */
	public class CVSReturnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			if (i.getAction().equals("PREF_CVS_RETURN")) {
				if (orderInfo != null) {
					Gson gsonObj = new Gson();
					JSONObject obj = gsonObj.fromJson(i.getStringExtra("PREF_CVS_RETURN"), JSONObject.class);

					String CVSStoreID = "";
					String CVSStoreName = "";
					String CVSTelephone = "";
					String CVSAddress = "";
					String CVSSubType = "";

					// If parsing stops with a JSONException, the fields read so far are kept, the
					// rest stay empty, and all five are still written, replacing any earlier
					// store.
					try {
						if (!obj.isNull("CVSStoreID")) {
							CVSStoreID = obj.getString("CVSStoreID");
						}
						if (!obj.isNull("CVSStoreName")) {
							CVSStoreName = obj.getString("CVSStoreName");
						}
						if (!obj.isNull("CVSTelephone")) {
							CVSTelephone = obj.getString("CVSTelephone");
						}
						if (!obj.isNull("CVSAddress")) {
							CVSAddress = obj.getString("CVSAddress");
						}
						if (!obj.isNull("CVSSubType")) {
							CVSSubType = obj.getString("CVSSubType");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					orderInfo.setCvs_store_id(CVSStoreID);
					orderInfo.setCvs_store_name(CVSStoreName);
					orderInfo.setCvs_store_addr(CVSAddress);
					orderInfo.setCvs_store_phone(CVSTelephone);
					orderInfo.setCvs_subtype(CVSSubType);

					Log.e(TAG, "cvs_subtype: " + CVSSubType);

					// Example: name "A" and address "B" give "A, B". Name alone gives "A, ". Both
					// empty give "".
					String returnInfo = "";
					if (!CVSStoreName.isEmpty()) {
						returnInfo += CVSStoreName + ", ";
					}
					if (!CVSAddress.isEmpty()) {
						returnInfo += CVSAddress;
					}
					if(spinnerViewCvsType != null){
						spinnerViewCvsType.showCvsReturn(returnInfo);
					}

				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity) getActivity()).addFrag(this);
		if (cvsReturnReceiver != null && intentFilterCVS !=null) {
			// RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from inside this app.
			ContextCompat.registerReceiver(mContext, cvsReturnReceiver, intentFilterCVS, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity) getActivity()).removeFrag(this);
		if(cvsReturnReceiver != null){
			// Mirrors the registration in onResume, so the receiver is live only while the
			// fragment is resumed.
			mContext.unregisterReceiver(cvsReturnReceiver);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for the fragment's lifetime; backOrderContent later casts it to MWMainActivity.
		mContext = context;

		intentFilterCVS = new IntentFilter();
		intentFilterCVS.addAction("PREF_CVS_RETURN");
		cvsReturnReceiver = new CVSReturnReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_mall_billing_info, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		// findViews must run first, because initViews uses the views it looks up.
		initViews();
	}

	private void findViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.fragMallBillingInfo_content);
		layoutCheckout = (LinearLayout) view.findViewById(R.id.fragMallBillingInfo_checkout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.fragMallBillingInfo_loading);
	}

	private void initViews() {
		// A new order object is made on each view creation, and every spinner created afterwards
		// binds to this instance.
		orderInfo = new MallOrderInfo();
		// Loading stays shown and checkout hidden until refreshCheckoutFields runs.
		loadingLayout.setVisibility(View.VISIBLE);
		layoutCheckout.setVisibility(View.INVISIBLE);
		layoutCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				prepareCreateOrder();
			}
		});
		// The adapter starts empty; rows are added only once the fetched fields arrive.
		adapterBillingInfo = new AdapterBillingInfo(mContext, orderInfo, new ArrayList<BillingInfo>());
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

		recyclerView.setAdapter(adapterBillingInfo);
		getCheckoutFields();
	}

	private void getCheckoutFields() {
		GetCheckoutFieldsTask task = new GetCheckoutFieldsTask(mContext);
		task.setTaskCallback(new GetCheckoutFieldsTask.TaskCallback() {
			@Override
			public void onFinish(boolean result, MallCartCheckoutField checkoutField) {
				// When result is false nothing is refreshed, so the loading layout stays up and
				// checkout stays invisible.
				if (result) {
					refreshCheckoutFields(checkoutField);
				}
			}
		});
		task.execute();
	}

	private void refreshCheckoutFields(MallCartCheckoutField checkoutField) {
		if (checkoutField != null) {
			billingInfos = checkoutField.getBillingInfos();
			updateDefaultInfo();
			final ArrayList<Payment> payments = checkoutField.getPayments();
			final ArrayList<ShipWay> shipWays = checkoutField.getShipWays();
			final ArrayList<CvsType> cvsTypes = checkoutField.getCvsTypes();

			if (adapterBillingInfo != null) {
				adapterBillingInfo.updateDonateUnits(checkoutField.getDonateUnits());
				// The initial rows are only name, phone and comments; the rest of the list is
				// shown later, when a shipping method other than ecpay_shipping is chosen.
				adapterBillingInfo.add(normalInfo(), true);

				if (shipWays != null) {
					spinnerViewShipWay = new SpinnerViewShipWay(mContext, null, orderInfo, shipWays);
					adapterBillingInfo.addRowShipway(spinnerViewShipWay);
					spinnerViewShipWay.setupViewListener(new SpinnerViewShipWay.SpinnerViewListener() {
						@Override
						public void updateShipWay(String shipWayValue) {
							Log.e(TAG, "updateShipWay: " + shipWayValue);
							orderInfo.setShipping_method(shipWayValue);
							// ecpay_shipping switches to the store-pickup rows. Any other value,
							// including null, switches to the full-address rows.
							if (shipWayValue != null && shipWayValue.equals("ecpay_shipping")) {
								displayCvstype(cvsTypes);
							} else {
								displayCvstype(null);
							}
						}
					});
				}
				if (payments != null) {
					spinnerViewPayment = new SpinnerViewPayment(mContext, null, orderInfo, payments);
					adapterBillingInfo.addRowPayment(spinnerViewPayment);
				}

				// The store spinner is created here but added to the adapter only in
				// displayCvstype's store-pickup branch. A store picked in it is forwarded to the
				// store-type spinner if that exists.
				if (checkoutField.getShippingStores() != null) {
					spinnerViewShippingStore = new SpinnerViewShippingStore(mContext, null, orderInfo, checkoutField.getShippingStores());
					spinnerViewShippingStore.setShippingStoreListener(new SpinnerViewShippingStore.ShippingStoreListener() {
						@Override
						public void onSelect(ShippingStore store) {
							if (spinnerViewCvsType != null) {
								spinnerViewCvsType.updateByShippingHistory(store);
							}
						}
					});
				}


				// Created here but shown only in the full-address branch of displayCvstype; a
				// county/town choice overwrites the defaults copied by updateDefaultInfo.
				if (checkoutField.getHashMapCountryTown() != null) {
					spinnerViewCountryTown = new SpinnerViewCountryTown(mContext, null, orderInfo, checkoutField.getHashMapCountryTown(),
							checkoutField.getBillingCountry());
					spinnerViewCountryTown.setSpinnerViewListener(new SpinnerViewCountryTown.SpinnerViewListener() {
						@Override
						public void onSelect(String county,String town) {
							updateBillInfo(county,town);
						}
					});
				}

			}
		}
		// Runs even when checkoutField is null, so checkout becomes tappable with an empty form.
		loadingLayout.setVisibility(View.GONE);
		layoutCheckout.setVisibility(View.VISIBLE);
	}

	private void updateBillInfo(String county,String town){
		orderInfo.setBilling_address_v2_1(county);
		orderInfo.setBilling_address_v2_2(town);

	}

	/**
	 * A non-null list selects the store-pickup layout and null selects the address layout. Because
	 * the store-type spinner is reused across switches, it is reset when leaving pickup.
	 */
	private void displayCvstype(ArrayList<CvsType> cvsTypes) {
		if (adapterBillingInfo != null) {

			if (cvsTypes != null) {
				if (spinnerViewCvsType == null) {
					spinnerViewCvsType = new SpinnerViewCvsType(mContext, null, orderInfo, cvsTypes);
				}
				// Shipping-store row is added before the store-type row, which sets their order in
				// the adapter.
				adapterBillingInfo.add(normalInfo(), true);


				if (spinnerViewShippingStore != null) {
					adapterBillingInfo.addRowShippingStore(spinnerViewShippingStore);
				}
				adapterBillingInfo.addRowCvsType(spinnerViewCvsType);

				// The county/town row is removed because the ecpay_shipping checks in
				// prepareCreateOrder need only phone and store id, not country or address.
				adapterBillingInfo.removeRowCountryTown();
			} else {
				if (spinnerViewCvsType != null) {
					spinnerViewCvsType.resetCvsType();
				}
				// Restores the full billing list that was replaced by normalInfo in the pickup
				// branch.
				adapterBillingInfo.add(billingInfos, true);
				adapterBillingInfo.removeRowCvsType();
				adapterBillingInfo.removeRowShippingHistory();

				if (spinnerViewCountryTown != null) {
					adapterBillingInfo.addRowCountryTown(spinnerViewCountryTown);
				}

			}

		}
	}

	/**
	 * Returns a new list with only comments, name and phone, in server order, and leaves
	 * billingInfos untouched; returns null when billingInfos is null. Example: [billing_name,
	 * billing_address_v2_3, billing_phone] gives [billing_name, billing_phone].
	 */
	private ArrayList<BillingInfo> normalInfo() {
		ArrayList<BillingInfo> returnValue = null;

		if (billingInfos != null) {
			ArrayList<BillingInfo> handledList = new ArrayList<>();
			for (BillingInfo info : billingInfos) {
				String key = info.getKey();
				String showName = info.getValue();
				if(Consts.showDebug(3)){
					Log.e(TAG, "key: "+key+", value: "+showName);
				}
				switch (key) {
					case "order_comments":
					case "billing_name":
					case "billing_phone":
						handledList.add(info);
						break;
				}
			}
			returnValue = handledList;

		}
		return returnValue;
	}

	/**
	 * Copies the default county and town (billing_address_v2_1/_v2_2) into orderInfo and takes those two rows out of
	 * billingInfos. They are then edited through the country/town spinner instead of as plain
	 * rows. The v2_3 address line is copied but kept as a row. This must run before normalInfo or
	 * the adapter sees the list, so the removed rows never show.
	 */
	private void updateDefaultInfo() {
		if (orderInfo != null && billingInfos != null) {
			ArrayList<BillingInfo> removeList = new ArrayList<>();

			for (BillingInfo info : billingInfos) {
				String key = info.getKey();
				String showName = info.getValue();

				if (key.equals("billing_address_v2_1")) {
					orderInfo.setBilling_address_v2_1(showName);
					removeList.add(info);
				} else if (key.equals("billing_address_v2_2")) {
					orderInfo.setBilling_address_v2_2(showName);
					removeList.add(info);
				} else if (key.equals("billing_address_v2_3")) {
					orderInfo.setBilling_address_v2_3(showName);
				}

			}
			// Entries are removed after the loop, because removing inside the for-each would throw
			// ConcurrentModificationException.
			billingInfos.removeAll(removeList);
			Log.e(TAG, "    >> " + billingInfos.size());
		}
	}

	private void prepareCreateOrder() {
		if (orderInfo != null) {
			// Invoice fields are copied only when invoice_type is present, and each sub-field only
			// when it is non-null; other values already in orderInfo stay as they were.
			JSONObject invoiceData = adapterBillingInfo.getInvoiceData();
			if (invoiceData != null) {
				Log.e(TAG, "getInvoiceData>>" + invoiceData.toString());
				try {
					if (!invoiceData.isNull("invoice_type")) {
						orderInfo.invoice_type = invoiceData.getString("invoice_type");

						if (!invoiceData.isNull("invoice_sub_type")) {
							orderInfo.invoice_sub_type = invoiceData.getString("invoice_sub_type");
						}
						if (!invoiceData.isNull("invoice_barcode")) {
							orderInfo.invoice_barcode = invoiceData.getString("invoice_barcode");
						}
						if (!invoiceData.isNull("natural_person_barcode")) {
							orderInfo.natural_person_barcode = invoiceData.getString("natural_person_barcode");
						}
						if (!invoiceData.isNull("invoice_donate")) {
							orderInfo.invoice_donate = invoiceData.getString("invoice_donate");
						}
						if (!invoiceData.isNull("invoice_gui_number")) {
							orderInfo.invoice_gui_number = invoiceData.getString("invoice_gui_number");
						}
						if (!invoiceData.isNull("invoice_company")) {
							orderInfo.invoice_company = invoiceData.getString("invoice_company");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// check data
			String billing_name = orderInfo.getBilling_name();
			String billing_phone = orderInfo.getBilling_phone();
			String billing_address_v2_3 = orderInfo.getBilling_address_v2_3();
			String billing_country = orderInfo.getBilling_country();
			String shipping_method = orderInfo.getShipping_method();
			String paymentMethod = orderInfo.getPayment_method();
			String cvs_store_id = orderInfo.getCvs_store_id();

			// Checks run in order and stop at the first gap: shipping method, then the
			// method-specific fields, then payment, name and phone. A missing shipping method
			// opens its spinner and creates no order.
			if (TextUtils.isEmpty(shipping_method) || shipping_method == null) {
				spinnerViewShipWay.letUserSelectShipMethod();
			} else {
				if (shipping_method.equals("ecpay_shipping")) {
					// Length counts characters: "0912345678" (10) passes, while "091234567" (9)
					// shows the toast.
					if (billing_phone == null || billing_phone.length() < 10) {
						Toast.makeText(mContext, mContext.getString(R.string.phone_must_be_a_ten_digits_number), Toast.LENGTH_LONG).show();
						return;
					} else if (TextUtils.isEmpty(cvs_store_id) || cvs_store_id == null) {
						spinnerViewCvsType.letUserSelectShipMethod();
						return;
					}

				} else {
					// The country must be non-empty and must not equal the placeholder prompt
					// string; the address line v2_3 must also be filled.
					if (TextUtils.isEmpty(billing_country) || billing_country == null ||
							billing_country.equals(mContext.getString(R.string.item_choose_nation))) {
						Toast.makeText(mContext, mContext.getString(R.string.item_choose_nation), Toast.LENGTH_SHORT).show();
						return;
					} else if (TextUtils.isEmpty(billing_address_v2_3) || billing_address_v2_3 == null) {
						Toast.makeText(mContext, mContext.getString(R.string.item_enter_address), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				if (TextUtils.isEmpty(paymentMethod) || paymentMethod == null) {
					spinnerViewPayment.letUserSelectShipMethod();
				} else if (TextUtils.isEmpty(billing_name) || billing_name == null) {
					Toast.makeText(mContext, mContext.getString(R.string.item_enter_name), Toast.LENGTH_LONG).show();
					return;
				} else if (TextUtils.isEmpty(billing_phone) || billing_phone == null) {
					Toast.makeText(mContext, mContext.getString(R.string.item_enter_phone), Toast.LENGTH_LONG).show();
					return;
				} else {
					// The analytics event is logged before the app checks, so it is still recorded
					// when a linepay or pxpayplus check returns early.
					logFbEvent();
					Log.e(TAG, "paymentMethod>> " + paymentMethod);

					if (TextUtils.equals(paymentMethod, "linepay")) {
						try {
							// A missing package (NameNotFoundException) or a versionCode below 230
							// both stop checkout; the toast adds the version number or "(NF)"
							// after the message.
							PackageInfo info = mContext.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
							if (info.versionCode < 230) {
								Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old) + "(" +
										info.versionCode + ")", Toast.LENGTH_LONG).show();
								return;
							}
						} catch (PackageManager.NameNotFoundException e) {
							Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old) + "(NF)",
									Toast.LENGTH_LONG).show();
							return;
						}
					} else if (TextUtils.equals(paymentMethod, "pxpayplus")) {
						if (!Consts.isExistApp(mContext, "com.pxpayplus.app")) {
							Toast.makeText(mContext, mContext.getString(R.string.pxpat_does_not_install_on_this_device_or_current_version_is_too_old) + "(NF)",
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					// Checkout is made unclickable while the task runs and is made clickable again
					// only by the OK button of the failure dialog in showAlert.
					loadingLayout.setVisibility(View.VISIBLE);
					layoutCheckout.setClickable(false);
					CreateOrderTask task = new CreateOrderTask(mContext, orderInfo, cartShip);
					task.setTaskCallback(new CreateOrderTask.TaskCallback() {
						@Override
						public void onFinish(boolean success, String returnUrl) {
							Log.e(TAG, "createOrder result>> " + success + ", paymentMethod>> " + paymentMethod + ", url>> " + returnUrl);
							loadingLayout.setVisibility(View.GONE);
							if (success) {
								// On success, cod takes the order id from returnUrl and opens the
								// order page. linepay and pxpayplus send the URL as-is as a
								// command. Every other method wraps it in a webview command.
								if (paymentMethod.equals(PAYMENT_COD)) {
									String orderID = Consts.getOrderId(returnUrl);
									backOrderContent(orderID);
								} else {
									// Pops three back-stack entries before the payment page is
									// shown.
									cleanFrags();
									if (TextUtils.equals(paymentMethod, "linepay") || TextUtils.equals(paymentMethod, "pxpayplus")) {
										displayLinePaymentPage(returnUrl);
									} else {
										displayPaymentPage(returnUrl);
									}
								}
							}
						}

						@Override
						public void createFailed(String message) {
							loadingLayout.setVisibility(View.GONE);
							showAlert(message);
						}
					});
					task.execute();
				}
			}
		}
	}

	/**
	 * Sums price times quantity over the cart and lists item ids in a bracketed string. Example:
	 * items "a" (price 100, quantity 2) and "b" (price 50, quantity 1) give 250.0 and "['a','b']".
	 */
	private void logFbEvent() {
		if (cartShip != null && cartShip.getCartItems() != null) {
			double valueToSum = 0.0f;
			String productIdsString = "[";
			for (int i = 0; i < cartShip.getCartItems().size(); i++) {
				MallCartItem cartItem = cartShip.getCartItems().get(i);
				productIdsString += ("'" + cartItem.getId() + "'");
				if (i < cartShip.getCartItems().size() - 1) {
					productIdsString += ",";
				}
				int quantity = cartItem.getQuantityInCart();
				long itemPrice = cartItem.getPrice();
				valueToSum += (itemPrice * quantity);
			}
			productIdsString += "]";

			Bundle parameters = new Bundle();
			parameters.putString("fb_currency", "TWD");
			parameters.putString("fb_content_type", "product");
			parameters.putString("fb_content_id", productIdsString);

			AppEventsLogger.newLogger(mContext).logEvent("fb_mobile_add_payment_info", valueToSum, parameters);

		}
	}

	private void backOrderContent(final String orderID) {
		// Posting to the main looper makes the fragment replacements run on the UI thread,
		// whatever thread the callback ran on.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
				((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
				((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_CONTENT, false, true, orderID);
			}
		});
	}

	private void showAlert(final String msg) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog's OK restores the clickability that prepareCreateOrder removed.
				AlertCaller.showOkDialog(mContext, "Create Failed", msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						layoutCheckout.setClickable(true);
					}
				});
			}
		});
	}

	/**
	 * Wraps the URL in a JSON command prefixed with "mwapp:". Example: url "U" gives
	 * mwapp:{"cmd":"webview","auth":"1","url":"U"}.
	 */
	private void displayPaymentPage(String url) {
		try {
			JSONObject paymentInfo = new JSONObject();
			paymentInfo.put("cmd", "webview");
			paymentInfo.put("auth", "1");
			paymentInfo.put("url", url);

			String cmd = "mwapp:" + paymentInfo.toString();
			UtilsMgr.sendMwAppCmd(mContext, cmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The URL itself is the command, without a wrapper.
	 */
	private void displayLinePaymentPage(String url) {
		UtilsMgr.sendMwAppCmd(mContext, url);
	}

	private void cleanFrags() {
		// getFragmentManager returns null when the fragment is not attached, so nothing is popped
		// in that case.
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
			getFragmentManager().popBackStack();
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public int msgId() {
		// A fixed constant; msgDispatch below ignores every message it receives.
		return 598067;
	}

	@Override
	public void msgDispatch(Message msg) {

	}

}
