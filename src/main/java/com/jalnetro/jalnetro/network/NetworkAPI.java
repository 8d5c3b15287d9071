/*
 * Declares the app's HTTP endpoints as a Retrofit 2 interface, with each method bound to a
 * relative path under the base URL that the Retrofit instance supplies. Retrofit builds the
 * implementation at runtime and turns the annotations into requests. Methods that return an rx
 * Observable send nothing until subscribed, and they need an RxJava 1 call adapter on the Retrofit
 * instance. Methods that return a Call are run by the caller through execute or enqueue. Several
 * endpoints appear twice, once in each form, so callers can pick a blocking or a reactive style.
 */
package com.jalnetro.jalnetro.network;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit 2
 */
public interface NetworkAPI {


    /**
     * Takes no arguments, so nothing in this signature says which user is asked for.
     */
    @GET("User/GetUserInfo")
    Observable<UserInfoBean> getUserInfo();

    /**
     * The int fills the {id} segment, so a restaurantId of 12 requests
     * User/GetBraintreeClientToken/12.
     */
    @GET("User/GetBraintreeClientToken/{id}")
    Observable<BraintreeClientToken> getBraintreeClientToken(@Path("id") int restaurantId);

    /**
     * Each login and account-creation call below sends its bean as the serialized request body and
     * gets back a UserInfoBean.
     */
    @POST("User/Login")
    Observable<UserInfoBean> loginUser(@Body LoginUserBean userObj);


    /**
     * Uses the same request bean type as loginV2, so both calls share one payload shape.
     */
    @POST("User/CreateUser")
    Observable<UserInfoBean> createUser(@Body LoginV2RequestBean userObj);

    @POST("User/ExternalLogin")
    Observable<UserInfoBean> externalLogin(@Body ExternalLoginRequestBean userObj);

    /**
     * Shares ExternalLoginRequestBean with externalLogin and differs from it only in path.
     */
    @POST("User/ExternalCreateUser")
    Observable<UserInfoBean> externalCreateUser(@Body ExternalLoginRequestBean userObj);

    @POST("User/CreateGuestUser")
    Observable<UserInfoBean> createGuestUser(@Body GuestUserBean userObj);

    /**
     * Returns the raw ResponseBody with no conversion, so the subscriber reads the payload itself
     * and must close the body.
     */
    @POST("User/RequestPasswordReset")
    Observable<ResponseBody> requestResetPassword(@Body RequestPasswordResetBean obj);

    @POST("User/VerifyPasswordReset")
    Observable<VerifyPasswordResetResponseBean> verifyResetPassword(@Body VerifyPasswordResetRequestBean obj);

    @POST("User/RequestAccountDeletionPassword")
    Observable<RequestAccountDeletionPassResponseBean> requestAccountDeletionPassword();

    @POST("User/DeleteAccount")
    Observable<RequestAccountDeletionPassResponseBean> deleteAccount(@Body DeleteAccountRequestBean obj);

    @POST("Order/CalculatePaymentFees")
    Observable<ArrayList<PaymentMethod>> calculatePaymentFees(@Body NewOrderInfo newOrderObj);

    @POST("User/LoginV2")
    Observable<UserInfoBean> loginV2(@Body LoginV2RequestBean userObj);

    @POST("Order/CreateOrderAndPayBill_Vzero")
    Observable<CreateOrderBean> createOrderAndPayBill(@Body NewOrderBean newOrderObj);

    /**
     * The whole map goes to the body converter as one object, not as separate query or form
     * fields.
     */
    @POST("User/UpdateCreditCard_Vzero")
    Observable<CreditCardBean> updateCreditCard(@Body Map<String, String> fields);

    /**
     * Each map entry becomes one query parameter; a HashMap keeps no order, so parameter order in
     * the URL is not fixed.
     */
    @GET("Family/GetDeliveryZipCodes")
    Observable<ArrayList<String>> getFamilyDeliveryPostcodes(@QueryMap HashMap<String, String> parameters);

    @GET("Family/GetDeliveryStartPrice")
    Observable<GetDeliveryStartPriceBean> getDeliveryStartPrice(@Query("familyId") String familyId);

    @GET("Restaurant/GetDeliveryPrice")
    Observable<DeliveryZoneRadiusBean> getZoneBaseDelivery(@QueryMap HashMap<String, String> parameters);

