/*
 * Static helpers for an Android app, grouped around styled alert dialogs, money and time
 * formatting, keyboard control and small text checks. Most dialog builders first dismiss whatever
 * dialog sits in the shared ANY_DIALOG slot, then build, show and restyle a new one, and store it
 * back so that hideAnyDialogs can close it later. Prices are either whole amounts formatted to two
 * decimals with US symbols or integer cents divided by CENTS_POW. Time values are milliseconds
 * from midnight and are always formatted and parsed in GMT, so an int such as 30,600,000 maps to
 * "08:30" in both directions.
 */
package com.jalnetro.jalnetro.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.Contract;

public final class Util {


    /**
     * Number of decimal places used by centsToDouble when it reads a whole cent count as a
     * BigDecimal.
     */
    private static int CENTS_SCALE = 2;
    /**
     * Divisor and multiplier between cents and whole units, used by the cents formatters and
     * doubleToCents.
     */
    private static int CENTS_POW = 100;
    /**
     * US symbols keep the decimal separator a dot whatever the device locale, so 1250 cents always
     * formats as "12.50".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    public static final String ALLERGENS_SITE = "https://files.example/german-allergies/List%20allergens.pdf";
    public static final String PRIVACY_POLICY = "https://shop.example/terms-and-conditions/#privacy-policy";
    public static final String TERMS_AND_CONDITIONS = "https://shop.example/terms-and-conditions/#terms-and-conditions";
    /**
     * Country ids that getExamplesZipCodes compares against the restaurant's country id; ids not
     * listed here produce no example text.
     */
    public static final int DENMARK = 1;
    public static final int IRELAND = 4;
    public static final int GREAT_BRITAIN = 3;

    public static final long SPECIAL_OFFER_FREE_DELIVERY = 1;
    public static final long SPECIAL_OFFER_DISCOUNT = 2;


    public static final int CASH_PAYMENT_METHOD_TYPE = 1;
    public static final int CARD_PAYMENT_METHOD_TYPE = 0;
    public static final int PAYPAL_PAYMENT_METHOD_TYPE = 3;
    public static final int MOBILEPAY_PAYMENT_METHOD_TYPE = 2;

    public static final int BLUE = 100;
    public static final int RED = 101;


    /**
     * Bundle keys; isBundleExtrasValid accepts a bundle only when all three are present.
     */
    public static final String EXTRA_DELAYED_ORDER_ID = "EXTRA_DELAYED_ORDER_ID";
    public static final String EXTRA_DELAYED_RESTAURANT_ID = "EXTRA_DELAYED_RESTAURANT_ID";
    public static final String ORDERS_AT = "ORDERS_AT";


    /**
     * Single shared slot for the dialog most recently shown by the dialog helpers; each builder
     * dismisses the one stored here before showing its own, so at most one tracked dialog is
     * visible at a time.
     */
    protected static AlertDialog ANY_DIALOG;
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used by millisTimeToStr to wrap times into
     * one day.
     */
    public static final int DATE_LENGTH = 86_400_000;


    public static void hideKeyboard(Context context, View view) {

        // Either argument being null makes this a no-op instead of a crash.
        if (view == null || context == null) {
            return;
        }

        // The service lookup can return null, in which case there is nothing to hide.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // The window token of any view attached to the focused window is enough for the manager to
        // close the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showDialog(String title, String text, Context context, DialogInterface.OnClickListener yesBtnListener,
                                  String yesBtnName, DialogInterface.OnClickListener noBtnListener, String noBtnName, int color) {

        // The built dialog is stored so that a later builder or hideAnyDialogs can dismiss it.
        ANY_DIALOG = buildDialog(title, text, context, yesBtnListener, yesBtnName, noBtnListener, noBtnName, color);

    }

