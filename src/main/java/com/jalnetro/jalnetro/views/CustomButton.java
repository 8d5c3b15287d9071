/*
 * Gives each CustomButton the medium Roboto typeface from IWaiterFonts. It is set in the
 * constructor after the XML attributes are applied, so it replaces any typeface they chose.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * Button in the app's medium font.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(IWaiterFonts.get(context).getRobotoMedium());
    }
}
