/*
 * Builds a three-part address picker: a nation spinner fed from the BillingCountry options, plus a
 * county spinner and a town spinner fed from a map of county names to town lists. The county and
 * town spinners are shown only for one nation key. The constructor seeds the current county and
 * town from the order's billing address, then findViews and initViews wire the spinners in that
 * order. The nation choice is written straight into the MallOrderInfo, while county and town
 * choices go out through SpinnerViewListener. Picking a county rebuilds the town adapter from the
 * map and reselects the remembered town, falling back to the first town.
 */
package com.miviria.m1app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.m1app.R;
import com.miviria.m1app.datas.AdapterFieldOption;
import com.miviria.m1app.datas.AdapterSpinnerSimple;
import com.miviria.m1app.datas.BillingCountry;
import com.miviria.m1app.datas.FieldOption;
import com.miviria.m1app.datas.MallOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SpinnerViewCountryTown extends RelativeLayout {
    private static final String TAG = SpinnerViewCountryTown.class.getSimpleName();

    private Context mContext;
    private MallOrderInfo orderInfo;
    /**
     * County name to its towns; the keys become county entries after the prompt, and the value for
     * currentCounty feeds the town spinner.
     */
    private HashMap<String, ArrayList<String>> mList;
    private BillingCountry billingCountry;
    /**
     * The BillingCountry option list with a prompt at index 0, so spinner3 positions index
     * straight into it.
     */
    private ArrayList<FieldOption> nations;

    private int idxNation = 1;
    /**
     * Last picked names, seeded from the order in the constructor; both are reported together on
     * every county or town pick.
     */
    private String currentCounty = "", currentTown = "";
    private SpinnerViewCountryTown spinnerViewCountryTown;
    private AdapterSpinnerSimple adapterSpinnerSimpleCountry, adapterSpinnerSimpleTown;
    /**
     * countries is the prompt plus the map keys; towns is the list last looked up by
     * getTownsByCountyName and searched by getTownIndexByName.
     */
    private ArrayList<String> countries, towns;

    /**
     * A county pick reports the new county with the town still held from before; the town
     * spinner's own callback then reports the updated town.
     */
    public interface SpinnerViewListener {
        public void onSelect(String County, String Town);
    }

    /**
     * Stays null until setSpinnerViewListener; callbacks that run while it is null report nothing
     * and are not replayed.
     */
    private SpinnerViewListener listener = null;

    private LinearLayout layout1, layout2, layout3;
    private TextView textView1, textView2, textView3;
    private Spinner spinner1, spinner2, spinner3;

    public SpinnerViewCountryTown(final Context context, final AttributeSet attrs
            , final MallOrderInfo orderInfo, final HashMap<String, ArrayList<String>> mList, final BillingCountry billingCountry) {
        super(context, attrs);
        inflate(getContext(), R.layout.spinner_view_country_town, this);
        this.mContext = context;
        this.billingCountry = billingCountry;

        this.nations = billingCountry.getOptions();
        // The prompt gets only a value and is inserted at index 0, so position 0 is the
        // choose-nation entry and later positions match option indices.
        FieldOption nation = new FieldOption();
        nation.setValue(this.mContext.getString(R.string.item_choose_nation));
        nations.add(0, nation);
        this.mList = mList;
        this.orderInfo = orderInfo;
        // A null address part leaves "", which matches no county, so the county lookup yields -1
        // and the town lookup 0.
        if (orderInfo.getBilling_address_v2_1() != null) {
            currentCounty = orderInfo.getBilling_address_v2_1();
        }
        if (orderInfo.getBilling_address_v2_2() != null) {
            currentTown = orderInfo.getBilling_address_v2_2();
        }

        // initViews uses the spinner fields, so findViews must run first.
        findViews();
        initViews();
    }

    public void setSpinnerViewListener(SpinnerViewListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        //nations
        layout3 = (LinearLayout) findViewById(R.id.spinnerViewCC_layout3);
        textView3 = (TextView) findViewById(R.id.spinnerViewCC_title3);
        spinner3 = (Spinner) findViewById(R.id.spinnerViewCC_item3);

        //county
        layout1 = (LinearLayout) findViewById(R.id.spinnerViewCC_layout1);
        textView1 = (TextView) findViewById(R.id.spinnerViewCC_title1);
        spinner1 = (Spinner) findViewById(R.id.spinnerViewCC_item1);

        //town
        layout2 = (LinearLayout) findViewById(R.id.spinnerViewCC_layout2);
        textView2 = (TextView) findViewById(R.id.spinnerViewCC_title2);
        spinner2 = (Spinner) findViewById(R.id.spinnerViewCC_item2);
    }

    private void initViews() {
        //nations
        {
            AdapterFieldOption adapter = new AdapterFieldOption(mContext, nations);
            spinner3.setAdapter(adapter);

            spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Recolors the displayed selection text black; skipped while the spinner has
                    // no child view yet.
                    if (parent.getChildAt(0) != null) {
                        TextView textView = (TextView) parent.getChildAt(0);
                        int color = Color.BLACK;
                        textView.setTextColor(color);
                    }

                    // Runs for every position, including the prompt at 0.
                    refreshInfo(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        //county
        {
            // Must be built before setDefaultCountyWithTown, which searches it.
            countries = getCountries(mList);

            adapterSpinnerSimpleCountry = new AdapterSpinnerSimple(mContext, countries);
            spinner1.setAdapter(adapterSpinnerSimpleCountry);

            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String countyName = parent.getItemAtPosition(position).toString();

                    if (parent.getChildAt(0) != null) {
                        TextView textView = (TextView) parent.getChildAt(0);
                        int color = Color.BLACK;
                        textView.setTextColor(color);
                    }

                    // Set before notifying and before setSpinnerTown, which reads currentCounty to
                    // choose the towns.
                    currentCounty = countyName;

                    if (listener != null) {
                        listener.onSelect(currentCounty, currentTown);
                    }

                    // If the new county's towns lack currentTown, the town spinner falls back to
                    // position 0.
                    setSpinnerTown();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Applies the order's saved county and builds its towns before the nation default is
            // chosen.
            setDefaultCountyWithTown();
        }

        checkDefaultNation();
    }

    /**
     * Scans every option for a key equal to billingCountry.getValue(); the last match wins. No
     * match, or a match on the prompt, leaves idx 0 and the spinner on the prompt. Example:
     * [prompt, A, TW] with value "TW" gives idx 2, and refreshInfo then shows the county and town
     * rows.
     */
    private void checkDefaultNation() {
        int idx = 0;
        if (nations.size() > 0) {
            for (FieldOption optNation : nations) {
                if (billingCountry.getValue().equals(optNation.getKey())) {
                    idx = nations.indexOf(optNation);
                }
            }
        }
        if (idx > 0) {
            spinner3.setSelection(idx);
        }
    }

    /**
     * The nation key is stored as the billing country on every selection, including the prompt.
     */
    private void refreshInfo(int position) {
        FieldOption nation = nations.get(position);
        String nationKey = nation.getKey();

        orderInfo.setBilling_country(nationKey);

        // county and town pickers only apply to Taiwan
        if (!"TW".equals(nationKey)) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the town list directly instead of waiting for the county callback, so the town
     * spinner is filled at once.
     */
    private void setDefaultCountyWithTown() {
        int idx = getCountyIndexByName(currentCounty);

        // idx is -1 when currentCounty is not in countries, as with the "" default.
        spinner1.setSelection(idx);

        setSpinnerTown();
    }

    /**
     * Replaces both the adapter and the listener on each call. The lookup sets the towns field,
     * which the selection at the end searches.
     */
    private void setSpinnerTown() {
        ArrayList<String> townArr = getTownsByCountyName(currentCounty);
        adapterSpinnerSimpleTown = new AdapterSpinnerSimple(mContext, townArr);
        spinner2.setAdapter(adapterSpinnerSimpleTown);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String townName = parent.getItemAtPosition(position).toString();

                if (parent.getChildAt(0) != null) {
                    TextView textView = (TextView) parent.getChildAt(0);
                    int color = Color.BLACK;
                    textView.setTextColor(color);
                }

                currentTown = townName;

                if (listener != null) {
                    listener.onSelect(currentCounty, currentTown);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Example: towns [T1, T2, T3] with currentTown "T3" selects 2; with "" it selects 0.
        spinner2.setSelection(getTownIndexByName(currentTown));
    }

    /**
     * Returns the map's stored list, or a new empty list when the county is not a key, such as the
     * prompt. It also stores the result in towns.
     */
    private ArrayList<String> getTownsByCountyName(String county) {
        towns = new ArrayList<String>();

        if (mList.get(county) != null) {
            towns = mList.get(county);
        }

        return towns;
    }

    /**
     * indexOf gives -1 for an absent name, which is mapped to the first town.
     */
    private int getTownIndexByName(String name) {
        int idx = towns.indexOf(name);

        return (idx >= 0) ? idx : 0;
    }

    /**
     * Returns the raw indexOf result, which is -1 when the name is absent, with no fallback.
     */
    private int getCountyIndexByName(String name) {
        int idx = countries.indexOf(name);

        return idx;
    }

    /**
     * The county order follows HashMap iteration order, which is unspecified; only the prompt's
     * position 0 is fixed. The parameter shadows the field of the same name.
     */
    private ArrayList<String> getCountries(HashMap<String, ArrayList<String>> mList) {
        ArrayList<String> arrayList = new ArrayList<>();

        for (String key : mList.keySet()) {
            arrayList.add(key);
        }

        String info = mContext.getString(R.string.item_choose_country);
        arrayList.add(0, info);

        return arrayList;
    }
}
