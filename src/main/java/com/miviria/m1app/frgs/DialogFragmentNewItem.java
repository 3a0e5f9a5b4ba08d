/*
 * Collects a brand, a model and a status choice for a new shoe or bike entry, and reports them to
 * the host through `NewItemCallback`. The host picks the type with `setupItemType` before showing.
 * `onAttach` captures the context and keyboard service. `onCreateView` only inflates the layout
 * and styles the window. `onViewCreated` then finds the widgets, fills the status spinner and sets
 * the title for the chosen type. The complete button checks both text fields, turns the spinner
 * choice into a status code, calls `prepareNewItem` and hides the keyboard. Cancelling the dialog
 * reports the type through `onCancel`.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.m1app.R;

public class DialogFragmentNewItem extends DialogFragment {
    private static final String TAG = DialogFragmentNewItem.class.getSimpleName();

    /**
     * These values are stored in `itemType` and passed back to the callback unchanged. Any other
     * value still gets the shoes title.
     */
    public final static int ITEM_TYPE_SHOES = 1;
    public final static int ITEM_TYPE_BIKE = 2;

    private Context mContext;
    /**
     * Shoes is the default when `setupItemType` is never called.
     */
    private int itemType = ITEM_TYPE_SHOES;

    private TextView textViewTitle;
    private LinearLayout layoutComplete;
    private EditText editTextBrand;
    private EditText editTextModel;
    private Spinner spinnerStatus;


    private View currentView;
    /**
     * Fetched in `onAttach` so it exists before any click. It is used to hide the keyboard once an
     * item is submitted.
     */
    private InputMethodManager inputMethodManager;

    /**
     *  callback for the host to create the new item or react to cancel.(if needed)
     */
    private NewItemCallback callback = null;

    public interface NewItemCallback {
        /**
         * `status` is the string "0" or "1", derived from the spinner position in
         * `prepareNewItem`.
         */
        void prepareNewItem(int type, String brand, String model, String status);

        /**
         * Separate from `DialogFragment.onCancel`; it receives the item type rather than the
         * dialog.
         */
        void onCancel(int type);
    }

    public void setNewItemCallback(NewItemCallback callback) {
        this.callback = callback;
    }

    public DialogFragmentNewItem() {

    }

    public void setupItemType(int type) {
        this.itemType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean setWindowFeature = savedInstanceState == null;
        boolean showsDialog = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (setWindowFeature)
            setShowsDialog(showsDialog);

        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Views are set up later, in `onViewCreated`, so `mContext` is already set when the
        // adapter and strings need it.
        this.mContext = context;
        inputMethodManager = (InputMethodManager)this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires on a back press or outside tap, but not on `dismiss()`. A submitted item therefore
        // never triggers `onCancel` by itself.
        super.onCancel(dialog);
        if(callback != null) {
            callback.onCancel(itemType);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for its window token, which hiding the keyboard needs.
        currentView = view;
        findViews(view);
        // `findViews` must come first, because `initViews` uses the fields it fills.
        initViews();
    }

    private void findViews(View v) {
        textViewTitle = (TextView) v.findViewById(R.id.fragShoesEditNew_title);
        layoutComplete = (LinearLayout) v.findViewById(R.id.fragShoesEditNew_complete);
        editTextBrand = (EditText) v.findViewById(R.id.fragShoesEditNew_brand);
        editTextModel = (EditText) v.findViewById(R.id.fragShoesEditNew_model);
        spinnerStatus = (Spinner) v.findViewById(R.id.fragShoesEditNew_status);
    }

    private void initViews() {
        // The same status array is used for both item types. `prepareNewItem` treats position 1
        // specially, so reordering the array changes which status is sent.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.shoes_status));
        spinnerAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerStatus.setAdapter(spinnerAdapter);

        int titleResId = R.string.user_shoes_add_shoes;

        // For example, `ITEM_TYPE_BIKE` (2) selects `item_add_new_bike`, while an unknown type
        // such as 3 keeps the shoes title set above.
        switch (itemType) {
            case ITEM_TYPE_SHOES: titleResId = R.string.user_shoes_add_shoes; break;
            case ITEM_TYPE_BIKE: titleResId = R.string.item_add_new_bike; break;
        }
        textViewTitle.setText(mContext.getString(titleResId));

        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareNewItem();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.frag_shoes_edit_new, container, false);
        return v;
    }

    private void prepareNewItem() {
        String brand = editTextBrand.getText().toString();
        // Brand is checked before model. With both empty, only the brand field shows an error, and
        // no callback runs. Whitespace-only input is not empty and passes.
        if(brand.isEmpty()) {
            editTextBrand.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        String model = editTextModel.getText().toString();
        if(model.isEmpty()) {
            editTextModel.setError(mContext.getString(R.string.error_message_shall_not_empty));
            return;
        }

        // second spinner entry maps to status "0", all others to "1"
        String status = "1";
        if(spinnerStatus.getSelectedItemPosition() == 1) {
            status = "0";
        }

        // The dialog is not dismissed here; it stays open after the callback.
        if(callback != null) {
            callback.prepareNewItem(itemType, brand, model, status);
        }

        // Uses the stored view's window token so the keyboard closes even though focus may be in
        // either text field.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }
}
