/*
 * Robolectric tests that drive checkout through the AppDriver rule: launch the app, fill a basket
 * by tapping the real screens, pass the contact details or payment sheet, then check the shown
 * fragment, any dialog, and the orders the OrderServer stub recorded. The helpers build on each
 * other: openMenu reaches the restaurant's menu, addColas fills and opens the basket, basket joins
 * the two, and paymentSheet logs in first and then pays. Each test gets a fresh server, client,
 * clock and time zone from the rule's before(). Tests note the order count before paying so they
 * can check that exactly one order was added.
 */
package com.jalnetro.jalnetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.CvvNumberFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.ThankYouForOrderFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.danskebank.mobilepay.sdk.MobilePay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 14, 16, 18 and 20: contact details, guest order, checkout paid by cash, MobilePay or the saved card, the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * JUnit calls before() ahead of every test and after() once it ends, so each test starts from
     * a reset server and a new NetworkService client.
     */
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * The same application object that AppDriver uses, so NetworkService.getInstance(context)
     * below reaches the client that the app itself builds in this test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The menu of 501, from the home button (and Continue on the delivery screen). */
    private void openMenu(int homeButton) {
        app.launch();
        app.click(homeButton);
        // Only the delivery path has a screen with a Continue button between the home screen and
        // the restaurant list.
        if (homeButton == R.id.deliveryIb) {
            app.click(R.id.continueBtn);
        }
        // The search is limited to the restaurant list, and tap climbs from the matched text to
        // the nearest parent with a click listener.
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
    }

    /** {@code colas} x Coca-Cola in the basket overview. */
    private void basket(int homeButton, int colas) {
        openMenu(homeButton);
        addColas(colas);
    }

    private void addColas(int colas) {
        // Each later tap on Coca-Cola adds one more; for example, colas = 4 gives four taps and
        // four colas in the basket.
        app.tap("Drinks");
        for (int i = 0; i < colas; i++) {
            app.tap("Coca-Cola");
        }
        // The basket bar opens the basket overview, where the callers press the pay button.
        app.click(R.id.bottom_shopping_basket_rl);
    }

    /** A logged-in user's collection basket of one Coca-Cola, at checkout with the payment sheet open. */
    private void paymentSheet(String email) {
        // Logging in before launch means the app starts with a stored profile and token.
        app.logIn(email, "Password1");
        basket(R.id.collectionIb, 1);
        app.click(R.id.takeaway_rb);
        // The same button is pressed twice: from the basket overview it leads to the order screen,
        // and there it opens the payment sheet.
        app.click(R.id.new_order_pay_bill_btn);
        app.click(R.id.new_order_pay_bill_btn);
    }

    /** Taps a row of the payment sheet as a finger does, apart from an earlier tap (else it is a double tap): its RecyclerTouchListener reads touches, not clicks. */
    private void tapPaymentMethod(String name) {
        // Advancing looper time also moves SystemClock.uptimeMillis, which sets the event times
        // below, so two calls in a row are at least a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = app.main.findViewById(R.id.payment_methods_rc);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows the RecyclerView has laid out are children, and visibleTexts keeps only
            // shown texts, so an off-screen or hidden row never matches.
            if (AppDriver.visibleTexts(row).contains(name)) {
                // getX and getY are relative to the list, which is also the view that gets the
                // events, so this is the row's centre in the list's own coordinates.
                float x = row.getX() + row.getWidth() / 2f;
                float y = row.getY() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, make a short press; both go
                // through the list so its touch listener sees the whole gesture.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Only one idle step, not settle: the Cash callers settle on their own, and the
                // MobilePay callers read the started activity first.
                AppDriver.idle();
                return;
            }
        }
        // Reached when no laid-out row shows the name.
        throw new AssertionError("no payment method " + name);
    }

    /** A guest's delivery details screen, reached through postcode 7100, its restaurant and a basket of four colas. */
    private void guestDeliveryDetailsFor7100() {
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryPostcodeTv);
        app.type(R.id.delivery_areas_postcode, "7100");
        // The postcode search result arrives later, so the list is polled until the 7100 entry
        // shows; waitUntil fails after 400 rounds.
        AppDriver.waitUntil(() -> AppDriver.find(app.main.findViewById(R.id.delivery_areas_list), "7100") != null);
        app.tap(app.main.findViewById(R.id.delivery_areas_list), "7100");
        app.click(R.id.continueBtn);
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
        addColas(4);
        // With no stored profile, the pay button leads to the login screen, which has the guest
        // link clicked on the next line.
        app.click(R.id.new_order_pay_bill_btn);
        app.click(R.id.user_login_fragment_guest_user_tv);
    }

    private UserInfoBean serverProfile() {
        // Asks the server for the profile of whoever the client is logged in as;
        // toBlocking().first() blocks this thread until the first reply.
        return NetworkService.getInstance(context).getUserInfo().toBlocking().first();
    }

    private JsonObject lastOrder() {
        List<JsonObject> orders = app.server.orders();
        // The stub keeps orders in the order they were stored, so the last one is the newest; the
        // call throws if no order exists.
        return orders.get(orders.size() - 1);
    }

    /** The stored order's lines: item id, quantity, unit price and add-on ids. */
    private static String lines(JsonObject order) {
        List<String> lines = new ArrayList<>();
        for (JsonElement category : order.getAsJsonArray("categories")) {
            for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                List<Integer> addons = new ArrayList<>();
                item.getAsJsonObject().getAsJsonArray("addons").forEach(addon -> addons.add(addon.getAsJsonObject().get("id").getAsInt()));
                // Adding a JsonElement to a string uses its JSON text, so a line reads, for
                // example, "1201 x1 121.5 [5302, 5401]", and a string id would show in quotes.
                lines.add(item.getAsJsonObject().get("id") + " x" + item.getAsJsonObject().get("qty") + " " + item.getAsJsonObject().get("price") + " " + addons);
            }
        }
        return String.join(", ", lines);
    }

    private void installMobilePay() {
        PackageInfo mobilePay = new PackageInfo();
        mobilePay.packageName = MobilePay.MOBILEPAY_PACKAGE;
        // The package only needs to exist under MobilePay's package name; the app's check for an
        // installed MobilePay then finds it, and no real activity is needed.
        shadowOf(context.getPackageManager()).installPackage(mobilePay);
    }

    /** The payment request the app handed to the MobilePay app. */
    private ShadowActivity.IntentForResult mobilePayRequest() {
        ShadowActivity.IntentForResult started;
        do {
            // Other activities started for a result are skipped until the one with the MobilePay
            // payment action turns up.
            started = shadowOf(app.main).getNextStartedActivityForResult();
        } while (!MobilePay.ACTION_PAYMENT.equals(started.intent.getAction()));
        return started;
    }

    @Test
    public void userDeliveryDetailsRefuseAnEmptyNameAndAChangedPhoneUpdatesTheProfile() {
        app.logIn("anna@example.com", "Password1");
        basket(R.id.deliveryIb, 4);
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.screen() instanceof ContactInformationFragment);
        // These values are the logged-in user's profile, which the stub server returned and the
        // app filled into the form.
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Anna Jensen", "Nørregade 10", "7100", "20304050", "2. th")));

        // A name of one space must count as empty; the form stays open and shows the address error
        // dialog.
        app.type(R.id.delivery_address_name_et, " ");
        app.click(R.id.delivery_address_validate_tv);
        assertTrue(app.screen() instanceof ContactInformationFragment);
        assertTrue(AppDriver.dialogText().contains("We could not verify your delivery address."));
        // Dismissing it matters: dialog() returns the latest dialog only while it is showing, and
        // later checks rely on that.
        AppDriver.dialog().dismiss();

        app.type(R.id.delivery_address_name_et, "Anna Jensen");
        app.type(R.id.delivery_address_telephone_postcode_mode_et, "11223344");
        app.click(R.id.delivery_address_validate_tv);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Delivery", "29.00 kr.", "129.00 kr.", "Go to payment")));
        assertEquals("11223344", serverProfile().getPhone());
    }

    @Test
    public void guestFromTheLoginScreenIsCreatedOnTheServerUnlessTheEmailIsRegistered() {
        // No logIn here, so the pay button leads to the login screen and this test takes the guest
        // path.
        basket(R.id.collectionIb, 1);
        app.click(R.id.takeaway_rb);
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.screen() instanceof UserLoginFragment);
        app.click(R.id.user_login_fragment_guest_user_tv);
        assertTrue(app.screen() instanceof ContactInformationFragment);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Surname", "Email", "Would you like to hear about news and offers?")));
        app.type(R.id.delivery_address_name_et, "Gitte");
        app.type(R.id.delivery_address_surname_et, "Hansen");
        app.type(R.id.phone_et, "40506070");
        app.type(R.id.email_et, "anna@example.com");
        app.click(R.id.no_rg);
        app.click(R.id.delivery_address_validate_tv);
        // The email belongs to an account that already exists, so the app refuses it and stores no
        // token, meaning no guest was created.
        assertTrue(AppDriver.dialogText().contains("This e-mail is already in use."));
        AppDriver.dialog().dismiss();
        assertTrue(ProfileUtils.getProfileIWaiterToken(context).isEmpty());

        app.type(R.id.email_et, "gitte@example.com");
        app.click(R.id.delivery_address_validate_tv);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(app.shownTexts().contains("Go to payment"));
        // The guest has a token now, so serverProfile reads back the account the app created.
        UserInfoBean guest = serverProfile();
        assertEquals("gitte@example.com", guest.getEmail());
        assertEquals("Gitte Hansen", guest.getName());
        assertEquals("40506070", guest.getPhone());
    }

    @Test
    public void guestWhoLeavesTheNewsQuestionUnansweredIsNotCreated() {
        guestDeliveryDetailsFor7100();
        app.type(R.id.delivery_address_name_et, "Gitte");
        app.type(R.id.delivery_address_address_postcode_mode_et, "Dæmningen 34");
        app.type(R.id.delivery_address_telephone_postcode_mode_et, "40506070");
        // The news question and a few other fields are left unanswered; the form stays on screen
        // and no guest token is stored.
        app.click(R.id.delivery_address_validate_tv);
        assertTrue(app.screen() instanceof ContactInformationFragment);
        assertTrue(ProfileUtils.getProfileIWaiterToken(context).isEmpty());
    }

    @Test
    public void cashOrderIsStoredAsTheBasketWasSentAndThankYouOpensMyOrders() {
        app.logIn("anna@example.com", "Password1");
        openMenu(R.id.collectionIb);
        app.tap("Pho");
        app.tap("Pho Bo");
        // The add-on choice shows as a fragment tagged "Addon dialog", so its view is the root for
        // the add-on taps and clicks below.
        View addons = app.main.getSupportFragmentManager().findFragmentByTag("Addon dialog").getView();
        app.tap(addons, "Large");
        ((View) AppDriver.find(addons, "Extra beef").getParent()).findViewById(R.id.addon_name_switch).performClick();
        // Clicked straight on the view, without settle; the taps in addColas settle the looper
        // afterwards.
        addons.findViewById(R.id.select_addon_add_btn).performClick();
        addColas(1);
        app.click(R.id.new_order_add_comment_tv);
        app.type(R.id.customize_order_custom_message, "No coriander");
        app.click(R.id.customize_order_send_message_tv);
        app.click(R.id.takeaway_rb);
        app.click(R.id.choose_time_rl);
        TimePicker picker = app.main.findViewById(R.id.pick_up_time_picker);
        // before() set a time zone where it is 12:xx now, so a pickup at 18:30 always falls later
        // on the same day.
        picker.setCurrentHour(18);
        picker.setCurrentMinute(30);
        app.click(R.id.pick_up_time_select_tv);
        app.click(R.id.new_order_pay_bill_btn);
        app.click(R.id.new_order_pay_bill_btn);
        // The sheet must list exactly these rows, in this order, when the user has a saved Visa.
        assertEquals(Arrays.asList("Cash", "MobilePay", "Visa", "MasterCard", "Cancel"),
                AppDriver.visibleTexts(app.main.findViewById(R.id.payment_methods_container)));
        // The count before paying, so the check below proves that exactly one order was added.
        int stored = app.server.orders().size();

        tapPaymentMethod("Cash");
        app.settle();
        assertTrue(app.screen() instanceof ThankYouForOrderFragment);
        assertEquals(stored + 1, app.server.orders().size());
        JsonObject order = lastOrder();
        // Pho Bo with two add-ons at 121.5, plus one cola at 25.0, gives the amount 146.5 checked
        // two lines below.
        assertEquals("1201 x1 121.5 [5302, 5401], 1302 x1 25.0 []", lines(order));
        assertEquals("No coriander", order.get("customizeOrder").getAsString());
        assertEquals("18:30", order.get("pickupTime").getAsString());
        assertEquals("146.5", order.get("amount").getAsString());
        // The stored paidBy code is 1 for cash here, 2 for MobilePay and 0 for the card in the
        // later tests.
        assertEquals("anna@example.com 1 cash true", order.get("userEmail").getAsString() + " " + order.get("paidBy") + " "
                + order.get("paymentSubType").getAsString() + " " + order.get("isTakeaway"));

        app.click(R.id.thank_you_for_order_show_my_orders);
        assertTrue(app.screen() instanceof MyOrdersFragment);
    }

    @Test
    public void thankYouReturnsToTheMenuByItself() {
        paymentSheet("anna@example.com");
        tapPaymentMethod("Cash");
        app.settle();
        assertTrue(app.screen() instanceof ThankYouForOrderFragment);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Thank you for your order!", "My orders")));
        // Placing the order empties the basket held by the application object.
        assertTrue(IWaiterApplication.getInstance().getOrderedMenu().isEmpty());
        // 19 s of looper time keep the thank-you screen; 2 more (21 s in all) bring back the menu,
        // so the automatic return happens somewhere between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(app.screen() instanceof ThankYouForOrderFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle();
        assertTrue(app.screen() instanceof SelectDishesFragment);
        // A logged-in user stays logged in after ordering, unlike the guest in the next test.
        assertFalse(ProfileUtils.getProfileIWaiterToken(context).isEmpty());
    }

    @Test
    public void guestDeliveryIsCreatedWithTheAddressAndItsDataIsClearedAfterTheOrder() {
        guestDeliveryDetailsFor7100();
        assertTrue(app.screen() instanceof ContactInformationFragment);
        // The postcode is filled in from the delivery area chosen on the earlier screen.
        assertEquals("7100", app.text(R.id.delivery_address_postcode_et));
        app.type(R.id.delivery_address_name_et, "Gitte");
        app.type(R.id.delivery_address_surname_et, "Hansen");
        app.type(R.id.email_et, "gitte@example.com");
        app.type(R.id.delivery_address_address_postcode_mode_et, "Dæmningen 34");
        app.type(R.id.delivery_address_telephone_postcode_mode_et, "40506070");
        app.click(R.id.yes_rg);
        app.click(R.id.delivery_address_validate_tv);
        assertTrue(app.screen() instanceof NewOrderFragment);
        UserInfoBean guest = serverProfile();
        assertEquals("Dæmningen 34 7100", guest.getAddress() + " " + guest.getZipCode());

        app.click(R.id.new_order_pay_bill_btn);
        tapPaymentMethod("Cash");
        app.settle();
        JsonObject order = lastOrder();
        // The delivery amount is the same 29.0 fee the order screen showed for this basket.
        assertEquals("gitte@example.com Dæmningen 34 7100 29.0", order.get("userEmail").getAsString() + " "
                + order.get("deliveryAddress1").getAsString() + " " + order.get("deliveryAddress2").getAsString() + " " + order.get("deliveryAmount"));
        // For a guest the thank-you button reads OK and leads back to the menu, not to My orders.
        assertEquals("OK", app.text(R.id.thank_you_for_order_show_my_orders));
        app.click(R.id.thank_you_for_order_show_my_orders);
        assertTrue(app.screen() instanceof SelectDishesFragment);
        // After the order the guest's token and guest flag are cleared, so the next order starts
        // logged out.
        assertTrue(ProfileUtils.getProfileIWaiterToken(context).isEmpty());
        assertFalse(IWaiterApplication.getInstance().isGuestWantsMakeOrder());
    }

    @Test
    public void mobilePayNotInstalledOffersItsDownloadAndOnceInstalledItsAnswerPaysTheOrder() {
        // MobilePay is not installed yet, so the first tap must not start a payment.
        paymentSheet("anna@example.com");
        int stored = app.server.orders().size();
        tapPaymentMethod("MobilePay");
        Intent download = shadowOf(app.main).getNextStartedActivity();
        assertEquals("market://details?id=dk.danskebank.mobilepay", download.getDataString());
        // No order is stored while MobilePay is missing.
        assertEquals(stored, app.server.orders().size());

        installMobilePay();
        tapPaymentMethod("MobilePay");
        ShadowActivity.IntentForResult request = mobilePayRequest();
        // One cola costs 25, so the amount handed to MobilePay is "25".
        assertEquals("25", request.intent.getStringExtra(MobilePay.EXTRA_PRODUCT_PRICE));
        String mobilePayOrderId = request.intent.getStringExtra(MobilePay.EXTRA_ORDER_ID);
        // The app stores the order as Pending before MobilePay answers; the save happens in the
        // background, hence the polling.
        AppDriver.waitUntil(() -> app.server.orders().size() == stored + 1);
        assertEquals("Pending", lastOrder().get("paymentStatus").getAsString());

        // A successful MobilePay answer: a signature, the same order id the request carried, a
        // transaction id and the amount withdrawn.
        shadowOf(app.main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(MobilePay.EXTRA_SIGNATURE, "signed-by-mobilepay").putExtra(MobilePay.EXTRA_ORDER_ID, mobilePayOrderId)
                .putExtra(MobilePay.EXTRA_TRANSACTION_ID, "mp-4711").putExtra(MobilePay.EXTRA_AMOUNT_WITHDRAWN, "25.00"));
        app.settle();
        assertTrue(app.screen() instanceof ThankYouForOrderFragment);
        // The count has not changed, so the Pending order was updated to Paid rather than stored a
        // second time.
        assertEquals(stored + 1, app.server.orders().size());
        JsonObject order = lastOrder();
        assertEquals("Paid 2 mobile-pay " + mobilePayOrderId + " mp-4711", order.get("paymentStatus").getAsString() + " " + order.get("paidBy")
                + " " + order.get("paymentSubType").getAsString() + " " + order.get("mobilePayOrderId").getAsString() + " "
                + order.get("mobilePayTransactionId").getAsString());
    }

    @Test
    public void cancelledMobilePayOffersARetryAndNoLeavesTheOrderUnpaid() {
        installMobilePay();
        paymentSheet("anna@example.com");
        tapPaymentMethod("MobilePay");
        ShadowActivity.IntentForResult request = mobilePayRequest();
        // A cancel comes back with no data intent at all.
        shadowOf(app.main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertTrue(AppDriver.dialogText().contains("The MobilePay payment was interrupted. Try again?"));
        // The negative button is the answer No to the retry question.
        AppDriver.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(app.shown(R.id.new_order_pay_bill_btn));
        assertFalse(app.shown(R.id.payment_methods_container));
        // Saying No leaves the stored order unpaid.
        assertEquals("Pending", lastOrder().get("paymentStatus").getAsString());
    }

    @Test
    public void failedMobilePayPaymentHidesTheProgressBar() {
        installMobilePay();
        paymentSheet("anna@example.com");
        tapPaymentMethod("MobilePay");
        ShadowActivity.IntentForResult request = mobilePayRequest();
        // RESULT_FIRST_USER with an error message is the failure result used here; the order must
        // remain Pending.
        shadowOf(app.main).receiveResult(request.intent, Activity.RESULT_FIRST_USER, new Intent().putExtra(MobilePay.EXTRA_ERROR_MESSAGE, "Declined"));
        AppDriver.waitUntil(() -> !app.shown(R.id.main_activity_pb));
        assertEquals("Pending", lastOrder().get("paymentStatus").getAsString());
    }

    @Test
    public void aMissingPhoneIsAskedForAtCheckoutAndThreeDigitsAreRefused() {
        basket(R.id.collectionIb, 1);
        app.click(R.id.takeaway_rb);
        app.click(R.id.new_order_pay_bill_btn);
        // A new account is registered through the login screen's name, email and password fields,
        // so its profile has no phone.
        app.type(R.id.user_login_fragment_name_et, "Ole Hansen");
        app.type(R.id.user_login_fragment_email_et, "ole@example.com");
        app.type(R.id.user_login_fragment_password_et, "Secret123");
        app.click(R.id.user_login_button);
        app.click(R.id.accept_rl);
        assertTrue(app.screen() instanceof NewOrderFragment);

        app.click(R.id.new_order_pay_bill_btn);
        AlertDialog dialog = AppDriver.dialog();
        // The phone field is the first child of the first child of the dialog's custom view.
        EditText phone = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        phone.setText("123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(dialog.isShowing());
        // Three digits are refused: the dialog stays open and the field shows this error;
        // String.valueOf turns the CharSequence into a String.
        assertEquals("The phone number is too short", String.valueOf(phone.getError()));
        phone.setText("12345678");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertNull(AppDriver.dialog());
        // Eight digits are accepted, saved to the server profile, and the payment sheet opens.
        assertEquals("12345678", serverProfile().getPhone());
        assertNotNull(AppDriver.find(app.main.findViewById(R.id.payment_methods_container), "Cash"));
    }

    @Test
    public void savedVisaPaysWithAThreeDigitCvvTokenizedByBraintree() {
        paymentSheet("anna@example.com");
        int stored = app.server.orders().size();
        tapPaymentMethod("Visa");
        app.settle();
        assertTrue(app.screen() instanceof CvvNumberFragment);
        // Anna's saved card ends in 1111; only its last four digits are shown.
        assertEquals("**** **** **** 1111", app.text(R.id.cvv_card_number));

        app.type(R.id.cvv_num_et1, "12");
        app.click(R.id.cvv_num_continue_btn);
        // Two digits are not a valid CVV, so a toast asks again and no order is sent.
        assertEquals("Please enter the CVV", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, app.server.orders().size());

        app.type(R.id.cvv_num_et1, "123");
        app.click(R.id.cvv_num_continue_btn);
        // Paying by card passes through several background steps, so the screen is polled until
        // the thank-you screen appears.
        AppDriver.waitUntil(() -> app.screen() instanceof ThankYouForOrderFragment);
        JsonObject order = lastOrder();
        assertEquals(stored + 1, app.server.orders().size());
        assertEquals("0 visa Paid", order.get("paidBy") + " " + order.get("paymentSubType").getAsString() + " " + order.get("paymentStatus").getAsString());
        // The app sends a payment nonce; only its prefix is fixed, not its full value.
        assertTrue(order.get("paymentMethodNonce").getAsString().startsWith("tokencc_"));
    }

    @Test
    public void savedCardTheServerWants3DSecureForIsVerifiedByBraintreeAndPaysOnce() {
        // Lars's saved card ends in 0002, and its order must come back marked isThreeDs true.
        paymentSheet("lars@example.com");
        int stored = app.server.orders().size();
        tapPaymentMethod("Visa");
        app.settle();
        assertEquals("**** **** **** 0002", app.text(R.id.cvv_card_number));
        app.type(R.id.cvv_num_et1, "123");
        app.click(R.id.cvv_num_continue_btn);
        AppDriver.waitUntil(() -> app.screen() instanceof ThankYouForOrderFragment);
        JsonObject order = lastOrder();
        // Exactly one order is added even though the 3-D Secure check runs as an extra step.
        assertEquals(stored + 1, app.server.orders().size());
        assertEquals("0 visa Paid true", order.get("paidBy") + " " + order.get("paymentSubType").getAsString() + " "
                + order.get("paymentStatus").getAsString() + " " + order.get("isThreeDs"));
    }
}
