/*
 * Parses one menu category from JSON, puts two servings with add-ons and one plain serving of its
 * only item into a basket, and checks NewOrderFragment's two static total helpers against
 * hand-worked cents: first the basket sum after the category discount, then that sum passed
 * through the promo-code helper.
 */
package com.jalnetro.jalnetro.fragment;

import com.google.gson.Gson;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.models.PromoCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The basket total rules of NewOrderFragment: add-ons, price levels, category discount, promo code. */
@RunWith(RobolectricTestRunner.class)
public class OrderTotalTest {

    /**
     * Category 12 takes 10 % off. Item 1201 costs 95, or 115 at its second price level. Group 53
     * is a pick-one size group with options of 95 and 115, and group 54 is a multi-pick group with
     * one topping at 15.
     */
    private static final String CATEGORY = "{\"restaurantMenuCategoryId\":12,\"discount\":10,"
            + "\"restaurantMenuItems\":[{\"restaurantMenuItemId\":1201,\"price\":95,\"priceLevel1\":95,\"priceLevel2\":115,\"addons\":[]}],"
            + "\"restaurantMenuAddons\":["
            + "{\"restaurantMenuCategoryAddonId\":53,\"isSelectOne\":true,\"isPriceLevelOne\":true,\"orderBy\":1,\"restaurantMenuAddonItems\":["
            + "{\"restaurantMenuAddonItemId\":5301,\"price\":95,\"orderBy\":1},{\"restaurantMenuAddonItemId\":5302,\"price\":115,\"orderBy\":2}]},"
            + "{\"restaurantMenuCategoryAddonId\":54,\"isSelectOne\":false,\"isPriceLevelOne\":false,\"orderBy\":2,\"restaurantMenuAddonItems\":["
            + "{\"restaurantMenuAddonItemId\":5401,\"price\":15,\"orderBy\":1}]}]}";

    /**
     * Returns the option at this index in the list that getCopyOfMenuAddonItems yields, so index 1
     * of group 53 is its 115 option.
     */
    private MenuAddonBean.MenuAddonItem copyOf(MenuAddonBean group, int index) {
        return new ArrayList<MenuAddonBean.MenuAddonItem>(group.getCopyOfMenuAddonItems()).get(index);
    }

    @Test
    public void totalAddsAddonsReplacesBasePriceBySizeAndTakesCategoryDiscountAndPromo() {
        MenuCategoryBean category = new Gson().fromJson(CATEGORY, MenuCategoryBean.class);
        MenuItemBean item = category.getMenuItems().get(0);
        MenuAddonBean size = category.getMenuAddonBeans().get(0);
        MenuAddonBean toppings = category.getMenuAddonBeans().get(1);

        MenuAddonBean.MenuAddonItem large = copyOf(size, 1);
        // With position 1 set, the expected total counts 115 in place of the base 95, not on top
        // of it.
        large.setPricePosition(1);
        List<MenuAddonBean.MenuAddonItem> largeWithTopping = Arrays.asList(large, copyOf(toppings, 0));
        item.addItemWithAddon(2, largeWithTopping);
        // A null add-on list is a plain serving at the base price of 95.
        item.addItemWithAddon(1, null);

        ArrayList<MenuCategoryBean> basket = new ArrayList<>(Arrays.asList(category));
        // 2 x (115 large + 15 topping) + 1 x 95 = 355, less 10 % category discount
        assertEquals(31950f, NewOrderFragment.calculateTotalSumCents(basket), 0f);

        PromoCode promoCode = new Gson().fromJson("{\"DiscountPercent\":20}", PromoCode.class);
        // The promo helper is given the total after the category discount: 31950 less 20 % is
        // 25560.
        assertEquals(25560f, NewOrderFragment.calculateTotalSumCentsWithPromoCodeDiscount(31950f, promoCode), 0f);
    }
}
