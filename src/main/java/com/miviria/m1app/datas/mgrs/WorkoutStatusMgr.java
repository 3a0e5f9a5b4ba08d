/*
 * Loads the workout-status icons from the sport_status_icons resource array and numbers them "1"
 * to "n" by position, so a status id is always its position plus 1. The id and position methods
 * convert between the two through the parallel id array.
 */
package com.miviria.m1app.datas.mgrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.miviria.m1app.R;

public class WorkoutStatusMgr {
    String[] _w_id_array = null;
    int[] _w_res_id_array;

    public WorkoutStatusMgr(Context context) {
        TypedArray tArray = context.getResources().obtainTypedArray(R.array.sport_status_icons);
        this._w_res_id_array = new int[tArray.length()];
        this._w_id_array = new String[tArray.length()];

        for (int i = 0; i < tArray.length(); i++) {
            // Gives -1 for an entry that is not a resource reference.
            this._w_res_id_array[i] = tArray.getResourceId(i, -1);
            this._w_id_array[i] = String.valueOf(i + 1);
        }
        // Recycled only after every entry has been read, since the typed array cannot be used
        // afterwards.
        tArray.recycle();

        this.parse();
    }

    public int[] getWorkoutStatusResArray() {
        return this._w_res_id_array;
    }

    public String[] getWorkoutStatusIdArray() {
        return this._w_id_array;
    }


    void parse() {

    }

    /**
     * Exact string match. An unmatched id returns 0, which is also the position of id "1".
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

    public int id2Pos(int w_id) {
        return this.idStr2Pos(String.valueOf(w_id));
    }

    /**
     * Example: pos 2 gives 3. A position outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int pos2Id(int pos) {
        String idStr = this._w_id_array[pos];
        return Integer.parseInt(idStr);
    }
}
