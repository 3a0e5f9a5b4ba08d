/*
 * Collects a challenge from form fields and checks it before submitting. The type spinner's
 * position decides both the numeric challenge type and whether a goal value is asked for at all.
 * Three Calendars (today's end, start and end) are built in initViews before any listener can
 * fire. The date pickers change the start and end Calendars in place, and prepareCreateChallenge
 * reads those same objects, so validation and the stored times always match what the text views
 * show. Times go to ChallengeInfo in seconds, and the description gets the chosen date range
 * appended.
 */
package com.miviria.m1app.frgs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.datas.ChallengeInfo;
import com.miviria.m1app.frgs.utils.AddChallengeTask;
import com.miviria.m1app.frgs.utils.MWFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Form for creating a club challenge. It submits through AddChallengeTask; on success it broadcasts a
 * club refresh and pops back.
 */
public class GroupChallengeCreateFragment  extends MWFragment{
    private static final String TAG = "GroupChallengeCreateFragment";
    /**
     * Selectors for createCalendar, saying which time of day, and for the end date which month,
     * the new Calendar is set to.
     */
    private static final int CALENDAR_START = 0, CALENDAR_END = 1, CALENDAR_TODAY_END = 2;

    private Spinner spinnerType;
    private TextView textViewGoalUnit, textViewStartDate, textViewEndDate;
    private EditText editTextGoalValue, editTextChallengeName, editTextChallengeDirection;
    private LinearLayout layoutLoading, layoutGoalFrame, layoutCancel, layoutCreate;
    private Context mContext;

    private Calendar calendarStart, calendarEnd, calendarToday;
    private View currentView;
    private InputMethodManager inputMethodManager;
    /**
     * These defaults match spinner position 0 (a count goal), so the fields are consistent even
     * before onItemSelected first fires.
     */
    private int challengeType = 2;
    private boolean isNoGoal = false;

    private String clubId;

