/*
 * Uploads a feedback message with one required attachment as a multipart request. A null
 * credential, or a path that is not an existing regular file, yields a FAIL RetVal with no
 * request. Otherwise auth, token, uid, fixed feedback_id and type values, the optional description
 * and the file are added to the entity, which runCommand then sends.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.os.Build;
import android.text.TextUtils;

import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MwFeedback extends MwBase
{
    public MwFeedback(MwPref pref) {
        super(pref);
    }

    public RetVal postFeedback(String descp, String filePath) {
        if (_mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        MultipartEntity ent;
        // filePath must not be null, since the File constructor rejects it; a directory or missing
        // path fails isFile and returns FAIL.
        File f = new File(filePath);
        if (!f.isFile()) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        ent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            ent.addPart("auth", new StringBody(getAuth()));
            ent.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            ent.addPart("uid", new StringBody(_mw_pref.getUid()));
            ent.addPart("feedback_id", new StringBody("-1"));
            ent.addPart("type", new StringBody("6"));
            // Device summary; built but not sent
            String content = _mw_pref.getAppName() + "\n";
            content += Build.MODEL;
            // MANUFACTURER, BRAND and DISPLAY are appended only when non-null, so a null BRAND
            // gives a first line like MODEL - MANUFACTURER.
            if (Build.MANUFACTURER != null)
                content += " - " + Build.MANUFACTURER;
            if (Build.BRAND != null)
                content += " - " + Build.BRAND;
            content += "\n";
            content += Build.VERSION.RELEASE;
            if (Build.DISPLAY != null)
                content += " - " + Build.DISPLAY;

            if (descp != null && !TextUtils.isEmpty(descp)) {
                // This description uses UTF-8, as in the other classes.
                ent.addPart("description", new StringBody(descp, Charset.forName("UTF-8")));
            }
            ent.addPart("file", new FileBody(f));

            return runCommand("postFeedback.php", ent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when a StringBody constructor throws UnsupportedEncodingException; no
        // request is sent.
        RetVal r = new RetVal();
        r.err_type = ErrorType.FAIL;
        return r;
    }
}
