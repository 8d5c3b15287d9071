package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.ProfileUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import orderserver.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/** Test rule that runs the app as its launcher does, against the stubs/ ordering server, and drives its screens. */
public class AppDriver extends ExternalResource {
    /**
     * One server for the rule's lifetime; before() resets it instead of starting another.
     */
    public final OrderServer server = OrderServer.start();
    public MainActivity main;
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * A fresh server and client, and a phone as the app expects one: in touch mode (else the menu's search field
     * takes the focus), its java.util and android clocks at the same minute, in a zone where it is 12:xx.
     */
    @Override
    protected void before() throws Exception {
        server.reset();
        // Points the app at this server; it has to happen before the app's first request in the
        // test.
        NetworkService.SERVER_START_POINT = server.baseUrl();
        // the client is made once per process; each test's app gets its own
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, hence the null target.
        instance.set(null, null);

        long now = System.currentTimeMillis();
        // Floors the android clock to the start of the minute so both clocks read the same minute,
        // e.g. now 1_000_125_000 gives 1_000_080_000.
        SystemClock.setCurrentTimeMillis(now - now % 60_000);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // With UTC hour h = now / 3600_000 % 24, shift = (24 - h) mod 24 - 12 lies in -12..11 and
        // h + shift is 12 mod 24: h 3 gives 9, h 15 gives -3, h 0 gives -12.
        int shift = Math.floorMod(24 - (int) (now / 3600_000L % 24), 24) - 12;
        // Etc/GMT names carry the inverted sign, so shift 9 (UTC+9) becomes Etc/GMT-9 and shift -3
        // becomes Etc/GMT+3.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (shift <= 0 ? "+" : "-") + Math.abs(shift)));
    }

    @Override
    protected void after() {
        // The default zone is JVM-wide; restoring it keeps the shift out of later tests in the
        // same JVM.
        TimeZone.setDefault(zone);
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
        // Android creates the manifest's content providers (Picasso's among them) as the app starts, Robolectric on first use only
        Context context = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                context.getContentResolver().acquireContentProviderClient(provider.authority);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        // A one-element array, since the lambda can only capture effectively final locals; it
        // keeps the intent found by the last poll.
        waitUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        settle();
        return main;
    }

    /** Runs the main looper, timers included, until the network is quiet and no progress bar shows. */
    public void settle() {
        // Returns only after five rounds in a row without the progress bar, so a bar shown again
        // between requests resets the count; there is no round limit.
        for (int quiet = 0; quiet < 5; ) {
            idle();
            // Until launch sets main, every round counts as quiet.
            boolean busy = main != null && main.findViewById(R.id.main_activity_pb).getVisibility() == View.VISIBLE;
            quiet = busy ? 0 : quiet + 1;
        }
    }

    public static void idle() {
        // Advances the paused main looper 50 ms so posted delays and timers come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // Real time for work on other threads, such as replies from the server, to post back
            // to the main looper.
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what those threads posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(Callable<Boolean> condition) {
        try {
            // 400 rounds: at least 12 s of real time and 20 s of looper time before it gives up.
            for (int i = 0; i < 400; i++) {
                if (condition.call()) {
                    return;
                }
                idle();
            }
        } catch (Exception e) {
            // An exception from the condition fails the test as an assertion error.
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

    public boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    public String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    public void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
        settle();
    }

    /** The shown view with this text. */
    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Depth first, children in order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown text under root, or its nearest parent that listens for clicks. */
    public void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        // Assumes some ancestor has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public void tap(String text) {
        tap(main.getWindow().getDecorView(), text);
    }

    /** The texts shown in the app's window. */
    public List<String> shownTexts() {
        return visibleTexts(main.getWindow().getDecorView());
    }

    /** The dialog that is showing, or null. */
    public static AlertDialog dialog() {
        // Only the latest dialog is looked at, and the cast assumes it is an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts of the dialog that is showing, or "" when none is. */
    public static String dialogText() {
        return dialog() != null ? visibleTexts(dialog().getWindow().getDecorView()).toString() : "";
    }

    /** The texts of the TextViews that are shown, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also needs every ancestor visible, so a hidden group hides its whole subtree.
        if (view.isShown()) {
            // Empty TextViews add nothing; EditTexts are TextViews, so typed text appears too.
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
