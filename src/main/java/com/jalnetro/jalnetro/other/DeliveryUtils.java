package com.jalnetro.jalnetro.other;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

import java.util.ArrayList;

/**
 * Class with method for delivery utilities. It's used for getting information about the delivery type and addresses.
 */

public class DeliveryUtils {
    /**
     * The deliveryMode value that means zone-based delivery.
     */
    private static final int ZONE_BASE_DELIVERY_MODE = 1;

    /**
     * Create the delivery addresses.
     *
     * @param userAddressesBean - current chosen address
     * @return the delivery address
     */
    public static String createZoneBaseAddress1(UserAddressesBean userAddressesBean) {
        String deliveryAddress1 = "";
        String streetNumber = "";
        if (userAddressesBean != null) {
            deliveryAddress1 = getZoneBaseDeliveryAddressesInfo(userAddressesBean, "route");
            streetNumber = getZoneBaseDeliveryAddressesInfo(userAddressesBean, "street_number");
        }
        deliveryAddress1 += " " + streetNumber + " ";
        return deliveryAddress1;
    }

    /**
     * Create the delivery addresses.
     *
     * @param userAddressesBean - current chosen address
     * @return the delivery address
     */
    public static String createZoneBaseAddress2(UserAddressesBean userAddressesBean) {
        String deliveryAddress2 = "";
        String city = "";
        if (userAddressesBean != null) {
            deliveryAddress2 = getZoneBaseDeliveryAddressesInfo(userAddressesBean, "postal_code");
            city = getZoneBaseDeliveryAddressesInfo(userAddressesBean, "sublocality");
            if (city.isEmpty()) {
                city = getZoneBaseDeliveryAddressesInfo(userAddressesBean, "locality");
            }
        }
        deliveryAddress2 += " " + city;
        return deliveryAddress2;
    }

    /**
     * Returns "" when there is no geocode data or no component of the requested type.
     */
    private static String getZoneBaseDeliveryAddressesInfo(UserAddressesBean userAddressBean, String key) {
        String info = "";
        if (userAddressBean.getGeocodeBean() != null) {
            ArrayList<GeocodeBean.AddressComponent> address = userAddressBean.getGeocodeBean().getAddressComponents();
            for (int i = 0; i < address.size(); i++) {
                //keep the long name of the last component having the requested type
                ArrayList<String> types = address.get(i).getTypes();
                for (int j = 0; j < types.size(); j++) {
                    if (types.get(j).equals(key)) {
                        info = address.get(i).getLongName();
                    }
                }
            }
        }
        return info;
    }


    /**
     * Check if is zone base delivery mode.
     *
     * @param deliveryMode - delivery mode which is checked
     * @return is selected delivery mode zone based or not
     */
    public static boolean isZoneBaseDeliveryMode(int deliveryMode) {
        return deliveryMode == ZONE_BASE_DELIVERY_MODE;
    }

    /**
     * Get hint based on restaurant country.
     *
     * @param restaurantBean where from the country is taken
     * @return hint resource id for error, hint etc.
     */
    public static int getHint(RestaurantBean restaurantBean) {
        int hintId;
        // The country and its code must be non-null. Codes are matched case-sensitively, and any
        // code not listed falls back to the Danish hint.
        switch (restaurantBean.getCountry().getCode()) {
            case "GB":
                hintId = R.string.delivery_areas_great_britain_hint;
                break;
            case "DE":
                hintId = R.string.delivery_areas_denmark_hint;
                break;
            case "IE":
                hintId = R.string.delivery_areas_ireland_hint;
                break;
            case "SE":
                hintId = R.string.delivery_areas_sweden_hint;
                break;
            case "FR":
                hintId = R.string.delivery_areas_france_hint;
                break;
            case "AT":
                hintId = R.string.delivery_areas_austrian_hint;
                break;
            case "DK":
            default:
                hintId = R.string.delivery_areas_danish_hint;
                break;
        }
        return hintId;
    }

    /**
     * Checks if delivery type is available in chosen restaurant
     *
     * @param restaurantBean - chosen restaurant
     * @return is delivery available or not
     */
    public static boolean isDeliveryPossible(RestaurantBean restaurantBean) {
        // restaurantBean must not be null.
        return restaurantBean.isCanDelivery();
    }
}
