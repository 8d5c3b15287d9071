/*
 * Exercises push messaging end to end under Robolectric. runService starts whichever manifest
 * service resolves for an intent and waits until it stops itself. push builds a GCM receive intent
 * from key/value pairs and returns the notification it posted, and tap hands that notification's
 * content intent to the running MainActivity. The token tests follow the registration token from
 * Settings to the stub server's device list across login, logout and a refresh, and the message
 * tests check which screen and restaurant a tapped push opens.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31-32: push registration and its (refreshed) token on the server, a push's notification and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * This is the Robolectric application, used here for the package manager, preferences, started
     * services and the notification manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the manifest's service for this intent as Android would: created, started, until it stops itself (IntentService work runs on its own thread). */
    private void runService(Intent intent) throws Exception {
        // Resolving through the package manager runs whichever service the manifest declares for
        // this intent; a null result fails on the next line.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        // create followed by startCommand with flags 0 and start id 1 is the lifecycle of a first
        // start.
        Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1).get();
        // The method returns only once the service has stopped itself, so its results are in place
        // before the caller asserts.
        AppDriver.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Delivers a GCM message as GCM does and returns the notification it posted. */
    private Notification push(String... data) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("from", "YOUR_GCM_SENDER_ID");
        // data holds alternating keys and values and needs an even length, since an odd one throws
        // at data[i + 1]; for example ("action", "2") adds one extra.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        runService(intent);
        // Only the first posted notification is returned, and get(0) throws if the service posted
        // none.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    /** Taps the notification while the app is open: its intent reaches the single-top MainActivity. */
    private void tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // This takes the activity intent the PendingIntent started and checks that it targets
        // MainActivity before the existing activity receives it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.main, started);
        app.settle();
    }

    @Test
    public void tokenFromStartIsSentOnceLoggedInAndWithdrawnAtLogout() throws Exception {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        // Running the service the app queued at launch is what stores the token in Settings.
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Settings settings = new Settings(context);
        String token = settings.getGCMRegistrationID();
        assertFalse(token.isEmpty());

        app.click(R.id.collectionIb);
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
        assertTrue(app.screen() instanceof SelectDishesFragment);
        // Once a restaurant's menu is open for the logged-in account, the server holds exactly
        // this one token.
        assertEquals(Collections.singletonList(token), app.server.deviceTokens("anna@example.com"));
        assertTrue(settings.isGCMRegistrationIDSended());

        app.main.selectFragment(7);
        app.settle();
        app.click(R.id.my_settings_log_out);
        // The positive button confirms the log-out dialog, after which the account's token list on
        // the server must be empty.
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.server.deviceTokens("anna@example.com").isEmpty());

        // With the stored Instance ID data intact, running the listener and then the service it
        // queues yields the same token again.
        runService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(context.getPackageName()));
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(token, settings.getGCMRegistrationID());
    }

    @Test
    public void refreshedTokenIsSentAgain() throws Exception {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        app.click(R.id.collectionIb);
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
        assertTrue(new Settings(context).isGCMRegistrationIDSended());

        // Instance ID drops the token and tells the app to fetch a new one
        context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the started services makes the next lookup return the service queued by the
        // listener below, not one left over from launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        runService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(context.getPackageName()));
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        app.main.selectFragment(7);
        app.main.selectFragment(1);
        app.settle();
        // contains rather than equality lets the old token stay listed beside the new one.
        assertTrue(app.server.deviceTokens("anna@example.com").contains(new Settings(context).getGCMRegistrationID()));
    }

    @Test
    public void orderPushOpensMyOrdersAtThatOrder() throws Exception {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        // The extra key restauranId is used as spelled, and every value is passed as a string.
        Notification notification = push("orderId", "1001", "restauranId", "501", "action", "2", "alert", "Your order is delayed");
        assertEquals("Your order is delayed", shadowOf(notification).getContentText());
        tap(notification);
        assertTrue(app.screen() instanceof MyOrdersFragment);
        // The pushed restaurant becomes the current one, and the pushed order's date row is drawn
        // in the customization's banner colour.
        assertEquals(501, IWaiterApplication.getInstance().getRestaurantBean().getId());
        TextView pushedOrderDate = app.main.findViewById(R.id.my_orders_row_date_tv);
        assertEquals("2024-11-02 18:30:00", pushedOrderDate.getText().toString());
        assertEquals(AppCustomizationUtils.getBannerColor(context, IWaiterApplication.getInstance().getAppCustomizationBean()), pushedOrderDate.getCurrentTextColor());

        // Going home afterwards checks that navigation still works after the screen a push opened.
        app.main.selectFragment(23);
        app.settle();
        assertTrue(app.screen() instanceof DeliveryCollectionFirstFragment);
    }

    @Test
    public void campaignPushOpensThatRestaurantsMenu() throws Exception {
        // There is no login here: a campaign push must work for a guest already on another
        // restaurant's menu.
        app.launch();
        app.click(R.id.collectionIb);
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
        // Order and restaurant ids are 0, so only ordersAt carries the target restaurant, 502.
        tap(push("orderId", "0", "restauranId", "0", "action", "0", "ordersAt", "[502]", "alert", "20% off in Vejle Øst today"));
        assertTrue(app.screen() instanceof SelectDishesFragment);
        assertEquals(502, IWaiterApplication.getInstance().getRestaurantBean().getId());
        // Noodles present and Starters absent show that the menu was reloaded for 502 rather than
        // kept from the first restaurant.
        assertTrue(app.shownTexts().contains("Noodles"));
        assertFalse(app.shownTexts().contains("Starters"));
    }
}
