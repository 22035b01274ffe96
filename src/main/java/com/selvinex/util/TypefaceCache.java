/*
 * Keeps one Typeface per asset path in a static map shared by all callers, creating it from the
 * app's assets on first request and returning the stored one afterward.
 */
package com.selvinex.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static Typeface loadTypeface(Context context, String assetPath) {
        // The lock makes check, create and store a single step, so the same path is never created
        // twice at once.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaceCache.put(assetPath, t);
            }

            return typefaceCache.get(assetPath);
        }
    }

}
