/*
 * Builds and drives the form for editing one training record inside a caller-supplied
 * LinearLayout, filling widgets from a TrainingRecord and writing them back when updateTr is
 * called. The constructor first prepares the shoe and bike lists, then findViews wires the widgets
 * and starts the country load, then initViews fills values according to Type. The country result
 * arrives in onFinish and race lists arrive in raceLoadFinish; these switch the form between
 * training and race layouts. The date, time, type, status and equipment pickers edit the shared
 * _tr and _ctime directly, while raceItemId holds the chosen race item until updateTr copies it.
 * Photo rows are added and removed in step with _tr's photo list.
 */
package com.miviria.m1app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.R;
import com.miviria.m1app.RecordEditActivity;
import com.miviria.m1app.contents.utils.UnitConversions;
import com.miviria.m1app.datas.AdapterBike;
import com.miviria.m1app.datas.AdapterShoes;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.CountryMgr;
import com.miviria.m1app.datas.mgrs.WorkoutStatusMgr;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.CommentEditDlgFragment;
import com.miviria.m1app.frgs.DialogFragmentNewItem;
import com.miviria.m1app.frgs.SimpleConfirmDialogFragment;
import com.miviria.m1app.frgs.utils.RaLoadRacesTask;
import com.miviria.m1app.frgs.utils.UpdateBikeTask;
import com.miviria.m1app.frgs.utils.UpdateShoesTask;
import com.miviria.m1app.frgs.utils.UrLoadCountryTask;
import com.miviria.m1app.utils.MWStringMgr;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements both task callbacks so that the country load and every race load report back into
 * this same instance.
 */
public class RecordEditView implements UrLoadCountryTask.TaskCallback, RaLoadRacesTask.TaskCallback{

    private static final String TAG = "RecordEditView";
    /**
     * Selects how initViews lays out the form. NEW_WORKOUT and SINGLE_MW_WATCH hide parts of it,
     * NEW_USER_CREATED starts from the current time and opens the sport type picker at once, and
     * MODIFIED loads and shows every record field.
     */
    public enum Type
    {
        NEW_WORKOUT,
        NEW_USER_CREATED,
        MODIFIED,
        SINGLE_MW_WATCH,
    }

    UserProfile _user_profile;              // IN
    /**
     * Read to fill the widgets and written by the pickers and by updateTr, so the passed record
     * object is changed in place.
     */
    TrainingRecord _tr;                     // INOUT
    /**
     * Chosen race item id, with "0" meaning none. updateTr copies it to _tr.raceItemId only while
     * the race option is checked.
     */
    private String raceItemId;              // OUT
    /**
     * Date and time being edited. initViews creates it and sets it from the record unless the type
     * is NEW_USER_CREATED. The date and time pickers change it, and updateTr turns it into
     * _tr._date_time_utc.
     */
    Time _ctime;
    Type _type;
    Event _evt;
    MWStringMgr _str_mgr;
    WorkoutStatusMgr _sstatus_mgr;
    WorkoutTypeMgr _stype_mgr;
    String[] _sprivacy_list;
    LinearLayout _parent_layout;
    /**
     * Fixed pixel margin used only by the sport type icon dialog (item_type 1) in ShowIconDlg.
     */
    private static final int SPACE = 15;
    /**
     * Null until onFinish parses the country list. The race option handler and the date picker
     * check it before loading races.
     */
    private CountryMgr countryMgr;
    Context mContext;

    // Shoes
    ArrayList<Shoes> shoesArrayList;
    /**
     * Both equipment lists hold a "not chosen" entry at index 0 and an "add new" entry at the end,
     * around the user's own items. Spinner positions index these lists directly.
     */
    ArrayList<Bike> bikeArrayList;

    private AdapterShoes adapterShoes;
    private AdapterBike adapterBike;

    ImageView _sport_type_iv;
    TextView _sport_type_txt;
    ImageView _sport_state_iv;
    TextView _sport_state_txt;
    EditText _sport_distance_val_edit;
    TextView _sport_distance_val_unit;
    MwTextView _sport_date_txt;
    MwTextView _sport_date_time_txt;
    MwTextView _sport_time_txt;
    EditText _sport_place_edit;
    EditText _sport_weather_edit;
    Spinner _sport_privacy_spinner;

    RelativeLayout sportDateLayout;
    RelativeLayout sportTimeLayout;
    RelativeLayout layoutBikes;
    Spinner _sport_shoes_spinner;
    Spinner spinnerBikers;
    RelativeLayout _sport_shoes_layout;
    RelativeLayout _sport_type_layout;
    RelativeLayout _sport_status_layout;
    RelativeLayout _sport_distance_layout;
    EditText _sport_desc_edit;
    LinearLayout _photos_layout;
    ImageView _cond_type_img;
    LinearLayout addPhotoLayout;
    PhotoFunctionsView photoFunctionsView;

    /*race option view*/
    RelativeLayout raceOptionLayout;
    RadioButton recordTypeTraining;
    RadioButton recordTypeRace;
    RelativeLayout gradeDistanceLayout;
    RelativeLayout gradeTimeLayout;


    Spinner countrySpinner;
    Spinner raceNameSpinner;
    Spinner raceItemSpinner;
    MwTextView gradeTime;
    RadioButton sportStatus1;
    RadioButton sportStatus2;
    RadioButton sportStatus3;
    RadioButton sportStatus4;
    RadioButton sportStatus5;
    RadioButton sportStatus6;
    /**
     * Races for the current country and date, with a placeholder at index 0 so that
     * raceNameSpinner positions index it directly. It is null after a load that returned no list.
     */
    private ArrayList<Race> raceList;

    // UI
    public interface Event
    {
        /**
         * The photo panel calls these after closing itself; its taps are ignored while the
         * listener is null.
         */
        public void addPhoto();
        public void takePicture();
    }

    /**
     * Parses the country payload. When it holds at least one country, fills the country spinner,
     * selects country id 1 and enables the spinner. For a race record it then selects the record's
     * own country and starts a race load for that country and the _ctime date. The date is
     * zero-padded with the month shifted from Time's 0-based index, so year 7, month index 2, day
     * 5 become "0007/03/05". With zero countries the spinner stays disabled and no races are
     * loaded.
     */
    @Override
    public void onFinish(String result) {
        countryMgr = new CountryMgr(result);
        if(countryMgr.getCountryNum() > 0) {
            ArrayAdapter countryAdapter = new ArrayAdapter(_parent_layout.getContext(), R.layout.sport_spinner_text, countryMgr.getCountryNameArray());
            countryAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            countrySpinner.setAdapter(countryAdapter);
            countrySpinner.setSelection(countryMgr.id2pos(1));
            countrySpinner.setEnabled(true);

            // If the race option handler ran before the countries arrived, it returned early at
            // the null countryMgr, so a race record's races are loaded here.
            if(_tr._is_race){
                // raceCountryId must hold a decimal integer, or Integer.parseInt throws.
                countrySpinner.setSelection(countryMgr.id2pos(Integer.parseInt(_tr.raceCountryId)));

                String dt = String.format("%04d/%02d/%02d",_ctime.year,_ctime.month + 1,_ctime.monthDay);
                // The race query for an existing race record uses the record's own country,
                // selected just above.
                RaLoadRacesTask raceTsk = new RaLoadRacesTask(mContext,Integer.parseInt(_tr.raceCountryId),dt);
                raceTsk.taskCallback = this;
                raceTsk.execute();
            }
        }
    }

