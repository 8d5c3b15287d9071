/*
 * Helpers for the screengrab build: detecting that build type, capturing the current window with
 * top and bottom panel images drawn over it into numbered PNG files, running a callback after a
 * delay, and switching the app locale once. Static fields hold a screenshot counter, the locale
 * state and dish counters across calls for the life of the process.
 */
package com.jalnetro.jalnetro.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.jalnetro.jalnetro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Utils for demo purposes
 */
public class DemoUtils {
    public static final String LANGUAGE_DANSK = "da";
    public static final String LANGUAGE_ENGLISH = "en";
    /**
     * mLangStatus starts equal to mLangStatusEn, so the first changeLanguage call switches to
     * Danish.
     */
    private static int mLangStatus = 0;
    private static int mLangStatusEn = 0;
    private static int mLangStatusDa = 1;

    /**
     * Used for the file names 0.png, 1.png and so on; it advances as soon as the path is built,
     * even if the capture later fails.
     */
    private static int SCREENSHOT_INDEX = 0;
    private static boolean LANGUAGE_CHANGED = false;

    public static int SELECTED_DISHES_NUMBER = 0;
    public static int SELECTED_DISHES_SCREENGRAB_MAX_NUMBER = 1;

    /**
     * True only when BuildConfig.BUILD_TYPE equals "screengrab".
     */
    public static boolean isDemo() {
        return com.jalnetro.jalnetro.BuildConfig.BUILD_TYPE.equals("screengrab");
    }

    public static void takeScreenshot(Activity activity) {
        try {
            String appName = "";
            String mDirPath = Environment.getExternalStorageDirectory().toString() + "/iwaiter_screenshots/" + appName;
            String mPath = mDirPath + "/" + SCREENSHOT_INDEX++ + ".png";

            View decorView = activity.getWindow().getDecorView();
            // The drawing cache is enabled before getDrawingCache reads the window's pixels, and
            // createBitmap copies them so the copy is kept after the cache is disabled below.
            decorView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());

            Bitmap topPanelBm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.screenshot_top_part);
            Bitmap bottomPanelBm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.screenshot_bottom_part);

            // The overlay matches the window's size and config; the window is drawn first, then
            // the top panel at the origin, then the bottom panel against the bottom edge, so a
            // 1920-pixel window with a 120-pixel panel places it at y = 1800.
            Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            canvas.drawBitmap(topPanelBm, new Matrix(), null);
            canvas.drawBitmap(bottomPanelBm, 0, bmOverlay.getHeight() - bottomPanelBm.getHeight(), null);

            decorView.setDrawingCacheEnabled(false);

            //save
            File imageDir = new File(mDirPath);
            File imageFile = new File(mPath);

            // A failure here is not checked, so it shows up as an exception from FileOutputStream,
            // caught below.
            imageDir.mkdirs();
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // PNG is lossless, so the quality value does not change the output.
            bmOverlay.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            Log.d(DemoUtils.class.toString(), "file = " + mPath);
        } catch (Throwable e) {
            // Several errors may come out with bitmap or file handling
            e.printStackTrace();
        }
    }

    /**
     * Called by wait on the Timer's background thread, not the UI thread.
     */
    public interface OnWaitListener {
        void onTimer();
    }

    /**
     * Does nothing when listener is null; otherwise schedules a single call after sec seconds, so
     * 3 becomes 3000 ms.
     */
    public static void wait(int sec, OnWaitListener listener) {
        if (listener != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(this.getClass().toString(), "timer 5 sec executed");
                    listener.onTimer();
                }
            }, sec * 1000);
        }
    }

    private static void openScreenshot(File imageFile, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(imageFile);
        intent.setDataAndType(uri, "image/*");
        activity.startActivity(intent);
    }

    /**
     * The locale is applied and true returned only while LANGUAGE_CHANGED is false; the first call
     * selects Danish and sets the flag, so every later call changes nothing and returns false.
     */
    public static boolean changeLanguage(Context con) {
        boolean changed = true;

        if (!LANGUAGE_CHANGED) {
            String lang = LANGUAGE_ENGLISH;
            if (mLangStatus == mLangStatusEn) {
                mLangStatus = mLangStatusDa;
                lang = LANGUAGE_DANSK;
                LANGUAGE_CHANGED = true;
            }

            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // A new Configuration holding only the locale is given to updateConfiguration, so
            // strings loaded afterwards through these resources use that language.
            Configuration config = new Configuration();
            config.locale = locale;
            con.getResources().updateConfiguration(config, con.getResources().getDisplayMetrics());
        } else changed = false;

        return changed;
    }
}
