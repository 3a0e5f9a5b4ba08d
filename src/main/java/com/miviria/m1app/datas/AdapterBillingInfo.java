/*
 * Builds a checkout form in a RecyclerView. A block of spinner views supplied by the caller
 * (payment, ship way, CVS type, shipping store, country/town) comes first, followed by one row per
 * BillingInfo, shown either as a country spinner or as a label with an edit box. The spinner rows
 * fill positions 0 to extraViewCount-1 through the indexOf* fields, so every BillingInfo lookup
 * subtracts extraViewCount. Edits and spinner choices are written straight into the shared
 * MallOrderInfo by updateOrderInfo, and a country choice is also reported through
 * BillingInfoListener. The comments row hosts an InvoiceView, and getInvoiceData later reads from
 * it.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miviria.m1app.R;
import com.miviria.m1app.views.InvoiceView;
import com.miviria.m1app.views.SpinnerViewCountryTown;
import com.miviria.m1app.views.SpinnerViewCvsType;
import com.miviria.m1app.views.SpinnerViewPayment;
import com.miviria.m1app.views.SpinnerViewShipWay;
import com.miviria.m1app.views.SpinnerViewShippingStore;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterBillingInfo extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = AdapterBillingInfo.class.getSimpleName();

    /**
     * Called with true for any chosen country value other than "TW", and with false for "TW".
     */
    public interface BillingInfoListener{
        void onSelect(boolean isOpenStore);
    }

    /**
     * Keys compared against BillingInfo.getKey() in updateOrderInfo and in the edit-row formatting
     * switch.
     */
    private static final String BILLING_NAME = "billing_name";
    private static final String BILLING_PHONE = "billing_phone";
    private static final String BILLING_ADDRESS = "billing_address_1";
    private static final String BILLING_ADDRESS_V21 = "billing_address_v2_1";//完整
    private static final String BILLING_ADDRESS_V22 = "billing_address_v2_2";//大致
    private static final String BILLING_ADDRESS_V23 = "billing_address_v2_3";//詳細
    private static final String BILLING_COUNTRY = "billing_country";//國家
    private static final String BILLING_COMMENTS = "order_comments";//註解

    /**
     * Kept by reference; add() adopts the passed list itself when none is held yet.
     */
    private ArrayList<BillingInfo> mList;
    private MallOrderInfo orderInfo;
    private BillingInfoListener listener = null;
    private ArrayList<DonateUnit> donateUnits = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The last InvoiceView bound in a comments row; it stays null until such a row has been bound.
     */
    private InvoiceView invoiceViewTemp;

    /**
     * Positions of the spinner rows at the top of the list. 0 also means unset, so an index only
     * counts while its spinner view is non-null, which is what getItemViewType checks.
     */
    private int indexOfPayment = 0;
    private int indexOfShipWay = 0;
    private int indexOfCvsType = 0;
    private int indexOfShippingStore = 0;
    /**
     * Number of spinner rows in front of the data rows; it offsets every BillingInfo position.
     */
    private int extraViewCount = 0;

    private int indexOfCountryTown = 0;
    private SpinnerViewPayment spinnerViewPayment;
    private SpinnerViewShipWay spinnerViewShipWay;
    private SpinnerViewCvsType spinnerViewCvsType;
    private SpinnerViewShippingStore spinnerViewShippingStore;
    private SpinnerViewCountryTown spinnerViewCountryTown;

    /**
     * Data rows take their type from BillingInfo.getInfoType(). Among those types only
     * VIEW_TYPE_COUNTRY has its own layout; every other type outside the spinner set gets the
     * label-plus-edit-text layout.
     */
    public static final int VIEW_TYPE_INFO          = 0;
    public static final int VIEW_TYPE_PAYMENT       = 1;
    public static final int VIEW_TYPE_COUNTRY       = 2;
    public static final int VIEW_TYPE_SHIPWAY       = 3;
    public static final int VIEW_TYPE_CVSTYPE       = 4;
    public static final int VIEW_TYPE_SHIPPING_STORE= 5;
    public static final int VIEW_TYPE_COUNTRY_TOWN  = 6;
    public static final int VIEW_TYPE_ADDRESS       = 7;
    public static final int VIEW_TYPE_ADDRESS_OLD   = 8;

    public AdapterBillingInfo(Context context, MallOrderInfo orderInfo, ArrayList<BillingInfo> mList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.orderInfo = orderInfo;
        this.mList = mList;
    }

    public void setBillingInfoListener(BillingInfoListener listener){
        this.listener = listener;
    }

    /**
     * With no list held, the passed list is adopted as it is, even if null; otherwise isRefresh
     * clears first and a null list adds nothing.
     */
    public void add(ArrayList<BillingInfo> list, boolean isRefresh){
        if(mList==null)
            mList = list;
        else {
            if (isRefresh)
                mList.clear();

            if( list != null )
                mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    public void updateDonateUnits(ArrayList<DonateUnit> donateUnits) {
        this.donateUnits = donateUnits;
    }

    /**
     * Each addRow call takes the next free slot, so rows appear in call order: payment then ship
     * way puts payment at 0, ship way at 1, and data rows from 2.
     */
    public void addRowPayment(SpinnerViewPayment spinnerViewPayment){
        indexOfPayment = extraViewCount;
        ++extraViewCount;
        this.spinnerViewPayment = spinnerViewPayment;

        notifyItemInserted(indexOfPayment);
    }

    public void addRowShipway(SpinnerViewShipWay spinnerViewShipWay){
        indexOfShipWay = extraViewCount;
        ++extraViewCount;
        this.spinnerViewShipWay = spinnerViewShipWay;

        notifyItemInserted(indexOfShipWay);
    }

    public void addRowShippingStore(SpinnerViewShippingStore spinnerViewShippingStore){
        indexOfShippingStore = extraViewCount;
        ++extraViewCount;
        this.spinnerViewShippingStore = spinnerViewShippingStore;

        notifyItemInserted(indexOfShippingStore);
    }

    /**
     * The CVS-type row is given the next slot and then moved by refreshIndex before the insertion
     * is announced.
     */
    public void addRowCvsType(SpinnerViewCvsType spinnerViewCvsType){
        indexOfCvsType = extraViewCount;
        ++extraViewCount;
        this.spinnerViewCvsType = spinnerViewCvsType;

        refreshIndex();

        notifyItemInserted(indexOfCvsType);
    }

    public void addRowCountryTown(SpinnerViewCountryTown spinnerViewCountryTown){
        indexOfCountryTown = extraViewCount;
        ++extraViewCount;
        this.spinnerViewCountryTown = spinnerViewCountryTown;

        notifyItemInserted(indexOfCountryTown);
    }

    /**
     * Payment takes the freed slot only if it sat after the country/town row; other indices are
     * left alone and a full refresh redraws the list.
     */
    public void removeRowCountryTown(){
        if(spinnerViewCountryTown != null){
            --extraViewCount;
            if(indexOfPayment > indexOfCountryTown) indexOfPayment = indexOfCountryTown;
            indexOfCountryTown = 0;
            spinnerViewCountryTown = null;
            notifyDataSetChanged();
        }
    }

    /**
     * 將超商類型列移到付款方式（或取貨門市）列的位置，付款方式列移到超商類型列原本的位置
     */
    private void refreshIndex(){
        int oldIndexOfCvsType = indexOfCvsType;
        // Example: payment 0, ship way 1, shipping store 2, CVS type added at 3 moves CVS type to
        // 2, shipping store to 0 and payment to 3. With no shipping store (payment 0, CVS type 1)
        // the two just swap. An old CVS index of 0 skips the swap.
        if(oldIndexOfCvsType > 0) {
            int oldIndexOfPayment = indexOfPayment;
            indexOfCvsType = oldIndexOfPayment;
            if (indexOfShippingStore > 0) {
                indexOfCvsType = indexOfShippingStore;
                indexOfShippingStore = oldIndexOfPayment;
            }
            indexOfPayment = oldIndexOfCvsType;
        }
    }

    /**
     * The payment row takes over the slot the CVS-type row held.
     */
    public void removeRowCvsType(){
        if(spinnerViewCvsType != null){
            --extraViewCount;
            indexOfPayment = indexOfCvsType;
            indexOfCvsType = 0;
            spinnerViewCvsType = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the shipping-store row, and the payment row takes over its slot.
     */
    public void removeRowShippingHistory(){
        if(spinnerViewShippingStore != null){
            --extraViewCount;
            indexOfPayment = indexOfShippingStore;
            indexOfShippingStore = 0;
            spinnerViewShippingStore = null;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Spinner types reuse the caller's view instance instead of inflating one. Each is chosen
        // only while its field is non-null, and otherwise falls through to the edit-text layout.
        View view;
        if(spinnerViewPayment!=null && viewType == VIEW_TYPE_PAYMENT){
            view=spinnerViewPayment;
            return new ListHolder(view);
        }
        else if(spinnerViewShipWay!=null && viewType == VIEW_TYPE_SHIPWAY){
            view=spinnerViewShipWay;
            return new ListHolder(view);
        }
        else if(spinnerViewCvsType!=null && viewType == VIEW_TYPE_CVSTYPE){
            view=spinnerViewCvsType;
            return new ListHolder(view);
        }
        else if(spinnerViewShippingStore!=null && viewType == VIEW_TYPE_SHIPPING_STORE){
            view=spinnerViewShippingStore;
            return new ListHolder(view);
        }
        else if(viewType == VIEW_TYPE_COUNTRY){
            view=mInflater.inflate(R.layout.item_spinner_view, parent, false);
            return new ViewHolderSpinnerCountry(view);
        }
        else if(spinnerViewCountryTown!=null && viewType == VIEW_TYPE_COUNTRY_TOWN){
            view=spinnerViewCountryTown;
            return new ListHolder(view);
        }
        else{
            view=mInflater.inflate(R.layout.item_text_with_edittext, parent, false);
            return new ListHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter binds nothing to spinner rows, since their views come ready-made from the
        // caller.
        int viewType = getItemViewType(position);
        if(viewType == VIEW_TYPE_PAYMENT
                || viewType == VIEW_TYPE_SHIPWAY
                || viewType == VIEW_TYPE_CVSTYPE
                || viewType == VIEW_TYPE_SHIPPING_STORE
                || viewType == VIEW_TYPE_COUNTRY_TOWN) {
            return;
        }
        else if(viewType == VIEW_TYPE_COUNTRY){
            if(holder instanceof ViewHolderSpinnerCountry){
                ViewHolderSpinnerCountry viewHolder = (ViewHolderSpinnerCountry) holder;

                // Subtracting extraViewCount turns the list position into an index into mList.
                BillingInfo info = mList.get(position-extraViewCount);
                String label = info.getLabel();
                viewHolder.textView.setText(label);
                // getOptions may insert a placeholder at index 0 of the info's own option list, so
                // spinner positions line up with that list's indices.
                final ArrayList<FieldOption> options = getOptions(info);
                AdapterFieldOption adapterFieldOption = new AdapterFieldOption(mContext, options);
                viewHolder.spinner.setAdapter(adapterFieldOption);
                viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        Log.e(TAG, "ViewHolderSpinnerCountry onItemSelected");
                        // The first child is the displayed selection view, which is recoloured
                        // black.
                        if(parent.getChildAt(0) != null){
                            TextView text=(TextView)parent.getChildAt(0);
                            text.setTextColor(Color.BLACK);
                        }
                        updateOrderInfo(info, options.get(position).getKey());

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Searches the same list getOptions just prepared, so the index matches the
                // spinner. A result of 0 (no match or the placeholder) leaves the selection
                // unchanged.
                int checkCountry = checkDefaultCountry(info);

                if(checkCountry>0){
                    viewHolder.spinner.setSelection(checkCountry);
                }
            }
        }
        else {
            if (holder instanceof ListHolder) {
                ListHolder viewHolder = (ListHolder) holder;
                viewHolder.invoiceView.setVisibility(View.GONE);
                // Each bind adds another TextWatcher to the edit box, so these holders are never
                // reused for a different BillingInfo, which keeps old watchers from writing into
                // another field.
                viewHolder.setIsRecyclable(false);
                final BillingInfo info = mList.get(position - extraViewCount);
                final String value = info.getValue();
                final String label = info.getLabel();
                // Pushes the prefilled value into the order so it is recorded even if the user
                // never edits the field.
                updateOrderInfo(info, value);
                viewHolder.textView.setText(label);
                // The text is set before the watcher is added, so this initial value does not
                // trigger it.
                viewHolder.editText.setText(value);
                viewHolder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateOrderInfo(info, s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // The default one-to-two-line, right-aligned format is restored on each bind. The
                // comments key then switches to a three-line, top-left box with a grey hint and a
                // visible InvoiceView.
                String key = info.getKey();
                viewHolder.editText.setLines(1);
                viewHolder.editText.setMaxLines(2);
                viewHolder.editText.setGravity(Gravity.RIGHT);
                viewHolder.editText.setHint("");
                switch (key){
                    case BILLING_COMMENTS:
                        viewHolder.editText.setLines(3);
                        viewHolder.editText.setMaxLines(3);
                        viewHolder.editText.setHint("\u4f8b\u5982:\u5546\u54c1\u6216\u904b\u9001\u7684\u7279\u5225\u8a3b\u8a18\u3002");
                        viewHolder.editText.setHintTextColor(Color.GRAY);
                        viewHolder.editText.setGravity(Gravity.TOP|Gravity.LEFT);

                        viewHolder.invoiceView.updateDonateList(donateUnits);
                        viewHolder.invoiceView.setVisibility(View.VISIBLE);
                        // Remembered so getInvoiceData can read the invoice fields later.
                        invoiceViewTemp = viewHolder.invoiceView;
                        break;
                }
            }
        }
    }

    /**
     * Linear search by key that returns the first matching index, or 0 when none matches. value
     * must be non-null because equals is called on it.
     */
    private int checkDefaultCountry(BillingInfo info){
        String value = info.getValue();
        Log.e(TAG, "checkDefaultCountry value: "+value);
        ArrayList<FieldOption> options = info.getOptions();
        for(int i=0; i<options.size(); ++i){
            Gson gson = new Gson();
            Log.e(TAG, "key: "+options.get(i).getKey());
            Log.e(TAG, "gson: "+gson.toJson(options.get(i)));
            if(value.equals(options.get(i).getKey())){
                Log.e(TAG, "checkDefaultCountry     >> "+i);
                return i;
            }
        }
        return 0;
    }

    /**
     * Changes the info's own option list. The placeholder is added only when the list is empty or
     * its first entry has a non-null key, which keeps repeated binds from stacking placeholders as
     * long as that first entry's key stays null.
     */
    private ArrayList<FieldOption> getOptions(BillingInfo info){
        ArrayList<FieldOption> options = info.getOptions();
        String key = info.getKey();

        FieldOption fieldOption = new FieldOption();
        fieldOption.setValue(mContext.getString(R.string.item_choose_nation));
        if(options.isEmpty() || options.get(0).getKey() != null) options.add(0, fieldOption);

        return options;
    }

    /**
     * A null value is ignored, as is any key outside the listed cases. Both address keys write the
     * same text to billing_address_1 and billing_address_v2_3.
     */
    private void updateOrderInfo(BillingInfo info, CharSequence s) {
        if( s != null ) {
            String key = info.getKey();
            switch (key){
                case BILLING_COUNTRY:
                    orderInfo.setBilling_country(s.toString());
                    if(listener!=null){
                        if(!"TW".equals(s.toString())) listener.onSelect(true);
                        else listener.onSelect(false);
                    }
                    break;
                case BILLING_ADDRESS_V23:
                case BILLING_ADDRESS:
                    orderInfo.setBilling_address_1(s.toString());
                    orderInfo.setBilling_address_v2_3(s.toString());
                    break;
                case BILLING_NAME:
                    orderInfo.setBilling_name(s.toString());
                    break;
                case BILLING_PHONE:
                    orderInfo.setBilling_phone(s.toString());
                    break;
                case BILLING_COMMENTS:
                    orderInfo.setOrder_comments(s.toString());
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(spinnerViewShipWay != null && position == indexOfShipWay)
            return VIEW_TYPE_SHIPWAY;
        else if(spinnerViewCvsType != null && position == indexOfCvsType){
            return VIEW_TYPE_CVSTYPE;
        }
        else if(spinnerViewPayment != null && position == indexOfPayment){
            return VIEW_TYPE_PAYMENT;
        }
        else if(spinnerViewShippingStore != null && position == indexOfShippingStore){
            return VIEW_TYPE_SHIPPING_STORE;
        }
        else if(spinnerViewCountryTown != null && position == indexOfCountryTown){
            return VIEW_TYPE_COUNTRY_TOWN;
        }
        else{
            return mList.get(position - extraViewCount).getInfoType();
        }
    }

    @Override
    public int getItemCount() {
        // Spinner rows count only while a data list exists; with a null mList the count is 0.
        if (mList != null) return mList.size()+extraViewCount;
        else return 0;
    }

    class ViewHolderSpinnerCountry extends RecyclerView.ViewHolder {
        protected TextView textView;
        protected Spinner spinner;

        public ViewHolderSpinnerCountry(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.itemSpinnerView_text);
            spinner = itemView.findViewById(R.id.itemSpinnerView_item);
        }
    }

    /**
     * For spinner item views the three fields stay null; onBindViewHolder returns early for those
     * types, so they are never read.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected TextView textView;
        protected EditText editText;
        protected InvoiceView invoiceView;

        public ListHolder(View itemView) {
            super(itemView);

            if(itemView instanceof SpinnerViewPayment
                    || itemView instanceof SpinnerViewShipWay
                    || itemView instanceof SpinnerViewCvsType
                    || itemView instanceof SpinnerViewShippingStore
                    || itemView instanceof SpinnerViewCountryTown){
            } else {
                textView = itemView.findViewById(R.id.itemTextWithEditText_text);
                editText = itemView.findViewById(R.id.itemTextWithEditText_editText);
                invoiceView = itemView.findViewById(R.id.itemTextWithEditText_invoice);
            }
        }
    }

    /**
     * Returns null until a comments row has been bound, because only that row sets
     * invoiceViewTemp.
     */
    public JSONObject getInvoiceData(){
        JSONObject jInvoiceInfo = null;
        if (invoiceViewTemp != null) {
            jInvoiceInfo = invoiceViewTemp.getInvoiceInfo();
        }

        return jInvoiceInfo;
    }
}
