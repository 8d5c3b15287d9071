/*
 * Drives the orders and favourites screens through AppDriver and the stub server. Each test starts
 * on one restaurant's menu with a logged-in account, using the navigation steps openMenuAsAnna and
 * drawer. The tests read back the current fragment and the shown texts to check three things: the
 * past-order list, what reordering puts into a new order, and how quantities picked on the
 * favourites list become an order.
 */
package com.jalnetro.jalnetro;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.jalnetro.jalnetro.fragment.MyFavouritesFragment;
import com.jalnetro.jalnetro.fragment.MyOrdersFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 24 and 25: my orders with reorder, and favourite dishes ordered from their list. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndFavouritesTest {
    /**
     * As a JUnit rule, a new AppDriver is built for each test, so app and stub server state never
     * carry over between tests.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Anna logged in, on the menu of Pho Vietnam Vejle (501), where she ordered 1001. */
    private void openMenuAsAnna() {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        app.click(R.id.collectionIb);
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
    }

    /** Picks a drawer item; the drawer is opened without its slide animation, which needs drawing frames. */
    private void drawer(String item) {
        DrawerLayout drawer = app.main.getDrawer().getDrawerLayout();
        // Passing false skips the animation, and settle then runs the queued UI work before the
        // slider item is tapped.
        drawer.openDrawer(GravityCompat.START, false);
        app.settle();
        app.tap(app.main.getDrawer().getSlider(), item);
        // The drawer is closed again without animation so the chosen screen is not left behind an
        // open drawer.
        drawer.closeDrawer(GravityCompat.START, false);
        app.settle();
    }

    @Test
    public void pastOrderOfTheRestaurantIsOrderedAgainAtTodaysMenuPrices() {
        openMenuAsAnna();
        app.click(R.id.reorder_btn);
        assertTrue(app.screen() instanceof MyOrdersFragment);
        List<String> texts = app.shownTexts();
        // containsAll needs each string to equal one shown text exactly, so the multi-line dish
        // entry checks its whole add-on layout at once.
        assertTrue(texts.containsAll(Arrays.asList("2024-11-02 18:30:00", "Collection",
                "1x Pho Bo\n    + Large\n    + Extra beef\n2x Spring rolls\n    + Sweet chili", "190.35 kr.")));
        // texts.toString() joins every entry, so this finds the dish name anywhere, even inside a
        // multi-line text.
        assertFalse(texts.toString().contains("Bun Bo Hue"));

        app.tap("Reorder");
        assertTrue(app.screen() instanceof NewOrderFragment);
        // No dialog means nothing from the past order was reported as unavailable.
        assertNull(AppDriver.dialog());
        // the same lines and, with the 10 % Pho discount and the special offer, the same total as order 1001
        assertTrue(app.shownTexts().containsAll(Arrays.asList("2x", "Spring rolls\n+ Sweet chili", "1x", "Pho Bo\n   Large\n+ Extra beef",
                "135.00 kr.\nkr. 115.00\nkr. 20.00", "211.50 kr.", "190.35 kr.")));

        app.main.onBackPressed();
        app.settle();
        assertTrue(app.screen() instanceof MyOrdersFragment);
    }

    @Test
    public void reorderReportsAddOnsAndDishesNoLongerOnTheMenu() {
        openMenuAsAnna();
        // With only this removal in place, the reorder dialog names just the add-on Extra beef,
        // and the dish keeps its other option, Large.
        app.server.removeFromMenu(501, 5401);
        app.click(R.id.reorder_btn);
        app.tap("Reorder");
        assertTrue(AppDriver.dialogText().contains("Some add-ons are no longer available: - Extra beef"));
        AppDriver.dialog().dismiss();
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Pho Bo\n   Large", "Spring rolls\n+ Sweet chili")));

        // The earlier removal still holds, so the second reorder also drops Spring rolls, while
        // Pho Bo keeps only Large.
        app.server.removeFromMenu(501, 1101);
        app.main.onBackPressed();
        app.settle();
        app.tap("Reorder");
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(AppDriver.dialogText().contains("Some items are no longer available: - Spring rolls"));
        AppDriver.dialog().dismiss();
        List<String> texts = app.shownTexts();
        assertTrue(texts.contains("Pho Bo\n   Large"));
        assertFalse(texts.toString().contains("Spring rolls"));
    }

    @Test
    public void favouriteDishesAreCountedAndOrdered() {
        openMenuAsAnna();
        drawer("Favourites");
        assertTrue(app.screen() instanceof MyFavouritesFragment);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Spring rolls", "45.00 kr.", "Pho Bo", "95.00 kr.")));
        // The place-order button stays hidden while no favourite has a quantity.
        assertFalse(app.shown(R.id.my_favourites_place_order));

        // The text view's grandparent is the list row, which holds this dish's own plus button.
        View springRolls = (View) AppDriver.find(app.main.findViewById(R.id.my_favourites_list_view), "Spring rolls").getParent().getParent();
        springRolls.findViewById(R.id.menu_item_plus_btn).performClick();
        springRolls.findViewById(R.id.menu_item_plus_btn).performClick();
        app.settle();
        assertTrue(app.shownTexts().contains("2x"));
        app.click(R.id.my_favourites_place_order);

        assertTrue(app.screen() instanceof NewOrderFragment);
        // Two taps at 45.00 kr. give 90.00 kr., and Pho Bo, left at zero, is not carried into the
        // order.
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Starters", "2x", "Spring rolls", "90.00 kr.")));
        assertFalse(app.shownTexts().contains("Pho Bo"));
    }
}
