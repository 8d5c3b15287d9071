/*
 * Callback with a single no-argument hook for back button presses.
 */
package com.jalnetro.jalnetro.listeners;

public interface OnBackButtonPressedListener {

    void onBackButtonPressed();
}
