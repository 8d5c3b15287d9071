/*
 * Gson target for a family-level configuration reply. It holds branding image paths and mime
 * types, domains, store links, app identifiers, social IDs, text content, a guest-login flag, a
 * delivery price mode id and the list of restaurants. Each field maps to a capitalized JSON key
 * through SerializedName, and each accessor only reads or replaces one field, with no validation.
 * The restaurants list is the only field with a non-null default, so a reply without that key
 * still yields an empty list.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.beans.RestaurantBean;

import java.util.ArrayList;

public class FamilyBean {

    /**
     * Fields from About through Subdomain follow the alphabetical order of their JSON keys, and
     * the last two come after. Gson matches by key, not position, so declaration order has no
     * effect on parsing.
     */
    @SerializedName("About")
    @Expose
    private String about;
    /**
     * Each String field here has no initializer and stays null when its key is absent from the
     * reply.
     */
    @SerializedName("AccountNumber")
    @Expose
    private String accountNumber;
    /**
     * Stored as the raw text the server sends; this class does not map it to any build setting.
     */
    @SerializedName("AppFlavor")
    @Expose
    private String appFlavor;
    @SerializedName("AppLogoPath")
    @Expose
    private String appLogoPath;
    @SerializedName("AppStoreLink")
    @Expose
    private String appStoreLink;
    /**
     * Apple and Google identifiers, versions and publish dates are separate keys, each stored on
     * its own; nothing here ties one platform's values to the other's.
     */
    @SerializedName("AppleBundleId")
    @Expose
    private String appleBundleId;
    /**
     * Publish dates are kept as strings rather than parsed dates, so whatever format the server
     * uses passes through unchanged to callers.
     */
    @SerializedName("ApplePublishDate")
    @Expose
    private String applePublishDate;
    @SerializedName("AppleVersion")
    @Expose
    private String appleVersion;
    @SerializedName("BackgroundMimeType")
    @Expose
    private String backgroundMimeType;
    @SerializedName("BackgroundPath")
    @Expose
    private String backgroundPath;
    /**
     * The field name cSSName is why the accessors are spelled getcSSName and setcSSName; renaming
     * the field would not change the JSON key "CSSName".
     */
    @SerializedName("CSSName")
    @Expose
    private String cSSName;
    @SerializedName("DefaultImagePath")
    @Expose
    private String defaultImagePath;
    @SerializedName("Domain")
    @Expose
    private String domain;
    @SerializedName("ExternalDomain")
    @Expose
    private String externalDomain;
    @SerializedName("FacebookId")
    @Expose
    private String facebookId;
    /**
     * Primitive int, so a reply without FamilyId yields 0 rather than null, and callers cannot
     * tell an absent key from a real zero.
     */
    @SerializedName("FamilyId")
    @Expose
    private int familyId;
    @SerializedName("GoogleBundleId")
    @Expose
    private String googleBundleId;
    @SerializedName("GoogleId")
    @Expose
    private String googleId;
    @SerializedName("GooglePlayAppLink")
    @Expose
    private String googlePlayAppLink;
    @SerializedName("GooglePublishDate")
    @Expose
    private String googlePublishDate;
    @SerializedName("GoogleVersion")
    @Expose
    private String googleVersion;
    /**
     * Primitive boolean, so a missing GuestLoginEnabled key reads as false.
     */
    @SerializedName("GuestLoginEnabled")
    @Expose
    private boolean guestLoginEnabled;
    /**
     * Each image path has its own mime type field, and the two are filled separately, so one can
     * be present while the other is null.
     */
    @SerializedName("LogoMimeType")
    @Expose
    private String logoMimeType;
    @SerializedName("LogoPath")
    @Expose
    private String logoPath;
    @SerializedName("MakeOrderLink")
    @Expose
    private String makeOrderLink;
    @SerializedName("MetaTag")
    @Expose
    private String metaTag;
    @SerializedName("MobileLogoMimeType")
    @Expose
    private String mobileLogoMimeType;
    @SerializedName("MobileLogoPath")
    @Expose
    private String mobileLogoPath;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("OurLocation")
    @Expose
    private String ourLocation;
    @SerializedName("OurMenu")
    @Expose
    private String ourMenu;
    /**
     * RealBackgroundPath and RealLogoPath are keys distinct from BackgroundPath and LogoPath; this
     * class keeps all four values and applies no fallback when one is missing.
     */
    @SerializedName("RealBackgroundPath")
    @Expose
    private String realBackgroundPath;
    @SerializedName("RealLogoPath")
    @Expose
    private String realLogoPath;
    @SerializedName("SmsSender")
    @Expose
    private String smsSender;
    @SerializedName("Subdomain")
    @Expose
    private String subdomain;
    /**
     * The annotation must keep the exact key "Resturants" that the reply uses, because the Java
     * field name plays no part in parsing. Gson replaces the initial empty list when the key is
     * present.
     */
    @SerializedName("Resturants")
    @Expose
    private ArrayList<RestaurantBean> restaurants = new ArrayList<RestaurantBean>();
    /**
     * Declared after the restaurant list; a missing key leaves 0, and the value is stored without
     * being checked against any set of modes.
     */
    @SerializedName("DeliveryPriceModeId")
    @Expose
    private int deliveryPriceModeId;

    /**
     * 
     * @return
     *     The familyId
     */
    public int getFamilyId() {
        // Returns the stored int directly; no accessor in this class looks anything up or converts
        // a value.
        return familyId;
    }

    /**
     * 
     * @param familyId
     *     The FamilyId
     */
    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The smsSender
     */
    public String getSmsSender() {
        // SmsSender is passed through as text; its length and format are not checked here.
        return smsSender;
    }

    /**
     * 
     * @param smsSender
     *     The SmsSender
     */
    public void setSmsSender(String smsSender) {
        this.smsSender = smsSender;
    }

    /**
     * 
     * @return
     *     The subdomain
     */
    public String getSubdomain() {
        // Subdomain, Domain and ExternalDomain are three independent strings; no accessor combines
        // them into a host name.
        return subdomain;
    }

    /**
     * 
     * @param subdomain
     *     The Subdomain
     */
    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    /**
     * 
     * @return
     *     The domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * 
     * @param domain
     *     The Domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * 
     * @return
     *     The externalDomain
     */
    public String getExternalDomain() {
        return externalDomain;
    }

    /**
     * 
     * @param externalDomain
     *     The ExternalDomain
     */
    public void setExternalDomain(String externalDomain) {
        // Setters replace the field outright and accept null, which the matching getter then
        // returns unchanged.
        this.externalDomain = externalDomain;
    }

    /**
     * 
     * @return
     *     The about
     */
    public String getAbout() {
        return about;
    }

    /**
     * 
     * @param about
     *     The About
     */
    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * 
     * @return
     *     The logoPath
     */
    public String getLogoPath() {
        return logoPath;
    }

    /**
     * 
     * @param logoPath
     *     The LogoPath
     */
    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    /**
     * 
     * @return
     *     The realLogoPath
     */
    public String getRealLogoPath() {
        return realLogoPath;
    }

    /**
     * 
     * @param realLogoPath
     *     The RealLogoPath
     */
    public void setRealLogoPath(String realLogoPath) {
        this.realLogoPath = realLogoPath;
    }

    /**
     * 
     * @return
     *     The appLogoPath
     */
    public String getAppLogoPath() {
        return appLogoPath;
    }

    /**
     * 
     * @param appLogoPath
     *     The AppLogoPath
     */
    public void setAppLogoPath(String appLogoPath) {
        this.appLogoPath = appLogoPath;
    }

    /**
     * 
     * @return
     *     The logoMimeType
     */
    public String getLogoMimeType() {
        return logoMimeType;
    }

    /**
     * 
     * @param logoMimeType
     *     The LogoMimeType
     */
    public void setLogoMimeType(String logoMimeType) {
        this.logoMimeType = logoMimeType;
    }

    /**
     * 
     * @return
     *     The backgroundPath
     */
    public String getBackgroundPath() {
        return backgroundPath;
    }

    /**
     * 
     * @param backgroundPath
     *     The BackgroundPath
     */
    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    /**
     * 
     * @return
     *     The realBackgroundPath
     */
    public String getRealBackgroundPath() {
        return realBackgroundPath;
    }

    /**
     * 
     * @param realBackgroundPath
     *     The RealBackgroundPath
     */
    public void setRealBackgroundPath(String realBackgroundPath) {
        this.realBackgroundPath = realBackgroundPath;
    }

    /**
     * 
     * @return
     *     The makeOrderLink
     */
    public String getMakeOrderLink() {
        // MakeOrderLink is stored as plain text; nothing here validates it as a URL before callers
        // use it.
        return makeOrderLink;
    }

    /**
     * 
     * @param makeOrderLink
     *     The MakeOrderLink
     */
    public void setMakeOrderLink(String makeOrderLink) {
        this.makeOrderLink = makeOrderLink;
    }

    /**
     * 
     * @return
     *     The cSSName
     */
    public String getcSSName() {
        // The accessor spelling follows the field name, so a search for getCssName or getCSSName
        // will not find it.
        return cSSName;
    }

    /**
     * 
     * @param cSSName
     *     The CSSName
     */
    public void setcSSName(String cSSName) {
        this.cSSName = cSSName;
    }

    /**
     * 
     * @return
     *     The backgroundMimeType
     */
    public String getBackgroundMimeType() {
        return backgroundMimeType;
    }

    /**
     * 
     * @param backgroundMimeType
     *     The BackgroundMimeType
     */
    public void setBackgroundMimeType(String backgroundMimeType) {
        this.backgroundMimeType = backgroundMimeType;
    }

    /**
     * 
     * @return
     *     The defaultImagePath
     */
    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    /**
     * 
     * @param defaultImagePath
     *     The DefaultImagePath
     */
    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }

    /**
     * 
     * @return
     *     The mobileLogoPath
     */
    public String getMobileLogoPath() {
        return mobileLogoPath;
    }

    /**
     * 
     * @param mobileLogoPath
     *     The MobileLogoPath
     */
    public void setMobileLogoPath(String mobileLogoPath) {
        this.mobileLogoPath = mobileLogoPath;
    }

    /**
     * 
     * @return
     *     The mobileLogoMimeType
     */
    public String getMobileLogoMimeType() {
        return mobileLogoMimeType;
    }

    /**
     * 
     * @param mobileLogoMimeType
     *     The MobileLogoMimeType
     */
    public void setMobileLogoMimeType(String mobileLogoMimeType) {
        this.mobileLogoMimeType = mobileLogoMimeType;
    }

    /**
     * 
     * @return
     *     The restaurants
     */
    public ArrayList<RestaurantBean> getRestaurants() {
        // Returns the stored list itself, not a copy, so adding to or clearing the result changes
        // this bean.
        return restaurants;
    }

    /**
     * 
     * @param restaurants
     *     The Resturants
     */
    public void setRestaurants(ArrayList<RestaurantBean> restaurants) {
        // Replaces the list reference outright; after setRestaurants(null) the getter returns null
        // instead of the empty default.
        this.restaurants = restaurants;
    }

    /**
     * 
     * @return
     *     The googlePlayAppLink
     */
    public String getGooglePlayAppLink() {
        // Store link strings are returned exactly as received, with no check that they are well
        // formed.
        return googlePlayAppLink;
    }

    /**
     * 
     * @param googlePlayAppLink
     *     The GooglePlayAppLink
     */
    public void setGooglePlayAppLink(String googlePlayAppLink) {
        this.googlePlayAppLink = googlePlayAppLink;
    }

    /**
     * 
     * @return
     *     The appStoreLink
     */
    public String getAppStoreLink() {
        return appStoreLink;
    }

    /**
     * 
     * @param appStoreLink
     *     The AppStoreLink
     */
    public void setAppStoreLink(String appStoreLink) {
        this.appStoreLink = appStoreLink;
    }

    /**
     * 
     * @return
     *     The accountNumber
     */
    public String getAccountNumber() {
        // AccountNumber is a String, so the server value is kept as text, with any leading zeros
        // or separators it contains.
        return accountNumber;
    }

    /**
     * 
     * @param accountNumber
     *     The AccountNumber
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * 
     * @return
     *     The facebookId
     */
    public String getFacebookId() {
        // Social IDs are opaque strings here; no accessor parses or normalizes them.
        return facebookId;
    }

    /**
     * 
     * @param facebookId
     *     The FacebookId
     */
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * 
     * @return
     *     The googleId
     */
    public String getGoogleId() {
        return googleId;
    }

    /**
     * 
     * @param googleId
     *     The GoogleId
     */
    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    /**
     * 
     * @return
     *     The googleBundleId
     */
    public String getGoogleBundleId() {
        return googleBundleId;
    }

    /**
     * 
     * @param googleBundleId
     *     The GoogleBundleId
     */
    public void setGoogleBundleId(String googleBundleId) {
        this.googleBundleId = googleBundleId;
    }

    /**
     * 
     * @return
     *     The appleBundleId
     */
    public String getAppleBundleId() {
        return appleBundleId;
    }

    /**
     * 
     * @param appleBundleId
     *     The AppleBundleId
     */
    public void setAppleBundleId(String appleBundleId) {
        this.appleBundleId = appleBundleId;
    }

    /**
     * 
     * @return
     *     The googleVersion
     */
    public String getGoogleVersion() {
        return googleVersion;
    }

    /**
     * 
     * @param googleVersion
     *     The GoogleVersion
     */
    public void setGoogleVersion(String googleVersion) {
        this.googleVersion = googleVersion;
    }

    /**
     * 
     * @return
     *     The googlePublishDate
     */
    public String getGooglePublishDate() {
        return googlePublishDate;
    }

    /**
     * 
     * @param googlePublishDate
     *     The GooglePublishDate
     */
    public void setGooglePublishDate(String googlePublishDate) {
        this.googlePublishDate = googlePublishDate;
    }

    /**
     * 
     * @return
     *     The appleVersion
     */
    public String getAppleVersion() {
        return appleVersion;
    }

    /**
     * 
     * @param appleVersion
     *     The AppleVersion
     */
    public void setAppleVersion(String appleVersion) {
        this.appleVersion = appleVersion;
    }

    /**
     * 
     * @return
     *     The applePublishDate
     */
    public String getApplePublishDate() {
        return applePublishDate;
    }

    /**
     * 
     * @param applePublishDate
     *     The ApplePublishDate
     */
    public void setApplePublishDate(String applePublishDate) {
        this.applePublishDate = applePublishDate;
    }

    /**
     * 
     * @return
     *     The appFlavor
     */
    public String getAppFlavor() {
        return appFlavor;
    }

    /**
     * 
     * @param appFlavor
     *     The AppFlavor
     */
    public void setAppFlavor(String appFlavor) {
        this.appFlavor = appFlavor;
    }

    /**
     * 
     * @return
     *     The ourMenu
     */
    public String getOurMenu() {
        // OurMenu, OurLocation and About are content strings passed through as received; any
        // markup in them is not processed here.
        return ourMenu;
    }

    /**
     * 
     * @param ourMenu
     *     The OurMenu
     */
    public void setOurMenu(String ourMenu) {
        this.ourMenu = ourMenu;
    }

    /**
     * 
     * @return
     *     The ourLocation
     */
    public String getOurLocation() {
        return ourLocation;
    }

    /**
     * 
     * @param ourLocation
     *     The OurLocation
     */
    public void setOurLocation(String ourLocation) {
        this.ourLocation = ourLocation;
    }

    /**
     * 
     * @return
     *     The metaTag
     */
    public String getMetaTag() {
        // MetaTag is returned as stored; this class does not escape or trim it.
        return metaTag;
    }

    /**
     * 
     * @param metaTag
     *     The MetaTag
     */
    public void setMetaTag(String metaTag) {
        this.metaTag = metaTag;
    }

    /**
     * 
     * @return
     *     The guestLoginEnabled
     */
    public boolean isGuestLoginEnabled() {
        // Callers get false both when guest login is disabled and when the reply left out the key.
        return guestLoginEnabled;
    }

    /**
     * 
     * @param guestLoginEnabled
     *     The GuestLoginEnabled
     */
    public void setGuestLoginEnabled(boolean guestLoginEnabled) {
        this.guestLoginEnabled = guestLoginEnabled;

    }

    /**
     *
     * @return
     *     The deliveryPriceModeId
     */
    public int getDeliveryPriceModeId() {
        // Read separately from DeliveryZoneRadiusBean's deliveryPriceMode; nothing here keeps the
        // two in step.
        return deliveryPriceModeId;
    }

    /**
     *
     * @param deliveryPriceModeId
     *     The DeliveryPriceModeId
     */
    public void setDeliveryPriceModeId(int deliveryPriceModeId) {
        this.deliveryPriceModeId = deliveryPriceModeId;
    }
}
