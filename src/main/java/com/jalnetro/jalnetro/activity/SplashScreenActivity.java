/*
 * Shows a splash screen while fetching the restaurant family's customization from the server and
 * storing it on the application object. The flow then applies a background (image, gradient or
 * none), then the logo, and finally opens MainActivity after a two-second timer. The customization
 * fetch errors, a null customization, a failed background image and a failed logo all still end in
 * goToMainActivity. A failed logo falls back to the bundled logo first. onDestroy clears the
 * network subscription and cancels the timer.
 */
package com.jalnetro.jalnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.gcm.GCMHelper;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Holds the customization request so onDestroy can unsubscribe, which stops callbacks from
     * reaching views of a destroyed activity.
     */
    private CompositeSubscription subscription;
    /**
     * Kept so onDestroy can cancel a pending launch of MainActivity.
     */
    private CountDownTimer mainActivityTimer;

    @BindView(R.id.family_logo)
    ImageView familyLogo;

    @BindView(R.id.parent_rl)
    RelativeLayout parentRl;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscription = new CompositeSubscription();

        // Checks push messaging registration before any layout is set, independently of the
        // customization request below.
        GCMHelper gcmHelper = new GCMHelper(this);
        gcmHelper.checkGCMRegistration();

        setContentView(R.layout.splash_screen_layout);
        ButterKnife.bind(this);
        progressBar.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler, and results are delivered on the main thread
        // because the callbacks touch views.
        subscription.add(NetworkService.getInstance(getApplicationContext())
                .getAppCustomatization(getString(R.string.family_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AppCustomizationBean>() {
                               @Override
                               public void onCompleted() {
                               }

                               // With no customization the app continues with its defaults.
                               // MainActivity then reads a null bean from the application.
                               @Override
                               public void onError(Throwable e) {
                                   progressBar.setVisibility(View.GONE);
                                    goToMainActivity();
                               }

                               @Override
                               public void onNext(AppCustomizationBean response) {
                                   // The bean is stored first, so MainActivity can read it later
                                   // even though only this screen applies it immediately.
                                   getIWApplication().setAppCustomizationBean(response);
                                   implementCustomization(response);
                               }
                           }
                ));

    }

    /**
     * A null response skips the background and logo and goes straight to the timed launch.
     */
    private void implementCustomization(AppCustomizationBean appCustomizationBean) {
        if (appCustomizationBean != null) {
            progressBar.setVisibility(View.VISIBLE);
            implementBackground(appCustomizationBean);
        } else {
            goToMainActivity();
        }
    }

    private void implementLogo(AppCustomizationBean appCustomizationBean) {

        familyLogo.setVisibility(View.VISIBLE);
        // With a logo URL, MainActivity is only started after Picasso reports success or failure.
        // Without one, the launch is scheduled at once.
        if (appCustomizationBean.getHomeScreenLogo() != null) {
            progressBar.setVisibility(View.VISIBLE);
            Picasso.get().load(appCustomizationBean.getHomeScreenLogo()).into(familyLogo, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    goToMainActivity();
                }

                @Override
                public void onError(Exception e) {
                    setupDefaultLogo();
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            goToMainActivity();
        }

    }

    /**
     * Shows the bundled logo, hides the progress bar and schedules the launch.
     */
    private void setupDefaultLogo() {
        familyLogo.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_logo));
        progressBar.setVisibility(View.GONE);
        goToMainActivity();
    }

    /**
     * Chooses the background in this order: an image URL first, then a gradient if either gradient
     * colour is set, then none. Every branch except a failed image load goes on to implementLogo.
     */
    private void implementBackground(AppCustomizationBean appCustomizationBean) {

        // A successful bitmap is wrapped, given the customization opacity and set as the
        // background before the logo step. A failure skips the logo and schedules the launch.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable background = new BitmapDrawable(getResources(), bitmap);
                progressBar.setVisibility(View.GONE);
                parentRl.setBackground(
                        AppCustomizationUtils.createDrawableOpacity(getApplicationContext(), background, appCustomizationBean));
                implementLogo(appCustomizationBean);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                goToMainActivity();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };


        if (appCustomizationBean.getBackgroundImage() != null) {

            // Picasso's into(Target) does not keep a strong reference to the target, so the view's
            // tag holds it until loading finishes.
            Picasso.get().load(appCustomizationBean.getBackgroundImage()).into(target);
            // keeps a strong reference so the target is not garbage collected during loading
            parentRl.setTag(target);
        } else if (appCustomizationBean.getBackgroundGradientFirst() != null || appCustomizationBean.getBackgroundGradientSecond() != null) {
            // A gradient needs no loading, so the logo step follows straight away.
            parentRl.setBackground(AppCustomizationUtils.createGradient(appCustomizationBean));
            implementLogo(appCustomizationBean);
        } else {
            implementLogo(appCustomizationBean);
        }
    }

    /**
     * Called once on each path. The timer runs 2000 ms with 1000 ms ticks that do nothing. It
     * starts MainActivity and then finishes this activity, so back never returns to the splash.
     */
    private void goToMainActivity() {
        mainActivityTimer = new CountDownTimer(2 * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Intent showMainActivity = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(showMainActivity);
                finish();
            }
        }.start();

    }

    private IWaiterApplication getIWApplication() {
        return ((IWaiterApplication) getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the subscription drops the pending customization callbacks if the activity goes
        // away before they arrive.
        if (subscription != null) {
            subscription.clear();
        }
        // Cancelling stops onFinish from starting MainActivity after this activity is destroyed.
        if (mainActivityTimer != null) {
            mainActivityTimer.cancel();
        }
    }
}
