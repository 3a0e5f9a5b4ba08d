/*
 * Loads a typeface from app assets once per path and shares it across the process in a static
 * table. Lookups lock the table, so concurrent callers create each typeface at most once.
 */
package com.miviria.m1app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
    private static final String TAG = TypefaceCache.class.getSimpleName();
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(final Context context, final String assetPath) {
        synchronized (cache) {
            if(!cache.containsKey(assetPath)){
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch(Exception e) {
                    Log.e(TAG, e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
