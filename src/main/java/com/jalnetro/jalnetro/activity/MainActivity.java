/*
 * Hosts one content container in which the app's screens are swapped as fragments, plus a toolbar
 * with a basket area, a burger button and a side drawer. onCreate initialises the analytics and
 * login SDKs, applies colours from the application's customization bean, fills mFragments through
 * FragmentOptions and shows the start fragment. Other screens are reached through selectFragment,
 * which uses the requested ID as an index into mFragments. For screens that need a login, it first
 * stores the previous and next IDs on the application object and shows the login screen instead.
 * Back presses go to the current fragment's OnBackButtonPressedListener, or close the whole task
 * when the start fragment is showing.
 */
package com.jalnetro.jalnetro.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

public class MainActivity extends AppCompatActivity {


    public static final int DRAWER_ITEM_PROFILE = 2;

    /**
     * Two hours in milliseconds (2 * 60 * 60 * 1000 = 7,200,000). onResume compares the time spent
     * stopped against it.
     */
    private static final long HOUR_TO_RESTART = 2 * 60 * 60 * 1000;
    private static String TAG = MainActivity.class.getSimpleName();

    public static final int DRAWER_ITEM_MY_ORDERS = 3;
    public static final int DRAWER_ITEM_MY_FAVOURITES = 4;
    public static final int DRAWER_ITEM_SETTINGS = 5;

    public static final int DRAWER_ITEM_NEW_ORDER  = 1;

    /**
     * Filled by FragmentOptions.initFragmentsList in onCreate and indexed directly by the
     * FragmentOptions IDs. The same fragment instances are reused each time a screen is selected.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    private RelativeLayout mainContainer;
    private Drawer drawer;
    private Toolbar toolbar;
    private CustomTextView appTitle;
    private ProgressBar progressBar;
    private int mCurrentFragmentIndex; //needed to swich to previous fragment
    /**
     * Holds the index that was current before the last selectFragment call, so it can be -1 when
     * that call was made from the start fragment.
     */
    private int mRealPreviousFragmentId;

    private RelativeLayout basketWithPriceRl;
    private ImageButton basketIv;
    private TextView numberOfItems;
    private CustomTextView totalPrice;
    private ImageView mBurgerIv;
    /**
     * Set in onStop together with stopTime. After a long stop, onResume uses it to rebuild the
     * activity.
     */
    private boolean mNeedToRestart;
    private long stopTime;

