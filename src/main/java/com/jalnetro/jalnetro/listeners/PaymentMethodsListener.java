/*
 * Callback pair, with one hook for a cancel click and one for loaded data.
 */
package com.jalnetro.jalnetro.listeners;

public interface PaymentMethodsListener {

    void onCancelClicked();

    void onDataLoaded();
}
