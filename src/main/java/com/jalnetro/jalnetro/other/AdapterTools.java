/*
 * Keeps a menu item's quantity label and minus icon in step with its ordered quantity, and keeps a
 * shared set of ordered item ids in step with the item's total quantity.
 */
package com.jalnetro.jalnetro.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;

import java.util.HashSet;
import java.util.List;

public class AdapterTools {

    public static void showMinusAndQuantity(MenuItemBean menuItem, ImageView ivMinus, TextView tvQuantity, HashSet<Long> orderedIds, List<MenuAddonBean.MenuAddonItem> orderedAddons, boolean showTotalQuantity) {
        int quantity;

        // With an addon list and showTotalQuantity false, the label shows the quantity
        // MenuItemBean counts for those addons; otherwise it shows the item's total.
        if (orderedAddons != null && !showTotalQuantity) {
            quantity = menuItem.getQuantityForOrderedAddons(orderedAddons);
        } else {
            quantity = menuItem.getQuantity();
        }

        if (tvQuantity != null
                && ivMinus != null) {
            if (quantity > 0) {
                // For a quantity of 3 the label reads "3x".
                tvQuantity.setVisibility(View.INVISIBLE);
                tvQuantity.setText(quantity + "x");
                tvQuantity.setVisibility(View.VISIBLE);
                ivMinus.setVisibility(View.VISIBLE);
            } else {
                // At zero the label is emptied, and INVISIBLE hides the minus icon while keeping
                // its layout space.
                tvQuantity.setVisibility(View.INVISIBLE);
                tvQuantity.setText("");
                tvQuantity.setVisibility(View.VISIBLE);
                ivMinus.setVisibility(View.INVISIBLE);
            }
        }
        // Set membership follows the total quantity, not the addon-filtered one, so an item can
        // stay in orderedIds while its label is blank.
        if (menuItem.getQuantity() > 0) {
            orderedIds.add(menuItem.getRestaurantMenuItemId());
        } else {
            orderedIds.remove(menuItem.getRestaurantMenuItemId());
        }
    }
}
