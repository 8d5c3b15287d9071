/*
 * Runs the app's start-up sequence with no UI of its own; onCreateView returns no view and only
 * creates the subscription set the requests use. In demo mode, each onResume logs in a demo
 * account, registers the bundle id and then loads restaurants. Otherwise it first runs the update
 * check if the application asks for it, else it loads restaurants directly. The update check
 * stores its flags on the application and either continues to the restaurants or opens the update
 * screen. The loaded list is saved on the application, and the first matching rule picks the next
 * screen.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.LoginUserBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.DemoUtils;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WorkerFragment extends BaseFragment {
	public static final String TAG = "Worker Fragment";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		subscriptions = new CompositeSubscription();
		sendCrashliticLog(TAG + " onCreateView called");
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Demo mode ignores the update-check flag entirely.
		if (DemoUtils.isDemo()) {
			doScriptLogin();
		} else {
			if (getApplication().isNeedMakeUpdateRequest()) {
				requestNeedUpdate();
			} else {
				requestAllRestaurants();
			}
		}
	}

	/**
	 * Builds the demo login from fixed values and the family id resource, which Integer.parseInt
	 * requires to be numeric. The request runs on the io scheduler and delivers results on the
	 * main thread. The progress bar is shown and hidden only while the fragment is attached.
	 */
	private void doScriptLogin() {
		if (isAdded()) {
			getMainActivity().showProgressBar();
		}

		LoginUserBean loginUserBean = new LoginUserBean("demo.account@example.com",
				Util.getMD5("DEMO_PASSWORD_PLACEHOLDER"), "DEMO_PASSWORD_PLACEHOLDER", "ruby_script",
				Integer.parseInt(getString(R.string.family_id)));

		subscriptions.add(NetworkService.getInstance(getContext())
				.loginUser(loginUserBean)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<UserInfoBean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						if (isAdded()) {
							getMainActivity().hideProgressBar();
						}
						checkApiCallError(e.getMessage());
					}

					@Override
					public void onNext(UserInfoBean userInfoBean) {
						if (isAdded()) {
							getMainActivity().hideProgressBar();
						}
						onUserLoginResponseReceived(userInfoBean);
					}
				}));
	}

	/**
	 * Sends the platform id, the family id resource and the build's version name as request
	 * parameters. The LinkedHashMap keeps them in insertion order.
	 */
	private void requestNeedUpdate() {
		if (isAdded()) {
			getMainActivity().showProgressBar();
		}
		String platformId = "1";
		String familyId = getResources().getString(R.string.family_id);
		String version = BuildConfig.VERSION_NAME;
		Map<String, String> params = new LinkedHashMap<>();
		params.put("platformId", platformId);
		params.put("familyId", familyId);
		params.put("version", version);

		subscriptions.add(NetworkService.getInstance(getContext())
				.checkUpdate(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<NeedUpdateBean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (isAdded()) {
							getMainActivity().hideProgressBar();
						}
						checkApiCallError(e.getMessage());
					}

					@Override
					public void onNext(NeedUpdateBean needUpdateBean) {
						if (isAdded()) {
							getMainActivity().hideProgressBar();
						}
						checkNeedUpdate(needUpdateBean);
					}
				}));
	}

	/**
	 * Uses an enqueued Retrofit call, so the callbacks arrive on the main thread. Only HTTP 500
	 * stops start-up: it shows the response's reason phrase and, after 3000 ms, closes the
	 * activity's task if the fragment is still attached. Any other status, including other error
	 * codes, and any network failure go on to load restaurants.
	 */
	private void updateBundleId() {
		String platformId = "1";
		String familyId = getResources().getString(R.string.family_id);
		String bundleId = "com.example.restaurantapp";
		Map<String, String> params = new LinkedHashMap<>();
		params.put("platformId", platformId);
		params.put("familyId", familyId);
		params.put("bundleId", bundleId);

		Call<String> call = NetworkService.getInstance(getContext())
				.updateBundleId(params);

		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
				if (response.code() == 500) {
					// show the server message, then close the app
					Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
					new CountDownTimer(3000, 1000) {
						public void onTick(long millisUntilFinished) {

						}

						public void onFinish() {
							if (isAdded()) {
								getMainActivity().finishAffinity();
							}
						}
					}.start();
				} else {
					requestAllRestaurants();
				}
			}

			@Override
			public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
				requestAllRestaurants();
			}
		});
	}

	/**
	 * Only a non-null response with a non-empty token is saved and continues the flow. Otherwise
	 * start-up stops here with the progress bar already hidden.
	 */
	private void onUserLoginResponseReceived(UserInfoBean userInfoBean) {
		if (userInfoBean != null && !userInfoBean.getToken().isEmpty()) {
			ProfileUtils.saveUserByUserLogin2Response(getActivity(), userInfoBean, false, false);
			updateBundleId();
		}
	}

	/**
	 * A null response ends the flow. Either flag being true, for example needUpdate true with
	 * needForceUpdate false, opens the update screen. Only both false continue to the restaurants.
	 */
	private void checkNeedUpdate(NeedUpdateBean needUpdateBean) {
		if (needUpdateBean != null) {
			boolean needUpdate = needUpdateBean.getNeedUpdate();
			boolean needForceUpdate = needUpdateBean.getNeedForceUpdate();

			getApplication().setNeedUpdate(needUpdate);
			getApplication().setNeedForceUpdate(needForceUpdate);
			getApplication().setNeedMakeUpdateRequest(false); // to prevent infinite update requesting

			if (!needUpdate && !needForceUpdate) {
				requestAllRestaurants();
			} else {
				getMainActivity().selectFragment(FragmentOptions.ID_NEED_UPDATE);
			}
		}
	}

	/**
	 * Errors are reported with a fixed message, and only while attached. Success passes the family
	 * to onRestaurantReceived whether or not the fragment is attached.
	 */
	private void requestAllRestaurants() {
		if (isAdded()) { getMainActivity().showProgressBar(); }
		NetworkService.getInstance(getApplication())
				.getRestaurantsById(getResources().getString(R.string.family_id))
				.observeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<FamilyBean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						if (isAdded()) {
							getMainActivity().hideProgressBar();
							checkApiCallError(getString(R.string.select_restaurant_getting_restaurant_list_error));
						}
					}

					@Override
					public void onNext(FamilyBean familyBean) {
						if (isAdded()) {
							getMainActivity().hideProgressBar();
						}
						onRestaurantReceived(familyBean);
					}
				});
	}

	/**
	 * Matches only when the ORDERS_AT extra holds exactly one id. For example, [7] returns the
	 * restaurant with id 7, while [7, 9] or an empty list returns null.
	 */
	@Nullable
	private RestaurantBean getPushCampaignRestaurant(ArrayList<RestaurantBean> restaurantList) {
		RestaurantBean restaurant = null;
		Bundle bundle = getActivity().getIntent().getExtras();
		if (Util.isBundleExtrasValid(bundle)) {
			ArrayList<Integer> restaurantIdList = bundle.getIntegerArrayList(Util.ORDERS_AT);
			if (restaurantIdList != null && restaurantIdList.size() == 1) {
				int restaurantIdFromPush = restaurantIdList.get(0);
				for (RestaurantBean r : restaurantList) {
					if (restaurantIdFromPush == r.getId()) {
						restaurant = r;
						break;
					}
				}
			}
		}

		return restaurant;
	}

	/**
	 * Bundle.getInt returns 0 when the key is absent, so without the extra this matches only a
	 * restaurant whose id is 0.
	 */
	@Nullable
	private RestaurantBean getRegularPushRestaurant(ArrayList<RestaurantBean> restaurantList) {
		RestaurantBean restaurant = null;
		Bundle bundle = getActivity().getIntent().getExtras();
		if (Util.isBundleExtrasValid(bundle)) {
			int restaurantId = bundle.getInt(Util.EXTRA_DELAYED_RESTAURANT_ID);
			for (RestaurantBean r : restaurantList) {
				if (restaurantId == r.getId()) {
					restaurant = r;
					break;
				}
			}
		}

		return restaurant;
	}

	/**
	 * The family's delivery price mode is copied onto each restaurant before the list is stored on
	 * the application.
	 */
	private void onRestaurantReceived(FamilyBean familyBean) {
		final ArrayList<RestaurantBean> restaurants = familyBean.getRestaurants();
		for (int i = 0; i < restaurants.size(); i++) {
			RestaurantBean r = restaurants.get(i);
			r.setDeliveryPriceModeId(familyBean.getDeliveryPriceModeId());
		}
		getApplication().setRestaurantList(restaurants);
		getApplication().setFamilyName(familyBean.getName());

		final RestaurantBean pushCampaignRestaurant = getPushCampaignRestaurant(restaurants);
		RestaurantBean regularPushRestaurant = getRegularPushRestaurant(restaurants);

		// Priority is campaign push, then delayed push, then a single restaurant, then the
		// selection list. With screen-grab mode on, the first restaurant is chosen even when there
		// are several. With an empty list and screen-grab mode off, no branch navigates.
		if (pushCampaignRestaurant != null) {
			goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, pushCampaignRestaurant);
		} else if (regularPushRestaurant != null) {
			goToNextFragment(FragmentOptions.ID_SHOW_MY_ORDERS_FRAGMENT, regularPushRestaurant);
		} else if ((restaurants.size() == 1 && restaurants.get(0) != null) || Util.isScreenGrab()) {
			goToNextFragment(FragmentOptions.ID_SELECT_DISHES_FRAGMENT, restaurants.get(0));
		} else if (restaurants.size() > 1) {
			getMainActivity().selectFragment(FragmentOptions.ID_SELECT_RESTAURANT_FRAGMENT);
		}
	}

	/**
	 * The chosen restaurant is stored before the screen is selected, so the next screen can read
	 * it from the application.
	 */
	private void goToNextFragment(int id, RestaurantBean restaurantBean) {
		getApplication().setRestaurantBean(restaurantBean);
		getMainActivity().selectFragment(id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sendCrashliticLog(TAG + " onDestroyView called");
	}
}
