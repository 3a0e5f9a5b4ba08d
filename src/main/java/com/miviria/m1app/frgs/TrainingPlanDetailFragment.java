/*
 * Shows one workout's sessions as a list read from the training-plan provider by workout id, with
 * a header icon and title and a footer of combined descriptions. newInstance stores the id in the
 * arguments and onAttach reads it. onCreateView then inflates the layout, binds views and runs
 * initViews, which walks the cursor once to fill the adapter, set showAllColumns and build the
 * footer text. The inner adapter renders each session with a run or muscle row layout chosen by
 * the session's type, reads pace preferences, and opens tutorial links on tap.
 */
package com.miviria.m1app.frgs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.R;
import com.miviria.m1app.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.m1app.datas.TrainingSession;
import com.miviria.m1app.frgs.utils.MWFragment;
import com.miviria.m1app.utils.UtilsMgr;
import com.miviria.m1app.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class TrainingPlanDetailFragment extends MWFragment {
    /**
     * Bundle key shared by newInstance and onAttach; both must use it for the id to arrive.
     */
    private static final String ARG_WORKOUT_ID = "ARG_WORKOUT_ID";

    private TrainingPlanDetailViewAdapter mAdapter;

    private ImageView back;
    private ImageView type;
    private TextView title;
    private ListView list;

    /**
     * Set in initViews before the adapter is attached and read on every row bind; it decides
     * whether the rep columns (run rows) or the kg columns (muscle rows) show. It starts false and
     * is only ever set to true.
     */
    private boolean showAllColumns = false;

    /**
     * Workout whose rows are loaded; it is 0 if the key is absent from a non-null argument Bundle.
     */
    private int mWorkoutId;

    /**
     * Maps the numeric workout_race_type_id from the provider to a sport kind; only MUSCLE changes
     * behaviour in this file, and every other value takes the run-style path.
     */
    public enum WorkoutRaceTypeIdEnum {
        NONE (0),
        SWIM (1),
        RUN (2),
        BIKE (3),
        TRIATHLON (4),
        MUSCLE (5);

        private int value;

        WorkoutRaceTypeIdEnum(int val) {
            value = val;
        }

        /**
         * Overload by int code: 1 to 5 map to SWIM through MUSCLE, and any other number, including
         * 0 and negatives, yields NONE. For example, valueOf(5) gives MUSCLE and valueOf(9) gives
         * NONE.
         */
        static public WorkoutRaceTypeIdEnum valueOf(int val) {
            WorkoutRaceTypeIdEnum ret;
            switch (val) {
                case 1:
                    ret = SWIM;
                    break;
                case 2:
                    ret = RUN;
                    break;
                case 3:
                    ret = BIKE;
                    break;
                case 4:
                    ret = TRIATHLON;
                    break;
                case 5:
                    ret = MUSCLE;
                    break;
                default:
                    ret = NONE;
                    break;
            }

            return ret;
        }

        /**
         * Numeric code given at declaration, the inverse of valueOf(int) for codes 0 to 5.
         */
        public int value() {
            return value;
        }
    }

    @Override
    public int msgId() {
        // Returns 0 for the MWFragment contract; msgDispatch handles no messages.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MWMainActivity)getActivity()).addFrag(this);

        // getArguments() is null unless the fragment was built through newInstance, and this line
        // would then throw NullPointerException.
        mWorkoutId = getArguments().getInt(ARG_WORKOUT_ID);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_training_plan_detail, container, false);
        // The adapter is created before initViews, which fills it.
        mAdapter = new TrainingPlanDetailViewAdapter();

        findViews(v);
        initViews();

        return v;
    }

    /**
     * The way to create this fragment, since onAttach reads the id from the arguments set here.
     */
    public static Fragment newInstance(int workoutId) {
        Fragment fragment = new TrainingPlanDetailFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_WORKOUT_ID, workoutId);
        fragment.setArguments(args);

        return fragment;
    }

    private void findViews(View v) {
        back = v.findViewById(R.id.trainingPlanDetailFrag_back);
        type = v.findViewById(R.id.trainingPlanDetailFrag_type);
        title = v.findViewById(R.id.trainingPlanDetailFrag_title);
        list = v.findViewById(R.id.trainingPlanDetailFrag_list);
    }

    private void initViews() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Workout-level fields are read from the first row, and the loops below treat each row as
        // one session.
        MyTrainingPlanProviderUtilsImpl myTrainingPlanProviderUtils = new MyTrainingPlanProviderUtilsImpl(getActivity());
        Cursor cursor = myTrainingPlanProviderUtils.getCursorByWorkoutId(mWorkoutId);
        // On an empty cursor this leaves it after the last row, and the getString and getInt calls
        // below would then fail, so the workout needs at least one row.
        cursor.moveToFirst();

        // getColumnIndexOrThrow throws IllegalArgumentException if the provider's projection lacks
        // a column, so all sixteen must be present even though each branch reads only some of
        // them.
        int colWorkoutRaceTypeId = cursor.getColumnIndexOrThrow("workout_race_type_id");
        int colWorkoutDescription = cursor.getColumnIndexOrThrow("workout_description");
        int colWorkoutMins = cursor.getColumnIndexOrThrow("workout_mins");
        int colSessionName = cursor.getColumnIndexOrThrow("session_name");
        int colSessionIntensity = cursor.getColumnIndexOrThrow("session_intensity");
        int colSessionDescription = cursor.getColumnIndexOrThrow("session_description");
        int colSessionUrl = cursor.getColumnIndexOrThrow("session_url");
        int colSessionDuration = cursor.getColumnIndexOrThrow("session_duration");
        int colSessionRep = cursor.getColumnIndexOrThrow("session_rep");
        int colSessionRest = cursor.getColumnIndexOrThrow("session_rest");
        int colSessionPart = cursor.getColumnIndexOrThrow("session_part");
        int colSessionImg = cursor.getColumnIndexOrThrow("session_img");
        int colSessionYoutubeKey = cursor.getColumnIndexOrThrow("session_youtube_key");
        int colSessionKg = cursor.getColumnIndexOrThrow("session_kg");
        int colSessionTimes = cursor.getColumnIndexOrThrow("session_times");
        int colSessionSecs = cursor.getColumnIndexOrThrow("session_secs");

        // Session names already seen, so each distinct name adds its description to the footer
        // only once.
        ArrayList<String> names = new ArrayList<>();
        // Footer text starts from the instruction template filled with the first row's workout
        // description; session descriptions are appended below it.
        String wholePlan = String.format(getString(R.string.training_plan_instruction), cursor.getString(colWorkoutDescription));

        // The local variable type shadows the ImageView field of the same name, which is why the
        // icon is set through this.type.
        WorkoutRaceTypeIdEnum type = WorkoutRaceTypeIdEnum.valueOf(cursor.getInt(colWorkoutRaceTypeId));
        if (type == WorkoutRaceTypeIdEnum.MUSCLE) {
            // Muscle workouts use their purpose as the title; the workout_purpose index is looked
            // up here because only this branch needs it.
            title.setText(cursor.getString(cursor.getColumnIndexOrThrow("workout_purpose")));
            this.type.setImageResource(R.drawable.ic_c4g_muscle);

            // Restarts from the first row so every session is added, including the one already
            // read for the workout fields.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Any session with a nonzero weight turns on the kg columns for all rows.
                // session_kg must be integer text, because a value such as "2.5", or null, makes
                // Integer.valueOf throw NumberFormatException.
                if (Integer.valueOf(cursor.getString(colSessionKg)) != 0) {
                    showAllColumns = true;
                }

                boolean isExist = false;
                for (int i = 0; i < names.size(); i++) {
                    // Exact, case-sensitive match on session_name.
                    if (cursor.getString(colSessionName).equals(names.get(i))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    names.add(cursor.getString(colSessionName));
                    // Empty descriptions add nothing. For example, rows Squat ("Keep back
                    // straight"), Squat and Plank ("") add a single paragraph "Squat:Keep back
                    // straight", preceded by a blank line.
                    if (!cursor.getString(colSessionDescription).isEmpty()) {
                        wholePlan += String.format("\n\n%s:%s", cursor.getString(colSessionName), cursor.getString(colSessionDescription));
                    }
                }

                // Every row is added, duplicates included; only the footer is de-duplicated. The
                // ten-argument constructor carries the image, video key, part, kg, times and secs
                // that the muscle case of getView reads.
                mAdapter.add(new TrainingSession(cursor.getString(colSessionName),
                        cursor.getString(colSessionUrl),
                        cursor.getString(colSessionImg),
                        cursor.getString(colSessionYoutubeKey),
                        cursor.getString(colSessionRep),
                        cursor.getString(colSessionRest),
                        cursor.getString(colSessionPart),
                        cursor.getString(colSessionKg),
                        cursor.getString(colSessionTimes),
                        cursor.getInt(colSessionSecs)));
                cursor.moveToNext();
            }

        } else {
            // Non-muscle workouts use total minutes, read from workout_mins as a double, as the
            // title. The run icon is used for every non-muscle type, including SWIM, BIKE and
            // TRIATHLON.
            title.setText(String.format(getString(R.string.training_plan_workout_total_mins), cursor.getDouble(colWorkoutMins)));
            this.type.setImageResource(R.drawable.ic_c4g_run);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Any session with a repeat count other than 1 shows the rep columns: reps 1, 1, 4
                // turn them on, while all 1s leave them off. session_rep follows the same
                // integer-text rule as session_kg.
                if (Integer.valueOf(cursor.getString(colSessionRep)) != 1) {
                    showAllColumns = true;
                }

                boolean isExist = false;
                for (int i = 0; i < names.size(); i++) {
                    if (cursor.getString(colSessionName).equals(names.get(i))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    names.add(cursor.getString(colSessionName));
                    if (!cursor.getString(colSessionDescription).isEmpty()) {
                        wholePlan += String.format("\n\n%s:%s", cursor.getString(colSessionName), cursor.getString(colSessionDescription));
                    }
                }

                // The six-argument constructor carries intensity and duration, which the run case
                // of getView reads.
                mAdapter.add(new TrainingSession(cursor.getString(colSessionName),
                        cursor.getString(colSessionIntensity),
                        cursor.getString(colSessionUrl),
                        cursor.getString(colSessionDuration),
                        cursor.getString(colSessionRep),
                        cursor.getString(colSessionRest)));
                cursor.moveToNext();
            }
        }

        // add footer
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.item_training_session_footer, null);
        TextView description = footer.findViewById(R.id.trainingSessionFooterItem_description);
        description.setText(wholePlan);
        list.addFooterView(footer);

        // Attached after the loop, so the first layout already sees the final showAllColumns
        // value.
        list.setAdapter(mAdapter);
    }

    /**
     * Holds sessions in insertion order and picks one of two row layouts for each position from
     * the session's type.
     */
    public class TrainingPlanDetailViewAdapter extends BaseAdapter {
        /**
         * TrainingSession.getType must return one of these values, because getItemViewType must
         * fall between 0 and TYPE_COUNT - 1.
         */
        private static final int TYPE_C4G_RUN = 0;
        private static final int TYPE_C4G_MUSCLE = 1;
        private static final int TYPE_COUNT = 2;

        private ArrayList<TrainingSession> trainingPlanDetails = new ArrayList<>();

        @Override
        public int getCount() {
            return trainingPlanDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrainingSession item = trainingPlanDetails.get(position);
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_C4G_RUN:
                    RunViewHolder runViewHolder;
                    if (convertView == null) {
                        // Inflated without a parent, so the list supplies the layout params.
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_training_plan_detail_c4g_run, null);

                        runViewHolder = new RunViewHolder();
                        runViewHolder.runName = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_name);
                        runViewHolder.runRepTitle = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_repTitle);
                        runViewHolder.runDuration = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_duration);
                        runViewHolder.runRest = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_rest);
                        runViewHolder.runRep = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_rep);
                        runViewHolder.runPaceTitle = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_paceTitle);
                        runViewHolder.runPace = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_pace);
                        runViewHolder.runPace1km = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_pace1km);
                        runViewHolder.runTutorial = convertView.findViewById(R.id.trainingPlanDetailC4gRunItem_tutorial);

                        convertView.setTag(runViewHolder);
                    } else {
                        runViewHolder = (RunViewHolder) convertView.getTag();
                    }

                    runViewHolder.runName.setText(item.getName());
                    runViewHolder.runDuration.setText(item.getDuration());
                    runViewHolder.runRest.setText(item.getRest());
                    runViewHolder.runRep.setText(item.getRep());
                    // Intensity "d" hides the pace cells. Other letters look up a stored pace
                    // string in the trainingPlanSetupMisc preferences, so "t" reads tPace, and an
                    // unknown letter or missing key shows "-".
                    if (!item.getIntnesity().equals("d")) {
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
                        String pace = "-";

                        switch (item.getIntnesity()) {
                            case "e":
                                pace = sharedPref.getString("ePace", "-");
                                break;
                            case "t":
                                pace = sharedPref.getString("tPace", "-");
                                break;
                            case "i":
                                pace = sharedPref.getString("iPace", "-");
                                break;
                            case "r":
                                pace = sharedPref.getString("rPace", "-");
                                break;
                            case "m":
                                pace = sharedPref.getString("mPace", "-");
                                break;
                        }

                        runViewHolder.runPace.setText(pace);

                        // Visibility is set both ways on every bind, because a recycled row keeps
                        // the state of its previous item.
                        runViewHolder.runPaceTitle.setVisibility(View.VISIBLE);
                        runViewHolder.runPace.setVisibility(View.VISIBLE);
                        runViewHolder.runPace1km.setVisibility(View.VISIBLE);
                    } else {
                        runViewHolder.runPaceTitle.setVisibility(View.GONE);
                        runViewHolder.runPace.setVisibility(View.GONE);
                        runViewHolder.runPace1km.setVisibility(View.GONE);
                    }
                    // The literal text "null" is handled the same way as an empty URL and hides
                    // the tutorial button.
                    if (!item.getUrl().isEmpty() && !item.getUrl().equals("null")) {
                        runViewHolder.runTutorial.setVisibility(View.VISIBLE);
                        // The listener is reattached on each bind so that a recycled button opens
                        // the URL of the item now shown, captured through the final item.
                        runViewHolder.runTutorial.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                myIntent.setData(Uri.parse(item.getUrl()));
                                // startActivity throws ActivityNotFoundException if no app handles
                                // the URI.
                                startActivity(myIntent);
                            }
                        });
                    } else {
                        runViewHolder.runTutorial.setVisibility(View.GONE);
                    }

                    // Rep cells follow the fragment-wide flag, so all run rows show or hide them
                    // together.
                    if (showAllColumns) {
                        runViewHolder.runRepTitle.setVisibility(View.VISIBLE);
                        runViewHolder.runRep.setVisibility(View.VISIBLE);
                    } else {
                        runViewHolder.runRepTitle.setVisibility(View.GONE);
                        runViewHolder.runRep.setVisibility(View.GONE);
                    }
                    break;

                case TYPE_C4G_MUSCLE:
                    MuscleViewHolder muscleViewHolder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_training_plan_detail_c4g_muscle, null);

                        muscleViewHolder = new MuscleViewHolder();
                        muscleViewHolder.muscleName = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_name);
                        muscleViewHolder.muscleKgTitle = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_kgTitle);
                        muscleViewHolder.muscleKg = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_kg);
                        muscleViewHolder.muscleTimesRep = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_timesRep);
                        muscleViewHolder.muscleRest = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_rest);
                        muscleViewHolder.muscleTutorialImage = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_tutorialImage);
                        muscleViewHolder.muscleTutorialVideo = convertView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_tutorialVideo);

                        convertView.setTag(muscleViewHolder);
                    } else {
                        muscleViewHolder = (MuscleViewHolder) convertView.getTag();
                    }

                    // The row title joins name and body part, for example "Squat - Legs".
                    muscleViewHolder.muscleName.setText(item.getName() + " - " + item.getPart());
                    muscleViewHolder.muscleKg.setText(item.getKg());

                    String reps = null;
                    // times "0" marks a timed set. For example, times "12" with rep "3" gives "12"
                    // plus the count suffix, then " * 3" plus the set suffix, while times "0" with
                    // secs 30 gives "30" plus the seconds suffix in place of the count.
                    if (!item.getTimes().equals("0")) {
                        reps = item.getTimes() + "次";
                    } else {
                        reps = Integer.toString(item.getSecs()) + "秒";
                    }
                    muscleViewHolder.muscleTimesRep.setText(String.format("%s * %s", reps, item.getRep() + "組"));
                    muscleViewHolder.muscleRest.setText(item.getRest());
                    if (showAllColumns) {
                        muscleViewHolder.muscleKgTitle.setVisibility(View.VISIBLE);
                        muscleViewHolder.muscleKg.setVisibility(View.VISIBLE);
                    } else {
                        muscleViewHolder.muscleKgTitle.setVisibility(View.GONE);
                        muscleViewHolder.muscleKg.setVisibility(View.GONE);
                    }
                    // Uses the same empty-or-"null" rule as the run URLs; the image goes through
                    // the shared loader and display options from UtilsMgr.
                    if (!item.getImg().isEmpty() && !item.getImg().equals("null")) {
                        muscleViewHolder.muscleTutorialImage.setVisibility(View.VISIBLE);

                        UtilsMgr.getImageLoader(parent.getContext()).displayImage(
                                item.getImg(),
                                muscleViewHolder.muscleTutorialImage,
                                UtilsMgr.getDisplayOptions(),
                                null);
                    } else {
                        muscleViewHolder.muscleTutorialImage.setVisibility(View.GONE);
                    }
                    if (!item.getYoutubeKey().isEmpty() && !item.getYoutubeKey().equals("null")) {
                        muscleViewHolder.muscleTutorialVideo.setVisibility(View.VISIBLE);
                        muscleViewHolder.muscleTutorialVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String youTubeYouKey = item.getYoutubeKey();

                                // A key that contains "?start" is rewritten into a time fragment:
                                // "abc?start=30" becomes "abc#t=30" and then "abc#t=30s".
                                if (youTubeYouKey.indexOf("?start") != -1) {
                                    youTubeYouKey = youTubeYouKey.replace("?start", "#t") + "s";
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + youTubeYouKey));
                                startActivity(intent);
                            }
                        });
                    } else {
                        muscleViewHolder.muscleTutorialVideo.setVisibility(View.GONE);
                    }
                    break;

                // Any other type leaves convertView as it was passed in.
                default:
                    break;
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes straight from the session; the adapter does not check it against
            // TYPE_COUNT.
            TrainingSession item = trainingPlanDetails.get(position);

            return item.getType();
        }

        /**
         * Sends no change notification, so items added after the list is shown are not announced
         * to it; initViews adds them all before setAdapter.
         */
        public void add(TrainingSession item) {
            trainingPlanDetails.add(item);
        }

        /**
         * Cached child views of a muscle row, stored in the row's tag.
         */
        public class MuscleViewHolder {
            public TextView muscleName;
            public TextView muscleKgTitle;
            public TextView muscleKg;
            public TextView muscleTimesRep;
            public TextView muscleRest;
            public BezelImageView muscleTutorialImage;
            public Button muscleTutorialVideo;
        }

        /**
         * Cached child views of a run row, stored in the row's tag.
         */
        public class RunViewHolder {
            public TextView runName;
            public TextView runRepTitle;
            public TextView runDuration;
            public TextView runRest;
            public TextView runRep;
            public TextView runPaceTitle;
            public TextView runPace;
            public TextView runPace1km;
            public Button runTutorial;
        }
    }
}
