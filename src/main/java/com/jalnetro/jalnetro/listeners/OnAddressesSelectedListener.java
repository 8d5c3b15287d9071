/*
 * Callback that reports the UserAddressesBean the user picked.
 */
package com.jalnetro.jalnetro.listeners;

import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

public interface OnAddressesSelectedListener {

    void onAddressesSelected(UserAddressesBean userAddressesBean);
}
