/*
 * Calls a server API named by the caller, sending auth, token, uid and record id, and returns the
 * raw reply string. The parameters are built in the constructor on the calling thread, and
 * doInBackground only sends them. With no onPostExecute override, the reply is reachable only
 * through AsyncTask.get() or a subclass.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;

import com.miviria.m1app.connects.mwapiv1.MwBase;
import com.miviria.m1app.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class getDetailRecordTask extends AsyncTask<Void, Void, String> {
    List<NameValuePair> _pairs;
    String _api_name;
    MwPref _pref;
    public getDetailRecordTask(MwPref pref, String api_name, String record_id)
    {
        _pref = pref;
        _api_name = api_name;
        _pairs = new ArrayList<NameValuePair>();
        _pairs.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        // The preferences must be non-null here. The token is computed once from the signature and
        // password at construction, so later preference changes are not picked up.
        _pairs.add(new BasicNameValuePair("token", MwBase.getToken(_pref.getSignature(), _pref.getPassword())));
        _pairs.add(new BasicNameValuePair("uid", _pref.getUid()));
        _pairs.add(new BasicNameValuePair("record_id", record_id));
    }

    @Override
    protected String doInBackground(Void... params) {
        MwBase api = new MwBase(_pref);
        MwBase.RetVal re = api.runCommand(_api_name, _pairs);
        if(re.isOK()){
            return re.ret_str;
        }
        // A failed call yields an empty string rather than null.
        return "";
    }
}
