package com.jalnetro.jalnetro;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its launcher does, against the stubs/ ordering server, and drives its screens. */
public class AppDriver {
    public final OrderServer server;
    public MainActivity main;

    public AppDriver() {
        server = OrderServer.start();
        server.reset();
        NetworkService.SERVER_START_POINT = server.baseUrl();
        try {
            // the client is made once per process; each test's app gets its own
            Field instance = NetworkService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the user in through the app's own client and profile storage, as the login screen does. */
    public void logIn(String email, String password) {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoBean user = NetworkService.getInstance(context)
                .loginV2(email, password, Long.parseLong(context.getString(R.string.family_id))).toBlocking().first();
        ProfileUtils.saveUserByUserLogin2Response(context, user, false, false);
    }

    /** Starts the launcher activity and the MainActivity it opens, and waits for the first screen. */
    public MainActivity launch() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        settle();
        return main;
    }

    /** Runs the main looper, timers included, until the network is quiet and no progress bar shows. */
    public void settle() {
        for (int quiet = 0; quiet < 5; ) {
            idle();
            boolean busy = main != null && main.findViewById(R.id.main_activity_pb).getVisibility() == View.VISIBLE;
            quiet = busy ? 0 : quiet + 1;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                if (condition.call()) {
                    return;
                }
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    public Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    public void click(int id) {
        View view = main.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + main.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle();
    }

    /** The texts of the TextViews that are shown, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
