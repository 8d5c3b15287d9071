/*
 * Loads three Roboto typefaces from the app's font assets once and shares them through a lazily
 * created singleton, so callers reuse the same Typeface objects instead of reading the files
 * again. The static getMediumTypeface bypasses that cache and reads the medium font file anew on
 * each call.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Arrays;

public class IWaiterFonts {

	private static IWaiterFonts sIWaiterFonts;
	
	private Typeface robotoBold;
	private Typeface robotoRegular;
	private Typeface robotoMedium;
	
	private IWaiterFonts(Context context){
        IWLogs.d(getClass().toString(), "Assets = " + Arrays.toString(context.getAssets().getLocales()));
		robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoBold.ttf");
		robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
		robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMedium.ttf");
	}
	
	public static IWaiterFonts get(Context c){
		if(sIWaiterFonts==null){
			// The application context is used so the singleton never holds the caller's own
			// context; whichever call comes first creates the instance.
			sIWaiterFonts = new IWaiterFonts(c.getApplicationContext());
		}
		return sIWaiterFonts;
	}

	public Typeface getRobotoBold() {
		return robotoBold;
	}

	public Typeface getRobotoRegular() {
		return robotoRegular;
	}

	public Typeface getRobotoMedium() {
		return robotoMedium;
	}

	public static Typeface getMediumTypeface(Context context){
		return Typeface.createFromAsset(context.getAssets(),
				"fonts/RobotoMedium.ttf");
	}
}
