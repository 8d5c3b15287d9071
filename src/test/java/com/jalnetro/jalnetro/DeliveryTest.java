/*
 * Robolectric tests of choosing delivery: the postcode search in the default mode, the address
 * search when the server's delivery price mode is 1, the restaurant list, and what happens to a
 * postcode or address that no restaurant delivers to. Each test drives the app through the
 * AppDriver rule and sets the server's delays, failures or modes before reaching the screens that
 * load from it. search types text and waits out the debounced request, pick and clickRow choose a
 * result row, and rows reads the laid-out rows as lists of texts. Results are checked on the shown
 * screen, the Continue button, the profile postcode and the app's global state.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.DeliveryAreasFragment;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.fragment.DeliveryInputFragment;
import com.jalnetro.jalnetro.fragment.DeliverySearchAddressesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.ZipCodeNoMatchFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.ProfileUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 4-7 and 17: delivery postcode or address, their search screens, the restaurant list, a postcode not delivered. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own driver: the launched
     * activity app.main, the server whose answers, delays and failures the tests set, and the
     * helpers that click, type and settle.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Global app state the screens write into; read here to see which restaurant was chosen and
     * whether delivery was asked for.
     */
    private IWaiterApplication state() {
        return IWaiterApplication.getInstance();
    }

    /** Types into a search field, once the search of what it held is done, and waits past the search's debounce until it is done. */
    private void search(int field, String text) {
        // Typing only once no earlier search is running keeps two searches from overlapping, so
        // the rows read afterwards belong to this text.
        AppDriver.waitUntil(() -> !app.shown(R.id.delivery_areas_progress_bar));
        ((EditText) app.main.findViewById(field)).setText(text);
        try {
            // Without the pause, the progress bar may not be shown yet when the next wait starts,
            // so that wait would pass at once and the rows would still be those of the old text.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test rather than letting it go on with a search that
            // may not have started.
            throw new AssertionError(e);
        }
        AppDriver.waitUntil(() -> !app.shown(R.id.delivery_areas_progress_bar));
        app.settle();
    }

    /** The texts of each row of a list. */
    private List<List<String>> rows(int list) {
        // Only rows the RecyclerView has laid out as children are read, so rows scrolled out of
        // view are not in the result.
        RecyclerView view = app.main.findViewById(list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add(AppDriver.visibleTexts(view.getChildAt(i)));
        }
        return rows;
    }

    private void clickRow(int list, String text) {
        // contains is exact equality with one of a row's texts, so "Pho Vietnam Vejle" does not
        // match the row "Pho Vietnam Vejle Øst"; the wait covers rows that arrive only after a
        // search.
        AppDriver.waitUntil(() -> rows(list).stream().anyMatch(row -> row.contains(text)));
        RecyclerView view = app.main.findViewById(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            // The first matching row is clicked; if no row matches here, the method returns
            // without clicking.
            if (AppDriver.visibleTexts(view.getChildAt(i)).contains(text)) {
                view.getChildAt(i).performClick();
                app.settle();
                return;
            }
        }
    }

    /** On a postcode or address search screen: searches and picks the row. */
    private void pick(int field, String search, String row) {
        search(field, search);
        clickRow(R.id.delivery_areas_list, row);
    }

    @Test
    public void postcodeModeChecksThePickedPostcodeAndContinuesToTheOnlyRestaurantDeliveringThere() {
        app.launch();
        app.click(R.id.deliveryIb);
        assertTrue(app.shown(R.id.deliveryPostcodeLl));
        assertFalse(app.shown(R.id.deliveryAddressLl));
        // Continue stays disabled until a postcode is chosen.
        assertFalse(app.main.findViewById(R.id.continueBtn).isEnabled());
        app.click(R.id.deliveryPostcodeTv);
        pick(R.id.delivery_areas_postcode, "708", "7080");
        assertTrue(app.screen() instanceof DeliveryInputFragment);
        assertEquals("7080", app.text(R.id.deliveryPostcodeTv));
        assertEquals("7080", ProfileUtils.getProfilePostcode(app.main));
        assertTrue(app.main.findViewById(R.id.continueBtn).isEnabled());
        // Restaurant 502 is the only one delivering to 7080, so Continue skips the restaurant list
        // and opens its menu with delivery set.
        app.click(R.id.continueBtn);
        assertTrue(app.screen() instanceof SelectDishesFragment);
        assertEquals(502, state().getRestaurantBean().getId());
        assertTrue(state().isWantDelivery());
    }

    @Test
    public void leavingTheDeliveryScreenWhileThePostcodeIsCheckedKeepsTheAppRunning() {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        // The postcode check is held back 1500 ms, so the progress bar is still up when back is
        // pressed and the answer arrives after the screen is left.
        app.server.delay("Family/GetDeliveryPrices", 1500);
        app.click(R.id.deliveryIb);
        assertTrue(app.shown(R.id.progressBar));
        app.main.onBackPressed();
        app.settle();
        // The app must still be running and back on the choice between delivery and collection.
        assertTrue(app.screen() instanceof DeliveryCollectionFirstFragment);
    }

    @Test
    public void aPostcodeNotDeliveredToIsRefusedWithWhereWeDeliverAndCollectionInstead() {
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryPostcodeTv);
        // 8000 is listed but no restaurant delivers there, so Continue stays off and the warning
        // row appears.
        pick(R.id.delivery_areas_postcode, "8000", "8000");
        assertFalse(app.main.findViewById(R.id.continueBtn).isEnabled());
        assertTrue(app.shown(R.id.postcodeWarningLl));
        app.click(R.id.postcodeWhereWeDeliver);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's texts are joined by List.toString, so this checks a substring of the whole
        // dialog.
        assertTrue(AppDriver.visibleTexts(dialog.getWindow().getDecorView()).toString().contains("We deliver to: 7080, 7100, 7120"));
        dialog.dismiss();
        // Collection does not depend on the postcode, so all three restaurants are listed.
        app.click(R.id.collectionIb);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
        assertEquals(3, rows(R.id.restaurantsListView).size());
    }

    @Test
    public void postcodeSearchReturnsThePickToItsScreenAndKeepsTheLastThree() {
        app.launch();
        app.click(R.id.deliveryIb);
        // Four picks in a row: each opens the search screen, searches the first three digits (for
        // example "7100" gives "710") and returns the pick to the postcode field.
        for (String code : new String[]{"7100", "7120", "7080", "8000"}) {
            app.click(R.id.deliveryPostcodeTv);
            assertTrue(app.screen() instanceof DeliveryAreasFragment);
            pick(R.id.delivery_areas_postcode, code.substring(0, 3), code);
            assertTrue(app.screen() instanceof DeliveryInputFragment);
            assertEquals(code, app.text(R.id.deliveryPostcodeTv));
        }
        app.click(R.id.deliveryPostcodeTv);
        // An empty search shows the history: the last three picks, newest first. That is 8000,
        // 7080, 7120, without 7100, the oldest; 8000 is kept even though no restaurant delivers
        // there.
        search(R.id.delivery_areas_postcode, "");
        assertEquals(Arrays.asList(Arrays.asList("8000"), Arrays.asList("7080"), Arrays.asList("7120")), rows(R.id.delivery_areas_list));
    }

    @Test
    public void eachPostcodeTypedIsSearchedOnceAndTheFieldKeepsItWhenTheAppComesBack() {
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryPostcodeTv);
        // Each prefix is typed after the previous search has ended and is waited past the
        // debounce, so each makes one request, three in all.
        for (String typed : new String[]{"7", "70", "708"}) {
            search(R.id.delivery_areas_postcode, typed);
        }
        assertEquals(3, app.server.requests("Restaurant/GetZipCodes"));
        // Pause, stop, restart, start and resume, in the order Android calls them when the app
        // goes to the background and comes back.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(app.main);
        instrumentation.callActivityOnStop(app.main);
        instrumentation.callActivityOnRestart(app.main);
        instrumentation.callActivityOnStart(app.main);
        instrumentation.callActivityOnResume(app.main);
        app.settle();
        // The typed text survives, and so does its result list, which can be picked from without
        // searching again.
        assertEquals("708", app.text(R.id.delivery_areas_postcode));
        clickRow(R.id.delivery_areas_list, "7080");
        assertEquals("7080", app.text(R.id.deliveryPostcodeTv));
    }

    @Test
    public void aPostcodeSearchWithoutResultsSaysSoAndShowsTheHistory() {
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryPostcodeTv);
        pick(R.id.delivery_areas_postcode, "712", "7120");
        app.click(R.id.deliveryPostcodeTv);
        // A search with no match shows a toast and falls back to the history, here only 7120.
        search(R.id.delivery_areas_postcode, "zzzz");
        assertEquals(app.main.getString(R.string.delivery_areas_no_results_found_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(Arrays.asList("7120")), rows(R.id.delivery_areas_list));
    }

    @Test
    public void zoneModeSearchesGeocodesAndChecksTheAddress() {
        // Mode 1 makes the delivery screen ask for an address instead of a postcode, as the next
        // two assertions show.
        app.server.setDeliveryPriceMode(1);
        app.launch();
        app.click(R.id.deliveryIb);
        assertTrue(app.shown(R.id.deliveryAddressLl));
        assertFalse(app.shown(R.id.deliveryPostcodeLl));
        app.click(R.id.deliveryAddressTv);
        assertTrue(app.screen() instanceof DeliverySearchAddressesFragment);
        // Picking an address geocodes it; its latitude is compared to within 1e-9.
        pick(R.id.delivery_areas_addresses, "Nørregade", "Nørregade 10, 7100 Vejle");
        assertTrue(app.screen() instanceof DeliveryInputFragment);
        assertEquals("Nørregade 10, 7100 Vejle", app.text(R.id.deliveryAddressTv));
        assertEquals(55.7105, state().getUserAddressesBean().getGeocodeBean().getGeometry().getLocation().getLat(), 1e-9);
        assertTrue(app.main.findViewById(R.id.continueBtn).isEnabled());
        app.click(R.id.continueBtn);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
        // In address mode, Continue leads to the restaurant list, here of two rows.
        assertEquals(2, rows(R.id.restaurantsListView).size());
    }

    @Test
    public void eachAddressTypedIsSearchedOnceAndAFailedSearchSaysItFoundNothing() {
        app.server.setDeliveryPriceMode(1);
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryAddressTv);
        // Each prefix makes one autocomplete request, for the same reason as in the postcode test.
        for (String typed : new String[]{"N", "Nø", "Nør"}) {
            search(R.id.delivery_areas_addresses, typed);
        }
        assertEquals(3, app.server.requests("Family/AddressAutocomplete"));
        // From here on autocomplete answers with HTTP 500; the progress bar must be gone and the
        // can't-find row shown.
        app.server.fail("Family/AddressAutocomplete", 500);
        search(R.id.delivery_areas_addresses, "Nørr");
        assertFalse(app.shown(R.id.delivery_areas_progress_bar));
        assertTrue(app.shown(R.id.delivery_addresses_cant_find));
    }

    @Test
    public void anAddressWithoutStreetNumberNeedsContinueAnywayAndOneOutsideTheZonesIsRefused() {
        app.server.setDeliveryPriceMode(1);
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryAddressTv);
        // An address without a street number keeps the search screen open with a warning;
        // "continue anyway" accepts it as it is.
        pick(R.id.delivery_areas_addresses, "Vestergade", "Vestergade, 7100 Vejle");
        assertTrue(app.screen() instanceof DeliverySearchAddressesFragment);
        assertEquals(app.main.getString(R.string.warning_enter_your_street_number), app.text(R.id.delivery_addresses_warning));
        assertTrue(app.shown(R.id.no_street_number_ll));
        app.click(R.id.delivery_addresses_continue_tv);
        assertTrue(app.screen() instanceof DeliveryInputFragment);
        assertEquals("Vestergade, 7100 Vejle", app.text(R.id.deliveryAddressTv));
        assertTrue(app.main.findViewById(R.id.continueBtn).isEnabled());

        app.click(R.id.deliveryAddressTv);
        // Kongensgade 1 in Fredericia is not delivered to: Continue is off, collection is offered,
        // and the distance text reads 6 km.
        pick(R.id.delivery_areas_addresses, "Kongensgade", "Kongensgade 1, 7000 Fredericia");
        assertTrue(app.screen() instanceof DeliveryInputFragment);
        assertFalse(app.main.findViewById(R.id.continueBtn).isEnabled());
        assertTrue(app.shown(R.id.warningLl) && app.shown(R.id.collectionIb));
        app.click(R.id.howFarDeliverTv);
        assertEquals("We deliver within 6 km", app.text(R.id.maxDistanceTextView));
    }

    @Test
    public void anAddressOnlyAClosedRestaurantDeliversToShowsTheDistanceOfTheOpenOne() {
        // Calendar counts Sunday as 1 through Saturday as 7, and adding 5 mod 7 gives Monday 0
        // through Sunday 6. For example, Monday is (2+5)%7=0 and Sunday is (1+5)%7=6, the same
        // index MenuAndBasketTest.today() builds for setOpeningHours.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Restaurant 501 is closed all of today, so the distance shown, 4 km, comes from the open
        // restaurant.
        app.server.setOpeningHours(501, today, "00:00", "23:59", true);
        app.server.setDeliveryPriceMode(1);
        app.launch();
        app.click(R.id.deliveryIb);
        app.click(R.id.deliveryAddressTv);
        pick(R.id.delivery_areas_addresses, "Fredericiavej", "Fredericiavej 120, 7100 Vejle");
        assertTrue(app.screen() instanceof DeliveryInputFragment);
        assertFalse(app.main.findViewById(R.id.continueBtn).isEnabled());
        app.click(R.id.howFarDeliverTv);
        assertEquals("We deliver within 4 km", app.text(R.id.maxDistanceTextView));
    }

    @Test
    public void restaurantListShowsStatusAndDeliveryPriceAndOpensTheMenuOrInReorderMyOrders() {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        app.click(R.id.deliveryIb);
        // The logged-in user's postcode 7100 is filled in without a search.
        assertEquals("7100", app.text(R.id.deliveryPostcodeTv));
        app.click(R.id.continueBtn);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
        // Each row reads name, opening hours and delivery price, in that order: 501 charges 29.00
        // kr., and 502 delivers free from 150 kr.
        assertEquals(Arrays.asList(Arrays.asList("Pho Vietnam Vejle", "00:00 - 23:59", "Delivery from 29.00 kr."),
                Arrays.asList("Pho Vietnam Vejle Øst", "00:00 - 23:59", "Free delivery from 150 kr.")), rows(R.id.restaurantsListView));
        clickRow(R.id.restaurantsListView, "Pho Vietnam Vejle Øst");
        assertTrue(app.screen() instanceof SelectDishesFragment);
        assertEquals(502, state().getRestaurantBean().getId());

        // From the screen opened here, reorder reuses the restaurant list; a pick there sets the
        // restaurant and returns to My orders instead of opening the menu.
        app.main.selectFragment(23);
        app.settle();
        app.click(R.id.reorderLl);
        clickRow(R.id.restaurantsListView, "Pho Vietnam Vejle");
        assertTrue(app.screen() instanceof MyOrdersFragment);
        assertEquals(501, state().getRestaurantBean().getId());
    }

    @Test
    public void aCheckoutPostcodeTheRestaurantDoesNotDeliverToOffersCollection() {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        app.click(R.id.deliveryIb);
        // Continue with the saved 7100 opens the list; restaurant 501 is picked and four
        // Coca-Colas go in the basket.
        app.click(R.id.continueBtn);
        clickRow(R.id.restaurantsListView, "Pho Vietnam Vejle");
        app.tap("Drinks");
        for (int i = 0; i < 4; i++) {
            app.tap("Coca-Cola");
        }
        app.click(R.id.bottom_shopping_basket_rl);
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.screen() instanceof ContactInformationFragment);
        app.click(R.id.delivery_address_postcode_et);
        // At checkout, the postcode search returns to the contact form, not to the delivery
        // screen.
        pick(R.id.delivery_areas_postcode, "708", "7080");
        assertTrue(app.screen() instanceof ContactInformationFragment);
        assertEquals("7080", app.text(R.id.delivery_address_postcode_et));
        // 501 does not deliver to 7080, so validating opens the no-match screen with the Danish
        // examples, and "got it" switches the order to collection.
        app.click(R.id.delivery_address_validate_tv);
        assertTrue(app.screen() instanceof ZipCodeNoMatchFragment);
        assertEquals(app.main.getString(R.string.zip_code_partial_match_zip_code_examples_denmark), app.text(R.id.zip_code_no_match_zip_code_examples));
        app.click(R.id.zip_code_no_match_got_it_btn);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(state().isWantTakeaway());
        assertFalse(state().isWantDelivery());
    }
}
