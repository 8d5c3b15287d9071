/*
 * Supplies shared behaviour for fragments hosted in MainActivity. On each resume it pushes the
 * subclass's title, drawer selection and drawer lock into the activity through the hooks getTitle,
 * getSelectedItem and isDrawerEnabled. Their defaults give an empty title, no selection and a
 * locked drawer. The helpers that touch the UI check isAdded or getActivity first, so they do
 * nothing while the fragment is detached.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.other.UtilExtensions;

import rx.subscriptions.CompositeSubscription;

/**
 * Common superclass of the screens shown in {@link MainActivity}.
 */
public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected CompositeSubscription subscriptions;

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is MainActivity; any other host makes getMainActivity fail with
        // ClassCastException.
        MainActivity mainActivity = getMainActivity();
        mainActivity.getAppTitle().setText(getTitle());
        mainActivity.getDrawer().setSelection(getSelectedItem(), false);
        // A disabled drawer is locked closed, so a swipe cannot open it either.
        mainActivity.getDrawer().getDrawerLayout().setDrawerLockMode(isDrawerEnabled() ?
                DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected String getTitle() {
        return "";
    }

    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * @return identifier of the drawer item to show as selected, -1 for none
     */
    protected long getSelectedItem() {
        return -1L;
    }

    protected boolean isOrderNowFabVisible() {
        return false;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public IWaiterApplication getApplication() {
        return IWaiterApplication.getInstance();
    }

    protected void checkRestaurantBean(String tag) {
        // isAdded is checked so recreate is asked only of an attached activity; the tag names the
        // calling screen in the Crashlytics log.
        if (getApplication().getRestaurantBean() == null && isAdded()) {
            getMainActivity().recreate();
            sendCrashliticLog(tag + " RESTAURANT BEEN WAS NULL");
        }
    }

    protected void sendCrashliticLog(String message) {
        Crashlytics.log(message);
    }

    protected void checkApiCallError(String message) {
        IWLogs.e(TAG, "API call error: " + message);
        // The error is logged even while detached; only the dialog needs an attached fragment,
        // since getString and getActivity rely on it.
        if (isAdded()) {
            Util.showDialog(getString(R.string.dilog_error_title), message, getActivity(), null,
                    getString(R.string.dialog_btn_ok_cap), null, null);
        }
    }

    protected void showSnackBarMessage(String message, int duration) {
        if (isAdded()) {
            Snackbar.make(getMainActivity().getContainerView(), message, duration).show();
        }
    }

    protected void closeKeyboard() {
        if (getActivity() != null) {
            Util.hideKeyboard(getActivity(), getActivity().getWindow().getDecorView());
        }
    }

    protected int getCurrentTimeMils() {
        return UtilExtensions.currentTimeInMills();
    }
}
