/*
 * Copies three views of a SplashScreenActivity layout into the activity's fields, then clears them
 * again. The constructor looks each view up under source by id and cast type. unbind nulls the
 * same fields, so the activity must not use them afterwards.
 */
package com.jalnetro.jalnetro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;

public class SplashScreenActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity target;

  @UiThread
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException, naming this field in the message, when the layout lacks the id
    // or the view is of another type.
    target.familyLogo = Utils.findRequiredViewAsType(source, R.id.family_logo, "field 'familyLogo'", ImageView.class);
    target.parentRl = Utils.findRequiredViewAsType(source, R.id.parent_rl, "field 'parentRl'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.familyLogo = null;
    target.parentRl = null;
    target.progressBar = null;
  }
}
