/*
 * Defines numeric ids for race, training and diary workout types. It also maps workout-type ids to
 * picker positions and icons. The constructor loads the id strings from the workout_type_ids
 * resource and the icon resource ids from sport_manual_type_icons. The position methods then look
 * up or index the id array, which is the state they all share.
 */
package com.miviria.m1app.datas.mgrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.miviria.m1app.R;

public class WorkoutTypeMgr {

    /**
     * These ids are shared across the app. The training and diary ids are expected to match the
     * strings in workout_type_ids, because id2Pos compares their decimal form.
     */
    public static final int RACE_MARATHON_ID = 1;
    public static final int RACE_HALF_MARATHON_ID = 2;
    public static final int RACE_ULTRA_MARATHON_ID = 3;
    public static final int RACE_TRIATHLON_ID = 4; // 鐵人三項
    public static final int RACE_DUATHLON_ID = 5; // 兩鐵
    public static final int RACE_BIKE_ID = 11;
    public static final int TRAINING_RUNNING_ID = 6; // 跑步
    public static final int TRAINING_BICYCLE_ID = 7; // 單車
    public static final int TRAINING_SWIM_ID = 8; // 游泳
    public static final int TRAINING_WORKOUT_ID = 9; // 運動
    public static final int TRAINING_OTHERS_ID = 20;
    public static final int TRAINING_HIKING_ID = 12; // 登山
    public static final int TRAINING_YOGA_ID = 13;
    public static final int TRAINING_MULTISPORTS_ID = 21;
    public static final int RACE_OTHER_TITLE_ID=0;

    public static final int TYPE_DIARY_TENNIS=14;
    public static final int TYPE_DIARY_GOLF=15;
    public static final int TYPE_DIARY_BADMINTON=16;
    public static final int TYPE_DIARY_VOLLEYBALL=17;
    public static final int TYPE_DIARY_BASKETBALL=18;
    public static final int TYPE_DIARY_BASEBALL=19;

    private static final String TRAINING_RUNNING_ID_STR = "6";
    private static final String TRAINING_BICYCLE_ID_STR = "7"; // 單車

    private static final String TRAINING_SWIM_ID_STR = "8";
    private static final String TRAINING_WORKOUT_ID_STR = "9";
    private static final String TRAINING_OTHERS_ID_STR = "20";
    private static final String TRAINING_HIKING_ID_STR = "12";
    private static final String TRAINING_YOGA_ID_STR = "13";

    //for diary
    private static final String TRAINING_TENNIS_ID_STR = "14";
    private static final String TRAINING_BASEBALL_ID_STR = "19";
    private static final String TRAINING_BASKETBALL_ID_STR = "18";
    private static final String TRAINING_BADMINTON_ID_STR = "16";
    private static final String TRAINING_GOLF_ID_STR = "15";
    private static final String TRAINING_VOLLEYBALL_ID_STR = "17";

    /**
     * The constructor replaces this default with the resource array, so these literals hold only
     * until construction finishes.
     */
    String[] _w_id_array = new String[]{"6", "7", "8", "9", "12", "13", "14", "15", "16", "17", "18", "19", "20"};

    /**
     * One icon id per entry of sport_manual_type_icons. An entry without a resource reference gets
     * -1.
     */
    int[] _w_res_id_array;

    boolean _is_race = false;
    boolean _has_loc = false;



    public WorkoutTypeMgr(Context context) {

        // After this line, the order of positions is the order in the workout_type_ids resource.
        this._w_id_array= context.getResources().getStringArray(R.array.workout_type_ids);
        TypedArray tArray = context.getResources().obtainTypedArray(R.array.sport_manual_type_icons);
        _w_res_id_array=new int[tArray.length()];
        for (int i=0;i<_w_res_id_array.length;i++){
            _w_res_id_array[i]=tArray.getResourceId(i, -1);
        }
        // Recycled only after all resource ids have been copied into the int array.
        tArray.recycle();
    }

    public int[] getWorkoutTypeResArray() {
        return this._w_res_id_array;
    }

    public String[] getWorkoutTypeIdArray() {
        return this._w_id_array;
    }

    /**
     * Uses _is_race to choose which parse step runs.
     */
    void parse() {
        if (this._is_race)
            this.parseRace();
        else
            this.parseTraining();
    }

    void parseRace() {
    }

    void parseTraining() {
    }

    /**
     * Exact string comparison, so an unmatched id returns 0. Example: with ids {"6", "7", "8"},
     * "8" gives 2, while "99" gives 0, the same as "6".
     */
    public int idStr2Pos(String w_id_str) { // 要應付所有不正常的情況
        int result = 0;

        for (int i=0; i<this._w_id_array.length; i++) {
            if (TextUtils.equals(this._w_id_array[i], w_id_str)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Converts the id with String.valueOf, so it matches only entries written as plain decimals
     * without leading zeros.
     */
    public int id2Pos(int w_id) {
        return this.idStr2Pos(String.valueOf(w_id));
    }

    /**
     * Example: with ids {"6", "7", "8"}, pos 1 gives 7. Throws ArrayIndexOutOfBoundsException for
     * an out-of-range position and NumberFormatException for a non-numeric entry.
     */
    public int pos2Id(int pos) {
        String idStr = this._w_id_array[pos];
        return Integer.parseInt(idStr);
    }

    /**
     * Uses the same decimal form as id2Pos, so the result can be passed to idStr2Pos.
     */
    public String id2idStr(int w_id) {
        return String.valueOf(w_id);
    }

}
