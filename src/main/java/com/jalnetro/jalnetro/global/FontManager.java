/*
 * Loads typefaces from the app's asset "fonts/" folder and keeps each one in a static map keyed by
 * file name, so repeated lookups reuse one Typeface. getInstance lazily builds a shared instance,
 * and the three named getters call getByName with fixed Roboto file names.
 */
package com.jalnetro.jalnetro.global;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static final String FOLDER = "fonts/";
    private static FontManager mInstance = null;
    /**
     * Static, so every FontManager shares this cache, including instances made through the public
     * constructor.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<>();
    private final Context mContext;

    public FontManager(Context context) {
        mContext = context;
    }

    public static FontManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FontManager(context);
        }
        return mInstance;
    }

    public Typeface getByName(String fontname) {
        Typeface tf = fontCache.get(fontname);
        // On a miss the asset is loaded once and stored. If the file is absent, createFromAsset
        // throws and nothing is cached.
        if (tf == null) {
            tf = Typeface.createFromAsset(mContext.getAssets(), FOLDER + fontname);
            fontCache.put(fontname, tf);
        }
        return tf;
    }

    public Typeface getDaxCompactBold() {
        return getByName("RobotoBold.ttf");
    }

    public Typeface getDaxCompactMedium() {
        return getByName("RobotoMedium.ttf");
    }

    public Typeface getDaxCompactRegular() {
        return getByName("RobotoRegular.ttf");
    }
}
