/*
 * Swaps the typeface of each CustomTextView for Roboto from IWaiterFonts. It uses bold when the
 * face produced by the XML attributes is bold, and regular when it isn't or when there is none. An
 * italic style is not carried over.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jalnetro.jalnetro.other.IWaiterFonts;

/**
 * TextView in the app font (bold when its text style is bold).
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = getTypeface();
        IWaiterFonts fonts = IWaiterFonts.get(context);
        setTypeface(typeface != null && typeface.isBold() ? fonts.getRobotoBold() : fonts.getRobotoRegular());
    }
}
