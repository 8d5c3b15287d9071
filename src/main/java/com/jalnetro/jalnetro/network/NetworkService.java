/*
 * Builds one shared Retrofit client for the ordering backend and exposes thin wrappers that
 * forward to the NetworkAPI interface, some of them first packing arguments into query maps or
 * request beans. The first getInstance call runs the constructor, which chains getRetrofit,
 * getOkHttpClient and getInterceptor. The resulting OkHttp stack stamps every request with app,
 * platform and API version headers, a date-derived security token and, when stored, the user's
 * auth token. A 401 response clears the stored user data through ProfileUtils. SERVER_START_POINT
 * and the Context given to the first getInstance call are read only while that single client is
 * built.
 */
package com.jalnetro.jalnetro.network;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.NewOrderBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.beans.requests.DeleteAccountRequestBean;
import com.jalnetro.jalnetro.beans.requests.ExternalLoginRequestBean;
import com.jalnetro.jalnetro.beans.requests.GuestUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginUserBean;
import com.jalnetro.jalnetro.beans.requests.LoginV2RequestBean;
import com.jalnetro.jalnetro.beans.requests.RequestPasswordResetBean;
import com.jalnetro.jalnetro.beans.requests.UserBean;
import com.jalnetro.jalnetro.beans.requests.VerifyPasswordResetRequestBean;
import com.jalnetro.jalnetro.beans.response.AlreadyRegisteredBean;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.CheckZipCodeBean;
import com.jalnetro.jalnetro.beans.response.CreateOrderBean;
import com.jalnetro.jalnetro.beans.response.CreditCardBean;
import com.jalnetro.jalnetro.beans.response.DeliveryPriceBean;
import com.jalnetro.jalnetro.beans.response.DeliveryZoneRadiusBean;
import com.jalnetro.jalnetro.beans.response.FamilyBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryFamilyPriceBean;
import com.jalnetro.jalnetro.beans.response.GetDeliveryStartPriceBean;
import com.jalnetro.jalnetro.beans.response.NeedUpdateBean;
import com.jalnetro.jalnetro.beans.response.RemoveCreditCardBean;
import com.jalnetro.jalnetro.beans.response.ReorederBean;
import com.jalnetro.jalnetro.beans.response.RequestAccountDeletionPassResponseBean;
import com.jalnetro.jalnetro.beans.response.UpdateUserInfoResponse;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.beans.response.VerifyPasswordResetResponseBean;
import com.jalnetro.jalnetro.models.BraintreeClientToken;
import com.jalnetro.jalnetro.models.NewOrderInfo;
import com.jalnetro.jalnetro.models.Order;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.models.PromoCodeResponse;
import com.jalnetro.jalnetro.models.SpecialOffer;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NetworkService {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed object once
     * another thread publishes it.
     */
    private static volatile NetworkService instance;
    /**
     * Read only when the Retrofit instance is built inside the constructor, so assigning it after
     * the first getInstance call does not change the shared client. Retrofit requires the base URL
     * to end with a slash.
     */
    static  public  String SERVER_START_POINT = "https://api.orderservice.example/api/";

    /**
     * Created once per singleton; every public wrapper below forwards to it.
     */
    private NetworkAPI service;

    /**
     * Timeouts are in milliseconds: 15000 ms is 15 s for connect and read, and 20000 ms is 20 s
     * for write.
     */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    private static final int RESPONSE_TIMEOUT = 15 * 1000;
    private static final int WRITE_TIMEOUT = 20 * 1000;
    /**
     * Header names sent on every request by the interceptor below.
     */
    private static final String VERSION_HEADER_FIELD_NAME = "version";
    private static final String PLATFORM_HEADER_FIELD_NAME = "platform";
    private static final String BUILD_HEADER_FIELD_NAME = "build";
    private static final String API_VERSION_HEADER_FIELD_NAME = "api_version";
    private static final String API_VERSION = "1.0";


    /**
     * Double-checked locking: the lock is taken only while instance is still null. The Context
     * from the first successful call is kept by the interceptor for the life of the process, and
     * later Context arguments are ignored.
     */
    public static NetworkService getInstance(Context context){
        NetworkService networkService = instance;
        if (networkService == null){
            synchronized (NetworkService.class){
                // Re-reads instance under the lock so that two threads that both saw null do not
                // build two clients.
                networkService = instance != null ? instance : new NetworkService(context);
                instance = networkService;
            }
        }
        return  networkService;
    }

    private NetworkService(Context context){
            service = getRetrofit(context).create(NetworkAPI.class);
    }

    /**
     * Gson converts request and response bodies. The RxJava adapter created with Schedulers.io
     * makes each returned Observable subscribe on the io scheduler by default, so callers only
     * need to pick the thread they observe on.
     */
    private Retrofit getRetrofit(Context context){
        return new Retrofit.Builder()
                .baseUrl(SERVER_START_POINT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(getOkHttpClient(context))
                .build();
    }

    /**
     * Application interceptors run in the order they are added, so the logging interceptor sees
     * the request after the header interceptor has changed it.
     */
    private OkHttpClient getOkHttpClient(Context context){
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(getInterceptor(context))
                .addInterceptor(getHttpLoggingInterceptor())
                .build();
    }

    private Interceptor getInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // Content-Type is added only for POST, so PUT and other body-carrying methods do
                // not get this header from here.
                if (request.method().equals("POST")) {
                    builder.addHeader("Content-Type", "application/json; charset=utf-8");
                }
                // With a null context no Authorization-Token is sent. The token is added only when
                // Util.isEmptyProfileString reports the stored value as non-empty.
                if (context != null) {
                    String profileIWaiterToken = ProfileUtils.getProfileIWaiterToken(context);
                    if (!Util.isEmptyProfileString(profileIWaiterToken)) {
                        builder.addHeader("Authorization-Token", profileIWaiterToken);
                    }
                }
                // The security token is recomputed for every request, so its value changes when
                // the GMT date changes.
                builder.addHeader("Security-Token", getSecurityToken())
                        .addHeader(VERSION_HEADER_FIELD_NAME, BuildConfig.VERSION_NAME)
                        .addHeader(BUILD_HEADER_FIELD_NAME, Integer.toString(BuildConfig.VERSION_CODE))
                        .addHeader(PLATFORM_HEADER_FIELD_NAME, "Android "+ Build.VERSION.RELEASE)
                        .addHeader(API_VERSION_HEADER_FIELD_NAME, API_VERSION);
                 request = builder.build();
                 // The request sent here is the rebuilt one carrying the added headers, not the
                 // original from chain.request().
                 Response response = chain.proceed(request);
                 // an unauthorized response clears the stored user data
                 if (response.code() == 401){
                     // The user data is cleared, but the 401 response is still returned below, so
                     // the caller's Call or Observable still receives the error.
                     logout(context);
                 }
                 return response;
            }
        };
    }

    private void logout(Context context){
        ProfileUtils.deleteUserData(context);
    }

    private Interceptor getHttpLoggingInterceptor(){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor logs nothing; raising the level here is the only switch
        // for HTTP logging.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }

    /**
     * Returns an unstarted Call that the caller must execute or enqueue. The result count is
     * capped at 10 through the fixed limit parameter.
     */
    public  Call<ArrayList<String>> getZipCodes(String uZipCode, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", uZipCode);
        params.put("countryId", countryId);
        params.put("limit", "10");
        return service.getZipCodes(params);
    }

    /**
     * Call form of the address search; the Observable form is below.
     */
    public Call<ArrayList<UserAddressesBean>> getAddressesSearch(String id, String value) {
        return service.getAddresses(id, value);
    }

    public Observable<ArrayList<UserAddressesBean>> getAddressesSearchObservable(String id, String value) {
        return service.getAddressesObservable(id, value);
    }

    public Observable<PromoCodeResponse> checkPromoCode(String promoCode, long restaurantId){
        return service.checkPromoCode(promoCode, restaurantId);
    }

    public Observable<ArrayList<PaymentMethod>> calculatePaymentFees(NewOrderInfo newOrderInfo){
        return service.calculatePaymentFees(newOrderInfo);
    }

    public Observable<BraintreeClientToken> getBraintreeClientToken(int id){
        return service.getBraintreeClientToken(id);
    }

    public Observable<ArrayList<SpecialOffer>> getSpecialOffers(int id){
        return service.getSpecialOffers(id);
    }

    public Observable<GeocodeBean>  getGeocodeDataByPlaceId(String placeId){
        return service.getGeocodeDataByPlaceId(placeId);
    }

    /**
     * Coordinates are converted with String.valueOf, so 52.5 becomes "52.5". The zipCode key is
     * left out entirely when it is null or empty.
     */
    public Observable<DeliveryZoneRadiusBean>  getDeliveryZones(String restId, double lat, double lng, String zipCode){
        HashMap<String, String> map = new HashMap<>();
        map.put("restaurantId", restId);
        map.put("lat", String.valueOf(lat));
        map.put("lng", String.valueOf(lng));
        if (zipCode != null && !zipCode.isEmpty()) {
            map.put("zipCode", zipCode);
        }
        return service.getZoneBaseDelivery(map);
    }

    public Observable<FamilyBean> getRestaurantsById(String familyId){
        return service.getRestaurantsById(familyId);
    }

    public Observable<UpdateUserInfoResponse> updateUserInfo(UserBean user) {
        return service.updateUserInfo(user);
    }

    /**
     * Same parameters as getZipCodes, including the limit of 10, but returned as an Observable
     * through a different API method.
     */
    public Observable<ArrayList<String>> getZipCodesForCountry(String uZipCode, String countryId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", uZipCode);
        params.put("countryId", countryId);
        params.put("limit", "10");
        return service.getZipCodesByCountry(params);
    }

    /**
     * Sends an empty zipcode with a limit of 1000, so one request fetches the restaurant's
     * postcodes and prices.
     */
    public Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(String restaurantId) {
        Map<String, String> params = new HashMap<>();
        params.put("zipcode", "");
        params.put("restaurantId", restaurantId);
        params.put("limit", "1000");
        return service.getZipCodesByRestId(params);
    }

    public Observable<UserInfoBean> getUserInfo() {
        return service.getUserInfo();
    }

    public Observable<ArrayList<Order>> getUserOrders(Long restaurantId){
        return service.getUserOrders(restaurantId);
    }

    public Call<String> updateBundleId(Map<String, String> params) {
        return service.updateBundle(params);
    }

    public Observable<UserInfoBean> createGuestUserBean(GuestUserBean guestUserBean){
        return service.createGuestUser(guestUserBean);
    }

    public Observable<CheckZipCodeBean> checkZipCode(String zipCode, long restaurantId){
        return service.getCheckZipCode(zipCode, restaurantId);
    }

    public Observable<ArrayList<ReorederBean>> getReorder(String restaurantId){
        // Long.parseLong runs before any request, so "12" becomes 12L, while null or a non-numeric
        // value such as "abc" throws NumberFormatException to the caller.
        return service.getReorder(Long.parseLong(restaurantId));
    }

    public Observable<UserInfoBean> loginUser(LoginUserBean loginUserBean) {
        return service.loginUser(loginUserBean);
    }

    public Observable<NeedUpdateBean> checkUpdate(Map<String, String> params){
        return service.checkUpdate(params);
    }

    public Observable<CreditCardBean> updateCreditCard(Map<String, String> params){
        return service.updateCreditCard(params);
    }

    public Observable<CreditCardBean> getCreditCard(){
        return service.getCreditCard();
    }

    public Observable<RemoveCreditCardBean> removeCreditCard(){
        return service.removeCreditCard();
    }

    public Observable<CreateOrderBean> createOrder(NewOrderBean parameters){
        return service.createOrderAndPayBill(parameters);
    }

    public Observable<ArrayList<MenuCategoryBean>> getRestaurantMenu(long restaurantId) {
        // The menu is always requested with the second argument fixed to false.
        return service.getRestaurantMenu(restaurantId, false);
    }

    public Observable<ArrayList<MenuCategoryBean>> getFavoritesItems(long restaurantId) {
        return service.getFavoritesItems(restaurantId);
    }

    public Observable<AlreadyRegisteredBean> isEmailExist(String familyId, String email){
        return service.isEmailExist(familyId, email);
    }

    public Observable<ResponseBody> requestPasswordReset(RequestPasswordResetBean requestPasswordResetBean){
        return service.requestResetPassword(requestPasswordResetBean);
    }

    public Observable<VerifyPasswordResetResponseBean> verifyPasswordReset (VerifyPasswordResetRequestBean verifyPasswordResetRequestBean){
        return  service.verifyResetPassword(verifyPasswordResetRequestBean);
    }

    public Observable<UserInfoBean> loginV2(String login, String password, long familyId){
        // Wraps the raw credentials and family id into the request body bean.
        return service.loginV2(new LoginV2RequestBean(login, password, familyId));
    }

    public Observable<UserInfoBean> externalLogin (ExternalLoginRequestBean bean){
        return service.externalLogin(bean);
    }

    public Observable<UserInfoBean> createUser(LoginV2RequestBean bean){
        return service.createUser(bean);
    }

    public Observable<UserInfoBean> externalCreateUser(ExternalLoginRequestBean bean){
        return service.externalCreateUser(bean);
    }

    public Observable<RequestAccountDeletionPassResponseBean> deleteAccount(String pass){
        // The password travels in the request body bean rather than as a query parameter.
        DeleteAccountRequestBean requestBean = new DeleteAccountRequestBean(pass);
        return  service.deleteAccount(requestBean);
    }

    public Observable<RequestAccountDeletionPassResponseBean> requestDeletionPassword(){
       return service.requestAccountDeletionPassword();
    }

    public Observable<GetDeliveryStartPriceBean> requestDeliveryStartPrice(String familyId) {
        return service.getDeliveryStartPrice(familyId);
    }

    public Observable<ArrayList<GetDeliveryFamilyPriceBean>> getDeliveryFamilyPrice(String familyId, String lat, String lng, String zipCode) {
        // Unlike getDeliveryZones, lat and lng arrive as strings and are passed on unchanged.
        // zipCode is optional in the same way, left out when null or empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("lat", lat);
        map.put("lng", lng);
        if (zipCode != null && !zipCode.isEmpty()) {
            map.put("zipCode", zipCode);
        }
        return service.getDeliveryFamilyPrices(map);
    }

    public Observable<ArrayList<String>> getFamilyDeliveryPostcodes(String zipCode, String familyId) {
        // zipCode is always put into the map, even when null or empty, with the result limit fixed
        // at 1000.
        HashMap<String, String> map = new HashMap<>();
        map.put("zipCode",zipCode);
        map.put("familyId",familyId);
        map.put("limit", "1000");
        return service.getFamilyDeliveryPostcodes(map);
    }

    public Observable<AppCustomizationBean> getAppCustomatization(String familyId ){
        return service.getAppCustomatization(familyId);
    }

    // MD5 hex of the current GMT date in dd/MM/yyyy form
    @NonNull
    private static String getSecurityToken(){
        // Filled with the hex digest; if MD5 is unavailable, a fixed text is returned instead.
        StringBuilder sb = new StringBuilder();
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
            // Formatting in GMT makes every device produce the same date string at the same
            // instant, whatever its local zone: 23:30 on the 4th at UTC-5 is already the 5th in
            // GMT.
            sdfDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            String nowDate = sdfDate.format(new Date());
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the formatted date holds only ASCII
            // digits and slashes.
            md.update(nowDate.getBytes());
            byte[] hash = md.digest();
            for (byte b : hash) {
                // Masking with 0xff keeps the byte non-negative, and %02x pads each byte to two
                // lowercase hex digits, so -1 becomes "ff" and 10 becomes "0a". The 16-byte digest
                // yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // This fixed text is then sent as the Security-Token header value in place of a
            // digest.
            return "getSecurityCode() error";
        }
        return sb.toString();
    }

}
