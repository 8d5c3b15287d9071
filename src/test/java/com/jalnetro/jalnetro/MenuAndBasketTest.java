/*
 * Robolectric tests of a restaurant's menu and basket: expanding and searching the menu, the
 * add-on dialog and its prices, allergy info, the basket overview with quantities, promo codes,
 * the delivery minimum, the kitchen comment and the pick-up time. Most tests reach restaurant
 * 501's menu from a home button through openMenu or basketWithColas, which also fills the basket
 * with Coca-Colas at 25.00 kr. each. They then assert on shown texts, the current screen, dialogs
 * and the app's global state. Server changes such as opening hours or removed menu entries are
 * made before the screen that loads them is reached. Two tests use the add-on adapter and the dish
 * bean directly, without the app's screens.
 */
package com.jalnetro.jalnetro;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalnetro.jalnetro.adapters.AddonsRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.fragment.AllergyInfoFragment;
import com.jalnetro.jalnetro.fragment.ContactInformationFragment;
import com.jalnetro.jalnetro.fragment.CustomizeOrderFragment;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.fragment.PickUpTimeFragment;
import com.jalnetro.jalnetro.fragment.SelectDishesFragment;
import com.jalnetro.jalnetro.fragment.UserLoginFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 8-12 and 15: the menu, add-ons, allergy info, the basket overview, the kitchen comment and the pick-up time. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndBasketTest {
    /**
     * A new driver per test: the launched activity, the server's data and the helpers that click,
     * tap, type and settle.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * As on a phone: in touch mode (else the menu's search field takes the focus and hides the restaurant info), and the
     * app's java.util and android clocks at the same minute, in a zone where it is 12:xx.
     */
    private void openMenu(int homeButton, String restaurant) {
        app.launch();
        app.click(homeButton);
        // The tap is scoped to the restaurant list, so the same text elsewhere on the screen is
        // not hit.
        app.tap(app.main.findViewById(R.id.restaurantsListView), restaurant);
    }

    private DialogFragment addonDialog() {
        // Null once the dialog is dismissed, which one test uses to see that Add closed it.
        return (DialogFragment) app.main.getSupportFragmentManager().findFragmentByTag("Addon dialog");
    }

    private MenuItemBean menuItem(long id) {
        // Searches every category of the loaded menu by id; a missing id fails the test with an
        // AssertionError naming the id instead of returning null.
        for (MenuCategoryBean category : IWaiterApplication.getInstance().getRestaurantMenu()) {
            for (MenuItemBean item : category.getMenuItems()) {
                if (item.getRestaurantMenuItemId() == id) {
                    return item;
                }
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** Menu of 501 reached by a home button, {@code count} x Coca-Cola in the basket, then the basket overview. */
    private void basketWithColas(int homeButton, int count) {
        openMenu(homeButton, "Pho Vietnam Vejle");
        app.tap("Drinks");
        // Each tap adds one Coca-Cola, so count taps give count in the basket, at 25.00 kr. each
        // by the totals asserted below.
        for (int i = 0; i < count; i++) {
            app.tap("Coca-Cola");
        }
        app.click(R.id.bottom_shopping_basket_rl);
    }

    private static int today() {
        // getValue counts Monday 1 through Sunday 7, so this gives Monday 0 through Sunday 6; for
        // example Wednesday is 3 - 1 = 2, the day index setOpeningHours takes.
        return LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    @Test
    public void menuExpandsSearchesAndCountsTheBasket() {
        openMenu(R.id.collectionIb, "Pho Vietnam Vejle");
        assertTrue(app.screen() instanceof SelectDishesFragment);
        List<String> texts = app.shownTexts();
        // Categories start collapsed: their titles, the discount badge and the restaurant info
        // show, but no dish such as Coca-Cola does.
        assertTrue(texts.containsAll(Arrays.asList("Starters", "Pho", "10%", "Drinks", "Delivery from 29.00 kr.", "00:00 - 23:59",
                "Order over 200 kr. to get 10% off")));
        assertFalse(texts.contains("Coca-Cola"));
        assertFalse(app.main.findViewById(R.id.show_allergen_info_tv).isShown());

        app.tap("Drinks");
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Coca-Cola", "Collapse all")));
        // The same button collapses all, then expands all.
        app.click(R.id.expand_collapse_tv);
        assertFalse(app.shownTexts().contains("Coca-Cola"));
        app.click(R.id.expand_collapse_tv);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Collapse all", "Spring rolls", "Pho Bo", "Coca-Cola")));

        // Search matches more than dish names: "noodle" finds the two pho dishes, and "drinks"
        // finds every item in that category.
        app.type(R.id.search_menu_et, "noodle");
        texts = app.shownTexts();
        assertTrue(texts.containsAll(Arrays.asList("Pho Bo", "Pho Ga")));
        assertFalse(texts.contains("Spring rolls") || texts.contains("Coca-Cola"));
        app.type(R.id.search_menu_et, "drinks");
        texts = app.shownTexts();
        assertTrue(texts.containsAll(Arrays.asList("Vietnamese iced coffee", "Coca-Cola")));
        assertFalse(texts.contains("Pho Bo"));
        app.type(R.id.search_menu_et, "cola");
        assertFalse(app.shownTexts().contains("Vietnamese iced coffee"));
        app.tap("Coca-Cola");
        app.tap("Coca-Cola");
        // Clearing the search restores the full menu but keeps the two Coca-Colas ordered
        // meanwhile: 2 x 25.00 = 50.00 kr., which is 150 kr. short of the 200 kr. discount
        // threshold.
        app.click(R.id.select_dishes_clear_button);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Spring rolls", "Pho Bo")));
        assertEquals(2, menuItem(1302).getQuantity());
        assertEquals("2", ((TextView) app.main.findViewById(R.id.select_dishes_number_of_items)).getText().toString());
        assertEquals("50.00 kr.", ((TextView) app.main.findViewById(R.id.select_dishes_total_price)).getText().toString());
        assertTrue(app.shownTexts().contains("Order for 150 kr. more to get 10% off"));
        app.click(R.id.bottom_shopping_basket_rl);
        assertTrue(app.screen() instanceof NewOrderFragment);
    }

    @Test
    public void searchTypedWhenTheMenuCouldNotBeLoadedLeavesTheMenuScreen() {
        app.launch();
        app.click(R.id.collectionIb);
        // Removing 501 after the list is shown makes its menu fail to load when tapped; the error
        // dialog is dismissed first.
        app.server.removeRestaurant(501);
        app.tap(app.main.findViewById(R.id.restaurantsListView), "Pho Vietnam Vejle");
        assertTrue(app.screen() instanceof SelectDishesFragment);
        ShadowDialog.getLatestDialog().dismiss();
        // Typing and then clearing a search with no menu loaded must leave the menu screen in
        // place.
        app.type(R.id.search_menu_et, "cola");
        app.type(R.id.search_menu_et, "");
        assertTrue(app.screen() instanceof SelectDishesFragment);
    }

    @Test
    public void dishWithAddonsIsAddedOnlyWithItsChoiceAtItsPrice() {
        openMenu(R.id.collectionIb, "Pho Vietnam Vejle");
        app.tap("Pho");
        app.tap("Pho Bo");
        View dialog = addonDialog().getView();
        // Only Size is offered at first; Toppings appear once a size is picked.
        assertTrue(AppDriver.visibleTexts(dialog).containsAll(Arrays.asList("Size", "Regular", "85.50 kr.", "Large", "103.50 kr.")));
        assertFalse(AppDriver.visibleTexts(dialog).contains("Toppings"));

        // Add with nothing chosen shows a toast, keeps the dialog open and orders nothing.
        dialog.findViewById(R.id.select_addon_add_btn).performClick();
        app.settle();
        assertEquals("Please make a selection", ShadowToast.getTextOfLatestToast());
        assertTrue(addonDialog().getDialog().isShowing());
        assertEquals(0, menuItem(1201).getQuantity());

        app.tap(dialog, "Large");
        assertTrue(AppDriver.visibleTexts(dialog).containsAll(Arrays.asList("Toppings", "Extra beef", "(+ 18.00 kr.)")));
        ((View) AppDriver.find(dialog, "Extra beef").getParent()).findViewById(R.id.addon_name_switch).performClick();
        app.settle();
        // Large at 103.50 plus Extra beef at 18.00 gives 121.50 kr., shown in the dialog and then
        // as the basket total.
        assertEquals("121.50 kr.", ((TextView) dialog.findViewById(R.id.select_addon_price_tv)).getText().toString());
        dialog.findViewById(R.id.select_addon_add_btn).performClick();
        app.settle();

        assertNull(addonDialog());
        List<Integer> addons = new ArrayList<>();
        for (MenuAddonBean.MenuAddonItem addon : menuItem(1201).getFirstAddons()) {
            addons.add(addon.getRestaurantMenuAddonItemId());
        }
        // The dish keeps its choices in the order made: the size, then the topping.
        assertEquals(Arrays.asList(5302, 5401), addons);
        assertEquals("121.50 kr.", ((TextView) app.main.findViewById(R.id.select_dishes_total_price)).getText().toString());
    }

    @Test
    public void selectManyTitleShowsInARowThatHeldASelectOneWithoutOptions() {
        // Removing both options from 501's menu before it loads leaves Dip without any options.
        app.server.removeFromMenu(501, 5101);
        app.server.removeFromMenu(501, 5102);
        openMenu(R.id.collectionIb, "Pho Vietnam Vejle");
        ArrayList<MenuAddonBean> addons = IWaiterApplication.getInstance().getRestaurantMenu().get(0).getMenuAddonBeans();
        // The adapter is built straight from the first category's loaded add-ons, outside any
        // dialog.
        RecyclerView.Adapter adapter = new AddonsRecycleViewAdapter(app.main, addons, -1, addons.size(), 0);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app.main), 0);
        // the row of "Dip", which has no options left, is then recycled for "Extras"
        adapter.onBindViewHolder(row, 0);
        // The second bind must show the title even if the first bind hid it for the empty group.
        adapter.onBindViewHolder(row, 1);
        TextView title = row.itemView.findViewById(R.id.addon_header_tv);
        assertEquals("Extras", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void dishLinesCountRightAfterALineIsTakenOffAndAfterSerialization() throws Exception {
        // Two add-on choices made from ids alone, each the only add-on of its own line.
        List<MenuAddonBean.MenuAddonItem> mild = Collections.singletonList(new MenuAddonBean().newItemInstance(5501));
        List<MenuAddonBean.MenuAddonItem> hot = Collections.singletonList(new MenuAddonBean().newItemInstance(5502));
        MenuItemBean dish = new MenuItemBean();
        // The mild line is added first and the hot one second, one each, so the quantity is 2.
        dish.addItemWithAddon(1, mild);
        dish.addItemWithAddon(1, hot);
        // the basket's minus on the "hot" line, then the mild one, the last added that is still ordered, is taken off
        dish.decreaseItemQuantity(hot);
        dish.decreaseItemQuantity(null);
        // 1 + 1 - 1 - 1 = 0.
        assertEquals(0, dish.getQuantity());

        // as a bundle carries it to the add-on dialog
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(dish);
        MenuItemBean copy = (MenuItemBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // After the round trip, the copy must still count its lines from its own state: 0 + 1 = 1.
        copy.addItemWithAddon(1, mild);
        assertEquals(1, copy.getQuantity());
    }

    @Test
    public void basketLineDiscountCountsOnlyThatLinesSize() {
        openMenu(R.id.collectionIb, "Pho Vietnam Vejle");
        app.tap("Pho");
        // Two lines of the same dish, one Regular and one Large, each added through the dialog.
        for (String size : new String[]{"Regular", "Large"}) {
            app.tap("Pho Bo");
            app.tap(addonDialog().getView(), size);
            addonDialog().getView().findViewById(R.id.select_addon_add_btn).performClick();
            app.settle();
        }
        app.click(R.id.bottom_shopping_basket_rl);
        // A line's text holds the dish name, a newline and the indented choice.
        View line = AppDriver.find(app.main.getWindow().getDecorView(), "Pho Bo\n   Regular");
        // Walks up from the label to the first ancestor holding a discount field, which is the
        // Regular line's row.
        while (line.findViewById(R.id.menu_item_discount_price_tv) == null) {
            line = (View) line.getParent();
        }
        // Plus on that row makes two Regular; the discount shown must be that line's alone, not
        // one that also counts the Large line.
        line.findViewById(R.id.menu_item_plus_btn).performClick();
        app.settle();
        assertEquals("- 19.00 kr.", ((TextView) line.findViewById(R.id.menu_item_discount_price_tv)).getText().toString());
    }

    @Test
    public void germanRestaurantOffersAllergyInfo() {
        // The Berlin restaurant shows the allergen link that the Vejle menu hides, as the first
        // test asserts.
        openMenu(R.id.collectionIb, "Pho Vietnam Berlin");
        assertTrue(app.main.findViewById(R.id.show_allergen_info_tv).isShown());
        app.click(R.id.show_allergen_info_tv);
        assertTrue(app.screen() instanceof AllergyInfoFragment);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("A", "für glutenhaltiges Getreide", "More information about allergens")));
        app.click(R.id.closeView);
        assertTrue(app.screen() instanceof SelectDishesFragment);
    }

    @Test
    public void basketOverviewChangesQuantitiesAndContinuesToLogin() {
        basketWithColas(R.id.seeMenuFullTv, 2);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Drinks", "2x", "Coca-Cola", "50.00 kr.")));
        // Quantity and total move together at 25.00 kr. a Coca-Cola: 3x is 75.00, then two minus
        // clicks give 1x at 25.00.
        app.click(R.id.menu_item_plus_btn);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("3x", "75.00 kr.")));
        app.click(R.id.menu_item_minus_btn);
        app.click(R.id.menu_item_minus_btn);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("1x", "25.00 kr.")));

        // Paying before choosing delivery or takeaway shows a prompt; after takeaway, a guest is
        // sent to login and getNextFragmentId reads 5.
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.main.findViewById(R.id.new_order_please_choose_tv).isShown());
        app.click(R.id.takeaway_rb);
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.screen() instanceof UserLoginFragment);
        assertEquals(5, IWaiterApplication.getInstance().getNextFragmentId());
    }

    @Test
    public void promoCodeIsCheckedByTheServerAndTooShortIsRefusedHere() {
        app.logIn("anna@example.com", "Password1");
        basketWithColas(R.id.collectionIb, 8);
        app.click(R.id.new_order_pay_bill_btn);
        // 200.00 reaches the 10 % special offer of 501
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Subtotal", "200.00 kr.", "Go to payment", "180.00 kr.")));

        ((EditText) app.main.findViewById(R.id.promo_code_edit_text)).setText("AB");
        app.main.findViewById(R.id.promo_code_submit_button).performClick();
        // refused at once: a server answer would need the looper to run
        assertTrue(app.shownTexts().contains("Invalid promo code"));
        // SUMMER20 is long enough to be sent, but the server refuses it.
        app.type(R.id.promo_code_edit_text, "SUMMER20");
        app.click(R.id.promo_code_submit_button);
        assertTrue(app.shownTexts().contains("Invalid promo code"));
        // PHO10 is accepted and takes 10% off the already discounted 180.00: 180.00 - 18.00 =
        // 162.00 kr.
        app.type(R.id.promo_code_edit_text, "PHO10");
        app.click(R.id.promo_code_submit_button);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("Promo code accepted", "PHO10", "10%", "162.00 kr.")));
    }

    @Test
    public void deliveryBelowTheMinimumOrderIsRefused() {
        app.logIn("anna@example.com", "Password1");
        basketWithColas(R.id.collectionIb, 2);
        // Delivery to the saved 7100 adds 29.00 kr.: 50.00 + 29.00 = 79.00, and the message puts
        // the basket 50.00 kr. short.
        app.click(R.id.delivery_rb);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("7100", "29.00 kr.", "Order for 50.00 kr. more to get delivery", "79.00 kr.")));
        app.click(R.id.new_order_pay_bill_btn);
        // Pay stays on the overview and repeats the shortfall in a dialog.
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(AppDriver.dialogText().contains("Order for 50.00 kr. more to get delivery"));
        ShadowDialog.getLatestDialog().dismiss();

        // Two more Coca-Colas make 100.00 + 29.00 = 129.00 kr., enough to reach the contact
        // details.
        app.click(R.id.menu_item_plus_btn);
        app.click(R.id.menu_item_plus_btn);
        assertTrue(app.shownTexts().contains("129.00 kr."));
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.screen() instanceof ContactInformationFragment);
    }

    @Test
    public void closedRestaurantTakesNoOrder() {
        // With true, 501 is closed for all of today, as the closed messages asserted below show.
        app.server.setOpeningHours(501, today(), "00:00", "23:59", true);
        basketWithColas(R.id.seeMenuFullTv, 1);
        assertTrue(app.shownTexts().toString().contains("Sorry, we are closed."));
        // Choosing a time and paying are both refused with the same closed dialog, and the
        // overview stays.
        app.click(R.id.choose_time_rl);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(AppDriver.dialogText().contains("Closed. Visit us tomorrow"));
        ShadowDialog.getLatestDialog().dismiss();
        app.click(R.id.new_order_pay_bill_btn);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && AppDriver.dialogText().contains("Closed. Visit us tomorrow"));
    }

    @Test
    public void commentForTheKitchenStaysWithTheOrder() {
        basketWithColas(R.id.collectionIb, 1);
        app.click(R.id.new_order_add_comment_tv);
        assertTrue(app.screen() instanceof CustomizeOrderFragment);
        app.type(R.id.customize_order_custom_message, "No coriander");
        app.click(R.id.customize_order_send_message_tv);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(app.shownTexts().containsAll(Arrays.asList("No coriander", "Edit comment")));

        // Leaving for another screen and coming back through the basket must keep the comment,
        // which the app state also holds.
        app.main.selectFragment(1);
        app.settle();
        app.click(R.id.bottom_shopping_basket_rl);
        assertTrue(app.shownTexts().contains("No coriander"));
        assertEquals("No coriander", IWaiterApplication.getInstance().getAdditionalInfo());
    }

    /**
     * Sets the picker's hour and minute, then confirms; the screen either returns to the overview
     * or stays with a dialog.
     */
    private void pickTime(int hour, int minute) {
        TimePicker picker = (TimePicker) app.main.findViewById(R.id.pick_up_time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        app.click(R.id.pick_up_time_select_tv);
    }

    @Test
    public void pickUpTimeIsAsapOrAChosenTime() {
        basketWithColas(R.id.collectionIb, 1);
        app.click(R.id.choose_time_rl);
        assertTrue(app.screen() instanceof PickUpTimeFragment);
        pickTime(18, 30);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(app.shownTexts().contains("Time: 18:30"));
        // A chosen time clears the ASAP flag; picking the ASAP card and confirming sets it.
        assertFalse(IWaiterApplication.getInstance().isUserPressAssapButton());

        app.click(R.id.choose_time_rl);
        app.click(R.id.choose_asap_cv);
        app.click(R.id.pick_up_time_select_tv);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(IWaiterApplication.getInstance().isUserPressAssapButton());
        assertTrue(app.shownTexts().contains("As soon as possible"));
    }

    @Test
    public void pickUpTimeOutsideOpeningHoursIsRefused() {
        // Open today from 09:00 to 15:00 and not closed, so 16:00 is refused with a dialog and
        // 14:30 is accepted.
        app.server.setOpeningHours(501, today(), "09:00", "15:00", false);
        basketWithColas(R.id.collectionIb, 1);
        app.click(R.id.choose_time_rl);
        pickTime(16, 0);
        assertTrue(app.screen() instanceof PickUpTimeFragment);
        assertTrue(AppDriver.dialogText().contains("The restaurant is closed at the chosen time."));
        ShadowDialog.getLatestDialog().dismiss();
        pickTime(14, 30);
        assertTrue(app.screen() instanceof NewOrderFragment);
        assertTrue(app.shownTexts().contains("Time: 14:30"));
    }
}
