/*
 * Turns the ordering state held in IWaiterApplication into a NewOrderBean, resets that state once
 * an order exists, converts a received Order back into OrderBean and MenuCategoryBean form, and
 * sorts menu data. createNewOrderBean reads the ordered menu, delivery choices, promo response and
 * payment method from the application. It expands the menu into line items through getOrderedItems
 * and gets the promo amount from calculatePromoCodeDiscountAmount. orderWasCreatedClearData then
 * puts many of those application fields back to their defaults. All methods are static and keep no
 * state beyond the objects passed in.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.text.TextUtils;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.OrderBean;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.fragment.NewOrderFragment;
import com.jalnetro.jalnetro.models.Addon;
import com.jalnetro.jalnetro.models.Category;
import com.jalnetro.jalnetro.models.CreditCardOrder;
import com.jalnetro.jalnetro.models.Item;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCode;

import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OrderUtils {

    public static NewOrderBean createNewOrderBean(Context context, CreditCardOrder creditCardOrder, IWaiterApplication application,
                                                  PaymentMethod paymentMethod, SuccessResult mobilePayParams){

        ArrayList<MenuCategoryBean> mOrderedMenu = application.getOrderedMenu();
        RestaurantBean restaurantBean = application.getRestaurantBean();

        NewOrderBean newOrderBean = new NewOrderBean(getOrderedItems(mOrderedMenu));
        // Delivery orders take phone and fee from the application; other orders only take the
        // phone saved in the profile.
        if(application.isWantDelivery()) {

            newOrderBean.setDeliveryPhone(application.getDeliveryTelephone());
            newOrderBean.setDeliveryAmount(application.getDeliveryFee());

            if(DeliveryUtils.isZoneBaseDeliveryMode(restaurantBean.getDeliveryPriceModeId())) {
                UserAddressesBean userAddressesBean = application.getUserAddressesBean();
                newOrderBean.setDeliveryAddress1(DeliveryUtils.createZoneBaseAddress1(userAddressesBean) + ProfileUtils.getProfileFloor(context));
                newOrderBean.setDeliveryAddress2(DeliveryUtils.createZoneBaseAddress2(userAddressesBean));
            } else {
                newOrderBean.setDeliveryAddress1(application.getDeliveryAddress());
                newOrderBean.setDeliveryAddress2(application.getDeliveryPostcode());
            }
        } else {
            newOrderBean.setDeliveryPhone(ProfileUtils.getProfilePhone(context));
        }

        // Promo id and amount are set only when both the response and its code are present; the
        // amount is the discount percent of the ordered menu total in cents, returned in whole
        // units.
        if (application.getPromoCodeResponse() != null) {
            PromoCode promoCode = application.getPromoCodeResponse().getPromoCode();
            if (promoCode != null) {
                newOrderBean.setPromoCodeId(promoCode.getId());
                newOrderBean.setPromoCodeDiscountAmount(OrderUtils.calculatePromoCodeDiscountAmount(
                        NewOrderFragment.calculateTotalSumCents(mOrderedMenu),
                        promoCode.getDiscountPercent()));
            }
        }

        newOrderBean.setAmount(String.valueOf(application.getTotalOrderSum()));
        newOrderBean.setTable(application.getTable());
        newOrderBean.setRestaurantId(restaurantBean.getId());
        newOrderBean.setDelivery(application.isWantDelivery());
        newOrderBean.setTakeaway(application.isWantTakeaway());
        newOrderBean.setAsap(application.isUserPressAssapButton());
        // Hour and minute are zero-padded to two digits, so 9 and 5 become "09:05".
        newOrderBean.setPickupTime(String.format(Locale.getDefault(), "%02d:%02d", application.getPickUpHour(), application.getPickUpMinute()));
        // Each double quote gets a backslash before it, so say "no" becomes say \"no\". The result
        // of getAdditionalInfo is called on directly, so it must be non-null.
        newOrderBean.setCustomizeOrder(application.getAdditionalInfo().replaceAll("\"", "\\\\\""));

        newOrderBean.setPaidBy(paymentMethod.getPaidBy());
        newOrderBean.setPaymentSubType(paymentMethod.getSubtype());
        newOrderBean.setPaymentTypeId(paymentMethod.getPaymentTypeId());

        // 2 = MobilePay, 3 = PayPal
        if(paymentMethod.getPaidBy() == Util.MOBILEPAY_PAYMENT_METHOD_TYPE && mobilePayParams != null) {
             // MobilePay fields are set only when the SDK result is present; PayPal adds the
             // stored nonce only when it is non-empty.
             newOrderBean.setMobilePaySignature(mobilePayParams.getSignature());
             newOrderBean.setMobilePayOrderId(mobilePayParams.getOrderId());
             newOrderBean.setMobilePayTransactionId(mobilePayParams.getTransactionId());
        }
        else if (paymentMethod.getPaidBy() == Util.PAYPAL_PAYMENT_METHOD_TYPE) {
            String nonce = application.getMethod().getPayPalNonce();
            if (!TextUtils.isEmpty(nonce)) {
                newOrderBean.setPaymentMethodNonce(nonce);
            }
        }

        // Runs after the PayPal branch, so for a card order its nonce, even a null one, replaces
        // any nonce set above.
        if(creditCardOrder != null){
            newOrderBean.setCvv(creditCardOrder.getCvv());
            newOrderBean.setPaymentMethodNonce(creditCardOrder.getPaymentMethodNonce());
            newOrderBean.setPaymentMethodToken(creditCardOrder.getPaymentMethodToken());
            newOrderBean.setDeviceData(creditCardOrder.getDeviceData());
            newOrderBean.setThreeDs(creditCardOrder.isThreeDs());
        }

        // -1 marks no special offer, so an id is sent only when one is chosen.
        if(application.getSpecialOfferId() != -1)
            newOrderBean.setSpecialOfferId(application.getSpecialOfferId());

        return  newOrderBean;
    }

    /**
     * Builds one Item per distinct addon combination of each ordered menu item, with that
     * combination's quantity; a menu item with an empty combination set adds nothing. The price is
     * the item-plus-addon price in cents before discount, less the category discount percent,
     * passed to Util.centsToDouble: 1200 cents with a discount of 25 gives 1200 − 300 = 900 cents.
     */
    private static ArrayList<Item> getOrderedItems(ArrayList<MenuCategoryBean> mOrderedMenu) {
        ArrayList<Item> orderedItems = new ArrayList<>();
        for(MenuCategoryBean categoryItem: mOrderedMenu){
            for(MenuItemBean menuItem: categoryItem.getMenuItems()){
                for(List<MenuAddonBean.MenuAddonItem> orderedAddons: menuItem.getOrderedAddonsSet()){
                    Item item = new Item();

                    item.setQty(menuItem.getQuantityForOrderedAddons(orderedAddons));
                    item.setId(menuItem.getRestaurantMenuItemId());

                    double price = menuItem.getPriceWithAddonWithoutDiscountCents(orderedAddons);
                    item.setPrice(Util.centsToDouble(price - ((price * categoryItem.getDiscount()) / 100f)));

                    ArrayList<Addon> orderedAddonList = new ArrayList<>();
                    for(MenuAddonBean.MenuAddonItem addon: orderedAddons){
                        Addon orderedAddon = new Addon();
                        orderedAddon.setId(addon.getRestaurantMenuAddonItemId());
                        orderedAddon.setPrice(addon.getPrice(10));
                        orderedAddon.setTitle(addon.getTitle());
                        orderedAddonList.add(orderedAddon);
                    }
                    item.setAddons(orderedAddonList);
                    orderedItems.add(item);
                }
            }
        }
        return  orderedItems;
    }

    /**
     * Clears the basket and its ids, zeroes menu quantities and resets delivery, takeaway, timing,
     * the loaded menu, promo response and payment method. ASAP goes back on and the pick-up hour
     * and minute go to -1. Restaurant, table and special offer id are not touched here.
     */
    public static void orderWasCreatedClearData(IWaiterApplication application) {
        application.getOrderedMenu().clear();
        application.getOrderedIds().clear();
        application.setAdditionalInfo(null);
        application.setZeroQuantityInMenu();
        application.setWantDelivery(false);
        application.setUserPressChooseTimeButton(false);
        application.setUserPressAssapButton(true);
        application.setWantTakeaway(false);
        application.setPickUpHour(-1);
        application.setPickUpMinute(-1);
        application.setRestaurantMenu(null);
        application.setPromoCodeResponse(null);
        application.setMethod(null);
    }

    /**
     * Input is in cents and output in whole units, rounded to the nearest cent: 2550 cents at 15
     * gives 382.5, which rounds to 383 and is returned as 3.83. A discount of 0 returns 0.
     */
    public static float calculatePromoCodeDiscountAmount(float totalSumInCents, int discount) {
        float discountAmount = Math.round(totalSumInCents * discount / 100f);
        return discountAmount / 100;
    }

    /**
     * Copies header fields one to one, then rebuilds categories, items and addons as beans; the
     * single MenuAddonBean only serves to create addon items. The categories and each category's
     * items must be non-null, and category ids go through intValue.
     */
    public static OrderBean getOldOrderModel (Order newOder) {
        OrderBean oldOrder = new OrderBean();
        MenuAddonBean addonBean = new MenuAddonBean();

        oldOrder.setOrderId(newOder.getOrderId());
        oldOrder.setCreationDate(newOder.getCreationDate());
        oldOrder.setPickupTime(newOder.getPickupTime());
        oldOrder.setIsDelivery(newOder.getIsDelivery());
        oldOrder.setIsTakeAway(newOder.getIsTakeaway());
        oldOrder.setCancel(newOder.getIsCanceled());
        oldOrder.setOrderDelay(newOder.getDelay());
        oldOrder.setCustomizeMassage(newOder.getCustomizeOrder());
        oldOrder.setCustomizeOrder(newOder.isCustomizeOrder());
        oldOrder.setRestaurantId(newOder.getRestaurantId());
        oldOrder.setDeliveryAmount(newOder.getDeliveryAmount());
        oldOrder.setRefund(newOder.getRefund());

        oldOrder.setPromoCode(newOder.getPromoCode());
        oldOrder.setPromoCodeDiscountPercent(newOder.getPromoCodeDiscountPercent());
        oldOrder.setSpecialOfferTypeId(newOder.getSpecialOfferTypeId());
        oldOrder.setSpecialofferDiscountPercent(newOder.getSpecialOfferDiscountPercent());
        oldOrder.setSpecialOfferDiscountAmount(newOder.getSpecialOfferDiscountAmount());
        oldOrder.setPaymentFee(newOder.getPaymentFee());
        oldOrder.setPaymentSubType(newOder.getPaymentSubType());
        oldOrder.setOrderTotal(newOder.getTotalAmount());
        oldOrder.setPaymentType(newOder.getPaymentType());
        ArrayList<MenuCategoryBean> orderCategories = new ArrayList<>();


        for (Category newCategory : newOder.getCategories()) {

            MenuCategoryBean categoryBean = new MenuCategoryBean();
            ArrayList<MenuItemBean> mMenuItems = new ArrayList<MenuItemBean>();

            categoryBean.setId(newCategory.getId().intValue());
            categoryBean.setTitle(newCategory.getTitle());

            for (Item newItem:newCategory.getItems()){
                MenuItemBean mMenuItem = new MenuItemBean();
                mMenuItem.setRestaurantMenuItemId(newItem.getId());
                mMenuItem.setTitle(newItem.getTitle());
                mMenuItem.setPrice((float)newItem.getPrice());
                List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<>();

                // A null addon list becomes an empty one, so the quantity is still registered
                // through addItemWithAddon.
                if(newItem.getAddons() != null)
                    for (Addon newAddon : newItem.getAddons()) {
                        MenuAddonBean.MenuAddonItem addon = addonBean.newItemInstance(newAddon.getId(), newAddon.getTitle(), newAddon.getPrice());
                        addons.add(addon);
                    }

                mMenuItem.addItemWithAddon(newItem.getQty(), addons);
                mMenuItems.add(mMenuItem);
            }

            categoryBean.setMenuItems(mMenuItems);
            orderCategories.add(categoryBean);

        }

        oldOrder.setCategories(orderCategories);

        return oldOrder;
    }

    /**
     * Sorts in place and returns the same list. The addon items of each category-level and
     * item-level addon group are sorted and get price position 0 when the group is price level
     * one, else -1. Then each category's items, and last the categories themselves, are sorted by
     * their natural ordering.
     */
    public static ArrayList<MenuCategoryBean> reformatMenu(ArrayList<MenuCategoryBean> menuCategoryBeanArrayList){

        for (int i = 0; i < menuCategoryBeanArrayList.size(); i++) {
            //Сортировка аддонов у категорий

            MenuCategoryBean menuCategory = menuCategoryBeanArrayList.get(i);
            for (MenuAddonBean addon : menuCategory.getMenuAddonBeans()) {

                List<MenuAddonBean.MenuAddonItem> list = addon.getMenuAddonItems();
                Collections.sort(list);

                for (int k = 0; k < list.size(); k++) {

                    if(addon.isPriceLevelOne()){
                        list.get(k).setPricePosition(0);
                    }else
                        list.get(k).setPricePosition(-1);
                }

            }

            Collections.sort(menuCategory.getMenuItems()); //Сортировка продуктов у категорий

            for (int j = 0; j < menuCategoryBeanArrayList.get(i).getMenuItems().size(); j++) {

                MenuItemBean menuItems = menuCategoryBeanArrayList.get(i).getMenuItems().get(j);

                for (MenuAddonBean addonItems:menuItems.getAddons()) {

                    List<MenuAddonBean.MenuAddonItem> list = addonItems.getMenuAddonItems();
                    Collections.sort(list);

                    for (int l = 0; l < list.size(); l++) {
                        if(addonItems.isPriceLevelOne()){
                            list.get(l).setPricePosition(0);
                        }else
                            list.get(l).setPricePosition(-1);
                    }

                }


            }

        }

        //Сортировка категорий

        Collections.sort(menuCategoryBeanArrayList);


        return menuCategoryBeanArrayList;
    }
}
