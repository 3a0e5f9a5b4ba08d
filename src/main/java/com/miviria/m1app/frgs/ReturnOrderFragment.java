/*
 * Lets the user request a return for one order. Once the view is created, it shows a loading
 * overlay and runs GetOrderReturnFormTask for the order id. On success it fills the pickup name,
 * phone and address and the goods list, and it shows the bank fields when the form's needBank flag
 * is 1. Tapping a product toggles it in returnProducts, and products marked not returnable are
 * refused. The return button validates the inputs, copies them into the loaded form and sends it
 * with the chosen goods through SetOrderReturnTask; success broadcasts a local order-list refresh
 * and pops the fragment. orderReturnForm stays null until the fetch succeeds, and the bank picker,
 * validation and submit all depend on it.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterReturnGoods;
import com.miviria.m1app.datas.OrderReturnForm;
import com.miviria.m1app.frgs.utils.GetOrderReturnFormTask;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.SetOrderReturnTask;

import java.util.ArrayList;

public class ReturnOrderFragment extends MWFragment {

    private static final String TAG = ReturnOrderFragment.class.getSimpleName();


    private EditText editTextName;
    private EditText editTextPhone;
    private EditText editTextAddress;
    private AdapterReturnGoods adapterReturnGoods;
    private EditText editTextReturnReason;
    private EditText editTextBankName;
    private EditText editTextBankBranch;
    private EditText editTextAccName;
    private EditText editTextAccNumber;
    private RecyclerView recyclerView;
    private Button buttonReturn;
    private LinearLayout layoutBankInfo;
    private LinearLayout layoutLoading;
    private LinearLayout layoutBack;

    /**
     * Set directly by newInstance and read back from the arguments in onAttach.
     */
    private long orderId;
    /**
     * Null until GetOrderReturnFormTask reports success; displayReturnForm assigns it.
     */
    private OrderReturnForm orderReturnForm;
    private Context mContext;
    /**
     * Products chosen for return, toggled by the adapter callback; contains and remove match
     * entries through Product.equals.
     */
    private ArrayList<OrderReturnForm.Product> returnProducts = new ArrayList<>();
    /**
     * The order id is also kept in the arguments, so a system-recreated fragment keeps it.
     */
    public static ReturnOrderFragment newInstance(long theOrderId) {
        ReturnOrderFragment returnOrderFragment = new ReturnOrderFragment();
        returnOrderFragment.orderId = theOrderId;
        Bundle args = new Bundle();
        // The key "orderId" must match the one read in onAttach.
        args.putLong("orderId", theOrderId);
        returnOrderFragment.setArguments(args);
        return returnOrderFragment;
    }



    @Override
    public int msgId() {
        return 598084;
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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if(getArguments() != null){
            // The current field is the default, so a missing key keeps the value from newInstance;
            // after recreation the field starts at 0 and the arguments supply the id.
            orderId = getArguments().getLong("orderId", orderId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_return_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void findViews(View view){
        layoutBack = view.findViewById(R.id.fragReturnOrder_back);
        layoutLoading = view.findViewById(R.id.fragReturnOrder_loading);
        editTextName = view.findViewById(R.id.fragReturnOrder_userName);
        editTextPhone = view.findViewById(R.id.fragReturnOrder_userPhone);
        editTextAddress = view.findViewById(R.id.fragReturnOrder_userAddress);
        editTextBankName = view.findViewById(R.id.fragReturnOrder_bankName);
        editTextReturnReason = view.findViewById(R.id.fragReturnOrder_returnReason);
        editTextBankBranch = view.findViewById(R.id.fragReturnOrder_bankBranch);
        editTextAccName = view.findViewById(R.id.fragReturnOrder_accName);
        editTextAccNumber = view.findViewById(R.id.fragReturnOrder_accNunber);
        layoutBankInfo = view.findViewById(R.id.fragReturnOrder_bankInfo);
        buttonReturn = view.findViewById(R.id.fragReturnOrder_returnButton);
        recyclerView = view.findViewById(R.id.fragReturnOrder_returnGoods);
    }

    private void initViews(){
        // The overlay covers the form until the fetch callback hides it, which it does whether or
        // not the fetch succeeded.
        layoutLoading.setVisibility(View.VISIBLE);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               checkReturnInfo();
            }
        });

        // Tapping the bank name opens the bank picker; showBankList does nothing until the form
        // has loaded.
        editTextBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankList();
            }
        });


        recyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list, and refreshGoods adds the products after the
        // fetch.
        adapterReturnGoods = new AdapterReturnGoods(mContext, new ArrayList<OrderReturnForm.Product>());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterReturnGoods);

        adapterReturnGoods.setAdapterListener(new AdapterReturnGoods.AdapterListener() {
            @Override
            public void onSelectProduct(OrderReturnForm.Product product, RadioButton radioButton) {
                // A product whose returnable flag is 0 only triggers an alert; it is not added,
                // and this code leaves its radio button untouched.
                if(product.returnable == 0){
                    showAlert(mContext.getString(R.string.item_none_return_tip));
                }else{
                    // The second tap on a chosen product removes it and unchecks its button, so
                    // each product appears at most once in the list.
                    if(returnProducts.contains(product)){
                        Log.e(TAG, "updateReturnProducts remove");
                        returnProducts.remove(product);
                        radioButton.setChecked(false);
                    }else{
                        Log.e(TAG, "updateReturnProducts add");
                        returnProducts.add(product);
                        radioButton.setChecked(true);
                    }
                }
            }
        });

        getOrderReturnForm();
    }

    private void showBankList(){
        if(orderReturnForm != null){
            FragmentTransaction fragmentTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentTextPickers dialogFragmentTextPickers = new DialogFragmentTextPickers();
            // Only the bank list is supplied as a source; the second source is null.
            dialogFragmentTextPickers.setupPickerSource(
                    orderReturnForm.getBanks().toArray(new String[0]),
                    null,
                    0,
                    0
            );

            dialogFragmentTextPickers.setTextPickersListener(new DialogFragmentTextPickers.TextPickersListener() {
                @Override
                public void onConfirm(int dataIndex, int subIndex) {
                    // dataIndex indexes the same getBanks list that built the picker array, so it
                    // maps back to the chosen name.
                    updateBankName(dataIndex);
                }
            });
            dialogFragmentTextPickers.show(fragmentTransaction, TAG);
        }
    }

    private void updateBankName(int bankIndex){
        editTextBankName.setText(orderReturnForm.getBanks().get(bankIndex));
    }

    private void checkReturnInfo(){
        boolean isCanReturn = true;
        // The button is made invisible, so it takes no clicks while validation and the request
        // run.
        buttonReturn.setVisibility(View.INVISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        // At least one product must be chosen.
        if(returnProducts.size() == 0){
            isCanReturn = false;
        }
        String address = editTextAddress.getText().toString();
        // Reason, name, phone and address must all be non-empty.
        if(
                TextUtils.isEmpty(editTextReturnReason.getText().toString()) ||
                TextUtils.isEmpty(editTextName.getText().toString()) ||
                TextUtils.isEmpty(editTextPhone.getText().toString()) ||
                TextUtils.isEmpty(editTextAddress.getText().toString())
        ){
            isCanReturn = false;
        }

        // Without a loaded form (before it loads, or after a failed load) the return cannot proceed.
        if(orderReturnForm == null){
            isCanReturn = false;
        }else if(orderReturnForm.getNeedBank() == 1){
            Log.e(TAG, "check bank info");

            if(
                    TextUtils.isEmpty(editTextBankName.getText().toString()) ||
                    TextUtils.isEmpty(editTextAccName.getText().toString()) ||
                    TextUtils.isEmpty(editTextAccNumber.getText().toString()) ||
                    TextUtils.isEmpty(editTextBankBranch.getText().toString())
            ){
                isCanReturn = false;
            }
        }

        if(address.length() <= 0){
            isCanReturn = false;
        }

        // On failure the button is restored, the overlay is hidden, and the user is asked to
        // complete the information.
        if(!isCanReturn){
            buttonReturn.setVisibility(View.VISIBLE);
            layoutLoading.setVisibility(View.GONE);
            showAlert(mContext.getString(R.string.item_please_complete_the_information));
        }else{
            // Bank fields are copied even when no bank is needed, so they may be empty strings.
            orderReturnForm.setBank_account_name(editTextAccName.getText().toString());
            orderReturnForm.setBank_account_no(editTextAccNumber.getText().toString());
            orderReturnForm.setBank_name(editTextBankName.getText().toString());
            orderReturnForm.setBank_branch(editTextBankBranch.getText().toString());
            orderReturnForm.setDesc(editTextReturnReason.getText().toString());
            // Edited name, phone and address are written back to the pickup.
            orderReturnForm.getPickup().pickup_name = editTextName.getText().toString();
            orderReturnForm.getPickup().pickup_phone = editTextPhone.getText().toString();
            orderReturnForm.getPickup().pickup_addr = editTextAddress.getText().toString();
            // The form, now holding the user's edits, is sent together with the selected products.
            SetOrderReturnTask setOrderReturnTask = new SetOrderReturnTask(mContext, orderReturnForm, returnProducts);
            setOrderReturnTask.setTaskCallback(new SetOrderReturnTask.TaskCallback() {
                @Override
                public void onFinish(boolean isReturn) {
                    // On success, other screens are told to refresh before this one closes; the
                    // pop is skipped if the fragment has no activity by then.
                    if(isReturn){
                        Log.e(TAG, "cancel order.");
                        cancelOrderIntent();
                        if(getActivity() != null){
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }else{
                        Log.e(TAG, "cancel failed.");
                        // On failure the button is shown again and a fixed failure message is
                        // displayed.
                        buttonReturn.setVisibility(View.VISIBLE);
                        showAlert("退貨失敗! 請聯絡客服人員");
                    }
                }
            });
            setOrderReturnTask.execute();
        }
    }


    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process for
     * ACTION_REFRESH_ORDER_LIST get the refresh.
     */
    private void cancelOrderIntent(){
        Intent intent = new Intent();
        intent.setAction("ACTION_REFRESH_ORDER_LIST");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }



    /**
     * Shows a one-message dialog through the activity's fragment manager; its read-done listener
     * takes no action.
     */
    private void showAlert(String msg){
        FragmentTransaction fragmentTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        dialogFragmentMessage.setDisplayContent(msg);
        dialogFragmentMessage.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
            @Override
            public void messageReadDone() {

            }
        });
        dialogFragmentMessage.show(fragmentTransaction, TAG);
    }

    private void getOrderReturnForm(){
        GetOrderReturnFormTask getOrderReturnFormTask = new GetOrderReturnFormTask(mContext, orderId);
        getOrderReturnFormTask.setTaskCallback(new GetOrderReturnFormTask.TaskCallback() {
            @Override
            public void onFinish(boolean isGet, OrderReturnForm returnForm) {
                // If the fetch fails, the form stays null and only the overlay is hidden, leaving
                // empty fields.
                if(isGet){
                    displayReturnForm(returnForm);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        getOrderReturnFormTask.execute();
    }

    private void displayReturnForm(OrderReturnForm returnForm){
        orderReturnForm = returnForm;
        editTextName.setText(returnForm.getPickup().pickup_name);
        editTextPhone.setText(returnForm.getPickup().pickup_phone);
        editTextAddress.setText(returnForm.getPickup().pickup_addr);
        // The fetched goods are handed to the adapter to be shown as the selectable list.
        refreshGoods(orderReturnForm.getProducts());

        // Bank info starts hidden and is shown only when needBank equals 1.
        layoutBankInfo.setVisibility(View.GONE);
        if(orderReturnForm.getNeedBank() == 1){
            layoutBankInfo.setVisibility(View.VISIBLE);
        }
    }

    private void refreshGoods(ArrayList<OrderReturnForm.Product> products){
        // Guards against refreshGoods running before initViews has created the adapter.
        if(adapterReturnGoods != null){
            adapterReturnGoods.add(products, true);
        }
    }
}