    /**
     * Only stored here and read back through isCountDownEnabled; the activity itself never acts on
     * it.
     */
    private boolean mCountDownEnabled = false;
    private MixpanelHelper mMixpanelHelper;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWLogs.d(TAG, "onCreate() called");
        // The Facebook SDK is initialised before CallbackManager.Factory.create() on the next
        // lines, so the factory finds it ready.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mMixpanelHelper =  MixpanelHelper.getInstance(this);
        mCallbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.main_fragment_activity_layout);
        progressBar = findViewById(R.id.main_activity_pb);
        mainContainer = findViewById(R.id.containerRl);
        // Must run after progressBar is looked up, because implementCustomisations tints the
        // progress bar's drawable.
        initDrawerToolbarAndOrderNowFAB();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        // Must come before any selectFragment call, since selectFragment reads mFragments by
        // index.
        FragmentOptions.initFragmentsList(mFragments);

        // Runs after initDrawerToolbarAndOrderNowFAB, because initStartFragment hides mBurgerIv
        // and would hit a null view otherwise.
        initStartFragment();
        printKeyHash();
    }

    /**
     * Only on Lollipop and later: it takes over drawing of the system bar background and clears
     * translucency so the customization colour set on the window shows.
     */
    private void setupColorOfStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(AppCustomizationUtils.getTopCustomizationColor(getApplicationContext(),getIWApplication().getAppCustomizationBean()));

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that initStartFragment, which reads
        // getIntent().getExtras(), passes the new extras to the start fragment.
        setIntent(intent);
        initStartFragment();
        IWLogs.i(TAG, "onNewIntent: " + intent.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplicationContext());
        long resumeTime = System.currentTimeMillis();
        // Both conditions are needed. After a first launch mNeedToRestart is still false, so a new
        // activity never restarts itself. Example: stopped at time 0 and resumed at 7,300,000 ms
        // gives a gap of 7,300,000, which is more than 7,200,000, so the activity is recreated.
        // recreate() builds a new instance whose fields start at their defaults.
        if (mNeedToRestart && resumeTime - stopTime > HOUR_TO_RESTART) {
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getApplicationContext());
    }


    @Override
    protected void onDestroy() {
        // Pending analytics events are flushed before the activity is torn down.
        mMixpanelHelper.flush();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop arms the restart check and records when the stop happened.
        mNeedToRestart = true;
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void onBackPressed() {
        onBackButtonPressed();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        initToolbarBasket();

        setSupportActionBar(toolbar);

    }

    private void initToolbarBasket() {
        basketWithPriceRl = findViewById(R.id.basket_layout);
        // The basket area and its item counter start hidden, and are only shown when a fragment
        // asks for them.
        basketWithPriceRl.setVisibility(View.GONE);

        basketIv = findViewById(R.id.select_dishes_shop_basket);
        numberOfItems = findViewById(R.id.select_dishes_number_of_items);
        numberOfItems.setVisibility(View.GONE);

        totalPrice = findViewById(R.id.select_dishes_total_price);
    }

    /**
     * Called by selectFragment for every screen other than the dish selection, so the basket and
     * price never stay visible there.
     */
    public void hideBasketViews(){
            basketWithPriceRl.setVisibility(View.GONE);
            totalPrice.setText("");

    }

    private void initDrawer() {
        drawer = new DrawerBuilder(this)
                .withHeader(R.layout.layour_drawer_header)
                .addDrawerItems(
                        initDrawerItems())
                .withOnDrawerItemClickListener(
                        getOnDrawerItemClickListener())
                .build();

    }



    /**
     * Order matters: initToolbar sets the basket views and initBurgerIcon sets mBurgerIv before
     * implementCustomisations colours them.
     */
    private void initDrawerToolbarAndOrderNowFAB() {
        appTitle = findViewById(R.id.toolbar_title);
        initToolbar();
        initDrawer();
        initBurgerIcon();
        implementCustomisations();

    }

    private void implementCustomisations() {
        AppCustomizationBean appCustomizationBean = getIWApplication().getAppCustomizationBean();
        if (appCustomizationBean != null) {
            // The toolbar only takes the top colour when a first gradient colour exists; otherwise
            // it keeps its layout colour. The text colour below is applied in either case.
            if (appCustomizationBean.getBackgroundGradientFirst() != null)  {
                // make color of toolbar as top background (or banner) color
                int topCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(getApplicationContext(),appCustomizationBean);
                toolbar.setBackgroundColor(topCustomizationColor);
              }
        }
        // A single text colour is shared by the title, the burger icon and the progress bar. Each
        // tint uses MULTIPLY, so it combines with the drawable's own colours.
        int textColor = AppCustomizationUtils.getTextColor(getApplicationContext(),getIWApplication().getAppCustomizationBean());

        // set text color for AppTitle
        appTitle.setTextColor(textColor);
        setupColorOfStatusBar();

        // set burger icon color
        mBurgerIv.getBackground().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        // set progress bar color
        progressBar.getIndeterminateDrawable().setColorFilter(
                textColor, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * The burger button toggles the drawer open or closed, based on its state at the moment of the
     * click.
     */
    private void initBurgerIcon() {
        mBurgerIv = findViewById(R.id.burger_iv);
        mBurgerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                } else {
                    drawer.openDrawer();
                }
            }
        });
    }

    /**
     * The array order sets the order of the drawer items. Each identifier comes from the
     * DRAWER_ITEM constants.
     */
    @NonNull
    private IDrawerItem[] initDrawerItems() {
        return new IDrawerItem[]{
                initPrimaryDrawerItem(DRAWER_ITEM_NEW_ORDER, R.string.navigation_drawer_order_now, R.drawable.navigation_order_now, R.drawable.navigation_order_now),
                initPrimaryDrawerItem(DRAWER_ITEM_PROFILE, R.string.navigation_drawer_profile, R.drawable.navigation_profile, R.drawable.navigation_profile),
                initPrimaryDrawerItem(DRAWER_ITEM_MY_ORDERS, R.string.navigation_drawer_my_orders, R.drawable.navigation_my_orders, R.drawable.navigation_my_orders),
                initPrimaryDrawerItem(DRAWER_ITEM_MY_FAVOURITES, R.string.navigation_drawer_favourites, R.drawable.navigation_favourites, R.drawable.navigation_favourites),
                initPrimaryDrawerItem(DRAWER_ITEM_SETTINGS, R.string.navigation_drawer_settings, R.drawable.navigation_settings, R.drawable.navigation_settings)};
    }

    /**
     * Every item uses the same selected background colour, the banner colour from the
     * customization bean for selected text, and a medium Roboto typeface. In each call from
     * initDrawerItems, the icon and the selected icon are the same drawable.
     */
    private PrimaryDrawerItem initPrimaryDrawerItem(long identifier, int name, int icon, int selectedIcon) {
        return new PrimaryDrawerItem()
                .withIdentifier(identifier)
                .withName(name)
                .withIcon(icon)
                .withSelectedColorRes(R.color.material_drawer_background)
                .withSelectedTextColor(AppCustomizationUtils.getBannerColor(getApplicationContext(),getIWApplication().getAppCustomizationBean()))
                .withSelectedIcon(selectedIcon)
                .withTypeface(IWaiterFonts.get(getApplicationContext())
                        .getRobotoMedium());
    }

    @NonNull
    @Contract(pure = true)
    private Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        return new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // The switch compares the click position, not drawerItem's identifier, with the
                // DRAWER_ITEM constants. So the header and the item order from initDrawerItems
                // decide which screen each click opens. Positions that match no constant do
                // nothing.
                switch (position) {
                    case DRAWER_ITEM_NEW_ORDER:
                        selectFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
                        break;
                    case DRAWER_ITEM_PROFILE:
                        selectFragment(FragmentOptions.ID_MY_PROFILE);
                        break;
                    case DRAWER_ITEM_MY_ORDERS:
                        selectFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT);
                        break;
                    case DRAWER_ITEM_MY_FAVOURITES:
                        selectFragment(FragmentOptions.ID_MY_FAVOURITES_FRAGMENT);
                        break;

                    case DRAWER_ITEM_SETTINGS:
                        selectFragment(FragmentOptions.ID_MY_SETTINGS);
                        break;

                }
                // Returns false so the click is not reported as consumed to the drawer library.
                return false;
            }
        };
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public IWaiterApplication getIWApplication() {
        return ((IWaiterApplication) getApplication());
    }

    /**
     * For each signing certificate, computes a SHA digest and logs it as Base64, which gives the
     * key hash used for Facebook login set-up. A missing package or digest algorithm is ignored
     * and logs nothing.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.jalnetro.jalnetro",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                IWLogs.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

        }
    }

    /**
     * Content is made INVISIBLE rather than GONE, so its layout space is kept. The container shows
     * the customization background while loading; hideProgressBar swaps that back to white.
     */
    public void showProgressBar() {
        findViewById(R.id.content_container).setVisibility(View.INVISIBLE);
        AppCustomizationUtils.implementBackground(getApplicationContext(),getIWApplication().getAppCustomizationBean(),mainContainer);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.content_container).setVisibility(View.VISIBLE);
        mainContainer.setBackgroundColor(Color.WHITE);
    }

    /**
     * Runs from onCreate and onNewIntent, so a new intent always returns to the start fragment and
     * drops the current screen.
     */
    private void initStartFragment() {

        // The start screen has no burger button. selectFragment shows it again only for the dish
        // selection screen.
        mBurgerIv.setVisibility(View.GONE);
        Fragment fv = new DeliveryCollectionFirstFragment();
        // The start fragment receives the launching intent's extras as its arguments, which can be
        // null if the intent has no extras.
        fv.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_container, fv);
        ft.commit();

        // -1 marks the start fragment, which is not part of mFragments
        mCurrentFragmentIndex = -1;
    }

    /**
     * fragmentToSwitch must be a valid index into mFragments. After any login redirect it is
     * replaced by the login screen ID before the lookup.
     */
    public void selectFragment(int fragmentToSwitch) {
        IWLogs.e(TAG, "fragment to switch= " + mCurrentFragmentIndex);
        // Only the dish selection screen pans under the soft keyboard and shows the burger button.
        // All other screens resize for the keyboard and hide the basket.
        if(fragmentToSwitch != FragmentOptions.ID_SELECT_DISHES_FRAGMENT) {

            hideBasketViews();
            mBurgerIv.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mBurgerIv.setVisibility(View.VISIBLE);

        }

        // screens that need a logged in user are redirected to the login screen (index 2)
        if (Util.isNeedLogin(this) &&
                (fragmentToSwitch == FragmentOptions.ID_MY_PROFILE ||
                        fragmentToSwitch == FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT ||
                        fragmentToSwitch == FragmentOptions.ID_MY_FAVOURITES_FRAGMENT ||
                        fragmentToSwitch == FragmentOptions.ID_ADD_CREDIT_CARD ||
                        fragmentToSwitch == FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT   && !getIWApplication().isGuestWantsMakeOrder() ||
                        fragmentToSwitch == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT      && !getIWApplication().isNeedShowOverviewScreen()
                )
        ) {
            // Because && binds tighter than ||, contact information only counts when the guest
            // does not want to order, and the new order screen only counts when no overview screen
            // is needed. Both of these cases return to the new order screen after login.
            if(fragmentToSwitch == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT || fragmentToSwitch == FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT ) {
                getIWApplication().setPreviousFragmentId(FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT);
            } else {
                // Example: a logged-out user asking for ID_ADD_CREDIT_CARD is sent back to
                // ID_MY_SETTINGS after login. A request for ID_MY_PROFILE goes back to
                // ID_SELECT_DISHES_FRAGMENT instead.
                getIWApplication().setPreviousFragmentId(  (fragmentToSwitch == FragmentOptions.ID_ADD_CREDIT_CARD)?
                        FragmentOptions.ID_MY_SETTINGS:
                    FragmentOptions.ID_SELECT_DISHES_FRAGMENT);
            }

            // The login fragment presumably reads this to continue to the screen that was first
            // requested.
            getIWApplication().setNextFragmentId(fragmentToSwitch);
            fragmentToSwitch = FragmentOptions.ID_USER_LOGIN_FRAGMENT;
        } else if (fragmentToSwitch == FragmentOptions.ID_ADD_CREDIT_CARD) {
            // For a logged-in user adding a card: coming from the payment method screen, previous
            // is that screen and next is ID_CVV. From anywhere else, both previous and next are
            // ID_MY_SETTINGS.
            getIWApplication().setPreviousFragmentId(  (mCurrentFragmentIndex == FragmentOptions.ID_SELECT_PAYMENT_METHOD)?
                        mCurrentFragmentIndex :
                        FragmentOptions.ID_MY_SETTINGS);
             getIWApplication().setNextFragmentId( (mCurrentFragmentIndex == FragmentOptions.ID_SELECT_PAYMENT_METHOD)?
                        FragmentOptions.ID_CVV:
                        FragmentOptions.ID_MY_SETTINGS);
        }

        // The lookup happens before the index fields are updated. An ID outside mFragments throws
        // here and leaves both indices unchanged.
        replaceFragment(mFragments.get(fragmentToSwitch));
        // Keeps the index that was current before this switch, so getRealPreviousFragmentId can
        // report it.
        mRealPreviousFragmentId  = mCurrentFragmentIndex;
        mCurrentFragmentIndex = fragmentToSwitch;
        IWLogs.d(TAG, "fragment changing = " + fragmentToSwitch);
    }

    private void replaceFragment(Fragment fragment) {
        // No transaction is started once the activity is finishing. commitAllowingStateLoss lets a
        // switch after onSaveInstanceState go ahead instead of throwing.
        if (!isFinishing()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.content_container, fragment)
                    .commitAllowingStateLoss();
        }
    }


    private void onBackButtonPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            callOnBackButtonPressedActionInChild();
        }
    }

    /**
     * The fragment at the current index must implement OnBackButtonPressedListener. A failed cast
     * is caught and logged, so back presses do nothing on such a screen.
     */
    private void callOnBackButtonPressedActionInChild() {
        try {
            if (mCurrentFragmentIndex != -1) {
                ((OnBackButtonPressedListener) mFragments.get(mCurrentFragmentIndex)).onBackButtonPressed();
            } else {
                // Index -1 means the start fragment is showing, so back closes this activity and
                // every activity below it in the task.
                finishAffinity();
            }
        } catch (Exception e) {
            IWLogs.e(TAG, "This fragment doesn't implemented OnBackButtonPressedListener interface");
            e.printStackTrace();
        }
    }

    public int getRealPreviousFragmentId() {
        return mRealPreviousFragmentId;
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public boolean isCountDownEnabled() {
        return mCountDownEnabled;
    }

    public void setCountDownEnabled(boolean countDownEnabled) {
        mCountDownEnabled = countDownEnabled;
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public interface onActionFinishedListener {
        void onActionFinished(int updatedData);
    }

    /**
     * Resets the ordering state kept in the application singleton: the basket, the menus, the
     * delivery or takeaway choice, the payment and the address. The result is a fresh order with
     * "as soon as possible" selected and no pick-up time.
     */
    public void clearAllDataFromApplication() {
        IWaiterApplication.getInstance().setOrderedMenu(null);
        IWaiterApplication.getInstance().getOrderedIds().clear();
        IWaiterApplication.getInstance().setAdditionalInfo(null);
        IWaiterApplication.getInstance().setZeroQuantityInMenu();
        IWaiterApplication.getInstance().setWantDelivery(false);
        IWaiterApplication.getInstance().setUserPressChooseTimeButton(false);
        IWaiterApplication.getInstance().setUserPressAssapButton(true);
        IWaiterApplication.getInstance().setWantTakeaway(false);
        // -1 is the "no time chosen" value for pick-up hour and minute, in line with the ASAP flag
        // set just above.
        IWaiterApplication.getInstance().setPickUpHour(-1);
        IWaiterApplication.getInstance().setPickUpMinute(-1);

        IWaiterApplication.getInstance().setRestaurantMenu(null);

        IWaiterApplication.getInstance().setMethod(null);
        IWaiterApplication.getInstance().setPaymentMethodToken(null);
        IWaiterApplication.getInstance().setUserAddressesBean(null);

        IWaiterApplication.getInstance().setDeliveryName(null);
        IWaiterApplication.getInstance().setDeliveryAreasPostCode(null);

     }

    /**
     * Lets fragments correct the current index, which decides where back presses are routed.
     * Setting -1 makes the next back press close the task.
     */
    public void setCurrentFragmentIndex(int fragmentIndex) {
        mCurrentFragmentIndex = fragmentIndex;
    }

    public View getContainerView() {
        return this.findViewById(R.id.myCoordinatorLayout);
    }

    public  CustomTextView getAppTitle() {
        return appTitle;
    }

    public RelativeLayout getBasketWithPriceRl() {
        return basketWithPriceRl;
    }

    public ImageButton getBasketIv() {
        return basketIv;
    }

    public TextView getNumberOfItems() {
        return numberOfItems;
    }

    public CustomTextView getTotalPrice() {
        return totalPrice;
    }
}
