/*
 * Gson-annotated user record whose JSON keys match its field names, holding profile details,
 * opt-in options and two device tokens. Each constructor fills platformInfo from
 * Util.getDevInfo().toString() when the bean is created, so that string reflects the device at
 * construction, not at sending. The no-argument and token constructors leave the profile fields at
 * their defaults. The six-argument constructor fills the profile and opt-in options but leaves
 * both token fields empty.
 */
package com.jalnetro.jalnetro.beans.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jalnetro.jalnetro.beans.OptInOptionBean;
import com.jalnetro.jalnetro.other.Util;

public class UserBean {

    /**
     * Most string fields start as "" and serialize as empty text if never set; address2,
     * platformInfo and optInOptions have no initializer and stay null until assigned.
     */
    @SerializedName("address")
    @Expose
    private String address = "";
    @SerializedName("androidDeviceToken")
    @Expose
    private String androidDeviceToken = "";
    @SerializedName("logoutDeviceToken")
    @Expose
    private String logoutDeviceToken = "";
    @SerializedName("name")
    @Expose
    private String name = "";
    @SerializedName("phone")
    @Expose
    private String phone = "";
    /**
     * Starts at 1 on every constructor path; only setPlatform changes it.
     */
    @SerializedName("platform")
    @Expose
    private int platform = 1;
    @SerializedName("platformInfo")
    @Expose
    private String platformInfo;
    @SerializedName("zipCode")
    @Expose
    private String zipCode = "";
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("optInOptions")
    @Expose
    private OptInOptionBean optInOptions;

    public UserBean()
    {
        platformInfo  = Util.getDevInfo().toString();
    }
    /**
     * Used when only the device token is known; name, phone, address and zip code keep their ""
     * defaults.
     */
    public UserBean(String androidDeviceToken)
    {
        platformInfo  = Util.getDevInfo().toString();
        this.androidDeviceToken = androidDeviceToken;
    }

    /**
     * All five text arguments are Strings, so swapping two at a call site compiles silently; the
     * order is name, zipCode, address, address2, phone, and null values are stored as given.
     */
    public UserBean(String name, String zipCode, String address, String address2, String phone, OptInOptionBean optIn)
    {
        this.platformInfo  = Util.getDevInfo().toString();
        this.name = name;
        this.zipCode = zipCode;
        this.address = address;
        this.address2 = address2;
        this.phone = phone;
        this.optInOptions = optIn;
    }

    /**
     *
     * @return
     * The platform
     */
    public int getPlatform() {
        return platform;
    }

    /**
     *
     * @param platform
     * The platform
     */
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     *
     * @return
     * The platformInfo
     */
    public String getPlatformInfo() {
        return platformInfo;
    }

    /**
     *
     * @param platformInfo
     * The platformInfo
     */
    public void setPlatformInfo(String platformInfo) {
        // Replaces the value the constructor computed; passing null removes it.
        this.platformInfo = platformInfo;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The zipCode
     */
    public String getZipCode() {
        return zipCode;
    }

    /**
     *
     * @param zipCode
     * The zipCode
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     *
     * @return
     * The address
     */
    public String getAddress() {
        return address;
    }

    /**
     *
     * @param address
     * The address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     *
     * @return
     * The address2
     */
    public String getAddress2() {
        return address2;
    }

    /**
     *
     * @param address2
     * The address2
     */
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     *
     * @return
     * The phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     *
     * @param phone
     * The phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     *
     * @return
     * The androidDeviceToken
     */
    public String getAndroidDeviceToken() {
        return androidDeviceToken;
    }

    /**
     *
     * @param androidDeviceToken
     * The androidDeviceToken
     */
    public void setAndroidDeviceToken(String androidDeviceToken) {
        this.androidDeviceToken = androidDeviceToken;
    }

    public String getLogoutDeviceToken() {
        return logoutDeviceToken;
    }

    public void setLogoutDeviceToken(String logoutDeviceToken) {
        // Kept apart from androidDeviceToken; no constructor sets it, so it stays "" unless this
        // setter is called.
        this.logoutDeviceToken = logoutDeviceToken;
    }

    public OptInOptionBean getOptInOptions() {
        return optInOptions;
    }

    public void setOptInOptions(OptInOptionBean optInOptions) {
        this.optInOptions = optInOptions;
    }
}
