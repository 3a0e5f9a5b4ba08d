/*
 * Creates a race record on the server on a background thread, then uploads its certificate and
 * photos under the returned id. The RaceRecord passed in is changed in place, because its _id is
 * set from the reply. onPostExecute does nothing beyond the base call, so callers get no notice of
 * the result.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.connects.mwapiv1.MwRecord;
import com.miviria.m1app.datas.PhotoItem;
import com.miviria.m1app.datas.RaceRecord;
import com.miviria.m1app.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class RaUploadRecordTask extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    RaceRecord _race_record;

    public RaUploadRecordTask(Context context, RaceRecord record) {
        super();
        mContext = context;
        _race_record = record;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A Context other than MWMainActivity throws here and the task returns false.
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            MwRecord mRecord = new MwRecord(mPref);

            MwBase.RetVal retVal = mRecord.createRaceRecord(_race_record);
            if (retVal.isOK()) {
                try {
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    // JSON errors are ignored; if the reply has no id, _id keeps whatever value
                    // the record already had, and only a null _id stops the photo upload.
                    if (jsonObject.isNull("race_record_id") == false) {
                        _race_record._id = jsonObject.getString("race_record_id");
                    }
                } catch (JSONException err) {
                }

                if (_race_record._id != null) {
                    // upload photos
                    if (_race_record._cert != null) {
                        // The certificate goes first with the flag true, then each photo with
                        // false; the results of these uploads are not checked, so true is returned
                        // once the record exists.
                        mRecord.createRecordPhoto(_race_record._id, _race_record._cert, true);
                    }
                    for (int i = 0; i < _race_record.photoNum(); i++) {
                        PhotoItem photo = _race_record._photos.get(i);
                        mRecord.createRecordPhoto(_race_record._id, photo, false);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("EA_DEMO", "Error fetching product list", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
