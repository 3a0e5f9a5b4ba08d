/*
 * Shows a list of watch setting packets as rows and reports the user's edits through
 * AdapterListener. Each byte array is one setting: byte 1 is its group, byte 2 its type (also used
 * as the RecyclerView view type), and bytes from 3 on hold the value. onCreateViewHolder picks one
 * of three row layouts from the type, and onBindViewHolder fills the row, adding a group header
 * where the group changes. Spinner picks, typed numbers and birthdays go out through onModify,
 * auto lap and display page rows pass their whole packet to pageDetail, and updateSetting swaps in
 * a packet received later and redraws.
 */
package com.miviria.m1app.datas;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.DatePickerView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The list passed to the constructor is kept by reference, so add and updateSetting change the
 * caller's list as well.
 */
public class AdapterSettingConfig extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterSettingConfig";
    private Context mContext;
    private MwPref mwPref;
    private ArrayList<byte[]> mList;
    private LayoutInflater mInflater;
    /**
     * Stays null until setupAdapterListener is called; every callback checks for null, so edits
     * made before then only change what the row shows.
     */
    private AdapterListener adapterListener = null;

    public AdapterSettingConfig(Context mContext, ArrayList<byte[]> list) {
        super();
        this.mContext = mContext;
        // The context must be an MWMainActivity: this cast and the dialog code in the birthday row
        // depend on it, and any other Context throws ClassCastException here.
        mwPref = ((MWMainActivity)mContext).getPref();
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setupAdapterListener(AdapterListener listener) {
        this.adapterListener = listener;
    }

    /**
     * Finds every stored packet with the same group (byte 1) and type (byte 2) as newpacket and
     * puts newpacket in its place. newpacket needs at least three bytes. With no match the list is
     * unchanged but every row is still rebound.
     */
    public void updateSetting(byte[] newpacket){
        if(mList!=null && mList.size()>0){
            for (int i=0; i<mList.size(); i++){
                byte[] temp = mList.get(i);
                if(temp[1]==newpacket[1] && temp[2]==newpacket[2]){
                    // This writes into the caller's array, so the packet the caller holds also
                    // ends up with byte 0 set to 32.
                    newpacket[0] = (byte)32;
                    mList.set(i,newpacket);
                }
            }
        }
        // Rebinds every row; because the replaced entry is a new array, a spinner row sees a
        // different boundData and drops the choice it was keeping.
        notifyDataSetChanged();
    }

    /**
     * type is byte 2 of the packet, as returned by getItemViewType. Any type outside both lists
     * below gets the text-with-edit-field row, bound as ViewHolderNormal.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // gender, auto pause, key tone, unit, power saving, language, auto backlight, auto turn page
        if(type == WatchSettingConfig.CONFIG_GENDER || type == WatchSettingConfig.CONFIG_AUTO_PAUSE || type == WatchSettingConfig.CONFIG_KEY_TONE || type == WatchSettingConfig.CONFIG_UNIT || type == WatchSettingConfig.CONFIG_POWER_SAVE_MODE
                || type == WatchSettingConfig.CONFIG_LANGUAGE || type == WatchSettingConfig.CONFIG_AUTO_BACKLIGHT || type == WatchSettingConfig.CONFIG_AUTO_TURN_PAGE){
            // Eight types share the spinner row; each gets a two-entry choice list in
            // onBindViewHolder.
            View view = mInflater.inflate(R.layout.item_spinner_view, viewGroup, false);
            return new ViewHolderSpinner(view);
        // birthday, auto lap, display pages 1-4, lap count, my race
        }else if (type == WatchSettingConfig.CONFIG_BIRTHDAY || type == WatchSettingConfig.CONFIG_AUTO_LAP || type == WatchSettingConfig.CONFIG_VARY_SHOW_1 || type == WatchSettingConfig.CONFIG_VARY_SHOW_2
                || type == WatchSettingConfig.CONFIG_VARY_SHOW_3 || type == WatchSettingConfig.CONFIG_VARY_SHOW_4 || type == WatchSettingConfig.CONFIG_VARY_SHOW_LAP || type == WatchSettingConfig.CONFIG_VARY_SHOW_RACE){
            View view = mInflater.inflate(R.layout.item_text_with_text, viewGroup, false);
            return new ViewHolderNormalText(view);
        }else{
            View view = mInflater.inflate(R.layout.item_text_with_edittext, viewGroup, false);
            return new ViewHolderNormal(view);
        }
    }

    /**
     * A row is filled only when its packet is non-null and its type is between 2 and 18; otherwise
     * the holder keeps whatever it showed before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final byte[] pData = mList.get(i);

        if(pData!=null){
            final int h1 = (int)pData[1];
            final int h2 = (int)pData[2];

            // The header shows on row 0 and wherever the previous packet's group differs; for
            // groups 0, 0, 1 the headers appear on rows 0 and 2. A null previous packet hides it.
            boolean isShowHeader = false;
            if(i!=0){
                byte[] pData1 = mList.get(i-1);
                if(pData1!= null){
                    // h1 came from a byte, so casting it back gives the same byte value to compare
                    // against pData1[1].
                    if(pData1[1]!=(byte)h1){
                        isShowHeader = true;
                    }
                }
            }else{
                isShowHeader = true;
            }

            if(h2>1 && h2 <= 18) {
                if (viewHolder instanceof ViewHolderNormalText) {
                    final ViewHolderNormalText holder = (ViewHolderNormalText) viewHolder;
                    // The header is hidden first because a recycled holder may still have it
                    // visible from another row.
                    holder.header.setVisibility(View.GONE);
                    if (isShowHeader) {
                        holder.header.setText(getGroupName(h1));
                        holder.header.setVisibility(View.VISIBLE);
                    }

                    if(h2 == WatchSettingConfig.CONFIG_BIRTHDAY){
                        // The bytes are stored as offsets: the year from 1914, the month and day
                        // from 0. Bytes 100, 5 and 9 show as 2014/6/10.
                        final int year = (int)pData[3]+1914;
                        final int month = (int)pData[4]+1;
                        final int day = (int)pData[5]+1;
                        holder.textViewTitle.setText("生日");
                        holder.textViewValue.setText(String.format("%d/%d/%d", year, month, day));
                        holder.textViewValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerView datePickerView = new DatePickerView(mContext);
                                datePickerView.setDate(year, month, day);
                                datePickerView.setYearPickerRange(1914, 2018);


                                // Any fragment already under the dialog tag is removed in the same
                                // transaction that shows the new dialog, so repeated taps do not
                                // stack date dialogs.
                                FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
                                Fragment prev = ((MWMainActivity) mContext).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                                if (prev != null) {
                                    ft.remove(prev);
                                }
                                ft.addToBackStack(null);
                                SimpleDlg simpleDlg = new SimpleDlg(mContext);
                                simpleDlg.setTitle(R.string.date);
                                simpleDlg.setView(datePickerView.getView());
                                simpleDlg.setOnOkClick(new SimpleDlg.onOKClick() {
                                    @Override
                                    public void okClick(View view) {
                                        // The picker is read from the tag of the view passed to
                                        // okClick; with no tag, nothing is shown or sent.
                                        DatePickerView picker = (DatePickerView)view.getTag();
                                        if(picker!=null){

                                            Calendar calendar = picker.getCalendar();
                                            // Calendar.MONTH counts from 0, hence the +1 for
                                            // display.
                                            String strSelectedDate =
                                                    String.valueOf(calendar.get(Calendar.YEAR))+ "/"
                                                            + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
                                                            + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                                            // Only the text changes; mList keeps the old packet,
                                            // so a later rebind shows the old date until
                                            // updateSetting supplies a new packet.
                                            holder.textViewValue.setText(strSelectedDate);
                                            if(adapterListener!=null){
                                                // The value sent out is the picked date as yyyyMMdd,
                                                // so 2014/6/10 becomes 20140610.
                                                int newValue = calendar.get(Calendar.YEAR) * 10000
                                                        + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                                                adapterListener.onModify(h1, h2, newValue);
                                            }
                                        }
                                    }
                                });
                                simpleDlg.show(ft, "simple_dlg_tag");
                            }
                        });
                    }else if(h2 == WatchSettingConfig.CONFIG_AUTO_LAP){
                        // Only byte 3 is read as the mode. 0 shows the off label, 1 and 2 take
                        // their text from getAutoLapValue, 3 shows the by-position label, and any
                        // other value leaves the text empty.
                        byte[] data = Arrays.copyOfRange(pData, 3, 4);
                        int typeInt = Consts.byte2Int(data, 0, data.length);
                        String autoLapValue = "";
                        switch (typeInt){
                            case 0:
                                autoLapValue="關閉";
                                break;
                            case 1:
                            case 2:
                                autoLapValue=getAutoLapValue(pData);
                                break;
                            case 3:
                                autoLapValue="依位置";
                                break;
                            default:
                                break;
                        }
                        holder.textViewTitle.setText("自動計圈");
                        holder.textViewValue.setText(autoLapValue);
                        // Only the value text is clickable here, unlike the display page rows,
                        // which listen on the whole frame.
                        holder.textViewValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(adapterListener!=null){
                                    adapterListener.pageDetail(pData);
                                }
                            }
                        });
                    }else if(h2 == WatchSettingConfig.CONFIG_VARY_SHOW_1 || h2 == WatchSettingConfig.CONFIG_VARY_SHOW_2
                            || h2 == WatchSettingConfig.CONFIG_VARY_SHOW_3 || h2 == WatchSettingConfig.CONFIG_VARY_SHOW_4 || h2 == WatchSettingConfig.CONFIG_VARY_SHOW_LAP || h2 == WatchSettingConfig.CONFIG_VARY_SHOW_RACE){
                        // Falls back to the type number as the title if none of the branches below
                        // matches.
                        String displayItemString = String.valueOf(h2);
                        if(h2==WatchSettingConfig.CONFIG_VARY_SHOW_1){
                            displayItemString = mContext.getString(R.string.item_page_1);
                        }else if(h2==WatchSettingConfig.CONFIG_VARY_SHOW_2){
                            displayItemString = mContext.getString(R.string.item_page_2);
                        }else if(h2==WatchSettingConfig.CONFIG_VARY_SHOW_3){
                            displayItemString = mContext.getString(R.string.item_page_3);
                        }else if(h2==WatchSettingConfig.CONFIG_VARY_SHOW_4){
                            displayItemString = mContext.getString(R.string.item_page_4);
                        }else if(h2==WatchSettingConfig.CONFIG_VARY_SHOW_LAP){
                            displayItemString = mContext.getString(R.string.lap_count);
                        }else if(h2==WatchSettingConfig.CONFIG_VARY_SHOW_RACE){
                            displayItemString = mContext.getString(R.string.home_title_my_race);
                        }

                        holder.textViewTitle.setText(displayItemString);
                        // The value is the item list built from bytes 3 and 11 onward by
                        // getDisplayItems.
                        holder.textViewValue.setText(getDisplayItems(pData));
                        holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(adapterListener!=null){
                                    adapterListener.pageDetail(pData);
                                }
                            }
                        });
                    }
                } else if (viewHolder instanceof ViewHolderNormal) {
                    // All bytes from 3 to the end form the number. Weight shows typeInt / 100 in
                    // integer division, so 6550 shows as 65; the version and any other type show
                    // the raw number.
                    byte[] data = Arrays.copyOfRange(pData, 3, pData.length);
                    int typeInt = Consts.byte2Int(data, 0, data.length);
                    String strType = String.valueOf(h2);
                    String strValue = String.valueOf(typeInt);
                    final ViewHolderNormal holder = (ViewHolderNormal) viewHolder;
                    holder.header.setVisibility(View.GONE);
                    if (isShowHeader) {
                        holder.header.setText(getGroupName(h1));
                        holder.header.setVisibility(View.VISIBLE);
                    }

                    if (h2 == WatchSettingConfig.CONFIG_VERSION) {
                        strType = "版本";

                    } else if (h2 == WatchSettingConfig.CONFIG_NEW_WEIGHT) {
                        strType = mContext.getString(R.string.weight);
                        strValue = String.valueOf(typeInt / 100);
                    }

                    holder.textView.setText(strType);
                    // Once a number has been submitted on this holder, it is shown instead of the
                    // packet's value.
                    if(holder.getTempValue()!=-1){
                        strValue = String.valueOf(holder.getTempValue());
                    }
                    holder.editText.setText(strValue);
                    // A single-line field with the Done action, so that pressing Done reaches
                    // onEditorAction below.
                    holder.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    holder.editText.setSingleLine();
                    holder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView inputView, int actionId, KeyEvent event) {
                            // Handles the action when no key event comes with it, as with the Done
                            // button, or when the event is an Enter key or any key-down; otherwise
                            // returns false so other handling goes on.
                            if (actionId == KeyEvent.KEYCODE_ENTER || event == null
                                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                    || event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (adapterListener != null) {
                                    try {
                                        // The number goes to onModify just as typed, with no
                                        // scaling; a weight row shows its value divided by 100 but
                                        // sends the typed number unchanged.
                                        int newValue = Integer.valueOf(holder.editText.getText().toString());
                                        // Stored before the callback so that a rebind shows the
                                        // typed value rather than the packet's.
                                        holder.tempValue = newValue;
                                        adapterListener.onModify(h1, h2, newValue);
                                    } catch (NumberFormatException e) {
                                        // not a whole number; leave the setting unchanged
                                    }
                                }

                                // The keyboard is hidden even when parsing fails or there is no
                                // listener, and returning true consumes the action.
                                InputMethodManager imm =  (InputMethodManager)inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                                return true;
                            }
                            return false;
                        }
                    });
                } else if (viewHolder instanceof ViewHolderSpinner) {
                    // Only byte 3 is read; it is the index of the selected choice.
                    byte[] data = Arrays.copyOfRange(pData, 3, 4);
                    int typeInt = Consts.byte2Int(data, 0, data.length);
                    String strType = String.valueOf(h2);
                    ArrayList<String> dataSet = new ArrayList<String>();
                    final ViewHolderSpinner holder = (ViewHolderSpinner) viewHolder;
                    holder.header.setVisibility(View.GONE);
                    if (isShowHeader) {
                        holder.header.setText(getGroupName(h1));
                        holder.header.setVisibility(View.VISIBLE);
                    }

                    // Each known type gets two choices at index 0 and 1; an unknown type gets an
                    // empty list with its type number as the title.
                    if (h2 == WatchSettingConfig.CONFIG_GENDER) {
                        strType = mContext.getString(R.string.gender);
                        dataSet.add(mContext.getString(R.string.gender_male));
                        dataSet.add(mContext.getString(R.string.gender_female));
                    } else if (h2 == WatchSettingConfig.CONFIG_AUTO_PAUSE) {
                        dataSet.add("OFF");
                        dataSet.add("ON");
                        strType = "自動暫停";
                    } else if (h2 == WatchSettingConfig.CONFIG_KEY_TONE) {
                        dataSet.add("OFF");
                        dataSet.add("ON");
                        strType = "按鍵音";
                    } else if (h2 == WatchSettingConfig.CONFIG_UNIT) {
                        dataSet.add("公制");
                        dataSet.add("英制");
                        strType = "單位";
                    } else if (h2 == WatchSettingConfig.CONFIG_POWER_SAVE_MODE) {
                        dataSet.add("OFF");
                        dataSet.add("ON");
                        strType = "省電模式";
                    } else if (h2 == WatchSettingConfig.CONFIG_LANGUAGE) {
                        dataSet.add("繁中");
                        dataSet.add("英文");
                        strType = "語言";
                    }else if (h2 == WatchSettingConfig.CONFIG_AUTO_BACKLIGHT) {
                        strType = mContext.getString(R.string.auto_backlight);
                        dataSet.add("OFF");
                        dataSet.add("ON");
                    }else if (h2 == WatchSettingConfig.CONFIG_AUTO_TURN_PAGE) {
                        strType = mContext.getString(R.string.auto_turn_page);
                        dataSet.add("OFF");
                        dataSet.add("ON");
                    }
                    holder.textView.setText(strType);

                    // A choice kept on this holder counts only for the packet it was made on; a
                    // recycled holder or a packet replaced by updateSetting starts from the packet.
                    if (holder.boundData != pData) {
                        holder.boundData = pData;
                        holder.isModify = false;
                        holder.tempIndex = -1;
                    }
                    // A new ArrayAdapter is set on every bind, so a recycled spinner always shows
                    // the choices for its current type.
                    ArrayAdapter<String> mSpinAdapter = new ArrayAdapter<String>(mContext, R.layout.text_right_black, dataSet);
                    mSpinAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                    holder.spinner.setAdapter(mSpinAdapter);
                    holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // The first callback after a new packet is bound comes from
                            // setSelection below, not from the user; it only records the index and
                            // sets isModify, so binding sends nothing. Later picks that differ
                            // from tempIndex go to onModify. With byte 3 = 1, binding records 1,
                            // and picking 0 then sends onModify(h1, h2, 0) and stores 0.
                            if(adapterListener!=null && holder.isModify() && holder.getTempIndex() != pos){
                                adapterListener.onModify(h1, h2, pos);
                                holder.tempIndex = pos;
                            }

                            if(!holder.isModify()){
                                holder.tempIndex = pos;
                                holder.isModify = true;
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // The packet's byte 3 gives the starting index unless this holder already
                    // keeps a pick for the same packet.
                    int defaultIndex = typeInt;
                    if (holder.getTempIndex() != -1) {
                        defaultIndex = holder.getTempIndex();
                    }
                    holder.spinner.setSelection(defaultIndex);
                }
            }
        }
    }

    /**
     * Byte 3 picks the page layout: 0 to 3 show one to four items from bytes 11 to 14, 4 shows
     * seven items from bytes 11 to 17, and 5 to 7 show one fixed page name each. Any other value
     * gives an empty string. With byte 3 = 1 the result is the name for byte 11, then "/", then
     * the name for byte 12.
     */
    private String getDisplayItems(byte[] pData){
        String strItem = "";
        switch(pData[3]){
            case (byte)0x00:
                strItem += getItemStr(pData, 11);
                break;
            case (byte)0x01:
                strItem += getItemStr(pData, 11);
                strItem += getItemStr(pData, 12);
                break;
            case (byte)0x02:
                strItem += getItemStr(pData, 11);
                strItem += getItemStr(pData, 12);
                strItem += getItemStr(pData, 13);
                break;
            case (byte)0x03:
                strItem += getItemStr(pData, 11);
                strItem += getItemStr(pData, 12);
                strItem += getItemStr(pData, 13);
                strItem += getItemStr(pData, 14);
                break;
            case (byte)0x04:
                strItem += getItemStr(pData, 11);
                strItem += getItemStr(pData, 12);
                strItem += getItemStr(pData, 13);
                strItem += getItemStr(pData, 14);
                strItem += getItemStr(pData, 15);
                strItem += getItemStr(pData, 16);
                strItem += getItemStr(pData, 17);
                break;
            case (byte)0x05:
                strItem += mContext.getString(R.string.DISP_COMPASS);
                break;
            case (byte)0x06:
                strItem += mContext.getString(R.string.DISP_PATH_MAP);
                break;
            case (byte)0x07:
                strItem += mContext.getString(R.string.DISP_ALTIMETER);
                break;
        }

        return strItem;
    }

    /**
     * Byte i is an index into WatchSettingConfig.DisplayItem.values(), and it must be within that
     * range. The constant's toString is looked up as a string resource name, so each constant
     * needs a string resource with the same name. Items after byte 11 get a leading "/" so that
     * they join into one line.
     */
    private String getItemStr(byte[] pData, int i){
        int index = pData[i];
        String strItem = WatchSettingConfig.DisplayItem.values()[index].toString();

        int resId = mContext.getResources().getIdentifier(strItem, "string", mContext.getPackageName());
        strItem = mContext.getString(resId);
        if(i>11){
            strItem = "/"+strItem;
        }

        return strItem;
    }

    /**
     * Returning byte 2 ties each row's layout in onCreateViewHolder to its setting type; an empty
     * or null list gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(mList!=null && mList.size()> 0){
            byte[] pData = mList.get(position);
            return pData[2];
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if(mList!=null) {
            return mList.size();
        }else{
            return 0;
        }
    }

    /**
     * With isReset the new packets replace the current ones, otherwise they are appended. The
     * arrays themselves are added, not copied, so updateSetting's check by group and type sees
     * them directly.
     */
    public void add(ArrayList<byte[]> list, boolean isReset) {
        if (mList == null) {
            mList = new ArrayList<byte[]>();
        }

        if (isReset) {
            mList.clear();
        }
        mList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Groups other than the four listed fall back to the general setup tab name.
     */
    public String getGroupName(int type){
        String item = mContext.getString(R.string.tab_normal_setup);
        switch(type){
            case WatchSettingConfig.GROUP_RUN:
                item = mContext.getString(R.string.basic_run);
                break;
            case WatchSettingConfig.GROUP_CYCLE:
                item = mContext.getString(R.string.bike);
                break;
            case WatchSettingConfig.GROUP_SWIM:
                item = mContext.getString(R.string.user_goal_swimming);
                break;
            case WatchSettingConfig.GROUP_HIKE:
                item = mContext.getString(R.string.item_hiking);
                break;
            default:
                break;
        }

        return item;
    }

    /**
     * Keeps the spinner row's edit state across rebinds; onBindViewHolder resets it whenever a
     * different packet array is bound.
     */
    class ViewHolderSpinner extends RecyclerView.ViewHolder{
        protected TextView header;
        protected TextView textView;
        protected Spinner spinner;
        protected LinearLayout layoutFrame;
        /**
         * False until the first onItemSelected after binding a new packet, which is the one raised
         * by setSelection.
         */
        protected boolean isModify = false;
        /**
         * The last index seen on this holder; -1 means none, so the packet's byte 3 is used.
         */
        protected int tempIndex = -1;
        /**
         * The packet last bound here, compared by reference rather than by content.
         */
        protected byte[] boundData;
        public ViewHolderSpinner(View v) {
            super(v);
            layoutFrame = (LinearLayout)v.findViewById(R.id.itemSpinnerView);
            header = (TextView)v.findViewById(R.id.itemSpinnerView_header);
            textView = (TextView)v.findViewById(R.id.itemSpinnerView_text);
            spinner = (Spinner)v.findViewById(R.id.itemSpinnerView_item);
        }

        public boolean isModify(){
            return isModify;
        }

        public int getTempIndex(){
            return tempIndex;
        }
    }

    class ViewHolderNormal extends RecyclerView.ViewHolder{
        protected TextView header;
        protected TextView textView;
        protected EditText editText;
        protected boolean isModify = false;
        /**
         * The last number submitted from this holder's field; -1 means none, so the packet's value
         * is shown.
         */
        protected int tempValue = -1;
        public ViewHolderNormal(View v) {
            super(v);
            header = (TextView)v.findViewById(R.id.itemTextWithEditText_header);
            textView = (TextView)v.findViewById(R.id.itemTextWithEditText_text);
            editText = (EditText)v.findViewById(R.id.itemTextWithEditText_editText);
        }

        public boolean isModify(){
            return isModify;
        }

        public int getTempValue(){
            return tempValue;
        }
    }

    class ViewHolderNormalText extends RecyclerView.ViewHolder{
        protected TextView header;
        protected TextView textViewTitle;
        protected TextView textViewValue;
        /**
         * The whole row, used as the click target for the display page rows.
         */
        protected LinearLayout layoutFrame;
        protected boolean isModify = false;
        public ViewHolderNormalText(View v) {
            super(v);
            layoutFrame = (LinearLayout)v.findViewById(R.id.itemTextWithText);
            header = (TextView)v.findViewById(R.id.itemTextWithText_header);
            textViewTitle = (TextView)v.findViewById(R.id.itemTextWithText_title);
            textViewValue = (TextView)v.findViewById(R.id.itemTextWithText_value);
        }

        public boolean isModify(){
            return isModify;
        }
    }

    /**
     * onModify receives the packet's byte 1 and byte 2 together with a spinner index, a typed
     * number or a yyyyMMdd date. pageDetail receives the whole packet for the auto lap and display
     * page rows.
     */
    public interface AdapterListener {
        void onModify(int group, int type, int newValue);
        void pageDetail(byte[] pData);
    }

    /**
     * Mode 1 (byte 3) is by distance. With Consts.autoLapNewFormat, the four bytes from byte 6,
     * read by Consts.byte2Int, are multiplied by 0.001 and shown as km to one decimal, so 5000
     * shows as "5.0km". Otherwise byte 4 indexes the auto_lap_by_distance array. Mode 2 is by
     * time, with byte 5 indexing auto_lap_by_time. Any other mode gives "".
     */
    private String getAutoLapValue(byte [] data){
        String value = "";
        switch(data[3]){
            case 0x01:
                if(Consts.autoLapNewFormat){
                    double length = ((double)(Consts.byte2Int(data, 6, 4)))*0.001;
                    value = "依距離 "+String.format("%.1fkm", length);
                }else{
                    value = "依距離 "+mContext.getResources().getStringArray(R.array.auto_lap_by_distance)[data[4]];
                }
                break;
            case 0x02:
                value = "依時間 "+mContext.getResources().getStringArray(R.array.auto_lap_by_time)[data[5]];
                break;
        }

        return value;
    }
}
