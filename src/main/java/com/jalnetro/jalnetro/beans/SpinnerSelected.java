/*
 * Holds a Spinner reference with a selected flag and a position; each setter returns the same
 * instance so the three values can be set in one chained expression.
 */
package com.jalnetro.jalnetro.beans;

import android.widget.Spinner;

public class SpinnerSelected {

    private Spinner mSpinner;
    private boolean mSelected;
    private int mSpinnerPosition;

    public Spinner getSpinner() {
        return mSpinner;
    }

    public SpinnerSelected setSpinner(Spinner spinner) {
        // Returning this lets a caller write new
        // SpinnerSelected().setSpinner(s).setSelected(true).setSpinnerPosition(2) as a single
        // expression.
        mSpinner = spinner;
        return this;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public SpinnerSelected setSelected(boolean selected) {
        mSelected = selected;
        return this;
    }

    public int getSpinnerPosition() {
        return mSpinnerPosition;
    }

    public SpinnerSelected setSpinnerPosition(int spinnerPosition) {
        mSpinnerPosition = spinnerPosition;
        return this;
    }
}
