/*
 * Builds the checkout invoice picker in code: three radio buttons over three sections, and only
 * the section of the checked button is shown. The radio group's listener calls showSection on each
 * change. Checking Personal at the end of the constructor fires that listener once, so the
 * personal fields show from the start. updateDonateList fills the donate spinner. getInvoiceInfo
 * reads whichever button is checked and turns the fields of that section into a JSONObject.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.miviria.m1app.datas.AdapterDonateUnit;
import com.miviria.m1app.datas.DonateUnit;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Invoice choice of the checkout form: a personal invoice (kept by the member, or on a mobile
 * barcode or a citizen certificate), an invoice donated to a charity from the donate list, or a
 * company invoice with its tax number and name. getInvoiceInfo hands the choice over under the
 * keys the order form copies into the order.
 */
public class InvoiceView extends LinearLayout {
    /**
     * Values written under invoice_type by getInvoiceInfo, one per radio button.
     */
    public static final String TYPE_PERSONAL = "personal";
    public static final String TYPE_DONATE = "donate";
    public static final String TYPE_COMPANY = "company";

    /**
     * Values written under invoice_sub_type, only for a personal invoice.
     */
    public static final String SUB_TYPE_MEMBER = "member";
    public static final String SUB_TYPE_MOBILE = "mobile";
    public static final String SUB_TYPE_CITIZEN = "citizen";

    private RadioButton radioPersonal, radioDonate, radioCompany;
    private LinearLayout layoutPersonal, layoutDonate, layoutCompany;
    private EditText editTextBarcode, editTextNaturalPerson, editTextGuiNumber, editTextCompany;
    private Spinner spinnerDonate;
    /**
     * Backs the donate spinner, which starts with an empty list until updateDonateList fills it.
     */
    private AdapterDonateUnit adapterDonateUnit;

    public InvoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(HORIZONTAL);
        radioPersonal = addRadio(radioGroup, "Personal");
        radioDonate = addRadio(radioGroup, "Donate");
        radioCompany = addRadio(radioGroup, "Company");
        addView(radioGroup);

        layoutPersonal = addSection(context);
        editTextBarcode = addEditText(layoutPersonal, "Mobile barcode");
        editTextNaturalPerson = addEditText(layoutPersonal, "Citizen certificate");

        layoutDonate = addSection(context);
        spinnerDonate = new Spinner(context);
        adapterDonateUnit = new AdapterDonateUnit(context, new ArrayList<DonateUnit>());
        spinnerDonate.setAdapter(adapterDonateUnit);
        layoutDonate.addView(spinnerDonate);

        layoutCompany = addSection(context);
        editTextGuiNumber = addEditText(layoutCompany, "Tax ID number");
        editTextCompany = addEditText(layoutCompany, "Company name");

        // Registered before Personal is checked below, so that check reaches showSection and
        // reveals the personal section; every section starts GONE.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showSection();
            }
        });
        radioPersonal.setChecked(true);
    }

    public void updateDonateList(ArrayList<DonateUnit> donateUnits) {
        // Refills the donate spinner's choices through its adapter.
        adapterDonateUnit.add(donateUnits, true);
    }

    /**
     * A personal invoice goes to the mobile barcode when one is entered, else to the citizen
     * certificate when one is entered, else to the member.
     */
    public JSONObject getInvoiceInfo() {
        // A JSONException is only printed; the object built so far is still returned.
        JSONObject info = new JSONObject();
        try {
            if (radioDonate.isChecked()) {
                info.put("invoice_type", TYPE_DONATE);
                // getSelectedItem is null while the donate list is empty, and then only
                // invoice_type is sent.
                DonateUnit unit = (DonateUnit) spinnerDonate.getSelectedItem();
                if (unit != null) {
                    info.put("invoice_donate", unit.getCode());
                }
            } else if (radioCompany.isChecked()) {
                info.put("invoice_type", TYPE_COMPANY);
                // Both company fields are sent as typed, empty strings included.
                info.put("invoice_gui_number", editTextGuiNumber.getText().toString());
                info.put("invoice_company", editTextCompany.getText().toString());
            } else {
                // Any state other than Donate or Company checked, including none checked, is
                // treated as a personal invoice.
                String barcode = editTextBarcode.getText().toString();
                String naturalPerson = editTextNaturalPerson.getText().toString();
                info.put("invoice_type", TYPE_PERSONAL);
                // The barcode wins over the certificate: with both filled, only invoice_barcode is
                // sent and the certificate text is dropped.
                if (!TextUtils.isEmpty(barcode)) {
                    info.put("invoice_sub_type", SUB_TYPE_MOBILE);
                    info.put("invoice_barcode", barcode);
                } else if (!TextUtils.isEmpty(naturalPerson)) {
                    info.put("invoice_sub_type", SUB_TYPE_CITIZEN);
                    info.put("natural_person_barcode", naturalPerson);
                } else {
                    // With both fields empty, no code is added and only the sub type tells the
                    // receiver to use the member.
                    info.put("invoice_sub_type", SUB_TYPE_MEMBER);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private void showSection() {
        // Only the section of the checked button is shown; the others go GONE so they take no
        // space.
        layoutPersonal.setVisibility(radioPersonal.isChecked() ? View.VISIBLE : View.GONE);
        layoutDonate.setVisibility(radioDonate.isChecked() ? View.VISIBLE : View.GONE);
        layoutCompany.setVisibility(radioCompany.isChecked() ? View.VISIBLE : View.GONE);
    }

    private RadioButton addRadio(RadioGroup group, String text) {
        RadioButton button = new RadioButton(getContext());
        // Each button needs its own id for RadioGroup to keep the buttons mutually exclusive and
        // to report checkedId.
        button.setId(View.generateViewId());
        button.setText(text);
        group.addView(button);
        return button;
    }

    private LinearLayout addSection(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        // Sections start hidden; showSection reveals the one that matches the checked button.
        layout.setVisibility(View.GONE);
        addView(layout);
        return layout;
    }

    private EditText addEditText(LinearLayout layout, String hint) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setSingleLine(true);
        layout.addView(editText);
        return editText;
    }
}
