/*
 * Callback that receives the add-on items chosen for the basket.
 */
package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.MenuAddonBean;

import java.util.ArrayList;

public interface OnAddAddonToBasketListener {

    void onAddItemAndAddonsToBasket(ArrayList<MenuAddonBean.MenuAddonItem> addons);
}