    @GET("Family/GetDeliveryPrices")
    Observable<ArrayList<GetDeliveryFamilyPriceBean>> getDeliveryFamilyPrices(@QueryMap HashMap<String, String> parameters);

    @GET("User/GetCreditCard")
    Observable<CreditCardBean> getCreditCard();

    @POST("User/DeleteCreditCard")
    Observable<RemoveCreditCardBean> removeCreditCard();

    /**
     * Combines a path and a query value: restaurantId 7 with includeDiscount true requests
     * Restaurant/GetMenu/7?includeDiscount=true.
     */
    @GET("Restaurant/GetMenu/{id}")
    Observable<ArrayList<MenuCategoryBean>> getRestaurantMenu(@Path("id") long restaurantId, @Query("includeDiscount") boolean includeDiscount);

    @GET("User/GetFavoriteMenuItems")
    Observable<ArrayList<MenuCategoryBean>> getFavoritesItems(@Query("restaurantId") long restaurantId);

    /**
     * A POST whose inputs travel only as query parameters, with no body.
     */
    @POST("PromoCode/Check")
    Observable<PromoCodeResponse> checkPromoCode(@Query("code") String code, @Query("restaurantId") long resturuntId);

    @GET("Restaurant/GetFamilyById/{id}")
    Observable<FamilyBean> getRestaurantsById(@Path("id") String familyId);

    @GET("Restaurant/GetSpecialOffersByRestaurantId/{id}")
    Observable<ArrayList<SpecialOffer>> getSpecialOffers(@Path("id") int restaurantId);

    /**
     * Returned as a Call, so the request is only sent when the caller invokes execute or enqueue.
     */
    @POST("User/UpdateBundleId")
    Call<String> updateBundle(@Body Map<String, String> fields);

    @GET("User/CheckVersion")
    Observable<NeedUpdateBean> checkUpdate(@QueryMap Map<String, String> fields);

    /**
     * Same endpoint as getZipCodes below, exposed as an Observable.
     */
    @GET("Restaurant/GetZipCodes")
    Observable<ArrayList<String>> getZipCodesByCountry(@QueryMap Map<String, String> fields);

    /**
     * Call form of Restaurant/GetZipCodes, for callers that run the request directly instead of
     * subscribing.
     */
    @GET("Restaurant/GetZipCodes")
    Call<ArrayList<String>> getZipCodes(@QueryMap Map<String, String> fields);

    @GET("Restaurant/GetDeliveryZipCodes")
    Observable<ArrayList<DeliveryPriceBean>> getZipCodesByRestId(@QueryMap Map<String, String> fields);

    /**
     * Also a body-less POST; familyId and email go into the query string.
     */
    @POST("User/IsEmailRegistered")
    Observable<AlreadyRegisteredBean> isEmailExist(@Query("familyId") String familyId, @Query("email") String email);

    /**
     * The long fills {id}, so restaurantId 3 requests Order/GetOrdersHistory/3.
     */
    @GET("Order/GetOrdersHistory/{id}")
    Observable<ArrayList<Order>> getUserOrders(@Path("id") long restaurantId);

    @GET("Family/Geocode")
    Observable<GeocodeBean> getGeocodeDataByPlaceId(@Query("placeId") String placeId);

    @GET("Restaurant/CheckZipCode")
    Observable<CheckZipCodeBean> getCheckZipCode(@Query("zipCode") String zipCode, @Query("restaurantId") long resturuntId);

    @GET("Family/GetReorderRestaurantIds")
    Observable<ArrayList<ReorederBean>> getReorder(@Query("familyId") long familyId);

    @POST("User/UpdateUserInfo")
    Observable<UpdateUserInfoResponse> updateUserInfo(@Body UserBean userObj);

    /**
     * Call form of the address autocomplete endpoint; term holds the text typed so far.
     */
    @GET("Family/AddressAutocomplete")
    Call<ArrayList<UserAddressesBean>> getAddresses(@Query("familyId") String familyId, @Query("term") String input);

    /**
     * Observable form of the same request as getAddresses, with the same query parameters.
     */
    @GET("Family/AddressAutocomplete")
    Observable<ArrayList<UserAddressesBean>> getAddressesObservable(@Query("familyId") String familyId, @Query("term") String input);


    /**
     * A single query parameter, familyId, selects which customization set is returned.
     */
    @GET("AppCustomization/GetCustomizations")
    Observable<AppCustomizationBean> getAppCustomatization(@Query("familyId") String familyId);

}
