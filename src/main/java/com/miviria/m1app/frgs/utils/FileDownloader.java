/*
 * Downloads files on a shared pool of five worker threads and reports each outcome through a
 * DownloadCallback. Each downloadFile call queues one job, so up to five downloads run at once and
 * later ones wait for a free thread. The callback methods run on the worker thread, not the
 * Android main thread, so UI work has to be posted from the callback.
 */
package com.miviria.m1app.frgs.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private static String TAG = "FileDownloader";

    private ExecutorService executorService;

    public FileDownloader() {
        // One instance owns a single pool, and every downloadFile call on it shares these five
        // threads.
        executorService = Executors.newFixedThreadPool(5);
    }

    public void downloadFile(final String fileUrl, final String localFilePath, final DownloadCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(fileUrl);

                    Log.e(TAG, "downloadFile url>> " + fileUrl);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // For HTTP error statuses getInputStream throws an IOException, which leads to
                    // onDownloadFailed.
                    InputStream inputStream = connection.getInputStream();

                    Log.e(TAG, "localFilePath>> " + localFilePath);
                    // The target file is created or truncated, and its parent directory must
                    // already exist.
                    FileOutputStream outputStream = new FileOutputStream(localFilePath);

                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    outputStream.close();
                    inputStream.close();
                    connection.disconnect();

                    // The size is read back from disk only for the log.
                    File file = new File(localFilePath);
                    long fileSize = file.length();
                    Log.e(TAG, "fileSize>> " + fileSize);

                    callback.onDownloadComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onDownloadFailed();
                }
            }
        });
    }

    public interface DownloadCallback {
        void onDownloadComplete();

        void onDownloadFailed();
    }
}
