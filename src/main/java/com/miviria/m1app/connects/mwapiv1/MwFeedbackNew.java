/*
 * Lists feedback reports, and submits new reports or comments on existing ones, through the same
 * authenticated API. getFeedbackReports sends auth, token and uid as name-value pairs.
 * commitReport and addFeedbackComment build browser-compatible multipart entities, so free text
 * goes as UTF-8 text/plain and a file can be attached. getFeedbackReports and addFeedbackComment
 * return FAIL without a request when a credential is null.
 */
package com.miviria.m1app.connects.mwapiv1;

import android.text.TextUtils;

import com.miviria.m1app.datas.FeedbackReport;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class MwFeedbackNew extends MwBase {
    public MwFeedbackNew(MwPref pref) {
        super(pref);
    }

    public RetVal getFeedbackReports() {
        if (_mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("auth", getAuth()));
        paramList.add(new BasicNameValuePair("token", getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
        paramList.add(new BasicNameValuePair("uid", _mw_pref.getUid()));
        return runCommand("getFeedbackReport.php", paramList);
    }

    /**
     * Sent unchanged as the assign part of every committed report.
     */
    private static final String ASSIGN_ID = "4";

    /**
     * report must not be null, since its getters are called while the parts are built; report_uid
     * and the file are optional and are added only when present.
     */
    public RetVal commitReport(FeedbackReport report, File file) {
        MultipartEntity ent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            ent.addPart("auth", new StringBody(getAuth()));
            ent.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            ent.addPart("uid", new StringBody(_mw_pref.getUid()));
            ent.addPart("type", new StringBody(report.getType()));
            ent.addPart("status", new StringBody("1"));
            ent.addPart("assign", new StringBody(ASSIGN_ID));

            ent.addPart("description", new StringBody(report.getDescription(), "text/plain", Charset.forName("UTF-8")));
            // report_uid is added only when set, so a report without one omits the part instead of
            // sending an empty value.
            if (report.getReport_uid() != null) {
                ent.addPart("report_uid", new StringBody(report.getReport_uid()));
            }
            // A null file, or one that is not a regular file, is skipped and the report is still
            // sent without an attachment.
            if (file != null && file.isFile()) {
                ent.addPart("file", new FileBody(file));
            }
            return runCommand("commitFeedbackReport.php", ent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RetVal r = new RetVal();
        r.err_type = ErrorType.OK;
        return r;
    }

    /**
     * Posts a comment on feedbackId; a null or empty id returns FAIL before any credential is
     * read.
     */
    public RetVal addFeedbackComment(String feedbackId, String commentContent) {
        if (TextUtils.isEmpty(feedbackId) ||
            _mw_pref.getSignature() == null ||
            _mw_pref.getUid() == null ||
            _mw_pref.getPassword() == null) {
            RetVal tR = new RetVal();
            tR.err_type = ErrorType.FAIL;
            return tR;
        }

        MultipartEntity ent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            ent.addPart("auth", new StringBody(getAuth()));
            ent.addPart("token", new StringBody(getToken(_mw_pref.getSignature(), _mw_pref.getPassword())));
            ent.addPart("uid", new StringBody(_mw_pref.getUid()));
            ent.addPart("feedback_id", new StringBody(feedbackId));

            // commentContent is sent as UTF-8 text/plain, like the report description in
            // commitReport.
            ent.addPart("comment_content", new StringBody(commentContent, "text/plain", Charset.forName("UTF-8")));
            return runCommand("addFeedbackComment.php", ent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RetVal r = new RetVal();
        r.err_type = ErrorType.OK;
        return r;
    }
}