    /**
     * Receives a race list, or null when none could be loaded. A non-null list gets a placeholder
     * race with id "0" inserted at index 0, replaces raceList, switches the form to the race
     * layout and sets _tr._is_race. It then scans every race's items for _tr.raceItemId and, on
     * the first match, selects that race and item and stores the item id. A null list clears
     * raceList, checks the training option, restores the training layout for the current Type,
     * tells the user that no race is available and clears _tr._is_race.
     */
    @Override
    public void raceLoadFinish(ArrayList<Race> list) {
        if(list != null) {
            Race defaultRace = new Race();
            defaultRace.setId("0");
            defaultRace.setName(mContext.getString(R.string.please_choose_race_event));
            list.add(0, defaultRace);
            raceList = list;
            raceOptionLayout.setVisibility(View.VISIBLE);
            _sport_type_layout.setVisibility(View.GONE);
            _sport_distance_layout.setVisibility(View.GONE);
            sportTimeLayout.setVisibility(View.GONE);

            setupRaceName(raceList);
            // setupRaceItem always places its own prompt at position 0 and adds nothing for a null
            // list, so the item spinner at least shows the prompt.
            setupRaceItem(raceList.get(0).getRaceItems());
            // Stays "0" unless the scan below finds the record's item.
            raceItemId = "0";

            _tr._is_race = true;

            // isStop carries a match out of the inner loop, so both loops end at the first match,
            // scanning races and items in list order.
            boolean isStop = false;
            for(int i=0;i< raceList.size();i++){
                Race r = raceList.get(i);
                if(r.getRaceItems()!= null){
                    for(int j=0;j <r.getRaceItems().size();j++){
                        // Race positions equal raceList indexes because both have the placeholder
                        // at 0. The false argument to setSelection skips the selection animation.
                        if(r.getRaceItems().get(j).getId()
                                .equals(_tr.raceItemId)){
                            // set main
                            raceNameSpinner.setSelection(i,false);
                            setupRaceItem(r.getRaceItems());
                            // set sub
                            final int ipos = j;
                            // Item positions are shifted by one for the prompt, so item j is
                            // selected at j + 1; for example, the third item (j = 2) is position
                            // 3. The selection is posted to the spinner's queue rather than set at
                            // once.
                            raceItemSpinner.post(new Runnable() {
                                @Override
                                public void run() {
                                    raceItemSpinner.setSelection(ipos + 1,false);
                                }
                            });
                            raceItemId = r.getRaceItems().get(j).getId();
                            isStop = true;
                            break;
                        }
                    }
                }
                if(isStop){
                    break;
                }
            }
        }else{
            raceList = null;
            recordTypeTraining.setChecked(true);
            raceOptionLayout.setVisibility(View.GONE);
            // Only MODIFIED and NEW_USER_CREATED show the type, distance and duration rows in
            // training mode, matching the training option's click handler.
            if (_type == Type.MODIFIED || _type == Type.NEW_USER_CREATED) {
                _sport_type_layout.setVisibility(View.VISIBLE);
                _sport_distance_layout.setVisibility(View.VISIBLE);
                sportTimeLayout.setVisibility(View.VISIBLE);
            } else {
                _sport_type_layout.setVisibility(View.GONE);
                _sport_distance_layout.setVisibility(View.GONE);
                sportTimeLayout.setVisibility(View.GONE);
            }
            // The dialog's only button just closes it; by then the form is already back in
            // training mode.
            new AlertDialog.Builder(mContext).setTitle(R.string.no_race_today).setNeutralButton(R.string.ok,null).show();

            _tr._is_race = false;
            raceItemId = "0";
        }
    }

    // API
    public RecordEditView(ViewGroup view,   // IN
                          Event evt,        // IN
                          UserProfile user_profile,  // IN
                          TrainingRecord tr,// INOUT
                          Type type,        // IN
                          MWStringMgr str_mgr,//IN
                          String shoesData, // IN
                          String bikeData   // IN
                          )
    {
        // Callback
        _evt = evt;

        // Record data
        _user_profile = user_profile;
        _tr = tr;
        _type = type;
        _str_mgr = str_mgr;
        // mContext must be set before prepareShoes and prepareBikes, which read the placeholder
        // labels through it.
        mContext = view.getContext();

        _stype_mgr = new WorkoutTypeMgr(view.getContext());
        _sstatus_mgr = new WorkoutStatusMgr(view.getContext());

        // Privacy list
        _sprivacy_list = view.getContext().getResources().getStringArray(R.array.privacy_settings);

        // The equipment lists are built before findViews because findViews creates the spinner
        // adapters from them.
        prepareShoes(shoesData);
        prepareBikes(bikeData);

        // Main layout
        _parent_layout = (LinearLayout)view;

        // Update UI
        findViews();
        // findViews registers the date and time handlers, which read _ctime; initViews is what
        // creates _ctime and fills the widgets from the record.
        initViews();

        // performClick checks the race option and runs its handler. That handler loads races only
        // when the country list is already known; otherwise onFinish loads them.
        if(_tr._is_race){
            recordTypeRace.performClick();
        }
    }

    /**
     * Builds shoesArrayList from the payload, or an empty list when the payload is null. It then
     * wraps the list with a "not chosen" entry at index 0 and an "add shoes" entry at the end, so
     * two user shoes give a list of four. The second argument to getShoesNew is true only for
     * MODIFIED and SINGLE_MW_WATCH.
     */
    private void prepareShoes(String shoesDatas) {
        if (shoesDatas != null) {
            shoesArrayList = Shoes.getShoesNew(shoesDatas, (_type != Type.NEW_USER_CREATED && _type != Type.NEW_WORKOUT));
        } else {
            shoesArrayList = new ArrayList<>();
        }
        shoesArrayList.add(0, createTempShoes(mContext.getString(R.string.item_shoes_not_choose)));
        shoesArrayList.add(createTempShoes(mContext.getString(R.string.user_shoes_add_shoes)));
    }

    /**
     * Gives bikes the same shape: "not chosen" at 0, then the user's bikes, then "add new bike"
     * last. updateTr treats position 0 as no bike.
     */
    private void prepareBikes(String bikesDatas) {
        if (bikesDatas != null) {
            bikeArrayList = Bike.getInstances(bikesDatas);
        } else {
            bikeArrayList = new ArrayList<>();
        }
        bikeArrayList.add(0, createTempBike(mContext.getString(R.string.item_bike_not_choose)));
        bikeArrayList.add(createTempBike(mContext.getString(R.string.item_add_new_bike)));
    }

    /**
     * Placeholder shoes carry only a label in the brand field. They are not marked default, so
     * getDefaultShoesIndex cannot pick them through the default flag.
     */
    private Shoes createTempShoes(String brandString) {
        Shoes shoes = new Shoes();
        shoes.setDefault(false);
        shoes.getModel().setBrandName(brandString);
        shoes.getModel().setName("");
        shoes.setInitDist("0");
        shoes.setIsDuty("1");
        shoes.setDescription("");
        return shoes;
    }

    /**
     * Placeholder bike named by the label. Its default tag of 0 keeps getDefaultBikeIndex from
     * choosing it through the tag.
     */
    private Bike createTempBike(String brand) {
        Bike bike = new Bike();
        bike.setDefaultTag(0);
        bike.setDutyTag(1);
        bike.setName(brand);
        return bike;
    }

    public View getView()
    {
        return _parent_layout;
    }

