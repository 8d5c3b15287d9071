/*
 * Callback that is handed the required add-on items when the price changes.
 */
package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.MenuAddonBean;

import java.util.ArrayList;

public interface OnPriceShouldChangeListener {

    void onPriceChanged(final ArrayList<MenuAddonBean.MenuAddonItem> requiredAddons);
}
