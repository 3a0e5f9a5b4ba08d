package com.miviria.m1app.utils.ios;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers.
 */
public class GdFile {

    /**
     * True when path names an existing file; false for a null or empty path.
     */
    public static boolean isFileExist(String path) {
        // isFile is false for directories, so a directory path also gives false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