    /**
     * Looks up every widget, attaches their handlers, and sets up the privacy, shoe and bike
     * spinners. It ends by starting the country load, whose result reaches onFinish.
     */
    void findViews()
    {
        _cond_type_img = (ImageView)_parent_layout.findViewById(R.id.cond_type_img);

        //Race option
        recordTypeTraining = (RadioButton)_parent_layout.findViewById(R.id.recordTypeTraining);
        recordTypeRace = (RadioButton)_parent_layout.findViewById(R.id.recordTypeRace);
        raceOptionLayout = (RelativeLayout)_parent_layout.findViewById(R.id.raceOptionLayout);
        countrySpinner = (Spinner)_parent_layout.findViewById(R.id.raceOption_countrySpinner);
        // The three race spinners stay disabled until onFinish, setupRaceName or setupRaceItem
        // gives them data.
        countrySpinner.setEnabled(false);
        raceNameSpinner = (Spinner)_parent_layout.findViewById(R.id.raceOption_raceNameSpinner);
        raceNameSpinner.setEnabled(false);
        raceItemSpinner = (Spinner)_parent_layout.findViewById(R.id.raceOption_raceItemSpinner);
        raceItemSpinner.setEnabled(false);
        gradeDistanceLayout = (RelativeLayout)_parent_layout.findViewById(R.id.raceGrade_gradeDistanceLayout);
        gradeTimeLayout = (RelativeLayout)_parent_layout.findViewById(R.id.raceGrade_gradeTimeLayout);
        gradeTime = (MwTextView) _parent_layout.findViewById(R.id.raceGrade_gradeTime);
        sportStatus1 = (RadioButton)_parent_layout.findViewById(R.id.sportStatus1);
        sportStatus2 = (RadioButton)_parent_layout.findViewById(R.id.sportStatus2);
        sportStatus3 = (RadioButton)_parent_layout.findViewById(R.id.sportStatus3);
        sportStatus4 = (RadioButton)_parent_layout.findViewById(R.id.sportStatus4);
        sportStatus5 = (RadioButton)_parent_layout.findViewById(R.id.sportStatus5);
        sportStatus6 = (RadioButton)_parent_layout.findViewById(R.id.sportStatus6);

        // Each status radio writes its own number, 1 to 6, into _tr._status. changeSelectIcon and
        // initViews check the matching radio from the same numbers.
        sportStatus1 .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tr._status = 1;
            }
        });
        sportStatus2 .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tr._status = 2;
            }
        });
        sportStatus3 .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tr._status = 3;
            }
        });
        sportStatus4 .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tr._status = 4;
            }
        });
        sportStatus5 .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tr._status = 5;
            }
        });
        sportStatus6 .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _tr._status = 6;
            }
        });
        /*end Race option*/

        _sport_type_iv = (ImageView)_parent_layout.findViewById(R.id.sport_type_iv);
        _sport_type_txt = (TextView)_parent_layout.findViewById(R.id.sport_type_txt);
        _sport_type_layout = (RelativeLayout)_parent_layout.findViewById(R.id.sport_type_layout);
        _sport_status_layout = (RelativeLayout)_parent_layout.findViewById(R.id.sport_status_layout);
        _sport_distance_layout = (RelativeLayout)_parent_layout.findViewById(R.id.sport_distance_layout);
        sportDateLayout = (RelativeLayout)_parent_layout.findViewById(R.id.sport_date_layout);
        sportTimeLayout = (RelativeLayout)_parent_layout.findViewById(R.id.sport_time_layout);
        _sport_state_iv = (ImageView)_parent_layout.findViewById(R.id.sport_state_iv);
        _sport_state_txt = (TextView)_parent_layout.findViewById(R.id.sport_state_txt);
        _sport_distance_val_edit = (EditText)_parent_layout.findViewById(R.id.sport_distance_val_edit);
        _sport_distance_val_edit.setTypeface(UtilsMgr.getDinTf(mContext));
        _sport_distance_val_unit = (TextView)_parent_layout.findViewById(R.id.sport_distance_val_unit);
        _sport_date_txt = (MwTextView)_parent_layout.findViewById(R.id.sport_date_txt);
        _sport_date_time_txt = (MwTextView)_parent_layout.findViewById(R.id.sport_date_time_txt);
        _sport_time_txt = (MwTextView)_parent_layout.findViewById(R.id.sport_time_txt);
        _sport_place_edit = (EditText)_parent_layout.findViewById(R.id.sport_place_edit);
        _sport_weather_edit = (EditText)_parent_layout.findViewById(R.id.sport_weather_edit);
        _sport_privacy_spinner = (Spinner)_parent_layout.findViewById(R.id.sport_privacy_spinner);
        _sport_shoes_layout = (RelativeLayout)_parent_layout.findViewById(R.id.sport_shoes_layout);
        _sport_shoes_spinner = (Spinner)_parent_layout.findViewById(R.id.sport_shoes_spinner);
        layoutBikes = (RelativeLayout)_parent_layout.findViewById(R.id.sport_bike_layout);
        spinnerBikers = (Spinner)_parent_layout.findViewById(R.id.sport_bike_spinner);
        _sport_desc_edit = (EditText)_parent_layout.findViewById(R.id.sport_desc_edit);
        _photos_layout = (LinearLayout)_parent_layout.findViewById(R.id.photos_layout);

        addPhotoLayout = (LinearLayout)_parent_layout.findViewById(R.id.recordEditFrag_addPhotoLayout);
        photoFunctionsView = (PhotoFunctionsView)_parent_layout.findViewById(R.id.recordEditFrag_photoFunction);

        // Switches to training mode. Hides the race options, shows the type, distance and duration
        // rows only for MODIFIED and NEW_USER_CREATED, and clears the race flag and the chosen
        // item.
        recordTypeTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                raceOptionLayout.setVisibility(View.GONE);
                if (_type == Type.MODIFIED || _type == Type.NEW_USER_CREATED) {
                    _sport_type_layout.setVisibility(View.VISIBLE);
                    _sport_distance_layout.setVisibility(View.VISIBLE);
                    sportTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    _sport_type_layout.setVisibility(View.GONE);
                    _sport_distance_layout.setVisibility(View.GONE);
                    sportTimeLayout.setVisibility(View.GONE);
                }
                _tr._is_race = false;
                raceItemId = "0";
            }
        });

        // Starts a race load for country id 1 and the current _ctime date, then selects that
        // country in the spinner. Nothing happens until the country list has arrived; the result
        // goes to raceLoadFinish.
        recordTypeRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countryMgr == null) return;
                String dt = String.format("%04d/%02d/%02d",_ctime.year,_ctime.month + 1,_ctime.monthDay);
                RaLoadRacesTask raceTsk = new RaLoadRacesTask(mContext,1, dt);
                raceTsk.taskCallback = RecordEditView.this;
                raceTsk.execute();
                countrySpinner.setSelection(countryMgr.id2pos(1));
            }
        });
        raceOptionLayout.setVisibility(View.GONE);


        // Race result time picker. It opens preset from _tr._time_interval split into hours,
        // minutes and seconds. On OK it stores the picked total seconds in both raceOfficialTime
        // and _time_interval and shows the value as hh:mm:ss; for example, 1 h 2 min 5 s gives
        // 3725 and "01:02:05".
        gradeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView tpv = new TimePickerView(_parent_layout.getContext(), false);
                tpv.setTime((int) _tr._time_interval / 3600, (int) (_tr._time_interval / 60) % 60, (int) _tr._time_interval % 60);
                FragmentTransaction ft =((RecordEditActivity) _parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
                // Any dialog already shown under the shared tag is removed in the same transaction
                // before the new one is added.
                Fragment prev = ((RecordEditActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (prev != null) ft.remove(prev);
                ft.addToBackStack(null);
                SimpleDlg sdlg = new SimpleDlg(_parent_layout.getContext());
                sdlg.setTitle(R.string.time);
                sdlg.setView(tpv.getView());
                sdlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        // The picker is read back from the tag of the view passed to OK; when that
                        // tag is null, nothing is stored.
                        TimePickerView tpv = (TimePickerView) v.getTag();
                        if (tpv != null) {
                            _tr.raceOfficialTime = tpv.getHour() * 3600 + tpv.getMin() * 60 + tpv.getSec();
                            _tr._time_interval = tpv.getHour() * 3600 + tpv.getMin() * 60 + tpv.getSec();

                            String strTime = String.format("%02d:%02d:%02d",
                                    (_tr._time_interval / 3600),
                                    (_tr._time_interval / 60) % 60,
                                    (_tr._time_interval % 60));
                            gradeTime.setText(strTime);
                        }
                    }
                });
                sdlg.show(ft, "simple_dlg_tag");
            }
        });

        // Date picker that opens at _ctime's date. On OK it copies year, month and day into
        // _ctime, keeping the hour and minute, and redraws the date with an unpadded month + 1.
        // When the race option is checked and the countries are known, races are reloaded for the
        // selected country and the new date.
        _sport_date_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerView dpv = new DatePickerView(_parent_layout.getContext());
                dpv.setDate(_ctime.year, _ctime.month + 1, _ctime.monthDay);
                FragmentTransaction ft =((RecordEditActivity) _parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
                Fragment prev = ((RecordEditActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (prev != null) ft.remove(prev);
                ft.addToBackStack(null);
                SimpleDlg sdlg = new SimpleDlg(_parent_layout.getContext());
                sdlg.setTitle(R.string.date);
                sdlg.setView(dpv.getView());
                sdlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        DatePickerView dpv = (DatePickerView)v.getTag();
                        if(dpv != null)
                        {
                            Calendar calendar = dpv.getCalendar();
                            _ctime.year = calendar.get(Calendar.YEAR);
                            _ctime.month = calendar.get(Calendar.MONTH);
                            _ctime.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                            _sport_date_txt.setText(String.valueOf(_ctime.year) + "/" + String.valueOf(_ctime.month + 1) + "/" + String.valueOf(_ctime.monthDay));

                            if(recordTypeRace.isChecked() && countryMgr != null) {
                                String dt = String.format("%04d/%02d/%02d",_ctime.year,_ctime.month + 1,_ctime.monthDay);

                                // The selected country id is passed here, as in the country
                                // listener.
                                RaLoadRacesTask raceTsk = new RaLoadRacesTask(mContext,countryMgr.pos2Id(countrySpinner.getSelectedItemPosition()), dt);
                                raceTsk.taskCallback = RecordEditView.this;
                                raceTsk.execute();
                            }
                        }

                    }
                });

                sdlg.show(ft, "simple_dlg_tag");
            }
        });
        // Start time picker. OK copies only the hour and minute into _ctime, so its seconds keep
        // their old value, and shows them unpadded; for example, hour 7, minute 5 shows as "7:5".
        _sport_date_time_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView tpv = new TimePickerView(_parent_layout.getContext(),true);
                tpv.setTime(_ctime.hour, _ctime.minute, _ctime.second);
                FragmentTransaction ft =((RecordEditActivity) _parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
                Fragment prev = ((RecordEditActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if(ft == null) return;
                if (prev != null) ft.remove(prev);
                ft.addToBackStack(null);
                SimpleDlg sdlg = new SimpleDlg(_parent_layout.getContext());
                sdlg.setTitle(R.string.time);
                sdlg.setView(tpv.getView());
                sdlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        TimePickerView tpv = (TimePickerView)v.getTag();
                        if(tpv != null)
                        {
                            _ctime.hour = tpv.getHour();
                            _ctime.minute = tpv.getMin();
                            _sport_date_time_txt.setText(String.valueOf(_ctime.hour) + ":" + String.valueOf(_ctime.minute));
                        }
                    }
                });
                sdlg.show(ft, "simple_dlg_tag");
            }
        });
        // Duration picker with the same hh:mm:ss handling as the race time picker, but it writes
        // only _tr._time_interval.
        _sport_time_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView tpv = new TimePickerView(_parent_layout.getContext(), false);
                tpv.setTime((int)_tr._time_interval / 3600, (int)(_tr._time_interval / 60) % 60, (int)_tr._time_interval % 60);
                FragmentTransaction ft =((RecordEditActivity) _parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
                Fragment prev = ((RecordEditActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
                if (prev != null) ft.remove(prev);
                ft.addToBackStack(null);
                SimpleDlg sdlg = new SimpleDlg(_parent_layout.getContext());
                sdlg.setTitle(R.string.time);
                sdlg.setView(tpv.getView());
                sdlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        TimePickerView tpv = (TimePickerView)v.getTag();
                        if(tpv != null)
                        {
                            _tr._time_interval = tpv.getHour() * 3600 + tpv.getMin() * 60 + tpv.getSec();
                            String strTime = String.format("%02d:%02d:%02d",
                                    (_tr._time_interval / 3600),
                                    (_tr._time_interval / 60) % 60,
                                    (_tr._time_interval % 60));
                            _sport_time_txt.setText(strTime);
                        }
                    }
                });
                sdlg.show(ft, "simple_dlg_tag");
            }
        });

        // Init sport privacy
        // Privacy list in constructor
        ArrayAdapter privacyAdapter = new ArrayAdapter(_parent_layout.getContext(), R.layout.sport_spinner_text, _sprivacy_list);
        privacyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text_left);
        _sport_privacy_spinner.setAdapter(privacyAdapter);

        // Init sport privacy
        int pos = TrainingRecord.getPrivacyIndex(_tr._view_level);
        // Privacy spinner positions come from _tr._view_level through getPrivacyIndex; updateTr
        // maps the position back with getPrivacyType.
        _sport_privacy_spinner.setSelection(pos);

        // Init shoes
        initShoesAdapter();

        initBikeAdapter();

        // Tapping the add-photo row toggles the photo panel through the row's selected state.
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPhotoFunctions(addPhotoLayout.isSelected());
            }
        });

        // The panel starts hidden and without its rotate function, so rotateImage is left empty.
        photoFunctionsView.setVisibility(View.GONE);
        photoFunctionsView.hideRotateFunction();
        photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
            @Override
            public void choosePhoto() {
                if (_evt == null) return;

                // The panel is closed before the request is handed to the host.
                refreshPhotoFunctions(true);
                _evt.addPhoto();
            }

            @Override
            public void takePicture() {
                if (_evt == null) return;

                refreshPhotoFunctions(true);
                _evt.takePicture();
            }

            @Override
            public void rotateImage() {
                //Nothing
            }
        });

        // The country payload arrives in onFinish, which enables the country spinner and may start
        // race loads.
        UrLoadCountryTask countryTask = new UrLoadCountryTask(mContext);
        countryTask.taskCallback = this;
        countryTask.execute();
    }

    /**
     * A change value of false opens the panel and marks the add row selected; true closes the
     * panel and clears the mark. The row's click passes its current selected state, so taps
     * alternate: an unselected row opens the panel and a selected one closes it.
     */
    private void refreshPhotoFunctions(boolean change) {
        addPhotoLayout.setSelected(!change);
        if (!change) {
            photoFunctionsView.setVisibility(View.VISIBLE);
        } else {
            photoFunctionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the shoe spinner and selects the record's shoes or the default ones. Choosing the
     * last entry, the "add shoes" one, opens the new item dialog.
     */
    private void initShoesAdapter() {
        adapterShoes = new AdapterShoes(_parent_layout.getContext(), R.layout.sport_spinner_text, shoesArrayList);
        adapterShoes.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _sport_shoes_spinner.setAdapter(adapterShoes);
        _sport_shoes_spinner.setSelection(getDefaultShoesIndex());

        _sport_shoes_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // parent.getCount() - 1 is the appended add entry; for example, with four entries,
                // position 3 opens the dialog.
                if (position == parent.getCount() - 1) {
                    int itemType = DialogFragmentNewItem.ITEM_TYPE_SHOES;
                    prepareNewItem(itemType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the bike spinner the same way, with the last entry opening the new bike dialog.
     */
    private void initBikeAdapter() {
        adapterBike = new AdapterBike(_parent_layout.getContext(), R.layout.sport_spinner_text, bikeArrayList);
        adapterBike.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerBikers.setAdapter(adapterBike);
        spinnerBikers.setSelection(getDefaultBikeIndex());

        spinnerBikers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getCount() - 1) {
                    int itemType = DialogFragmentNewItem.ITEM_TYPE_BIKE;
                    prepareNewItem(itemType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The currently open dialog for a new shoe or bike; the upload callbacks dismiss it on
     * success.
     */
    DialogFragmentNewItem dialogFragmentNewItem;

    /**
     * Opens the new item dialog for shoes or bikes. A confirmed entry is built and uploaded
     * according to its type. Cancel moves the spinner back to the default index, so the add entry
     * does not stay selected.
     */
    private void prepareNewItem(int itemType) {
        FragmentTransaction ft = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
        dialogFragmentNewItem = new DialogFragmentNewItem();
        dialogFragmentNewItem.setupItemType(itemType);
        dialogFragmentNewItem.setNewItemCallback(new DialogFragmentNewItem.NewItemCallback() {
            @Override
            public void prepareNewItem(int itemType, String brand, String model, String isDuty) {
                if (itemType != DialogFragmentNewItem.ITEM_TYPE_BIKE) {
                    prepareNewShoes(brand, model, isDuty);
                } else {
                    prepareNewBike(brand, model, isDuty);
                }
            }

            @Override
            public void onCancel(int itemType) {
                if (itemType != DialogFragmentNewItem.ITEM_TYPE_BIKE) {
                    _sport_shoes_spinner.setSelection(getDefaultShoesIndex());
                } else {
                    spinnerBikers.setSelection(getDefaultBikeIndex());
                }
            }
        });
        dialogFragmentNewItem.show(ft, "DialogFragmentNewItem");
    }

    /**
     * Builds new shoes from the dialog fields with a zero starting distance. The owner date is
     * today's date taken from Time, with its month counted from 0. The shoes are then uploaded.
     */
    private void prepareNewShoes(String brand, String model, String isDuty) {
        Shoes shoes = new Shoes();
        shoes.setDefault(false);
        shoes.getModel().setBrandName(brand);
        shoes.getModel().setName(model);
        shoes.setInitDist("0");
        Time time = new Time();
        time.setToNow();
        shoes.setOwnerDate(time.year, time.month, time.monthDay);
        shoes.setIsDuty(isDuty);
        shoes.setDescription("");

        uploadShoes(shoes);
    }

    /**
     * On success, the returned shoes are inserted into the spinner and the dialog closes. On
     * failure a toast is shown and the dialog stays open.
     */
    private void uploadShoes(final Shoes shoes) {
        UpdateShoesTask updateShoesTask = new UpdateShoesTask(mContext, shoes);
        updateShoesTask.setTaskCallback(new UpdateShoesTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, Shoes shoesResult) {
                if (isSuccess) {
                    addShoes(shoesResult);
                    dialogFragmentNewItem.dismiss();
                } else {
                    Toast.makeText(mContext, "New Shoes failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateShoesTask.execute();
    }

    /**
     * On success, the returned bike is inserted into the spinner and the dialog closes. On failure
     * a toast is shown and the dialog stays open.
     */
    private void uploadBike(final Bike bike) {
        UpdateBikeTask updateBikeTask = new UpdateBikeTask(mContext, bike);
        updateBikeTask.setTaskCallback(new UpdateBikeTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, Bike bikeResult) {
                if (isSuccess) {
                    addBike(bikeResult);
                    dialogFragmentNewItem.dismiss();
                } else {
                    Toast.makeText(mContext, "New Bike failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateBikeTask.execute();
    }



    /**
     * The bike name is the brand and model joined by one space, so brand "X" and model "Y" give "X
     * Y". isDuty must parse as a long, or parseLong throws. The buy date is the current time in
     * whole seconds.
     */
    private void prepareNewBike(String brand, String model, String isDuty) {
        Bike bike = new Bike();
        String bikeName = String.format("%s %s", brand, model);
        bike.setName(bikeName);
        bike.setDutyTag(Long.parseLong(isDuty));
        bike.setDefaultTag(0);
        bike.setBuyDate(System.currentTimeMillis() / 1000);

        uploadBike(bike);
    }

    /**
     * When the record has equip shoes, returns the list index of the shoes whose id equals their
     * numeric id written as a string. Otherwise returns the index of the first shoes marked
     * default. Falls back to 0, the "not chosen" entry, when nothing matches.
     */
    private int getDefaultShoesIndex() {
        if(shoesArrayList != null && shoesArrayList.size() > 0) {
            for (Shoes shoes : shoesArrayList) {
                // With equip shoes set, the default flag is never consulted, so an unmatched id
                // also gives 0.
                if(_tr._equip_shoes != null){
                    if(Long.toString(_tr._equip_shoes.id).equals(shoes.getId())){
                        return shoesArrayList.indexOf(shoes);
                    }
                } else if (shoes.isDefault()) {
                    return shoesArrayList.indexOf(shoes);
                }
            }
        }
        return 0;
    }

    /**
     * Same lookup for bikes: the record's bike by id when it has one, otherwise the first bike
     * with default tag 1, else 0.
     */
    private int getDefaultBikeIndex() {
        if (bikeArrayList != null && bikeArrayList.size() > 0) {
            for (Bike bike : bikeArrayList) {
                if(_tr._equip_bike != null){
                    if(Long.toString(_tr._equip_bike.id).equals(String.valueOf(bike.getId()))){
                        return bikeArrayList.indexOf(bike);
                    }
                } else if (bike.getDefaultTag() == 1) {
                    return bikeArrayList.indexOf(bike);
                }
            }
        }
        return 0;
    }

    /**
     * Duty shoes go to index 1, right after "not chosen"; other shoes go just before the add
     * entry. For example, in [none, A, B, add], a non-duty pair lands at index 3. The size is read
     * before the insert, and the spinner then selects the new entry.
     */
    private void addShoes(Shoes shoes) {
        int pos = (shoes.isDuty()) ? 1 : shoesArrayList.size() - 1;
        adapterShoes.insert(shoes, pos);
        adapterShoes.notifyDataSetChanged();
        _sport_shoes_spinner.setSelection(pos);
    }

    /**
     * Any nonzero duty tag places the bike at index 1; other bikes go just before the add entry.
     */
    private void addBike(Bike bike) {
        int pos = (bike.getDutyTag() != 0) ? 1 : bikeArrayList.size() - 1;
        adapterBike.insert(bike, pos);
        adapterBike.notifyDataSetChanged();
        spinnerBikers.setSelection(pos);
    }

    /**
     * Shows a borderless dialog with icons laid out in rows of LineItemNum. item_type 1 lists
     * sport types with their names, and item_type 2 lists statuses. Tapping an icon closes the
     * dialog and passes its index to changeSelectIcon.
     */
    void ShowIconDlg(final int icon[], int LineItemNum, final int item_type)
    {
        FragmentTransaction ft =((RecordEditActivity) _parent_layout.getContext()).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((RecordEditActivity)_parent_layout.getContext()).getSupportFragmentManager().findFragmentByTag("comment_edit_dlg_tag");
        // Icon sizes, paddings and status margins are fractions of the screen width in pixels; for
        // example, a 1080 px screen gives 180 px icons.
        int screenWidth = _parent_layout.getContext().getResources().getDisplayMetrics().widthPixels;
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);

        final CommentEditDlgFragment c_dlg = new CommentEditDlgFragment();
        c_dlg.setWindowSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        c_dlg.setViewSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        c_dlg.setHideTitle(true);
        c_dlg.setHideActLayout(true);
        c_dlg.setDlgBackgroundResource(0);
        c_dlg.setOtherAreaClickBack(true);

        LinearLayout ilayout = new LinearLayout(_parent_layout.getContext());
        ilayout.setOrientation(LinearLayout.VERTICAL);
        ilayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Sport types use the fixed SPACE margins. Statuses use width-based margins: on a 1080 px
        // screen, 1080 / 35 = 30 px above and below each row and 1080 / 37 = 29 px beside each
        // icon.
        if(item_type == 1){
            layoutAll.setMargins(0,SPACE,0,SPACE);
            layparams .setMargins(SPACE, 0, SPACE, 0);
        }

        if(item_type == 2){
            layoutAll.setMargins(0, screenWidth / 35, 0, screenWidth / 35);
            layparams .setMargins(screenWidth / 37, 0, screenWidth / 37, 0);
        }

        // itemcount advances inside the row loop
        for(int itemcount = 0; itemcount < icon.length; ){
            // Each pass builds one row. The inner loop takes up to LineItemNum icons and stops
            // early at the last icon, so 10 icons in rows of 4 give rows of 4, 4 and 2.
            LinearLayout dialogIconk = new LinearLayout(_parent_layout.getContext());
            dialogIconk.setOrientation(LinearLayout.HORIZONTAL);
            dialogIconk.setGravity(Gravity.TOP);
            int temp = LineItemNum;
            while (temp > 0) {
                LinearLayout dialogIcon = new LinearLayout(_parent_layout.getContext());
                dialogIcon.setOrientation(LinearLayout.VERTICAL);
                dialogIcon.setGravity(Gravity.CENTER);
                ImageView item_icon = new ImageView(_parent_layout.getContext());
                item_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item_icon.setBackgroundResource(icon[itemcount]);
                TextView item_txt = new TextView(_parent_layout.getContext());
                item_txt.setGravity(Gravity.CENTER);
                if(item_type == 1) {
                    ViewGroup.LayoutParams _params_iv = new ViewGroup.LayoutParams(screenWidth / 6, screenWidth / 6);
                    item_icon.setLayoutParams(_params_iv);
                    item_txt.setSingleLine(false);
                    item_txt.setMaxWidth(screenWidth / 6);
                    // Labels come from resource arrays by the same index as the icons, so each
                    // array must be at least as long as icon.
                    item_txt.setText(_parent_layout.getContext().getResources().getStringArray(R.array.sport_types)[itemcount]);
                    item_txt.setTextColor(Color.parseColor("#FF6BCBCA"));
                    item_txt.setPadding(0, screenWidth / 22, 0, 0);
                    item_txt.setTextSize(16);
                    dialogIcon.addView(item_icon);
                    dialogIcon.addView(item_txt, layparams1);
                }

                if(item_type == 2) {
                    ViewGroup.LayoutParams _params_iv = new ViewGroup.LayoutParams(screenWidth / 6, screenWidth / 6);
                    item_icon.setLayoutParams(_params_iv);
                    item_txt.setSingleLine(false);
                    item_txt.setMaxWidth(screenWidth / 6);
                    item_txt.setText(_parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[itemcount]);
                    item_txt.setTextColor(Color.parseColor("#ffff00"));
                    item_txt.setTextSize(18);
                    dialogIcon.addView(item_icon);
                    dialogIcon.addView(item_txt);
                }

                // The index is copied to a final variable so each click handler keeps its own
                // value.
                final int select = itemcount;
                dialogIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_dlg.dismiss();
                        changeSelectIcon(select, item_type);
                    }
                });
                dialogIconk.addView(dialogIcon, layparams);
                // At the last icon, temp is forced to 0, so the row ends and the outer loop stops
                // with itemcount equal to icon.length.
                if(itemcount == icon.length - 1){
                    itemcount++;
                    temp = 0;
                }else {
                    itemcount++;
                    temp--;
                }
            }
            ilayout.addView(dialogIconk, layoutAll);
        }

        c_dlg.setView(ilayout);
        c_dlg.show(ft, "simple_dlg_tag");
    }

    /**
     * Applies a pick from ShowIconDlg. For sport types it updates the icon and text, stores the
     * type id mapped from the position, and for NEW_USER_CREATED and MODIFIED shows shoes, a bike
     * or neither. For statuses it stores the status id and checks the matching radio.
     */
    void changeSelectIcon(int select, int item_type)
    {
        if(item_type == 1) {
            int icon_id = _stype_mgr.getWorkoutTypeResArray()[select];
            int iconlast = _stype_mgr.getWorkoutTypeResArray()[_stype_mgr.id2Pos(_tr._workout_type)];
            _sport_type_iv.setImageResource(icon_id);
            _sport_type_txt.setText(_parent_layout.getContext().getResources().getStringArray(R.array.sport_types)[select]);
            _tr._workout_type = _stype_mgr.pos2Id(select);

            // Running, others and hiking show shoes with distance; bicycle shows bikes; workout,
            // yoga and the listed diary types show shoes without distance; any other type shows
            // only distance.
            if (_type == Type.NEW_USER_CREATED || _type == Type.MODIFIED) {
                switch (_tr._workout_type) {
                    case WorkoutTypeMgr.TRAINING_RUNNING_ID:
                    case WorkoutTypeMgr.TRAINING_OTHERS_ID:
                    case WorkoutTypeMgr.TRAINING_HIKING_ID:
                        switchShoesView(true);
                        break;
                    case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                        switchBikesView(true);
                        break;
                    case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
                    case WorkoutTypeMgr.TRAINING_YOGA_ID:
                    case WorkoutTypeMgr.TYPE_DIARY_TENNIS:
                    case WorkoutTypeMgr.TYPE_DIARY_GOLF:
                    case WorkoutTypeMgr.TYPE_DIARY_BADMINTON:
                    case WorkoutTypeMgr.TYPE_DIARY_VOLLEYBALL:
                    case WorkoutTypeMgr.TYPE_DIARY_BASKETBALL:
                    case WorkoutTypeMgr.TYPE_DIARY_BASEBALL:
                        switchShoesView(true);
                        _sport_distance_layout.setVisibility(View.GONE);
                        break;
                    default:
                        resetLayout();
                        break;
                }
            }
        }

        if(item_type==2) {
            // Status ids outside 1 to 6 leave the radios unchanged.
            _tr._status = _sstatus_mgr.pos2Id(select);
            switch (_tr._status) {
                case 1:
                    sportStatus1.setChecked(true);
                    break;
                case 2:
                    sportStatus2.setChecked(true);
                    break;
                case 3:
                    sportStatus3.setChecked(true);
                    break;
                case 4:
                    sportStatus4.setChecked(true);
                    break;
                case 5:
                    sportStatus5.setChecked(true);
                    break;
                case 6:
                    sportStatus6.setChecked(true);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Hides both equipment rows and shows distance, then shows the shoe row at its default
     * selection. prepareShoes always adds two entries, so the size check passes.
     */
    void switchShoesView(boolean isShowShoes) {
        resetLayout();
        if (isShowShoes) {
            if (shoesArrayList.size() > 0) {
                _sport_shoes_spinner.setSelection(getDefaultShoesIndex());
                _sport_shoes_layout.setVisibility(View.VISIBLE);
                _sport_distance_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same steps for bikes: the bike row at its default selection, with distance shown.
     */
    void switchBikesView(boolean isShowBikes) {
        resetLayout();
        if (isShowBikes) {
            if (bikeArrayList.size() > 0) {
                spinnerBikers.setSelection(getDefaultBikeIndex());
                layoutBikes.setVisibility(View.VISIBLE);
                _sport_distance_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Common base for both equipment switches: distance visible, both equipment rows hidden.
     */
    private void resetLayout() {
        _sport_distance_layout.setVisibility(View.VISIBLE);
        layoutBikes.setVisibility(View.GONE);
        _sport_shoes_layout.setVisibility(View.GONE);
    }

    /**
     * Fills the form for the current Type. _ctime starts at now and, for every type except
     * NEW_USER_CREATED, is then replaced by the record's time; distance, duration, text fields,
     * status, privacy and photos follow from _tr. The method also attaches the race spinner
     * handlers and the type and status pickers, and it may open a picker dialog at once.
     */
    void initViews()
    {
        _ctime = new Time();
        _ctime.setToNow();

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While the race option is checked, a country selection loads the races again for
                // that country and the current date.
                if(!recordTypeRace.isChecked()) return;
                String dt = String.format("%04d/%02d/%02d",_ctime.year,_ctime.month + 1,_ctime.monthDay);
                RaLoadRacesTask raceTsk = new RaLoadRacesTask(mContext,countryMgr.pos2Id(position), dt);
                raceTsk.taskCallback = RecordEditView.this;
                raceTsk.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        raceNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder race: the item spinner falls back to that race's
                // items, and no item is chosen.
                if(position ==0){
                    ((TextView)parent.getChildAt(0)).setTextColor(Color.RED);
                    setupRaceItem(raceList.get(0).getRaceItems());
                    raceItemId = "0";
                }else {
                    Race race = raceList.get(position);
                    setupRaceItem(race.getRaceItems());

                    // The first item's first interval decides which result field is shown. Unit
                    // type 0 shows distance, any other shows time. A race with no items shows
                    // time.
                    if (race.getRaceItems() != null && !race.getRaceItems().isEmpty()
                            && race.getRaceItems().get(0).getInterval(0).getUnitType() == 0) {
                        gradeTimeLayout.setVisibility(View.GONE);
                        gradeDistanceLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        gradeTimeLayout.setVisibility(View.VISIBLE);
                        gradeDistanceLayout.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        raceItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Item positions are one past the item index because of the prompt. The race is
                // taken from the race spinner's current position.
                if(position ==0){
                    if(parent.getChildAt(0)!=null)
                        ((TextView)parent.getChildAt(0)).setTextColor(Color.RED);
                    raceItemId = "0";
                }else {
                    raceItemId = raceList.get(raceNameSpinner.getSelectedItemPosition()).getRaceItems().get(position - 1).getId();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A new workout shows a fixed run or bike image in place of the type picker and opens the
        // status dialog at once, with three icons per row.
        if (_type == Type.NEW_WORKOUT) {
            if (_tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
                _cond_type_img.setImageResource(R.drawable.sport_manual_type_bike);
                switchBikesView(true);
            } else {
                _cond_type_img.setImageResource(R.drawable.sport_manual_type_run);
                switchShoesView(true);
            }

            _sport_type_txt.setVisibility(View.GONE);
            _sport_type_iv.setVisibility(View.GONE);
            _cond_type_img.setVisibility(View.VISIBLE);

            ShowIconDlg(_sstatus_mgr.getWorkoutStatusResArray(), 3, 2);
        } else {
            // A watch record hides the type and distance rows. For both watch and MODIFIED
            // records, the equipment row shown depends on whether the type is bicycle.
            if (_type == Type.SINGLE_MW_WATCH) {
                _sport_type_layout.setVisibility(View.GONE);
                _sport_distance_layout.setVisibility(View.GONE);
            }
            if (_tr._workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID) {
                switchBikesView(true);
            } else {
                switchShoesView(true);
            }
        }

        // These first texts show the current time; every type except NEW_USER_CREATED overwrites
        // them below from the record.
        _sport_date_txt.setText(String.valueOf(_ctime.year) + "/" + String.valueOf(_ctime.month + 1) + "/" + String.valueOf(_ctime.monthDay));
        _sport_date_time_txt.setText(String.valueOf(_ctime.hour) + ":" + String.valueOf(_ctime.minute));

        if(_user_profile.unit == UserProfile.UNIT_METRIC) // KM
            _sport_distance_val_unit.setText(R.string.km);
        else                        // Mile
            _sport_distance_val_unit.setText(R.string.mi);

        if (_type != Type.NEW_USER_CREATED) {
            // Time.set(long) reads _date_time_utc as milliseconds since the epoch.
            _ctime.set(_tr._date_time_utc);
            _sport_date_txt.setText(String.valueOf(_ctime.year) + "/" + String.valueOf(_ctime.month + 1) + "/" + String.valueOf(_ctime.monthDay));
            _sport_date_time_txt.setText(String.valueOf(_ctime.hour) + ":" + String.valueOf(_ctime.minute));
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);

            String distance_km = "";
            double _distance = 0;

            // Bicycle and bike race records read the bike distance, swim records read the swim
            // distance, and everything else reads the general distance.
            switch (_tr._workout_type) {
                case WorkoutTypeMgr.TRAINING_BICYCLE_ID:
                    _distance = _tr._dist_bike;
                    break;
                case WorkoutTypeMgr.TRAINING_SWIM_ID:
                    _distance = _tr._dist_swim;
                    break;
                case WorkoutTypeMgr.RACE_BIKE_ID:
                    _distance = _tr._dist_bike;
                    break;
                case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
                case WorkoutTypeMgr.TRAINING_HIKING_ID:
                case WorkoutTypeMgr.TRAINING_YOGA_ID:
                case WorkoutTypeMgr.TYPE_DIARY_TENNIS:
                case WorkoutTypeMgr.TYPE_DIARY_GOLF:
                case WorkoutTypeMgr.TYPE_DIARY_BADMINTON:
                case WorkoutTypeMgr.TYPE_DIARY_VOLLEYBALL:
                case WorkoutTypeMgr.TYPE_DIARY_BASKETBALL:
                case WorkoutTypeMgr.TYPE_DIARY_BASEBALL:
                case WorkoutTypeMgr.TRAINING_OTHERS_ID:
                default:
                    _distance = _tr._distance_km;
                    break;
            }

            // mile?
            if (_user_profile.unit == UserProfile.UNIT_IMPERIAL) {
                // Imperial users see miles. updateTr converts back with 1.609344, so 10 mi is
                // stored as 16.09344 km.
                _distance = _distance * UnitConversions.KM_TO_MI;
            }

            // Shows at most two decimals in the device locale's number format; for example,
            // 12.3456 shows as 12.35 in an English locale.
            distance_km = String.valueOf(nf.format(_distance));
            if(_type == Type.SINGLE_MW_WATCH) {
                // Watch records are divided by 1000 before formatting; for example, 5230 shows as
                // 5.23.
                distance_km = String.valueOf(nf.format((_distance / 1000)));
            }

            _sport_distance_val_edit.setText(distance_km);
            // A new workout hides the distance and blocks typing in it.
            if (_type == Type.NEW_WORKOUT) {
                _sport_distance_layout.setVisibility(View.GONE);
                _sport_distance_val_edit.setEnabled(false);
                _sport_distance_val_edit.setKeyListener(null);
            }
            String strTime = String.format("%02d:%02d:%02d",
                    (_tr._time_interval / 3600),
                    (_tr._time_interval / 60) % 60,
                    (_tr._time_interval % 60));
            _sport_time_txt.setText(strTime);

            // The race result time starts equal to the duration.
            _tr.raceOfficialTime = _tr._time_interval;
            gradeTime.setText(strTime);

            if(!TextUtils.isEmpty(_tr._place))
                _sport_place_edit.setText(_tr._place);

            if(!TextUtils.isEmpty(_tr._weather))
                _sport_weather_edit.setText(_tr._weather);

            switch (_tr._status) {
                case 1:
                    sportStatus1.setChecked(true);
                    break;
                case 2:
                    sportStatus2.setChecked(true);
                    break;
                case 3:
                    sportStatus3.setChecked(true);
                    break;
                case 4:
                    sportStatus4.setChecked(true);
                    break;
                case 5:
                    sportStatus5.setChecked(true);
                    break;
                case 6:
                    sportStatus6.setChecked(true);
                    break;
                default:
                    break;
            }

            int pos = TrainingRecord.getPrivacyIndex(_tr._view_level);
            _sport_privacy_spinner.setSelection(pos);

            if(!TextUtils.isEmpty(_tr._description))
                _sport_desc_edit.setText(_tr._description);

            // photos list
            for (int i = 0; i < _tr.photoNum(); i++) {
                // false because these photos already belong to _tr, so they are only shown.
                addPhoto(_tr._photos.get(i), false);
            }

            // Modify mode shows the type, date and duration rows; distance is hidden for workout
            // and the listed diary types.
            if(_type == Type.MODIFIED) {
                // Modify view
                // Set type/equipment/dist view
                switch (_tr._workout_type) {
                    case WorkoutTypeMgr.TRAINING_WORKOUT_ID:
                        _sport_distance_layout.setVisibility(View.GONE);
                        break;
                    case WorkoutTypeMgr.TRAINING_YOGA_ID:
                    case WorkoutTypeMgr.TYPE_DIARY_TENNIS:
                    case WorkoutTypeMgr.TYPE_DIARY_GOLF:
                    case WorkoutTypeMgr.TYPE_DIARY_BADMINTON:
                    case WorkoutTypeMgr.TYPE_DIARY_VOLLEYBALL:
                    case WorkoutTypeMgr.TYPE_DIARY_BASKETBALL:
                    case WorkoutTypeMgr.TYPE_DIARY_BASEBALL:
                        _sport_distance_layout.setVisibility(View.GONE);
                        break;
                    default:
                        _sport_distance_layout.setVisibility(View.VISIBLE);
                        break;
                }

                _sport_type_layout.setVisibility(View.VISIBLE);
                sportDateLayout.setVisibility(View.VISIBLE);
                sportTimeLayout.setVisibility(View.VISIBLE);
            }else{
                // Types other than MODIFIED that are loaded from a record hide the date row.
                sportDateLayout.setVisibility(View.GONE);
            }

        } else {
            // New user create
            _sport_type_layout.setVisibility(View.VISIBLE);
            _sport_distance_layout.setVisibility(View.VISIBLE);
            sportDateLayout.setVisibility(View.VISIBLE);
            sportTimeLayout.setVisibility(View.VISIBLE);
            // New records start with status 1 and the type at the first position of the type list.
            sportStatus1.setChecked(true);

            _tr._workout_type = _stype_mgr.pos2Id(0);
        }

        // Status and type icons and labels use positions mapped from the stored ids, so those ids
        // must map to valid positions.
        _sport_state_iv.setImageResource(_sstatus_mgr.getWorkoutStatusResArray()[_sstatus_mgr.id2Pos(_tr._status)]);
        _sport_state_txt.setText(_parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[_sstatus_mgr.id2Pos(_tr._status)]);
        _sport_status_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowIconDlg(_sstatus_mgr.getWorkoutStatusResArray(), 3, 2);
            }
        });

        _sport_type_iv.setImageResource(_stype_mgr.getWorkoutTypeResArray()[_stype_mgr.id2Pos(_tr._workout_type)]);
        _sport_type_txt.setText(_parent_layout.getContext().getResources().getStringArray(R.array.sport_types)[_stype_mgr.id2Pos(_tr._workout_type)]);
        _sport_type_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowIconDlg(_stype_mgr.getWorkoutTypeResArray(), 4, 1);
            }
        });

        // New user records open the type picker at once, with four icons per row.
        if (_type == Type.NEW_USER_CREATED) {
            ShowIconDlg(_stype_mgr.getWorkoutTypeResArray(), 4, 1);
        }
    }

    /**
     * Inflates a photo row, binds it to the item with a remove handler that asks for confirmation,
     * and shows the photo area. The item is also appended to _tr only when saveAbsolutePath is
     * true; photos loaded from the record pass false.
     */
    public void addPhoto(PhotoItem it, boolean saveAbsolutePath)
    {
        LinearLayout layout = (LinearLayout)LayoutInflater
                .from(_parent_layout.getContext()).inflate(R.layout.view_photo_item, null);
        new PhotoItemView(layout, it, new PhotoItemView.Event() {
            @Override
            public void photoRemove(PhotoItem photoItem) {
                confirmRemove(photoItem);
            }
        });
        _photos_layout.addView(layout);
        _photos_layout.setVisibility(View.VISIBLE);

        if (saveAbsolutePath) _tr.addPhoto(it);
    }

    /**
     * Copies the form back into _tr and returns it; a null _tr is returned as is. The date comes
     * from _ctime, and the distance is parsed and converted to km. Privacy, equipment,
     * description, and photo captions and rotations are copied. The race item is kept only in race
     * mode.
     */
    public TrainingRecord updateTr()
    {
        if(_tr != null)
        {
            // toMillis(true) ignores the daylight saving flag when converting.
            _tr._date_time_utc = _ctime.toMillis(true);

            try {
                if(_user_profile.unit == UserProfile.UNIT_METRIC)
                    _tr._distance_km = Double.parseDouble(_sport_distance_val_edit.getText().toString());
                else
                    _tr._distance_km = Double.parseDouble(_sport_distance_val_edit.getText().toString()) * 1.609344;
            } catch(NumberFormatException e) {
                // An empty or non-numeric distance text stores 0.
                _tr._distance_km = 0.0;
            }

            _tr._weather = (_sport_weather_edit.getText().toString());
            _tr._place = _sport_place_edit.getText().toString();

            int privacy = _sport_privacy_spinner.getSelectedItemPosition();
            _tr._view_level = TrainingRecord.getPrivacyType(privacy);

            int shoesPos = _sport_shoes_spinner.getSelectedItemPosition();
            int bikePos = spinnerBikers.getSelectedItemPosition();

            String currentShoesId = "-1";
            // Position 0 is "not chosen" and is stored as "-1"; bikes follow the same rule below.
            if (shoesPos != 0) {
                currentShoesId = shoesArrayList.get(shoesPos).getId();
            }

            _tr._shoed_id = currentShoesId;
            _tr._bike_id = "-1";

            if (bikePos != 0) {
                _tr._bike_id = String.valueOf(bikeArrayList.get(bikePos).getId());
            }

            _tr._description = _sport_desc_edit.getText().toString();

            // Each photo's caption and rotation are taken from its row view when one is linked
            // through _view_obj. A null caption keeps the old description.
            if (_tr._photos != null && _tr._photos.size() > 0) {
                for (int i = 0; i < _tr._photos.size(); i++) {
                    PhotoItem pi = _tr._photos.get(i);
                    PhotoItemView piv = (PhotoItemView) pi._view_obj;
                    if (piv != null) {
                        if (piv.getDescription() != null)
                            pi.description = piv.getDescription();
                        pi.rotateValue = piv.getRotateValue();
                    }
                }
            }


            if(recordTypeRace.isChecked()){
                _tr.raceItemId = raceItemId;
            }else{
                _tr.raceItemId = "0";
            }
        }

        return _tr;
    }

    /**
     * Fills the race name spinner with race names in list order, so spinner positions index
     * race_list directly, and enables it.
     */
    public void setupRaceName(ArrayList<Race> race_list)
    {
        ArrayList<String> str_list = new ArrayList<>();
        for(int i = 0; i < race_list.size(); ++i) {
            str_list.add(race_list.get(i).getName());
        }

        ArrayAdapter raceNameAdapter = new ArrayAdapter(_parent_layout.getContext(),R.layout.sport_spinner_text,str_list);
        raceNameAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        raceNameSpinner.setAdapter(raceNameAdapter);

        raceNameSpinner.setEnabled(true);
    }

    /**
     * Always puts the prompt at position 0 and appends each item's text after it; a null list
     * gives a spinner with only the prompt.
     */
    public void setupRaceItem(List<RaceItem> race_items){
        ArrayList<String> str_list = new ArrayList<>();
        str_list.add(mContext.getString(R.string.please_choose_race_item));
        if(race_items != null) {
            for (int i = 0; i < race_items.size(); ++i) {
                RaceItem item = race_items.get(i);
                str_list.add(item.getItemString());
            }
        }

        ArrayAdapter raceItemAdapter = new ArrayAdapter(_parent_layout.getContext(),R.layout.sport_spinner_text,str_list);
        raceItemAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        raceItemSpinner.setAdapter(raceItemAdapter);
        raceItemSpinner.setEnabled(true);
    }

    /**
     * Returns the selected race name, including the placeholder text at position 0, or null when
     * nothing is selected.
     */
    public String getRaceName(){
        if(raceNameSpinner.getSelectedItem()!= null) {
            return raceNameSpinner.getSelectedItem().toString();
        }
        return null;
    }

    /**
     * raceList and the race spinner share indexes, so position 0 yields the placeholder id "0".
     * Returns null when no races are loaded.
     */
    public String getRaceId(){
        if(raceList!=null){
            return raceList.get(raceNameSpinner.getSelectedItemPosition()).getId();
        }

        return null;
    }

    /**
     * Returns the selected race's analysis value, or 0 when no races are loaded.
     */
    public long isRaceSupportAnalysis() {
        if(raceList!=null){
            return raceList.get(raceNameSpinner.getSelectedItemPosition()).getRace_analysis();
        }

        return 0;
    }

    // remove photo confirm
    private void confirmRemove(final PhotoItem photo_item) {
        // Asks for confirmation; only a confirmed, non-null item is removed.
        String title = mContext.getString(R.string.confirm_to_remove_photo);
        FragmentTransaction ft = ((RecordEditActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment confirmDialogFragment = new SimpleConfirmDialogFragment();
        confirmDialogFragment.setDisplayContent(title, null, null);
        confirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (!isConfirm || photo_item == null)
                    return;

                removePhoto(_photos_layout,photo_item);
            }
        });
        confirmDialogFragment.show(ft, TAG);
    }

    /**
     * Removes the photo's row from the container and the item from _tr. Nothing happens when the
     * container is null or has no children. The container is hidden once _tr has no photos left.
     */
    private void removePhoto(LinearLayout root, PhotoItem photoItem) {
        if (root != null && root.getChildCount() > 0) {
            PhotoItemView pi = (PhotoItemView) photoItem._view_obj;
            root.removeView(pi.getBaseView());
            root.postInvalidate();
        } else {
            return;
        }

        if (_tr != null) {
            _tr.removePhoto(photoItem);
        }

        if(_tr._photos.size() <= 0) {
            root.setVisibility(View.GONE);
        }
    }
}
