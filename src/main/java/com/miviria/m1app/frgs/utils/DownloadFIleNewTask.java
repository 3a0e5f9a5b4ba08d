/*
 * Downloads a URL into the user's download folder under a file name guessed from the URL,
 * replacing any existing file of that name, and reports coarse progress to an optional listener.
 * The constructor reads MwPref from the context, which must be an MWMainActivity. doInBackground
 * opens a connection for the content length, then streams the body in 1 KB chunks while computing
 * a percentage. The listener only receives progress; the Boolean result stays the AsyncTask
 * result.
 */
package com.miviria.m1app.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import com.miviria.m1app.MWMainActivity;
import com.miviria.m1app.utils.consts.Consts;
import com.miviria.m1app.utils.prefs.MwPref;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFIleNewTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = "DownloadFIleNewTask";

    private Context mContext;
    private MwPref mwPref;
    private String urlString;
    /**
     * Highest percentage reached so far; it only rises, so each value is handled at most once.
     */
    private int percent = 0;
    private TaskCallback callback = null;


    public DownloadFIleNewTask(Context context, String url) {
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();
        urlString = url;
    }

    public interface TaskCallback {
        public void updateProgress(int p);
    }

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int count;
        try {

            Log.e(TAG, "download: " + this.urlString);

            URL url = new URL(this.urlString);
            // This connection is used only for the content length; the body is read through a
            // separate url.openStream call.
            URLConnection conexion = url.openConnection();
            conexion.connect();

            int lenghtOfFile = conexion.getContentLength();
            long total = 0;

            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // guessFileName works from the URL alone, since no content disposition or MIME type is
            // passed.
            String name = URLUtil.guessFileName(urlString, null, null);
            if(Consts.isFileExists(mwPref, name)){
                Consts.deleteFile(mwPref, name);
            }

            String folder = mwPref.getDownloadFolder();
            OutputStream output = new FileOutputStream(folder + File.separator + name);

            byte data[] = new byte[1024];

            while ((count = input.read(data)) != -1) {
                total += count;
                // Multiplying before dividing keeps integer precision: 51,200 of 102,400 bytes
                // gives 5,120,000 / 102,400 = 50. total is a long, so the product stays in range
                // for large files.
                int val = (int) ((total * 100) / lenghtOfFile);
                if(val > percent){
                    percent = val;

                    if( (callback!=null) ) {
                        // Only values ending in 9 are reported, that is 9, 19 and so on up to 99.
                        // A chunk that jumps from 18 to 20 skips 19, and 100 is never reported.
                        if((percent%10)==9) {
                            Log.e(TAG, "download percent: " + percent);
                            callback.updateProgress(percent);
                        }
                    }
                }
                output.write(data, 0, count);
            }

            output.flush();

            output.close();
            input.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
