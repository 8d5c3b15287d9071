/*
 * Callback with a single no-argument hook for a category press.
 */
package com.jalnetro.jalnetro.listeners;

public interface OnCategoryMenuPressed {

    void onCategoryPressed();
}
