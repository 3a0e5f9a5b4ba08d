/*
 * Downloads a URL into the app's M1 folder and returns whether the whole body was written. The
 * constructor marks URLs under a fixed firmware download prefix; those are saved as tempfile.zip,
 * while other URLs keep the text after the last slash as their file name. The body is read from
 * the same connection that carries the timeouts, and no listener is offered, so the Boolean is
 * only the AsyncTask result.
 */
package com.miviria.m1app.frgs.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.miviria.m1app.utils.prefs.MwPref;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFIleTask extends AsyncTask<Void, Void, Boolean> {

    private final static String TAG = "DownloadFIleTask";

    private MwPref mwPref;
    private String urlString;
    private boolean isDownloadFirmware = false;

    public DownloadFIleTask(MwPref pref, String url) {
        mwPref = pref;
        urlString = url;
        // The prefix match is exact and case-sensitive, so any other host or path is saved under
        // its own name.
        if(urlString.startsWith("https://www.downloads.example/download/firmware/")){
            isDownloadFirmware = true;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int count;
        try {

            Log.e(TAG, "download: " + this.urlString);

            URL url = new URL(this.urlString);
            URLConnection conexion = url.openConnection();
            // Connect waits up to 30 s and each read up to 15 s.
            conexion.setConnectTimeout(30000);
            conexion.setReadTimeout(15000);
            conexion.connect();

            long total = 0;

            InputStream input = new BufferedInputStream(conexion.getInputStream(), 8192);

            OutputStream output = null;

            if(!isDownloadFirmware){
                // A URL ending in /files/a.bin saves as a.bin; a query string, if present, stays
                // in the name.
                String name = urlString.substring(urlString.lastIndexOf('/') + 1);
                output = new FileOutputStream(mwPref.getM1Folder() + File.separator + name);
            }
            else {
                // Every firmware download reuses this one name, so each new one overwrites the
                // previous file.
                output = new FileOutputStream(mwPref.getM1Folder() + File.separator + "tempfile.zip");
            }

            byte data[] = new byte[1024];

            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
            }

            output.flush();

            // total is the number of bytes written, logged as a size check.
            Log.e(TAG, "total>> " + total);

            output.close();
            input.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