    /**
     * Only dismisses the dialog held in ANY_DIALOG; dialogs built without being stored there, such
     * as the one from showRestInfoDialog, are left open.
     */
    public static void hideAnyDialogs() {
        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }
    }

    public static void showDialog(String title, String text, Context context,
                                  DialogInterface.OnClickListener yesBtnListener, String yesBtnName, DialogInterface.OnClickListener noBtnListener,
                                  String noBtnName) {
        // Same as the overload above, with the theme colour filled in for the title and both
        // buttons.
        int color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        ANY_DIALOG = buildDialog(title, text, context, yesBtnListener, yesBtnName, noBtnListener, noBtnName, color);

    }




    public static void showRestInfoDialog(String title, String text, Context context,
                                          DialogInterface.OnClickListener yesBtnListener,
                                          String yesBtnName,
                                          DialogInterface.OnClickListener noBtnListener,
                                          String noBtnName) {

        // The result of buildDialog is not kept in ANY_DIALOG here, so this dialog is still shown
        // but a later hideAnyDialogs or another builder will not dismiss it, although buildDialog
        // still dismisses the previous tracked one.
        int color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        buildDialog(title, text, context, yesBtnListener, yesBtnName, noBtnListener, noBtnName, color);

    }


    private static AlertDialog buildDialog(String title, String text, Context context, DialogInterface.OnClickListener yesBtnListener,
                                           String yesBtnName, DialogInterface.OnClickListener noBtnListener, String noBtnName, int color) {

        // Closing the tracked dialog first keeps two of these dialogs from stacking on screen.
        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // A null title leaves the builder without any title view; otherwise a centred TextView in
        // the given colour replaces the default title.
        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(20);
            titleTv.setTextColor(color);
            dialogBuilder.setCustomTitle(titleTv);
        }

        // Not cancelable, so back presses and outside touches do not close it; only the two
        // buttons do.
        dialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(yesBtnName, yesBtnListener)
                .setNegativeButton(noBtnName, noBtnListener);

        AlertDialog alert = dialogBuilder.create();

        // The message and button views are looked up only after show(), because the dialog
        // installs its content then and findViewById before that would return null.
        alert.show();
        TextView messagetv = alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(16);

        // button1 and button2 are the platform ids for the positive and negative buttons set
        // above, so yes and no map to those two.
        Button yes_btn = alert.findViewById(android.R.id.button1);
        yes_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        yes_btn.setTextColor(color);
        yes_btn.setTextSize(16);

        Button no_btn = alert.findViewById(android.R.id.button2);
        no_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        no_btn.setTextColor(color);
        no_btn.setTextSize(16);

        // The caller decides whether to store this dialog in ANY_DIALOG; buildDialog itself does
        // not.
        return alert;
    }


    public static void showDialogForRemoveCard(String title, String text, Context context, DialogInterface.OnClickListener yesBtnListener, String yesBtnName, DialogInterface.OnClickListener noBtnListener, String noBtnName) {

        int color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        // The builder also assigns ANY_DIALOG itself, so this assignment stores the same dialog
        // again.
        ANY_DIALOG = buildDialogForRemoveCard(title, text, context, yesBtnListener, yesBtnName, noBtnListener, noBtnName, color);

    }


    /**
     * Same layout as buildDialog with a smaller, side-padded title, and the positive button always
     * tinted with the closed-red colour instead of the given colour.
     */
    private static AlertDialog buildDialogForRemoveCard(String title, String text, Context context,
                                                        DialogInterface.OnClickListener yesBtnListener, String yesBtnName,
                                                        DialogInterface.OnClickListener noBtnListener, String noBtnName, int color) {


        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);


        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            titleTv.setPadding(10, 15, 10, 15);
            titleTv.setTextSize(18);
            titleTv.setTextColor(color);

            dialogBuilder.setCustomTitle(titleTv);
        }

        dialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(yesBtnName, yesBtnListener)
                .setNegativeButton(noBtnName, noBtnListener);

        AlertDialog alert = dialogBuilder.create();

        alert.show();
        TextView messagetv = alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(16);

        Button yes_btn = alert.findViewById(android.R.id.button1);
        yes_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        // Only the confirm button uses the red colour from resources; the cancel button keeps the
        // theme colour passed in.
        yes_btn.setTextColor(context.getResources().getColor(R.color.iwaiter_closed_red));
        yes_btn.setTextSize(16);

        Button no_btn = alert.findViewById(android.R.id.button2);
        no_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        no_btn.setTextColor(color);
        no_btn.setTextSize(16);

        ANY_DIALOG = alert;
        return alert;
    }

    public static void showWarningDialog(String title, String text, Context context, DialogInterface.OnClickListener yesBtnListener, String yesBtnName, DialogInterface.OnClickListener noBtnListener,
                                         String noBtnName, int colorSecond) {

        int color = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        // The theme colour styles the title and negative button, while colorSecond styles only the
        // positive button.
        ANY_DIALOG = buildRecoveryPasswordWarningDialog(title, text, context, yesBtnListener, yesBtnName, noBtnListener, noBtnName, color, colorSecond);
    }

    /**
     * Dismisses the tracked dialog, shows a two-button dialog and stores it in ANY_DIALOG before
     * returning it.
     */
    private static AlertDialog buildRecoveryPasswordWarningDialog(String title, String text, Context context,
                                                                  DialogInterface.OnClickListener yesBtnListener,
                                                                  String yesBtnName, DialogInterface.OnClickListener noBtnListener, String noBtnName,
                                                                  int color, int colorSecond) {

        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(20);
            titleTv.setTextColor(color);
            dialogBuilder.setCustomTitle(titleTv);
        }

        dialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(yesBtnName, yesBtnListener)
                .setNegativeButton(noBtnName, noBtnListener);


        AlertDialog alert = dialogBuilder.create();

        alert.show();
        TextView messagetv = alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(16);

        Button yes_btn = alert.findViewById(android.R.id.button1);
        yes_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        // The positive button takes the caller's second colour so it can stand out from the
        // theme-coloured negative button.
        yes_btn.setTextColor(colorSecond);
        yes_btn.setTextSize(16);

        Button no_btn = alert.findViewById(android.R.id.button2);
        no_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        no_btn.setTextColor(color);
        no_btn.setTextSize(16);

        ANY_DIALOG = alert;
        return alert;


    }



    /**
     * Builds and shows a dialog without touching ANY_DIALOG: it neither dismisses the tracked
     * dialog nor is stored there, so the caller holds the only reference and must dismiss it.
     */
    public static AlertDialog createDeliveryCollectionInfoMessage(String title, String text, Context context,
                                                                  DialogInterface.OnClickListener yesBtnListener,
                                                                  String yesBtnName, DialogInterface.OnClickListener noBtnListener,
                                                                  String noBtnName, int color) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(20);
            // Title text is black from resources and the message grey, while the given colour
            // applies only to the two buttons.
            titleTv.setTextColor(context.getResources().getColor(R.color.iwaiter_black));
            dialogBuilder.setCustomTitle(titleTv);
        }

        dialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(yesBtnName, yesBtnListener)
                .setNegativeButton(noBtnName, noBtnListener);

        AlertDialog alert = dialogBuilder.create();

        alert.show();
        TextView messagetv = alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
        messagetv.setTextColor(context.getResources().getColor(R.color.menu_grey));
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(16);

        Button yes_btn = alert.findViewById(android.R.id.button1);
        yes_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        yes_btn.setTextColor(color);
        yes_btn.setTextSize(16);

        Button no_btn = alert.findViewById(android.R.id.button2);
        no_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        no_btn.setTextColor(color);
        no_btn.setTextSize(16);

        return alert;

    }

    /**
     * Dismisses the tracked dialog and shows a dialog whose title and both buttons are plain
     * black, then stores it in ANY_DIALOG.
     */
    public static AlertDialog buildDialogWhereDoWeDeliver(String title, String text, Context context,
                                                          DialogInterface.OnClickListener yesBtnListener,
                                                          String yesBtnName, DialogInterface.OnClickListener noBtnListener, String noBtnName) {

        if (ANY_DIALOG != null && ANY_DIALOG.isShowing()) {
            ANY_DIALOG.dismiss();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(20);
            dialogBuilder.setCustomTitle(titleTv);
        }

        dialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(yesBtnName, yesBtnListener)
                .setNegativeButton(noBtnName, noBtnListener);


        AlertDialog alert = dialogBuilder.create();

        alert.show();
        TextView messagetv = alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(16);

        Button yes_btn = alert.findViewById(android.R.id.button1);
        yes_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        yes_btn.setTextColor(Color.BLACK);
        yes_btn.setTextSize(16);

        Button no_btn = alert.findViewById(android.R.id.button2);
        no_btn.setTypeface(IWaiterFonts.get(context).getRobotoMedium());
        no_btn.setTextColor(Color.BLACK);
        no_btn.setTextSize(16);

        ANY_DIALOG = alert;
        return alert;
    }

    public static void buildAndShowTemporaryClosingDialog(@NonNull final Context context, @NonNull final String messageHeader, @NonNull final String message) {
        // Closes the tracked dialog first, but the dialog built here is never stored in
        // ANY_DIALOG, so only its own button closes it.
        hideAnyDialogs();

        // Inflated with a null parent because the view becomes the dialog's content through
        // setView.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.temporary_closing_layout, null);

        final TextView messageHeaderTextView = rootView.findViewById(R.id.temporary_closing_message_header);
        final TextView messageTextView = rootView.findViewById(R.id.temporary_closing_server_message);
        Button gotItButton = rootView.findViewById(R.id.temporary_closing_got_it_button);

        messageHeaderTextView.setTypeface(IWaiterFonts.getMediumTypeface(context));
        messageHeaderTextView.setTextSize(20);

        messageTextView.setTypeface(IWaiterFonts.get(context).getRobotoRegular());
        messageTextView.setTextSize(16);

        gotItButton.setTypeface(IWaiterFonts.getMediumTypeface(context));
        gotItButton.setTextSize(16);

        messageHeaderTextView.setText(messageHeader);
        messageTextView.setText(message);

        // The dialog has no platform buttons and is not cancelable, so the custom button in the
        // layout is the only way to close it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .setCancelable(false)
                .create();

        // The listener captures the final dialog reference, which is why the dialog is created
        // before the listener is attached.
        gotItButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shown only after the listener is set, so the button works from the first frame.
        dialog.show();
    }



    /**
     * A null bundle or one missing any of the three keys is rejected; the values themselves are
     * not checked.
     */
    public static boolean isBundleExtrasValid(Bundle bundle) {
        return bundle != null
                && bundle.containsKey(EXTRA_DELAYED_ORDER_ID)
                && bundle.containsKey(EXTRA_DELAYED_RESTAURANT_ID)
                && bundle.containsKey(ORDERS_AT);
    }


    public static void showKeyboardAndFocusOnView(Context context, View view) {
        // Focus is requested before asking for the keyboard because the input manager opens it
        // only for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline to
            // show it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    /**
     * Joins zero-padded hour and minute, for example 9 and 5 give "09:05".
     */
    public static String getFormattedTime(int hour, int minute) {
        String time = "";
        String formattedMinute = getFormattedNumber(minute);
        String formattedHour = getFormattedNumber(hour);

        time = formattedHour + ":" + formattedMinute;

        return time;
    }

    /**
     * Pads one-character values with a leading zero, so 7 becomes "07" and 42 stays "42"; anything
     * longer than two characters, such as 100 or -10, returns null instead.
     */
    private static String getFormattedNumber(int number) {
        String stringNumber = Integer.toString(number);
        if (stringNumber.length() == 0 || stringNumber.length() > 2) {
            return null;
        }

        if (stringNumber.length() == 1) {
            stringNumber = "0" + stringNumber;
        }


        return stringNumber;
    }

    /**
     * A fresh US-locale format with pattern "0.00" always gives two decimals with a dot, for
     * example 3.5 gives "3.50".
     */
    public static String priceToString(double price) {
        DecimalFormat priceFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        priceFormat.applyPattern("0.00");
        return priceFormat.format(price);
    }

    /**
     * Divides cents by 100 and keeps two decimals, so 1250 gives "12.50".
     */
    public static String priceInCentsToString(double value) {
        return DECIMAL_FORMAT.format(value / CENTS_POW);
    }

    /**
     * Drops trailing zeroes, so 1250 gives "12.5" and 1200 gives "12"; this format uses the
     * device's default locale symbols, so the separator can differ from the dot used elsewhere.
     */
    public static String priceInCentsToStringWithoutTrailingZeroes(double value) {
        return new DecimalFormat("0.##").format(value / CENTS_POW);
    }



    /**
     * The int cast drops any fraction before scaling, so 1234.9 becomes unscaled 1234 and returns
     * 12.34.
     */
    public static double centsToDouble(double value) {
        // Cents are read as an unscaled value with two decimal places
        BigDecimal decimal = new BigDecimal(BigInteger.valueOf((int) value), CENTS_SCALE);
        return decimal.doubleValue();
    }

    /**
     * Scales whole units to cents and rounds to the nearest whole cent, so 12.34 gives 1234.
     */
    public static float doubleToCents(float value) {
        return Math.round(value * CENTS_POW);
    }

    public static void addDeviceInfoToParams(Map<String, Object> params) {
        // The platform value is sent as a plain number alongside the text built by getDevInfo.
        int platform = 1;
        StringBuilder builder = getDevInfo();
        params.put("platform", platform);
        params.put("platformInfo", builder.toString());
    }

    @NonNull
    public static String getFormattedPrice(double price) {
        String priceStr = "";
        double roundPrice = price;

        if (IWaiterApplication.getInstance().getRestaurantBean() != null) {
            String currency = IWaiterApplication.getInstance().getRestaurantBean().getCurrency();
            // Danish restaurants put the currency after the amount with a space, as "12.50 " plus
            // the currency; all others put it directly in front.
            if (IWaiterApplication.getInstance().getRestaurantBean().isDanishRestaurant()) {
                priceStr = Util.priceToString(roundPrice) + " " + currency;
            } else {
                priceStr = currency + Util.priceToString(roundPrice);
            }
        }

        return priceStr;
    }

    @NonNull
    public static String getFormattedPrice(double price, String currency, boolean isDanishRestaurant) {
        String priceStr;
        double roundPrice = price;

        if (isDanishRestaurant) {
            priceStr = Util.priceToString(roundPrice) + " " + currency;
        } else {
            priceStr = currency + Util.priceToString(roundPrice);
        }

        return priceStr;
    }

    /**
     * Builds one line of app version and build code, Android release and API level, and device
     * model and brand, ending in a space.
     */
    public static StringBuilder getDevInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Version %s(build %d); ", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        builder.append(String.format("Android %s, API %d; ", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        builder.append("Device Model: ").append(Build.MODEL).append("(").append(Build.BRAND).append(") ");
        return builder;
    }

    public static boolean isEmptyProfileString(String value) {
        // Treats null, blank or whitespace-only text, and the literal word null in any letter case
        // as empty; "NULL" counts as empty but " null " does not, because the word check runs on
        // the untrimmed value.
        return value == null || TextUtils.isEmpty(value.replaceAll("\\s+", "")) || "null".equals(value.toLowerCase());
    }

    public static String millisTimeToStr(int millis) {
        // Bring values that spill over into the previous or next day back into a single day
        if (millis < 0) {
            // Only one day is added or removed, so -3,600,000 becomes 82,800,000 and prints
            // "23:00", while 90,000,000 becomes 3,600,000 and prints "01:00"; exactly 86,400,000
            // is not reduced and prints "00:00".
            millis = DATE_LENGTH + millis;
        } else if (millis > DATE_LENGTH) {
            millis -= DATE_LENGTH;
        }

        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // GMT makes the value read as an offset from midnight with no device time zone shift.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date timePlus = new Date(millis);
        return formatter.format(timePlus);
    }

    /**
     * Returns milliseconds from midnight GMT, so "08:30" gives 30,600,000; empty or unparsable
     * text returns 0, which is the same as midnight.
     */
    public static int parseTime(String string) {
        int date = 0;
        if (!TextUtils.isEmpty(string)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // A parsed HH:mm time lands on the first epoch day, so its epoch milliseconds fit
                // in an int and equal the offset from midnight.
                date = (int) simpleDateFormat.parse(string).getTime();
            } catch (ParseException e) {
                IWLogs.e("ParseTime", "Could not parse time: " + string);
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Parses a yyyy-MM-dd date to epoch milliseconds at midnight GMT; empty or unparsable text
     * returns 0.
     */
    public static long parseClosingTime(String string) {
        long date = 0;
        if (!TextUtils.isEmpty(string)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                date = simpleDateFormat.parse(string).getTime();
            } catch (ParseException e) {
                IWLogs.e("ParseTime", "Could not parse time: " + string);
                e.printStackTrace();
            }
        }
        return date;
    }


    /**
     * Formats an epoch millisecond value as dd/MM/yyyy in GMT; the Calendar only carries the
     * instant, so the device time zone does not affect the result.
     */
    public static String parseDateToString(long mils) {
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat,
                Locale.ENGLISH);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mils);

        String newDate = "";
        try {
            // Any formatting error is swallowed and the empty string is returned.
            newDate = dateFormatter.format(calendar.getTime());
        } catch (Exception ex) {
        }
        return newDate;
    }

    /**
     * Localised day names in Monday-first order, so index 0 is Monday and index 6 is Sunday.
     */
    public static List<String> daysOfWeek(@NonNull Context context) {
        List<String> daysOfWeek = new ArrayList<>();
        daysOfWeek.add(context.getString(R.string.monday));
        daysOfWeek.add(context.getString(R.string.tuesday));
        daysOfWeek.add(context.getString(R.string.wednesday));
        daysOfWeek.add(context.getString(R.string.thursday));
        daysOfWeek.add(context.getString(R.string.friday));
        daysOfWeek.add(context.getString(R.string.saturday));
        daysOfWeek.add(context.getString(R.string.sunday));
        return daysOfWeek;
    }

    public static String getExamplesZipCodes(IWaiterApplication app) {
        String zipCopeExamples = "";
        // Country ids not covered by the three constants leave the result empty.
        switch (app.getRestaurantBean().getCountryId()) {
            case DENMARK:
                zipCopeExamples = app.getString(R.string.zip_code_partial_match_zip_code_examples_denmark);
                break;
            case GREAT_BRITAIN:
                zipCopeExamples = app.getString(R.string.zip_code_partial_match_zip_code_examples_great_britain);
                break;
            case IRELAND:
                zipCopeExamples = app.getString(R.string.zip_code_partial_match_zip_code_examples_ireland);
                break;
        }

        return zipCopeExamples;
    }


    public static boolean isNeedLogin(Context context) {
        String iWaiterToken = ProfileUtils.getProfileIWaiterToken(context);
        // Login is needed only when no usable token is stored, and never in the screengrab build
        // type.
        return isEmptyProfileString(iWaiterToken) && !isScreenGrab();
    }


    public static boolean isScreenGrab() {
        return BuildConfig.BUILD_TYPE.equals("screengrab");
    }


    /**
     * Bolds only the first case-insensitive match of each fragment; in "Hello World" the fragment
     * "world" bolds indexes 6 to 11, and blank fragments are skipped.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (final String textItem : textToBold) {
            if (textItem.length() > 0 && !textItem.trim().equals("")) {
                String testText = text.toLowerCase(Locale.US);
                String testTextToBold = textItem.toLowerCase(Locale.US);

                int startingIndex = testText.indexOf(testTextToBold);
                int endingIndex = startingIndex + testTextToBold.length();
                // indexOf returns -1 when the fragment is absent, so a missing fragment adds no
                // span.
                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startingIndex, endingIndex, 0);
                }
            }
        }
        return builder;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so at 480 dpi the factor is 3 and 90 px becomes 30 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Contract("null -> false")
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before running the platform email pattern, which must
        // match the whole text.
        if (target != null && target.length() > 0) {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        return false;
    }





    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp: at 480 dpi, 30 dp becomes 90 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Returns the MD5 digest of the text's bytes in the platform default charset as lowercase hex,
     * or an empty string if the algorithm is unavailable.
     */
    public static String getMD5(String text){
        String MD5Result = "";
        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());

            byte[] byteData = messageDigest.digest();

            StringBuilder sb = new StringBuilder();
            String hex;
            for(byte b : byteData)
            {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff" rather
                // than a long negative hex string.
                hex = Integer.toHexString(0xFF & b);
                // Single-digit hex values are padded so every byte contributes exactly two
                // characters, giving 32 characters for the 16-byte digest.
                while(hex.length() < 2)
                {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }

            MD5Result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return MD5Result;
    }
}
