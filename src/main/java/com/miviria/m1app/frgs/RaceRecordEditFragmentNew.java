/*
 * Lets the user log a result for one race as a training record. onViewCreated binds the form, and
 * initViews fills it from mRace, the saved shoes, bikes and privacy preference, and wires the
 * listeners. The selected race item decides whether the shoes or bike row is shown and whether the
 * grade is a distance or a finish time. The time picker, the distance field and added photos all
 * feed trainingRecord. On OK, prepareUploadRecord checks the grade, builds a Training, inserts it
 * through MyTracksProviderUtils, then either opens the rating screen or starts TrUploaderTask and
 * returns to the dashboard. The host activity must be MWMainActivity, because the lifecycle
 * methods and dialogs cast the context to it.
 */
package com.miviria.m1app.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.MyTracksProviderUtils;
import com.miviria.m1app.contents.Training;
import com.miviria.m1app.datas.AdapterBike;
import com.miviria.m1app.datas.AdapterShoes;
import com.miviria.m1app.datas.Bike;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.Race;
import com.miviria.m1app.datas.RaceItem;
import com.miviria.m1app.datas.Shoes;
import com.miviria.m1app.datas.TrainingRecord;
import com.miviria.m1app.datas.UserProfile;
import com.miviria.m1app.datas.mgrs.WorkoutTypeMgr;
import com.miviria.m1app.frgs.utils.FragUtils;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.frgs.utils.TrUploaderTask;
import com.miviria.m1app.frgs.utils.UpdateBikeTask;
import com.miviria.m1app.frgs.utils.UpdateShoesTask;
import com.miviria.m1app.utils.MwTextView;
import com.miviria.m1app.utils.MyFileUtils;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;
import com.miviria.m1app.views.PhotoFunctionsView;
import com.miviria.m1app.views.PhotoItemView;
import com.miviria.m1app.views.TimePickerView;
import com.miviria.m1app.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RaceRecordEditFragmentNew extends MWFragment {
    /**
     * Tag used for this fragment's dialogs and navigation.
     */
    public static final String TAG = "RaceRecordEditFragmentNew";
    /**
     * Set in onAttach and used both as a plain Context and, by cast, as the MWMainActivity that
     * owns the fragment manager and navigation.
     */
    private Context mContext;
    private MwPref mwPref;

    /**
     * Filled only by newInstance; it is not kept in the fragment arguments, so an instance built
     * any other way has no race and onViewCreated leaves the screen.
     */
    private Race mRace;
    private UserProfile userProfile;

    private TextView textViewDelete, textViewOk;
    private RadioButton buttonTraining, buttonRace;
    private MwTextView textViewDate, textViewTime;
    private RelativeLayout layoutCountry, layoutGradeDistance, layoutGradeTime;
    private Spinner spinnerRaceName, spinnerRaceItems;
    private RadioGroup radioGroupStatus;
    private MwTextView textViewRaceTime;
    private RelativeLayout layoutShoes, layoutBikes;
    private Spinner spinnerShoes, spinnerBikes;
    private RelativeLayout layoutLocation;
    private EditText editTextLocation;
    private Spinner spinnerPrivacy;
    private EditText editTextDescription;
    private RelativeLayout layoutWeather;
    private LinearLayout layoutPhotos;
    private LinearLayout layoutAddPhoto;
    private EditText editTextDistance;
    private PhotoFunctionsView photoFunctionsView;

    /**
     * Created in initViews; prepareUploadRecord inserts through it and the discard dialog deletes
     * through it.
     */
    MyTracksProviderUtils providerUtils;
    private AdapterShoes adapterShoes;
    /**
     * Built by prepareShoes with a "not chosen" placeholder at index 0 and an "add shoes" entry at
     * the end, so real shoes sit between them and prepareUploadRecord treats index 0 as no shoes.
     */
    ArrayList<Shoes> shoesArrayList;
    private AdapterBike adapterBike;
    ArrayList<Bike> bikeArrayList;
    /**
     * Kept as a field so the upload callbacks can dismiss the dialog only after the server accepts
     * the new item.
     */
    DialogFragmentNewItem dialogFragmentNewItem;
    /**
     * Collects the finish time, distance and photos while the form is open; created by
     * initTraining before any listener can write to it.
     */
    TrainingRecord trainingRecord = null;
    /**
     * Stays null until prepareUploadRecord has built and inserted a record, which is what the
     * discard dialog checks before deleting.
     */
    Training training = null;
    private InputMethodManager inputMethodManager;


    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598034;
    }

    /**
     * Creates a new instance of this fragment, given the race.
     * @param race The race object to use in this fragment. Could be null.
     */
    public static RaceRecordEditFragmentNew newInstance(Race race) {
        // The race is assigned directly to the new instance; passing null leaves mRace unset,
        // which makes onViewCreated pop the back stack.
        RaceRecordEditFragmentNew recordFragment = new RaceRecordEditFragmentNew();

        if (race != null) {
            recordFragment.mRace = race; // set the race object
        }

        return recordFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // add self to child frag list
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // remove self from child frag list
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context activity) {
        // Everything cached here is read later by the view code, and the cast requires the host to
        // be MWMainActivity; any other activity throws ClassCastException.
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) activity).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Read once at attach time; checkDistance uses its unit to decide whether typed distances
        // need converting to kilometres.
        userProfile = mwPref.getUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_record_edit, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        if (mRace == null) {
            // Nothing to edit without a race, so leave this screen.
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // initViews assumes mRace is non-null, which the early return above guarantees.
        initViews();
    }

    private void findViews(View v) {
        textViewDelete = (TextView) v.findViewById(R.id.recordEditFrag_delete);
        textViewOk = (TextView) v.findViewById(R.id.recordEditFrag_ok);
        buttonTraining = (RadioButton) v.findViewById(R.id.recordTypeTraining);
        buttonRace = (RadioButton) v.findViewById(R.id.recordTypeRace);
        textViewDate = (MwTextView) v.findViewById(R.id.sport_date_txt);
        textViewTime = (MwTextView) v.findViewById(R.id.sport_date_time_txt);
        layoutCountry = (RelativeLayout) v.findViewById(R.id.raceOption_countryLayout);
        spinnerRaceName = (Spinner) v.findViewById(R.id.raceOption_raceNameSpinner);
        spinnerRaceItems = (Spinner) v.findViewById(R.id.raceOption_raceItemSpinner);
        textViewRaceTime = (MwTextView) v.findViewById(R.id.raceGrade_gradeTime);
        radioGroupStatus = (RadioGroup) v.findViewById(R.id.radiogroup_sportStatus);
        layoutShoes = (RelativeLayout) v.findViewById(R.id.sport_shoes_layout);
        layoutBikes = (RelativeLayout) v.findViewById(R.id.sport_bike_layout);
        spinnerShoes = (Spinner) v.findViewById(R.id.sport_shoes_spinner);
        spinnerBikes = (Spinner) v.findViewById(R.id.sport_bike_spinner);
        layoutLocation = (RelativeLayout) v.findViewById(R.id.sport_place_layout);
        editTextLocation = (EditText) v.findViewById(R.id.sport_place_edit);
        spinnerPrivacy = (Spinner) v.findViewById(R.id.sport_privacy_spinner);
        editTextDescription = (EditText) v.findViewById(R.id.sport_desc_edit);
        layoutWeather = (RelativeLayout) v.findViewById(R.id.sport_weather_layout);
        layoutPhotos = (LinearLayout) v.findViewById(R.id.photos_layout);
        layoutAddPhoto = (LinearLayout) v.findViewById(R.id.recordEditFrag_addPhotoLayout);
        layoutGradeDistance = (RelativeLayout) v.findViewById(R.id.raceGrade_gradeDistanceLayout);
        editTextDistance = (EditText) v.findViewById(R.id.raceGrade_gradeDistance);
        layoutGradeTime = (RelativeLayout) v.findViewById(R.id.raceGrade_gradeTimeLayout);
        photoFunctionsView = (PhotoFunctionsView) v.findViewById(R.id.recordEditFrag_photoFunction);
    }

    private void initViews() {
        // The provider helper is needed by both the OK and the discard paths, so it is obtained
        // before either listener can fire.
        providerUtils = MyTracksProviderUtils.Factory.get(mContext);

        textViewDelete.setText(mContext.getText(R.string.cancel));
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask confirm first
                discardDialog();
            }
        });

        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation, saving and navigation all happen in this one call; an invalid grade
                // stops it before anything is inserted.
                prepareUploadRecord();
            }
        });

        // trainingRecord must exist before the time picker and photo callbacks run, since they
        // write into it.
        initTraining();

        layoutWeather.setVisibility(View.GONE);

        // The race name is fixed by the race; initRaceItems enables the item choice once its
        // items are set.
        spinnerRaceName.setEnabled(false);
        spinnerRaceItems.setEnabled(false);

        // Only the race type is offered, so every record saved here is a race result.
        buttonTraining.setVisibility(View.GONE);
        buttonRace.setChecked(true);

        textViewDate.setText(mRace.getDate());
        // A single space is set instead of a time, since only the race date is used when the
        // record is saved.
        textViewTime.setText(" ");

        layoutCountry.setVisibility(View.GONE);

        // Initialize others
        initShoesAndBikes();
        // initShoesAndBikes runs before initRaceItems, so both gear spinners already have adapters
        // when the first race item picks which of the two rows to show.
        initRaceName();
        initRaceItems();
        initRaceTime();
        initLocation();
        initPrivacy();

        layoutAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel toggles: the current selected state is passed in and
                // refreshPhotoFunctions inverts it.
                refreshPhotoFunctions(layoutAddPhoto.isSelected());
            }
        });

        photoFunctionsView.setVisibility(View.GONE);
        photoFunctionsView.hideRotateFunction();
        photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
            @Override
            public void takePicture() {
                // Passing true closes the panel and clears the selection on the add-photo row
                // before leaving for the picture screen.
                refreshPhotoFunctions(true);

                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }

            @Override
            public void choosePhoto() {
                refreshPhotoFunctions(true);

                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The same request code is matched in onActivityResult, which turns the picked
                // image into a file path and adds it.
                startActivityForResult(intent, 20002);
            }

            @Override
            public void rotateImage() {

            }
        });
    }

    private void refreshPhotoFunctions(boolean isSelected) {
        // isSelected is the state before the tap; for example false selects the row and shows the
        // panel, while true deselects it and hides the panel.
        layoutAddPhoto.setSelected(!isSelected);

        if (!isSelected) {
            photoFunctionsView.setVisibility(View.VISIBLE);
        } else {
            photoFunctionsView.setVisibility(View.GONE);
        }
    }

    private void displayRecordError() {
        // Shared error dialog for a missing distance or finish time; the record is not saved when
        // it is shown.
        FragmentManager manager = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        DialogFragmentMessage messageFragment = new DialogFragmentMessage();
        messageFragment.setDisplayContent(mContext.getString(R.string.distance_time_can_not_be_zero));
        messageFragment.show(transaction, TAG);
    }

    private void prepareUploadRecord() {
        // Check if distance or race time is valid.
        // Simple verification.
        RaceItem raceItem = mRace.getRaceItems().get(spinnerRaceItems.getSelectedItemPosition());
        String itemId = raceItem.getId();
        // The grade is only checked when the item has an id other than "0"; otherwise the record
        // is saved with whatever values trainingRecord holds.
        if (raceItem != null && itemId != null && !itemId.equals("0")) {

            // An hour-based item is a fixed-time event, so the result is the distance covered
            // rather than a finish time.
            if (isItemUnitHr(raceItem)) {
                // Use distance
                checkDistance();
                // checkDistance has just parsed the field, so a blank or unparsable entry arrives
                // here as 0 and shows the error.
                if (trainingRecord._distance_km <= 0) {
                    displayRecordError();
                    return;
                }
            } else {
                // Use race time
                if (trainingRecord.raceOfficialTime <= 0) {
                    displayRecordError();
                    return;
                }
            }
        }

        // Create a new Training to save into ContentProvider.
        training = new Training(0);

        training.setWorkoutType(trainingRecord._workout_type);

        int diffTimer = Consts.getCurrentTimeDiff();
        training.setTimeDiff(diffTimer);

        // The time difference is scaled as minutes to milliseconds; for example a difference of
        // 480 adds 480 × 60 × 1000 = 28,800,000 ms to the race date.
        long beginTime = Consts.getDateToLong(mRace.getDate()) + diffTimer * 60 * 1000;
        training.setDateTime(beginTime);

        // The status is the 1-based index of the checked radio button; with nothing checked the id
        // is -1, findViewById returns null, indexOfChild gives -1, and the status becomes 0.
        int rbID = radioGroupStatus.getCheckedRadioButtonId();
        View rb_chkbtn = radioGroupStatus.findViewById(rbID);
        int idx = radioGroupStatus.indexOfChild(rb_chkbtn);
        training.setStatus(idx + 1);

        // The place comes from the race's start location, not from the location field, which
        // initLocation makes read-only anyway.
        training.setPlace(mRace.getRace_start_location());

        int shoesIdx = spinnerShoes.getSelectedItemPosition();
        int bikeIdx = spinnerBikes.getSelectedItemPosition();
        // "-1" marks no gear; position 0 is the placeholder entry, so only other positions map to
        // a real item's id.
        training.setShoesId("-1");
        if (shoesIdx != 0) {
            training.setShoesId(shoesArrayList.get(shoesIdx).getId());
        }
        training.setBikeId("-1");
        if (bikeIdx != 0) {
            training.setBikeId(String.valueOf(bikeArrayList.get(bikeIdx).getId()));
        }

        // The spinner position is turned back into a stored privacy level, the reverse of the
        // lookup used by initPrivacy.
        training.setViewLevel(TrainingRecord.getPrivacyType(spinnerPrivacy.getSelectedItemPosition()));

        training.setDescription(editTextDescription.getText().toString());

        // Check photos
        if (trainingRecord._photos != null && (trainingRecord._photos.size() > 0)) {
            if (trainingRecord._photos != null && (trainingRecord._photos.size() > 0)) {
                // Each photo's caption and rotation are copied from its on-screen view into the
                // item, so edits made in the view are saved with the record.
                for (int i = 0; i < trainingRecord._photos.size(); i++) {
                    PhotoItem pi = trainingRecord._photos.get(i);
                    PhotoItemView ousideRefView = (PhotoItemView) pi._view_obj;
                    if (ousideRefView != null) {
                        if (ousideRefView.getDescription() != null)
                            pi.description = ousideRefView.getDescription();

                        pi.rotateValue = ousideRefView.getRotateValue();
                    }
                }
            }
            training.setPhotoItems(trainingRecord._photos);
        }

        // Both branches store the same item id, distance and time fields; the hour-based branch
        // below then replaces the time values.
        training.setRaceItemId(itemId);
        training.setDistance(trainingRecord._distance_km);
        training.setInterval(trainingRecord._time_interval);

        training.setRaceOfficialTime(trainingRecord.raceOfficialTime);

        // Get unit
        if (isItemUnitHr(raceItem)) {
            String targetString = raceItem.getInterval(0).get_workout_target();
            // The target string must be a plain integer; any other text makes Long.parseLong
            // throw.
            training.setInterval(Long.parseLong(targetString));
            training.setRaceOfficialTime(Long.parseLong(targetString));
            training.setWorkoutType(WorkoutTypeMgr.TRAINING_OTHERS_ID);
        }

        // Insert record into ContentProvider.
        providerUtils.insertTraining(training);
        // The new row's id is read back and stored so that a later discard can delete this exact
        // record.
        training.setId(providerUtils.getLastTrainingId());

        long hasRating = mRace.getHasRating();

        // Rating is offered only when the race began less than a year ago and has not been rated;
        // otherwise the upload starts at once and the dashboard replaces this screen.
        if (!Consts.isOverYear(System.currentTimeMillis(), beginTime) && (hasRating == 0)) {
            // Can rating if the race's in the recent year and user didn't rating before.
            prepareRatingRace();

        } else {
            // Cannot rating, and upload data directly.
            new TrUploaderTask(getActivity(), TAG).execute();
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
        }
    }

    private void checkDistance() {
        try {
            // Distances are stored in kilometres, so only non-metric profiles need converting.
            if (userProfile.unit == UserProfile.UNIT_METRIC) {
                trainingRecord._distance_km = Double.parseDouble(editTextDistance.getText().toString());
            } else { // need convert into metric, because we standard distance in km metric.
                // The factor 1.609344 turns miles into kilometres; for example an entry of 5 is
                // stored as 8.04672.
                trainingRecord._distance_km = Double.parseDouble(editTextDistance.getText().toString()) * 1.609344;
            }
        } catch (NumberFormatException e) {
            // A blank or non-numeric field is treated as zero distance, which the caller then
            // reports as an error.
            trainingRecord._distance_km = 0.0;
        }
    }

    private boolean isItemUnitHr(RaceItem item) {
        // Only the first interval is checked; unit type 0 marks an hour-based item.
        int unittype = item.getInterval(0).getUnitType();
        return (unittype == 0); // 0: hr
    }

    private void prepareRatingRace() {
        // The rating screen receives the race's name and id under these keys.
        Bundle bundle = new Bundle();
        bundle.putString("race_name", mRace.getName());
        bundle.putString("race_id", mRace.getId());

        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RATING, false, true, bundle);
    }

    private void initTraining() {
        trainingRecord = new TrainingRecord();

        // The user's default privacy level is copied into the record; the spinner set up by
        // initPrivacy starts from the same preference.
        int viewLeve = mwPref.getUserPrivacy();

        trainingRecord._view_level = viewLeve;
    }

    private void initPrivacy() {
        String[] arrayPrivacy = mContext.getResources().getStringArray(R.array.privacy_settings);
        ArrayAdapter<String> privacyAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, arrayPrivacy);
        privacyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text_left);
        spinnerPrivacy.setAdapter(privacyAdapter);

        // The stored level is mapped to a spinner position, and prepareUploadRecord maps the
        // chosen position back with getPrivacyType.
        int viewLevel = TrainingRecord.getPrivacyIndex(mwPref.getUserPrivacy());
        spinnerPrivacy.setSelection(viewLevel);
    }

    private void initLocation() {
        layoutLocation.setVisibility(View.GONE);
        String startLoc = mRace.getRace_start_location();
        // The location row is shown only when the race has a non-empty start location.
        if (startLoc != null && !startLoc.equals("")) {
            layoutLocation.setVisibility(View.VISIBLE);
            editTextLocation.setText(startLoc);
            // Not focusable, so the location is shown for reference but cannot be typed over.
            editTextLocation.setFocusable(false);
        }
    }

    private void initShoesAndBikes() {
        // Shoes and bikes are rebuilt from the strings saved in preferences, each with a
        // placeholder and an "add" entry added.
        prepareShoes(mwPref.getOwnerShoes());
        prepareBikes(mwPref.getPrefOwnerBikeStr());
    }

    private void initRaceTime() {
        textViewRaceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh picker and dialog are built on every tap, so earlier choices are not
                // carried over into the picker.
                final TimePickerView timePicker = new TimePickerView(mContext, false);

                FragmentManager manager = ((MWMainActivity) mContext).getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                String dlgTag = "simple_dlg_tag";
                // Any dialog still shown under the same tag is removed first, so only one time
                // dialog is shown at a time.
                Fragment prev = ((MWMainActivity) mContext).getSupportFragmentManager().findFragmentByTag(dlgTag);
                if (prev != null) {
                    transaction.remove(prev);
                }
                transaction.addToBackStack(null);
                SimpleDlg dlg = new SimpleDlg(mContext);
                dlg.setTitle(R.string.time);
                dlg.setView(timePicker.getView());
                dlg.setOnOkClick(new SimpleDlg.onOKClick() {
                    @Override
                    public void okClick(View v) {
                        // The dialog passes the picker back as the clicked view's tag; nothing is
                        // stored if it is missing.
                        TimePickerView tpv = (TimePickerView) v.getTag();
                        if (tpv != null) {
                            // Storage race official time.
                            trainingRecord.raceOfficialTime = (tpv.getHour() * 3600) + (tpv.getMin() * 60) + tpv.getSec();
                            trainingRecord._time_interval = tpv.getHour() * 3600 + tpv.getMin() * 60 + tpv.getSec();
                            String strOut = String.format("%02d:%02d:%02d", tpv.getHour(), tpv.getMin(), tpv.getSec());
                            textViewRaceTime.setText(strOut);
                        }
                    }
                });
                dlg.show(transaction, dlgTag);
            }
        });
    }

    /**
     * The selected item decides which gear row and which grade field are shown; changing the
     * selection switches them.
     */
    private void initRaceItems() {
        // The spinner entries are built from this list in its own order, so spinner positions
        // index it directly here and in prepareUploadRecord.
        final List<RaceItem> list = mRace.getRaceItems();
        List<String> nameList = new ArrayList<String>();

        for (int i = 0; i < list.size(); i++) {
            RaceItem item = list.get(i);

            // The first item's gear row and grade field are applied immediately, so the form is
            // right before the spinner reports its first selection.
            if (i == 0) {
                switchShoesOrBike(item);
                switchGradeUnit(item);
            }

            nameList.add(item.getItemString());
        }

        ArrayAdapter<String> raceItemAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, nameList);
        raceItemAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);

        spinnerRaceItems.setAdapter(raceItemAdapter);
        // Spinner reports its initial selection through this listener as well as later user
        // changes, so the form is switched again for the first item.
        spinnerRaceItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switchShoesOrBike(list.get(position));
                switchGradeUnit(list.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Enabled only now that the adapter and listener are in place.
        spinnerRaceItems.setEnabled(true);
    }

    private void switchGradeUnit(RaceItem item) {
        // Unit type 0 (hour-based) shows the distance field; any other unit shows the finish-time
        // field.
        int unitType = item.getInterval(0).getUnitType();
        if (unitType == 0) {
            layoutGradeTime.setVisibility(View.GONE);
            layoutGradeDistance.setVisibility(View.VISIBLE);
        } else {
            layoutGradeTime.setVisibility(View.VISIBLE);
            layoutGradeDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Switch shoes or bike layout between two of them.
     * @param item raceItem
     */
    private void switchShoesOrBike(RaceItem item) {
        layoutShoes.setVisibility(View.GONE);
        layoutBikes.setVisibility(View.GONE);
        // The type string must be numeric; Integer.valueOf throws NumberFormatException otherwise.
        int type = Integer.valueOf(item.getType());
        if (type != 11) { // 11: Bike event
            layoutShoes.setVisibility(View.VISIBLE);
        } else {
            layoutBikes.setVisibility(View.VISIBLE);
        }
    }

    private void initRaceName() {
        List<String> nameList = new ArrayList<String>();
        // The spinner holds just the race's own name, and initViews disables it.
        nameList.add(mRace.getName());

        ArrayAdapter<String> raceNameAdapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, nameList);
        raceNameAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);

        spinnerRaceName.setAdapter(raceNameAdapter);
    }

    private void prepareShoes(String listShoes) {
        if (listShoes != null) {
            // Parsed from the saved preference string; a null string gives an empty list, so only
            // the two extra entries appear.
            shoesArrayList = Shoes.getShoes(listShoes);
        } else {
            shoesArrayList = new ArrayList<Shoes>();
        }

        // The placeholder goes in front and the "add" entry at the end, so a list with two shoes
        // becomes placeholder, shoe, shoe, add (size 4).
        shoesArrayList.add(0, createTempShoes(mContext.getString(R.string.item_shoes_not_choose)));
        shoesArrayList.add(createTempShoes(mContext.getString(R.string.user_shoes_add_shoes)));
        initShoesAdapter();
    }

    private void prepareBikes(String strBikes) {
        if (strBikes != null) {
            bikeArrayList = Bike.getInstances(strBikes);
        } else {
            bikeArrayList = new ArrayList<Bike>();
        }

        bikeArrayList.add(0, createTempBike(mContext.getString(R.string.item_bike_not_choose)));
        bikeArrayList.add(createTempBike(mContext.getString(R.string.item_add_new_bike)));
        initBikeAdapter();
    }

    private void initShoesAdapter() {
        adapterShoes = new AdapterShoes(
                mContext,
                R.layout.sport_spinner_text,
                shoesArrayList
        );
        adapterShoes.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerShoes.setAdapter(adapterShoes);
        // Position 0 is the placeholder and the list holds at least the two extra entries, so the
        // initial selection never lands on the "add" entry and never opens the dialog.
        spinnerShoes.setSelection(0);
        spinnerShoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // last entry is "add new shoes"
                if (position == adapterView.getCount() - 1)
                    prepareNewItem(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initBikeAdapter() {
        adapterBike = new AdapterBike(
                mContext,
                R.layout.sport_spinner_text,
                bikeArrayList
        );
        adapterBike.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerBikes.setAdapter(adapterBike);
        // Same layout as the shoes spinner: starting at the placeholder keeps the initial
        // selection off the trailing "add" entry.
        spinnerBikes.setSelection(0);
        spinnerBikes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // last entry is "add new bike"
                if (position == adapterView.getCount() - 1)
                    prepareNewItem(2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private Shoes createTempShoes(String title) {
        // Placeholder rows carry their label in the brand name with an empty model name.
        Shoes shoes = new Shoes();
        shoes.setDefault(false);
        shoes.getModel().setBrandName(title);
        shoes.getModel().setName("");
        shoes.setInitDist("0");
        shoes.setIsDuty("1");
        shoes.setDescription("");
        return shoes;
    }

    private Bike createTempBike(String title) {
        // Placeholder bike rows carry their label as the bike name.
        Bike tbike = new Bike();
        tbike.setDefaultTag(0);
        tbike.setDutyTag(1);
        tbike.setName(title);

        return tbike;
    }

    private void prepareNewItem(int type) {
        FragmentManager manager = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // A new dialog is created each time; the field is overwritten so the upload callbacks
        // dismiss the one currently shown.
        dialogFragmentNewItem = new DialogFragmentNewItem();
        dialogFragmentNewItem.setupItemType(type);
        dialogFragmentNewItem.setNewItemCallback(new DialogFragmentNewItem.NewItemCallback() {
            @Override
            public void prepareNewItem(int typ, String brand_name, String model_name, String duty) {
                // do action to add bike or shoes.
                if (typ != 2) {
                    // Type 2 is a bike; any other type value is handled as shoes.
                    prepareNewShoes(brand_name, model_name, duty);
                } else {
                    prepareNewBike(brand_name, model_name, duty);
                }
            }

            @Override
            public void onCancel(int typ) {
                // Cancelling moves the spinner back to its placeholder, so the "add" entry does
                // not stay selected.
                if (typ != 2) {
                    spinnerShoes.setSelection(0);
                } else {
                    spinnerBikes.setSelection(0);
                }
            }
        });

        dialogFragmentNewItem.show(transaction, "DialogFragmentNewItem");
    }

    private void prepareNewShoes(String brand_name, String model_name, String duty) {
        // Insert shoes into server first
        Shoes shoes = new Shoes();
        shoes.setDefault(false);
        shoes.getModel().setBrandName(brand_name);
        shoes.getModel().setName(model_name);
        shoes.setInitDist("0");

        Time now = new Time();
        now.setToNow();
        // The owner date is taken from the current local date fields of android.text.format.Time.
        shoes.setOwnerDate(now.year, now.month, now.monthDay);

        shoes.setIsDuty(duty);
        shoes.setDescription("");

        // The dialog stays open until uploadShoes reports success, so a failed upload leaves the
        // user on the form.
        uploadShoes(shoes);
    }

    private void uploadShoes(Shoes shoes) {
        UpdateShoesTask updateShoesTask = new UpdateShoesTask(mContext, shoes);
        updateShoesTask.setTaskCallback(new UpdateShoesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Shoes shoesObj) {
                // Only a successful upload adds the shoes and closes the dialog; a failure shows a
                // toast and leaves the dialog open.
                if (success) {
                    addShoes(shoesObj);
                    dialogFragmentNewItem.dismiss();
                } else {
                    Toast.makeText(mContext, "New Shoes failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateShoesTask.execute();
    }

    private void prepareNewBike(String brand_name, String model_name, String duty) {
        // Insert bike into server first
        Bike bike = new Bike();
        // The bike's name joins brand and model with a space, for example "Brand Model".
        bike.setName(String.format("%s %s", brand_name, model_name));
        // The duty value from the dialog must be numeric; Long.parseLong throws on any other text.
        bike.setDutyTag(Long.parseLong(duty));
        bike.setDefaultTag(0);
        // The buy date is stored in seconds since the epoch, not milliseconds.
        bike.setBuyDate(System.currentTimeMillis() / 1000);

        uploadBike(bike);
    }

    private void uploadBike(Bike bike) {
        UpdateBikeTask updateBikeTask = new UpdateBikeTask(mContext, bike);
        updateBikeTask.setTaskCallback(new UpdateBikeTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Bike bikeObj) {
                // Like uploadShoes, the spinner only changes after the server accepts the bike.
                if (success) {
                    addBike(bikeObj);
                    dialogFragmentNewItem.dismiss();
                } else {
                    Toast.makeText(mContext, "New Bike failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateBikeTask.execute();
    }

    private void addShoes(Shoes shoes) {
        // Duty shoes go right after the placeholder; others go just before the "add" entry, for
        // example at position 3 when the list is placeholder, shoe, shoe, add.
        int position = (shoes.isDuty()) ? 1 : shoesArrayList.size() - 1;
        adapterShoes.insert(shoes, position);
        adapterShoes.notifyDataSetChanged();

        spinnerShoes.setSelection(position);
    }

    private void addBike(Bike bike) {
        // Bikes with duty tag 0 go just before the "add" entry; all others go right after the
        // placeholder.
        int position = (bike.getDutyTag() == 0) ? bikeArrayList.size() - 1 : 1;
        adapterBike.insert(bike, position);
        adapterBike.notifyDataSetChanged();

        // Selecting the new position makes the new item the record's gear.
        spinnerBikes.setSelection(position);
    }

    /**
     * Adding photo from Intent DATA
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20002 matches the request code sent by choosePhoto; results for other requests are
        // ignored.
        if (requestCode == 20002) {
            if (resultCode == Activity.RESULT_OK) {

                if (data == null) {
                    return;
                }

                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // From KitKat on, MyFileUtils tries the content URI first and Consts.getPath
                    // is the fallback; earlier versions use Consts.getPath only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final String path = MyFileUtils.getPath(mContext, selectedImage);
                        if (path != null) {
                            addPhoto(path);
                        } else {
                            String photoPath = Consts.getPath(mContext, selectedImage);
                            if (photoPath != null) {
                                addPhoto(photoPath);
                            }
                        }
                    } else {
                        String photoPath = Consts.getPath(mContext, selectedImage);
                        if (photoPath != null) {
                            addPhoto(photoPath);
                        }
                    }
                }
            }
        }
    }

    private void addPhoto(String file_path) {
        File file = new File(file_path);
        // Only paths that name an existing regular file are added; anything else is dropped
        // without a message.
        if (file.isFile()) {
            PhotoItem photoItem = new PhotoItem();
            photoItem.urlThumbnail = file_path;
            addPhoto(layoutPhotos, photoItem);
        }
    }

    /**
     * Adding a PhotoItemView into LinearLayout.
     *
     * @param layout     parent view.
     * @param photoItem  photo item data.
     */
    public void addPhoto(LinearLayout layout, PhotoItem photoItem) {
        // Each photo gets its own inflated row, whose remove button goes through confirmRemove.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_photo_item, null);
        new PhotoItemView(ll, photoItem, new PhotoItemView.Event() {
            @Override
            public void photoRemove(PhotoItem pi) {
                confirmRemove(pi);
            }
        });

        layout.addView(ll);
        // The photo strip is made visible when its first photo arrives; removePhoto hides it again
        // when the last one goes.
        layout.setVisibility(View.VISIBLE);

        if (trainingRecord != null) {
            // The item goes into trainingRecord so prepareUploadRecord sends it with the record.
            trainingRecord.addPhoto(photoItem);
        }
    }

    private void removePhoto(LinearLayout layout, PhotoItem pi) {
        if (layout != null && layout.getChildCount() > 0) {
            // The item's _view_obj is read back as its PhotoItemView to find the row to remove.
            PhotoItemView itemView = (PhotoItemView) pi._view_obj;
            layout.removeView(itemView.getBaseView());
            layout.postInvalidate();

            if (trainingRecord != null) {
                trainingRecord.removePhoto(pi);
            }

            // With no photos left the strip is hidden, mirroring the show step in addPhoto.
            if (layout.getChildCount() <= 0) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dialog Fragment to tell user the record will be discard if pressing OK button.
     */
    public void discardDialog() {
        FragmentManager manager = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        DialogFragmentMessage dialogFragmentMessage = new DialogFragmentMessage();
        dialogFragmentMessage.setDisplayContent(mContext.getString(R.string.confirm_to_discard));
        dialogFragmentMessage.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
            @Override
            public void messageReadDone() {
                // Remove currently control data
                if (training != null) {
                    // A record that prepareUploadRecord already inserted is deleted by the id
                    // saved after insertion.
                    providerUtils.deleteTraining(training.getId());
                }

                // Leaving goes back one entry on the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        dialogFragmentMessage.show(transaction, TAG);
    }

    /**
     * Asks for confirmation before removing the photo from the list.
     *
     * @param photo_item : photo to be removed.
     */
    private void confirmRemove(final PhotoItem photo_item) {
        String msg = mContext.getString(R.string.confirm_to_remove_photo);

        // confirm first
        FragmentManager manager = ((MWMainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SimpleConfirmDialogFragment f = new SimpleConfirmDialogFragment();
        f.setDisplayContent(msg, null, null);
        f.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean confirm) {
                // Only an explicit confirmation removes the photo; a cancel leaves the strip and
                // record unchanged.
                if (confirm && photo_item != null) {
                    removePhoto(layoutPhotos, photo_item);
                }
            }
        });
        f.show(transaction, TAG);
    }

    /**
     * Adds the given photo file to the record.
     *
     * @param file: photo file
     */
    public void addToPhoto(File file) {
        // Goes through the same path-based addPhoto, so a file that is not a regular file is
        // ignored.
        addPhoto(file.getAbsolutePath());
    }
}