    public static GroupChallengeCreateFragment newInstance(String clubId) {
        GroupChallengeCreateFragment instance = new GroupChallengeCreateFragment();
        if(clubId != null){
            instance.clubId = clubId;
            Bundle args = new Bundle();
            args.putString("clubId", clubId);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is null only after the framework recreates the fragment; the arguments Bundle
        // then supplies the id saved by newInstance.
        if (clubId == null && getArguments() != null) {
            clubId = getArguments().getString("clubId");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden using the root view's window token before the fragment leaves the
        // foreground. currentView is set in onViewCreated, so this expects the view to have been
        // created.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The InputMethodManager is fetched once here, because onPause needs it.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_challenge_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is kept so onPause can get its window token.
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutLoading = view.findViewById(R.id.fragChallengeCreate_loadingLayout);
        layoutGoalFrame = view.findViewById(R.id.fragChallengeCreate_goalFrame);
        layoutCancel = view.findViewById(R.id.fragChallengeCreate_cancel);
        layoutCreate = view.findViewById(R.id.fragChallengeCreate_create);

        spinnerType = view.findViewById(R.id.fragChallengeCreate_type);
        textViewGoalUnit = view.findViewById(R.id.fragChallengeCreate_goalUnit);
        textViewStartDate = view.findViewById(R.id.fragChallengeCreate_startDate);
        textViewEndDate = view.findViewById(R.id.fragChallengeCreate_endDate);

        editTextGoalValue = view.findViewById(R.id.fragChallengeCreate_goalValue);
        editTextChallengeName = view.findViewById(R.id.fragChallengeCreate_name);
        editTextChallengeDirection = view.findViewById(R.id.fragChallengeCreate_direction);
    }

    private void initViews() {

        // The calendars must exist before any click listener below can open a date picker or run
        // the create check.
        initDisplayDate();

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentActivity) mContext).getSupportFragmentManager().popBackStack();
            }
        });

        layoutCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreateChallenge();
            }
        });

        ArrayAdapter challengeTypeAdapter = new ArrayAdapter(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.challenge_types));
        challengeTypeAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerType.setAdapter(challengeTypeAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The positions follow the order of R.array.challenge_types, so reordering that
                // array changes which type each entry creates. Positions 0 and 1 need a goal,
                // counted in times or in km. Positions 2 to 4 have no goal, and the goal frame is
                // hidden. Types 2 and 3 are each shared by a goal entry and a no-goal entry, told
                // apart only by isNoGoal.
                switch (position) {
                    case 0:
                        isNoGoal = false;
                        challengeType = 2;
                        textViewGoalUnit.setText(mContext.getString(R.string.times));
                        layoutGoalFrame.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        isNoGoal = false;
                        challengeType = 3;
                        textViewGoalUnit.setText(mContext.getString(R.string.km));
                        layoutGoalFrame.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        isNoGoal = true;
                        challengeType = 2;
                        layoutGoalFrame.setVisibility(View.GONE);
                        break;
                    case 3:
                        isNoGoal = true;
                        challengeType = 3;
                        layoutGoalFrame.setVisibility(View.GONE);
                        break;
                    case 4:
                        isNoGoal = true;
                        challengeType = ChallengeInfo.TYPE_WEIGHT_LOSS;
                        layoutGoalFrame.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // challenge time
        textViewStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(textViewStartDate, calendarStart);
            }
        });

        textViewEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(textViewEndDate, calendarEnd);
            }
        });
    }

    /**
     * The dialog opens on the Calendar's current date. On confirm it writes year, month and day
     * into that same Calendar object (a field of this fragment), leaving its time of day alone.
     * The start Calendar therefore stays at 00:00:01 and the end at 23:59:59. The picker's month
     * is 0-based, like Calendar.MONTH, so it is stored unchanged.
     */
    public void showDatePickerDialog(final TextView textView, final Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textView.setText(getTimeFormat(calendar, false));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void prepareCreateChallenge() {
        // "0" is the goal for no-goal types, so Double.parseDouble below still gets a number, and
        // any "X" in the default name becomes 0.
        String goalValue = "0";
        // check goal input value
        if (!isNoGoal) {
            goalValue = editTextGoalValue.getText().toString();
            // The check compares text only: empty and the exact string "0" are refused, while
            // other text is left for Double.parseDouble.
            if (goalValue.isEmpty() || goalValue.equals("0")) {
                editTextGoalValue.setError(mContext.getString(R.string.error_message_shall_not_empty));
                return;
            }
        }

        // endTime before the end of today is not valid
        if (calendarEnd.getTimeInMillis() < calendarToday.getTimeInMillis()) {
            showToast(mContext.getString(R.string.error_message_start_before_today));
            return;
        }

        // endTime before startTime is not valid
        if (calendarEnd.getTimeInMillis() < calendarStart.getTimeInMillis()) {
            showToast(mContext.getString(R.string.error_message_start_behind_end));
            return;
        }

        String challengeName = editTextChallengeName.getText().toString();
        if (challengeName.isEmpty()) {
            // With no name typed, every "X" in the chosen spinner label is replaced by the goal
            // text. For example, a goal of 10 puts "10" where the label has "X".
            challengeName = spinnerType.getSelectedItem().toString().replace("X", goalValue);
        }

        ChallengeInfo challengeInfo = new ChallengeInfo();
        challengeInfo.setGroupId(clubId);
        challengeInfo.setChallengeType(challengeType);
        challengeInfo.setChallengeName(challengeName);
        challengeInfo.setDescription(directionAddDate());
        // The server values are whole seconds: milliseconds divided by 1000, which drops the
        // remainder.
        challengeInfo.setStartTime(calendarStart.getTimeInMillis() / 1000);
        challengeInfo.setEndTime(calendarEnd.getTimeInMillis() / 1000);
        challengeInfo.setChallengeGoal(Double.parseDouble(goalValue));

        // The loading layout stays visible until the task reports back; only the failure path
        // hides it again.
        layoutLoading.setVisibility(View.VISIBLE);
        AddChallengeTask addChallengeTask = new AddChallengeTask(mContext, challengeInfo);
        addChallengeTask.setTaskCallback(new AddChallengeTask.TaskCallback() {
            // A failed create keeps the form and its input, so the user can send it again. The
            // user may have left the form while the task ran; then there is nothing to pop.
            @Override
            public void onFinish(boolean isSuccess, String result) {
                if (!isSuccess) {
                    layoutLoading.setVisibility(View.GONE);
                    showToast("Create failed.");
                    return;
                }
                sendBroadcastRefreshClub();
                if (isAdded())
                    getFragmentManager().popBackStack();
            }
        });
        addChallengeTask.execute();
    }

    /**
     * The user's text always comes first, followed by a newline and the localized "date" label
     * with the range. The text therefore starts with a newline when the direction field is empty.
     */
    private String directionAddDate() {
        String direction = "";
        direction += editTextChallengeDirection.getText().toString();
        direction += "\n";
        direction += mContext.getString(R.string.date) + ": ";
        direction += getTimeFormat(calendarStart, false) + " ~ " + getTimeFormat(calendarEnd, false);

        return direction;
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * isTime chooses between date-and-time and date-only patterns. Every call in this class passes
     * false, so only yyyy-MM-dd is produced here. The default locale and time zone apply.
     */
    private String getTimeFormat(Calendar calendar, boolean isTime) {
        SimpleDateFormat sdf;
        if (isTime) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        return sdf.format(calendar.getTimeInMillis());
    }

    private void initDisplayDate() {
        // Each Calendar comes from Calendar.getInstance at this moment, so each one starts from
        // the current date and time.
        calendarToday = createCalendar(CALENDAR_TODAY_END);
        calendarStart = createCalendar(CALENDAR_START);
        calendarEnd = createCalendar(CALENDAR_END);
        textViewStartDate.setText(getTimeFormat(calendarStart, false));
        textViewEndDate.setText(getTimeFormat(calendarEnd, false));
    }

    /**
     * START gives today at 00:00:01, TODAY_END gives today at 23:59:59, and END gives the same day
     * of the next month at 23:59:59. Milliseconds are not reset in any case. Calendar.MONTH is
     * 0-based and the Calendar is lenient by default, so month + 1 for the last month rolls into
     * the first month of the next year. A day that does not exist in the next month also rolls
     * forward into the month after.
     */
    private Calendar createCalendar(int calendarType) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        switch (calendarType) {
            case CALENDAR_START:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                break;
            case CALENDAR_TODAY_END:
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                break;
            case CALENDAR_END:
            default:
                if (month == 12) {
                    calendar.set(Calendar.YEAR, year + 1);
                }
                calendar.set(Calendar.MONTH, (month == 12) ? 1 : (month + 1));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                break;
        }
        return calendar;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process for
     * this action string receive the refresh.
     */
    private void sendBroadcastRefreshClub() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_CLUBINFO");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 589846;
    }
}
