/*
 * Robolectric tests that drive the account screens through the AppDriver rule: they open screens,
 * type, click, settle and compare views, stored profile values and the answers of the rule's fake
 * server. Facebook login is simulated by delivering a login result to the main activity and
 * answering the SDK's Graph /me request with a fake HTTP connection. Because the SDK keeps its
 * session and executor in static state, each test restores them afterwards. Server-side effects
 * are checked with blocking NetworkService calls, and one test rebuilds the NetworkService
 * singleton against an unreachable address.
 */
package com.jalnetro.jalnetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.login.LoginManager;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.fragment.AddCreditCardFragment;
import com.jalnetro.jalnetro.fragment.ChangePasswordFragment;
import com.jalnetro.jalnetro.fragment.DeleteProfileFragment;
import com.jalnetro.jalnetro.fragment.MyProfileFragment;
import com.jalnetro.jalnetro.fragment.MySettingsFragment;
import com.jalnetro.jalnetro.fragment.PasswordRecoveryFragment;
import com.jalnetro.jalnetro.fragment.RestaurantInfoFragment;
import com.jalnetro.jalnetro.fragment.TermsAndConditionsFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Settings;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomPasswordCheckingView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23 and 26-30: log in, register, Facebook, password recovery, profile, change password, delete profile, settings, info screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before logInWithFacebook replaces it, so
     * resetFacebook can put it back.
     */
    private final Executor facebookExecutor = FacebookSdk.getExecutor();
    /**
     * Filled by the replacement executor and drained inside logInWithFacebook.
     */
    private final List<Runnable> facebookTasks = new ArrayList<>();

    /** The Facebook SDK keeps its session in static state, which outlives the test's app. */
    @After
    public void resetFacebook() {
        LoginManager.getInstance().logOut();
        // Undoes the setExecutor in logInWithFacebook so later tests run SDK tasks normally.
        FacebookSdk.setExecutor(facebookExecutor);
    }

    /** Starts the app and picks the first restaurant of the family, as the home and restaurant screens do. */
    private void launchWithRestaurant() {
        app.launch();
        // Throws if the family has no restaurants; index 0 stands in for the user's pick.
        IWaiterApplication.getInstance().setRestaurantBean(IWaiterApplication.getInstance().getAllFamilyRestaurants().get(0));
    }

    private void open(int fragment) {
        app.main.selectFragment(fragment);
        // Settled after every switch so screen transitions and queued work finish before
        // assertions.
        app.settle();
    }

    private void confirmDialog() {
        // Taps the positive button of the dialog currently shown, then lets its effects settle.
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    private CreditCardBean serverCard() {
        // toBlocking().first() waits for the first answer, reading the server state without the
        // UI.
        return NetworkService.getInstance(context).getCreditCard().toBlocking().first();
    }

    private UserInfoBean serverLogin(String email, String password) {
        // Used to check which password the server now accepts: an empty token means the login was
        // refused.
        return NetworkService.getInstance(context).loginV2(email, password, 1042).toBlocking().first();
    }

    /**
     * Taps the Facebook button and answers as the SDK would: its login activity returns a token for {@code token}, and the
     * Graph API /me request the app then makes is answered with {@code me}, parsed by the SDK from an HTTP response.
     * The SDK runs Graph requests as GraphRequestAsyncTasks on its executor: the test's executor holds them back, and
     * each is run through GraphRequest.executeConnectionAndWait with a connection that carries the /me answer.
     */
    private void logInWithFacebook(String token, String me) throws Exception {
        // Installed before the click so Graph requests are queued instead of run on a background
        // thread.
        FacebookSdk.setExecutor(facebookTasks::add);
        app.click(R.id.authButton);
        // The SDK starts its login activity for a result; its intent carries the parcelled login
        // request needed to build the answer.
        Intent loginActivity = shadowOf(app.main).getNextStartedActivityForResult().intent;
        Parcelable request = loginActivity.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token result factory is not public, so it is reached by reflection and made
        // accessible.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The user id matches the "id" field of the /me answers the tests pass in; the null
        // arguments leave the token's other values unset.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user-1", Arrays.asList("public_profile", "email"),
                null, null, null, null, null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
        // Delivering RESULT_OK makes the SDK hand the token to the app, which then queues its /me
        // Graph request on the held executor.
        shadowOf(app.main).receiveResult(loginActivity, Activity.RESULT_OK, result);
        // Answers 200 with the given JSON; connect and disconnect do nothing, so no network is
        // used.
        HttpURLConnection graph = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
            @Override
            public int getResponseCode() {
                return 200;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(me.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        for (Runnable task : facebookTasks) {
            // AsyncTask submits an inner-class Runnable, and its synthetic this$0 field points
            // back to the task, so only runnables of a GraphRequestAsyncTask are run.
            if (task.getClass().getEnclosingClass() == AsyncTask.class) {
                Field outer = task.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                if (outer.get(task) instanceof GraphRequestAsyncTask) {
                    Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
                    requests.setAccessible(true);
                    // Runs the task's request batch synchronously on the fake connection, so the
                    // SDK parses the answer and calls the app's callbacks in this thread.
                    GraphRequest.executeConnectionAndWait(graph, (GraphRequestBatch) requests.invoke(outer.get(task)));
                }
            }
        }
        // Cleared so a second login in the same test does not rerun the first one's requests.
        facebookTasks.clear();
        app.settle();
    }

    @Test
    public void registeringThroughTheLoginGateOpensTheScreenThatAsked() {
        launchWithRestaurant();
        open(9);
        // Opening this screen without a session lands on the login screen.
        assertTrue(app.screen() instanceof UserLoginFragment);
        app.type(R.id.user_login_fragment_name_et, "Ole Hansen");
        app.type(R.id.user_login_fragment_email_et, "ole@example.com");
        app.type(R.id.user_login_fragment_password_et, "Secret123");
        app.click(R.id.user_login_button);
        // The terms panel must be accepted before registration finishes and the profile opens.
        assertTrue(app.shown(R.id.terms_policy_bottom_view));
        app.click(R.id.accept_rl);
        assertTrue(app.screen() instanceof MyProfileFragment);
        assertEquals("ole@example.com", app.text(R.id.my_profile_email));
        assertEquals("Ole Hansen", app.text(R.id.my_profile_name_et));
        // A stored token is what marks the user as logged in.
        assertFalse(ProfileUtils.getProfileIWaiterToken(context).isEmpty());
    }

    @Test
    public void loginRefusesBadInputLocallyAndAWrongPasswordOnTheServer() {
        launchWithRestaurant();
        open(9);
        app.type(R.id.user_login_fragment_email_et, "ole@example.com");
        app.type(R.id.user_login_fragment_password_et, "Secret123");
        app.click(R.id.user_login_button);
        // Registration without a name is stopped by an error on the name field.
        assertNotNull(((EditText) app.main.findViewById(R.id.user_login_fragment_name_et)).getError());
        app.type(R.id.user_login_fragment_name_et, "Ole");
        app.type(R.id.user_login_fragment_email_et, "john@");
        app.click(R.id.user_login_button);
        assertNotNull(((EditText) app.main.findViewById(R.id.user_login_fragment_email_et)).getError());
        app.type(R.id.user_login_fragment_email_et, "ole@example.com");
        // The password is too weak for the strength rule tested below, so the terms panel never
        // shows.
        app.type(R.id.user_login_fragment_password_et, "abc123");
        app.click(R.id.user_login_button);
        assertFalse(app.shown(R.id.terms_policy_bottom_view));

        app.type(R.id.user_login_fragment_email_et, "anna@example.com");
        app.type(R.id.user_login_fragment_password_et, "Password1");
        app.click(R.id.user_login_button);
        // An e-mail that already has an account brings up a dialog; confirming it leaves the form
        // without the name field.
        confirmDialog();
        assertFalse(app.shown(R.id.user_login_fragment_name_et));
        app.type(R.id.user_login_fragment_password_et, "Password2");
        app.click(R.id.user_login_button);
        // A wrong password shows the server's message and stores no token.
        assertTrue(AppDriver.visibleTexts(AppDriver.dialog().getWindow().getDecorView()).contains("Wrong e-mail or password."));
        assertTrue(ProfileUtils.getProfileIWaiterToken(context).isEmpty());
        AppDriver.dialog().dismiss();
        app.type(R.id.user_login_fragment_email_et, "anna@example.com");
        app.type(R.id.user_login_fragment_password_et, "Password1");
        app.click(R.id.user_login_button);
        assertTrue(app.screen() instanceof MyProfileFragment);
        assertEquals("anna@example.com", ProfileUtils.getProfileEmail(context));
    }

    @Test
    public void facebookSignsUpANewUser() throws Exception {
        launchWithRestaurant();
        open(9);
        logInWithFacebook("fb-token-freja", "{\"id\":\"fb-user-1\",\"name\":\"Freja Holm\",\"first_name\":\"Freja\",\"last_name\":\"Holm\",\"email\":\"freja@example.com\"}");
        // A new Facebook user with an e-mail goes through the same terms panel as a registration.
        assertTrue(app.shown(R.id.terms_policy_bottom_view));
        app.click(R.id.accept_rl);
        assertTrue(app.screen() instanceof MyProfileFragment);
        assertEquals("freja@example.com", app.text(R.id.my_profile_email));
        assertEquals("Freja Holm", app.text(R.id.my_profile_name_et));
    }

    @Test
    public void facebookProfileWithoutEmailIsRefusedAndAKnownEmailLogsStraightIn() throws Exception {
        launchWithRestaurant();
        open(9);
        logInWithFacebook("fb-token-anna", "{\"id\":\"fb-user-1\",\"name\":\"Anna Jensen\",\"first_name\":\"Anna\",\"last_name\":\"Jensen\"}");
        // Without an e-mail the login is refused with a dialog, the SDK token is cleared and the
        // login screen stays.
        assertTrue(AppDriver.visibleTexts(AppDriver.dialog().getWindow().getDecorView()).contains("Your Facebook account has no e-mail address."));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(app.screen() instanceof UserLoginFragment);
        AppDriver.dialog().dismiss();

        logInWithFacebook("fb-token-anna", "{\"id\":\"fb-user-1\",\"name\":\"Anna Jensen\",\"first_name\":\"Anna\",\"last_name\":\"Jensen\",\"email\":\"anna@example.com\"}");
        // With an e-mail the server already knows, the profile opens with no terms panel.
        assertTrue(app.screen() instanceof MyProfileFragment);
        assertEquals("anna@example.com", ProfileUtils.getProfileEmail(context));
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() {
        launchWithRestaurant();
        open(9);
        app.click(R.id.user_login_fragment_create_acc_tv);
        app.click(R.id.forgot_password_tv);
        assertTrue(app.screen() instanceof PasswordRecoveryFragment);
        app.type(R.id.password_recovery_email_et, "anna@example.com");
        app.click(R.id.password_recovery_send_btn);
        assertEquals("A recovery code was sent to anna@example.com.", app.text(R.id.recoveryCodeSent));
        // The code, password and confirmation are all filled in, so the server itself rejects the
        // wrong code and the error comes from the TOKEN_DOESNT_MATCH branch.
        app.type(R.id.confirmationCode, "wrong");
        app.type(R.id.passwordEt, "NewSecret1");
        app.type(R.id.confirmPasswordEt, "NewSecret1");
        app.click(R.id.continueChangeBtn);
        assertEquals("Wrong code", ((EditText) app.main.findViewById(R.id.confirmationCode)).getError().toString());
        // Only the code is retyped; the passwords from the failed attempt are reused.
        app.type(R.id.confirmationCode, app.server.resetCode("anna@example.com"));
        app.click(R.id.continueChangeBtn);
        assertTrue(app.screen() instanceof MyProfileFragment);
        assertEquals("anna@example.com", ProfileUtils.getProfileEmail(context));
        assertEquals("Anna Jensen", ProfileUtils.getProfileName(context));
        // After the reset the old password is refused and the new one accepted.
        assertTrue(serverLogin("anna@example.com", "Password1").getToken().isEmpty());
        assertFalse(serverLogin("anna@example.com", "NewSecret1").getToken().isEmpty());
    }

    @Test
    public void profileEditsAreSavedAndAShortPhoneIsRefused() {
        app.logIn("anna@example.com", "Password1");
        launchWithRestaurant();
        open(9);
        assertEquals("Anna Jensen", app.text(R.id.my_profile_name_et));
        assertEquals("20304050", app.text(R.id.my_profile_phone_et));
        // Too short a phone number is refused on the device, and the server still holds the old
        // one.
        app.type(R.id.my_profile_phone_et, "123");
        app.click(R.id.my_profile_save_btn);
        assertNotNull(((EditText) app.main.findViewById(R.id.my_profile_phone_et)).getError());
        assertEquals("20304050", NetworkService.getInstance(context).getUserInfo().toBlocking().first().getPhone());

        app.type(R.id.my_profile_name_et, "Anna Holm");
        app.type(R.id.my_profile_phone_et, "20304051");
        // Toggles SMS contact off, while e-mail contact is expected to stay on.
        app.click(R.id.sms_switch);
        app.click(R.id.my_profile_save_btn);
        UserInfoBean stored = NetworkService.getInstance(context).getUserInfo().toBlocking().first();
        assertEquals("Anna Holm", stored.getName());
        assertEquals("20304051", stored.getPhone());
        assertFalse(stored.getOptInOptions().getSms());
        assertTrue(stored.getOptInOptions().getEmail());
        assertEquals("20304051", ProfileUtils.getProfilePhone(context));
        assertFalse(ProfileUtils.isWishToBeContactedBySMS(context));
    }

    @Test
    public void passwordIsChangedWithTheEmailedCodeAndTheNewTokenIsKept() {
        app.logIn("anna@example.com", "Password1");
        String oldToken = ProfileUtils.getProfileIWaiterToken(context);
        launchWithRestaurant();
        open(9);
        app.click(R.id.change_password_tv);
        assertTrue(app.screen() instanceof ChangePasswordFragment);
        // Opening the change-password screen already sends a code, before any tap.
        assertEquals("A recovery code was sent to anna@example.com.", app.text(R.id.recoveryCodeSent));
        String firstCode = app.server.resetCode("anna@example.com");
        app.click(R.id.sendNewCodeTv);
        // Asking for a new code replaces the one the server holds.
        assertNotEquals(firstCode, app.server.resetCode("anna@example.com"));
        app.type(R.id.confirmationCode, app.server.resetCode("anna@example.com"));
        app.type(R.id.passwordEt, "NewSecret1");
        app.type(R.id.confirmPasswordEt, "NewSecret2");
        // Mismatched passwords, then a password with no digit, keep the screen open and never
        // reach the server.
        app.click(R.id.continueChangeBtn);
        app.type(R.id.passwordEt, "password");
        app.type(R.id.confirmPasswordEt, "password");
        app.click(R.id.continueChangeBtn);
        assertTrue(app.screen() instanceof ChangePasswordFragment);
        assertTrue(serverLogin("anna@example.com", "password").getToken().isEmpty());

        app.type(R.id.passwordEt, "NewSecret1");
        app.type(R.id.confirmPasswordEt, "NewSecret1");
        app.click(R.id.continueChangeBtn);
        assertTrue(app.screen() instanceof MyProfileFragment);
        // A successful change replaces the stored token.
        assertNotEquals(oldToken, ProfileUtils.getProfileIWaiterToken(context));
        assertEquals("anna@example.com", NetworkService.getInstance(context).getUserInfo().toBlocking().first().getEmail());
        assertFalse(serverLogin("anna@example.com", "NewSecret1").getToken().isEmpty());
    }

    @Test
    public void profileIsDeletedWithTheEmailedDeletionPassword() {
        app.logIn("anna@example.com", "Password1");
        launchWithRestaurant();
        open(9);
        app.click(R.id.delete_profile_tv);
        confirmDialog();
        assertTrue(app.screen() instanceof DeleteProfileFragment);
        app.click(R.id.forgot_password_tv);
        assertTrue(app.screen() instanceof PasswordRecoveryFragment);
        // Back from the recovery screen returns to the deletion screen.
        app.main.onBackPressed();
        app.settle();
        app.click(R.id.delete_continue);
        // Continuing without a password shows the error on the TextInputLayout and stays put.
        assertEquals("Please enter your password", app.main.<TextInputLayout>findViewById(R.id.delete_profile_til).getError());
        assertTrue(app.screen() instanceof DeleteProfileFragment);

        app.click(R.id.logged_in_facebook_tv);
        // This entry mails a temporary deletion password, which the fake server exposes.
        assertEquals("A temporary password was sent to anna@example.com.", app.text(R.id.delete_password_sent));
        app.type(R.id.delete_password_et, app.server.deletionPassword("anna@example.com"));
        app.click(R.id.delete_continue);
        assertTrue(app.screen() instanceof UserLoginFragment);
        assertEquals("", ProfileUtils.getProfileEmail(context));
        assertTrue(Util.isNeedLogin(context));
        // Deletion clears the local profile, requires a new login and makes the old password fail
        // on the server.
        assertTrue(serverLogin("anna@example.com", "Password1").getToken().isEmpty());
    }

    @Test
    public void settingsSendFeedbackOpenTheCardOptOutAndLogOut() {
        app.logIn("anna@example.com", "Password1");
        // Gives the logout path a stored registration id.
        new Settings(context).setGCMRegistrationID("gcm-device-1");
        launchWithRestaurant();
        open(7);
        // The marketing entry is hidden while logged in and appears only after logout.
        assertFalse(app.shown(R.id.my_settings_marketing));
        app.click(R.id.my_settings_send_us_feedback);
        // Feedback starts a chooser, so the mail intent is read from its EXTRA_INTENT extra.
        Intent mail = shadowOf(app.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        app.click(R.id.my_settings_my_credit_cards);
        assertTrue(app.screen() instanceof AddCreditCardFragment);

        // Reopened because the card screen replaced the settings screen.
        open(7);
        app.click(R.id.my_settings_log_out);
        confirmDialog();
        assertTrue(Util.isNeedLogin(context));
        assertEquals("", ProfileUtils.getProfileEmail(context));
        assertFalse(app.shown(R.id.my_settings_logout_layout));
        app.click(R.id.my_settings_marketing);
        // The marketing entry opens a browser intent with the opt-out address.
        assertEquals("https://admin.shop.example/marketing/opt-out/1042", shadowOf(app.main).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOutWithoutAConnectionStillLogsOut() throws Exception {
        app.logIn("anna@example.com", "Password1");
        new Settings(context).setGCMRegistrationID("gcm-device-1");
        launchWithRestaurant();
        open(7);
        // nothing listens on port 1: the logout request fails as it does with no connectivity
        NetworkService.SERVER_START_POINT = "http://127.0.0.1:1/api/";
        Field instance = NetworkService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton makes the next getInstance build a client with the new
        // base address.
        instance.set(null, null);
        app.click(R.id.my_settings_log_out);
        confirmDialog();
        // Logout still clears the session locally when the request fails.
        assertTrue(Util.isNeedLogin(context));
        assertFalse(app.shown(R.id.my_settings_logout_layout));
    }

    @Test
    public void restaurantInfoAndTermsOpenFromSettings() {
        launchWithRestaurant();
        open(7);
        app.click(R.id.my_settings_restaurant_info);
        assertTrue(app.screen() instanceof RestaurantInfoFragment);
        assertEquals("Pho Vietnam Vejle", app.text(R.id.rest_info_name_tv));
        assertEquals("Nørregade 12, 7100 Vejle", app.text(R.id.rest_info_addr_tv));
        assertEquals("00:00 - 23:59", app.text(R.id.rest_info_monday_oh_tv));
        ResolveInfo dialer = new ResolveInfo();
        // Robolectric's package manager resolves no activity for a dial intent unless one is
        // registered, so a handler is added first.
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+45 75 82 12 34", null)), dialer);
        app.click(R.id.rest_info_phone_tv);
        // The scheme-specific part of the tel URI is the phone number.
        assertEquals("+45 75 82 12 34", shadowOf(app.main).getNextStartedActivity().getData().getSchemeSpecificPart());
        app.click(R.id.rest_info_ok_btn);
        assertTrue(app.screen() instanceof MySettingsFragment);

        app.click(R.id.my_settings_terms_and_conditions);
        assertTrue(app.screen() instanceof TermsAndConditionsFragment);
        app.click(R.id.terms_and_conditions_privacy_layout);
        assertEquals("https://company.example/terms-and-conditions/#privacy-policy", shadowOf(app.main).getNextStartedActivity().getDataString());
        // Back from the terms screen returns to settings.
        app.main.onBackPressed();
        app.settle();
        assertTrue(app.screen() instanceof MySettingsFragment);
    }

    @Test
    public void loginGateRemembersWhereALoggedOutUserWasGoing() {
        launchWithRestaurant();
        IWaiterApplication session = IWaiterApplication.getInstance();
        session.setNeedShowOverviewScreen(false);
        // Each pair is the screen asked for and the previous id expected: for {12, 5}, the login
        // screen appears and the application must report 12 as next and 5 as previous.
        for (int[] gate : new int[][]{{9, 1}, {3, 1}, {4, 1}, {12, 5}, {5, 5}, {8, 7}}) {
            open(gate[0]);
            assertTrue(app.screen() instanceof UserLoginFragment);
            assertEquals(gate[0], session.getNextFragmentId());
            assertEquals(gate[1], session.getPreviousFragmentId());
        }
        // Back from the last gate returns to the settings screen.
        app.main.onBackPressed();
        app.settle();
        assertTrue(app.screen() instanceof MySettingsFragment);
        app.logIn("anna@example.com", "Password1");
        open(9);
        // Once logged in, the same screen id opens the profile instead of the gate.
        assertTrue(app.screen() instanceof MyProfileFragment);
    }

    @Test
    public void unauthorizedAnswerWipesTheStoredProfile() {
        app.logIn("anna@example.com", "Password1");
        // The server answers an unknown token as unauthorized, and launching then wipes the stored
        // profile.
        ProfileUtils.saveProfileToken(context, "expired-token");
        launchWithRestaurant();
        assertEquals("", ProfileUtils.getProfileEmail(context));
        open(9);
        assertTrue(app.screen() instanceof UserLoginFragment);
    }

    @Test
    public void passwordNeedsMoreThanSixCharactersWithALetterAndADigit() {
        CustomPasswordCheckingView password = new CustomPasswordCheckingView(context);
        // A six-character mix like "abc123", letters only, digits only or a space are all
        // rejected.
        for (String weak : new String[]{"abc123", "abcdefgh", "12345678", "abc 1234"}) {
            password.checkPassword(weak, true);
            assertFalse(weak, password.isPasswordReadyForUse());
        }
        // Seven characters with both a letter and a digit, in either order, are enough.
        for (String strong : new String[]{"abc1234", "1234abc"}) {
            password.checkPassword(strong, true);
            assertTrue(strong, password.isPasswordReadyForUse());
        }
    }

    @Test
    public void myCardShowsTheSavedCardRemovesItAndAddsAMastercardButNoAmex() {
        app.logIn("anna@example.com", "Password1");
        launchWithRestaurant();
        open(7);
        app.click(R.id.my_settings_my_credit_cards);
        // The saved card's masked number is shown as soon as the screen opens.
        assertEquals("**** **** ****1111", app.text(R.id.fragment_add_cc_current_cc_edit_text));
        app.click(R.id.add_credit_card_remove_card);
        assertTrue(AppDriver.dialogText().contains("Visa **** **** **** 1111"));
        confirmDialog();
        // After confirming removal the remove button is hidden and the server holds no card.
        assertFalse(app.shown(R.id.add_credit_card_remove_card));
        assertEquals("", serverCard().getMaskedNumber());

        app.type(R.id.fragment_add_cc_add_cc_edit_text, "378282246310005");
        app.type(R.id.add_credit_card_expiration_date_edit_text, "1230");
        app.click(R.id.add_credit_card_fragment_add_cc_button);
        // As the test name says, this card type is refused on the device with a dialog.
        assertTrue(AppDriver.dialogText().contains("Please check the card number."));
        AppDriver.dialog().dismiss();
        app.type(R.id.fragment_add_cc_add_cc_edit_text, "");
        app.type(R.id.fragment_add_cc_add_cc_edit_text, "5555555555554444");
        app.click(R.id.add_credit_card_fragment_add_cc_button);
        // Saving a card takes longer than one settle, so the test waits for the return to
        // settings.
        AppDriver.waitUntil(() -> app.screen() instanceof MySettingsFragment);
        CreditCardBean card = serverCard();
        // Masked number, type and expiry are compared in one string.
        assertEquals("555555******4444 master-card 12/30", card.getMaskedNumber() + " " + card.getCardType() + " " + card.getExpDate());
        assertEquals(card.getToken(), IWaiterApplication.getInstance().getPaymentMethodToken());
        // Only the last four digits are kept in the local profile.
        assertEquals("4444", ProfileUtils.getProfileIWaiterCCNumber(context));
    }
}
