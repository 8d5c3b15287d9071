/*
 * Wraps one MixpanelAPI instance to send the app's analytics: named events with JSON properties,
 * people-profile updates and revenue charges. Each tracking method builds a JSONObject and sends
 * it through trackEventWithProperties, and some also update the profile or mirror the value to
 * AnalyticsHelper. Order confirmation increments profile counters and records a charge converted
 * through getCurrencyRate and setupConvertedValue. A restaurant selection registers its properties
 * as super properties, so they go with events tracked afterwards.
 */
package com.jalnetro.jalnetro.other;

import android.content.Context;

import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelHelper {

	private MixpanelAPI mixpanelInstance;
	static final String PROJECT_TOKEN = "YOUR_MIXPANEL_PROJECT_TOKEN";
	private static MixpanelHelper mixpanelHelperInstance;
	private Context mContext;

	/**
	 * Event names are passed verbatim as Mixpanel event names; the GDPR and opt-in names are also
	 * reused as AnalyticsHelper event names, so renaming one changes both.
	 */
	public static final String EVENT_HOME_NEW_USER = "Home New Users";
	public static final String EVENT_HOME_RETURNING_USER = "Home Returning Users";
	public static final String EVENT_GDPR_POP_UP = "GDPR pop-up";
	public static final String EVENT_CONFIRM_ORDER = "Confirm order";
	public static final String EVENT_RESTAURANT_SELECTED = "Restaurant selected";
	public static final String EVENT_HOME_SCREEN = "Home screen";
	public static final String EVENT_GUEST = "Guest";
	public static final String EVENT_SEARCH_ITEM = "Search";
	public static final String EVENT_DELETE_PROFILE = "Delete profile";
	public static final String EVENT_REORDER_MENU = "Reorder menu";
	public static final String EVENT_RESTAURANTS_LIST = "Restaurants list";
	public static final String EVENT_CREATE_PROFILE = "Create profile";
	public static final String EVENT_LOGIN = "Log in";
	public static final String EVENT_CONFIRM_BASKET = "Confirm basket";
    public static final String EVENT_REORDER = "Reorder";
    public static final String EVENT_MENU = "Menu";
	public static final String EVENT_SEE_MENU = "See menu";

	public static final String EVENT_BASKET_COLLECTION = "Collection";
	public static final String EVENT_BASKET_DELIVERY = "Delivery";
	public static final String EVENT_BASKET_ADDRESS_CORRECT = "Address correct";
	public static final String EVENT_BASKET_ADDRESS_INCORRECT = "Address incorrect";

	public static final String EVENT_RECOVER_PASSWORD = "Recover password";
	public static final String EVENT_RECOVER_PASSWORD_SUCCESSFUL = "Recover password successful";
	public static final String EVENT_CONTACT_INFO_OPTIN = "Contact info";
	public static final String EVENT_MY_PROFILE_OPTIN = "My Profile Optin";
	public static final String EVENT_GO_BASKET = "Go to basket";
	public static final String EVENT_REORDER_PRESSED = "Add reorder";
	public static final String EVENT_EXPAND_CATEGORIES = "Expand categories";

    /**
     * Fixed multipliers returned by getCurrencyRate for the matching codes or symbols; any other
     * currency gets 1.0 and its sums pass unconverted.
     */
    public static final double EUR_TO_DKK = 7.45;
    public static final double GBP_TO_DKK = 8.34;
    public static final double USD_TO_DKK = 6.49;

	public MixpanelHelper(Context context) {
		mixpanelInstance = MixpanelAPI.getInstance(context, PROJECT_TOKEN);
		mContext = context;
	}

    /**
     * Lazy singleton; the context of the first call is the one kept, and because the constructor
     * is public, instances built directly do not share this one.
     */
    public static MixpanelHelper getInstance(Context context) {
        if(mixpanelHelperInstance == null) {
            mixpanelHelperInstance = new MixpanelHelper(context);
        }
        return mixpanelHelperInstance;
    }

	/**
	 * Calls run in this order: alias with a null original links the id to the current distinct id,
	 * identify then sends later events under that id, and the people call points profile updates
	 * at the same id.
	 */
	public void identify (String id){
		mixpanelInstance.alias(id, null);
		mixpanelInstance.identify(id);
		mixpanelInstance.getPeople().identify(id);
	}

	private void trackEventWithProperties (String eventName, JSONObject props) {
		mixpanelInstance.track(eventName, props);
	}

	private void registerSuperProperties (JSONObject props) {
		mixpanelInstance.registerSuperProperties(props);
	}

	/**
	 * A null properties object is passed to track, so the event carries no properties of its own.
	 */
	public void logEventWithoutProps (String eventName) {
		trackEventWithProperties(eventName, null);
	}

	public void trackSearchEvent (String searchValue) {
		JSONObject props = new JSONObject();
		try {
			props.put("Term", searchValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEventWithProperties(EVENT_SEARCH_ITEM, props);
	}

	/**
	 * The label depends only on isFacebook, either "Facebook" or "Old fashioned";
	 * logCreateProfileEvent uses the same rule.
	 */
	public void logLoginEvent (boolean isFacebook) {
		JSONObject props = new JSONObject();
		try {
			String label = "Old fashioned";
			if(isFacebook) {
				label = "Facebook";
			}
			props.put("Label", label);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEventWithProperties(EVENT_LOGIN, props);
	}

	public void logCreateProfileEvent (boolean isFacebook) {
		JSONObject props = new JSONObject();
		try {
			String label = "Old fashioned";
			if(isFacebook) {
				label = "Facebook";
			}
			props.put("Label", label);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEventWithProperties(EVENT_CREATE_PROFILE, props);
	}

	public void trackReorderEvent () {
		trackEventWithProperties(EVENT_REORDER_MENU, null);
	}

	public void trackGuestEvent () {
		trackEventWithProperties(EVENT_GUEST, null);
	}

	/**
	 * Sends platform, family name, restaurant name and normalised currency as the event, registers
	 * the same object as super properties and sets the profile currency. A failed put skips every
	 * step after it. The application context must be an IWaiterApplication or the cast throws.
	 */
	public void trackRestaurantSelectedEvent (RestaurantBean restaurant) {
		JSONObject props = new JSONObject();
		try {
			props.put("Platform", "Android");
			props.put("Family", ((IWaiterApplication)mContext.getApplicationContext()).getFamilyName());
			props.put("Restaurant", restaurant.getName());
			props.put("Currency", setupCurrency(restaurant.getCurrency()));
			mixpanelInstance.getPeople().set("Currency", setupCurrency(restaurant.getCurrency()));
			trackEventWithProperties(EVENT_RESTAURANT_SELECTED, props);
			registerSuperProperties(props);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Profile property keys; those starting with $ are Mixpanel's reserved names for the profile's
     * name, email and phone.
     */
    static final String ATTRIBUTE_NAME = "$name";
    static final String ATTRIBUTE_EMAIL = "$email";
    static final String ATTRIBUTE_PHONE = "$phone";
    static final String ATTRIBUTE_ADDRESS = "Address";
    static final String ATTRIBUTE_CREATED_DATE = "Created";
    static final String ATTRIBUTE_ORDERS = "Orders";
    static final String ATTRIBUTE_TOTAL_REVENUE = "Total revenue";
	static final String ATTRIBUTE_CURRENCY = "Currency";

	/**
	 * Tracks the order event, adds orderSum to the profile's revenue total and 1 to its order
	 * count, then records a converted charge. If orderSum is NaN or infinite, JSONObject.put
	 * throws first and none of these steps run.
	 */
	public void trackConfirmOrderEvent (int numOfProducts, double orderSum, boolean isReorder, String deliveryType, String timeType, String paymenParams, RestaurantBean restaurant) {
		JSONObject props = new JSONObject();
		try {
			props.put("Quantity", numOfProducts);
			props.put("Value", orderSum);
			props.put("Reorder", isReorder);
			props.put("Delivery", deliveryType);
			props.put("Timing", timeType);
			props.put("Payment", paymenParams);
			trackEventWithProperties(EVENT_CONFIRM_ORDER, props);
			mixpanelInstance.getPeople().increment(ATTRIBUTE_TOTAL_REVENUE, orderSum);
			mixpanelInstance.getPeople().increment(ATTRIBUTE_ORDERS, 1d);

			createMultiplyCurrencyJSON(orderSum, restaurant);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackGDPRPopUpEvent (boolean isAgree) {
		JSONObject props = new JSONObject();
		String response = "No";
		if(isAgree) response = "Yes";
		try {
			props.put("Agree to marketing", response);
			trackEventWithProperties(EVENT_GDPR_POP_UP, props);
			// The same Yes/No answer is sent to AnalyticsHelper under the same key as the Mixpanel
			// property.
			AnalyticsHelper.getInstance(mContext).logEvent(EVENT_GDPR_POP_UP, "Agree to marketing", response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackMyProfileOptIn (boolean sms, boolean email, boolean push) {
		JSONObject props = new JSONObject();
		String optin = "No";
		String optinTypeKey = "Type of optin";
		// Example: sms and push true, email false gives the type "SMS; Push" and optin "Yes"; all
		// false gives an empty type and "No". Only the type string is mirrored to AnalyticsHelper.
		if(sms || email || push) optin = "Yes";
		StringBuilder param = new StringBuilder("");
		if(sms) param.append("SMS; ");
		if(email) param.append("Email; ");
		if(push) param.append("Push");
		try {
			props.put(optinTypeKey, param.toString());
			props.put("Profile optin", optin);
			trackEventWithProperties(EVENT_MY_PROFILE_OPTIN, props);
			AnalyticsHelper.getInstance(mContext).logEvent(EVENT_MY_PROFILE_OPTIN, optinTypeKey, param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void trackContactInfoEvent (boolean optin) {
		JSONObject props = new JSONObject();
		String agreeToOptinKey = "Agree to optin";
		String optinString = "No";
		if(optin) {
			optinString = "Yes";
		}
		try {
			props.put(agreeToOptinKey, optinString);
			trackEventWithProperties(EVENT_CONTACT_INFO_OPTIN, props);
			AnalyticsHelper.getInstance(mContext).logEvent(EVENT_CONTACT_INFO_OPTIN, agreeToOptinKey, optinString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Records a charge of orderSum converted by the rate, with the original currency code, amount
     * and rate as properties. Example: 100 with currency "€" gives original_currency "EUR",
     * exchange_rate 7.45 and a charge of 745.0.
     */
    private void createMultiplyCurrencyJSON (double orderSum, RestaurantBean restaurant) {
        JSONObject props = new JSONObject();
        double convertedValue = setupConvertedValue(orderSum, restaurant);
        try {
            props.put("original_currency", setupCurrency(restaurant.getCurrency()));
            props.put("original_amount", orderSum);
            props.put("exchange_rate", getCurrencyRate(restaurant));
            mixpanelInstance.getPeople().trackCharge(convertedValue, props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either the code or the symbol; any other string yields 1.0. The currency must be
     * non-null, because a switch on a null string throws NullPointerException.
     */
    private double getCurrencyRate(RestaurantBean restaurant) {
        double rate = 1.0d;
        switch(restaurant.getCurrency()) {
            case "EUR":
            case "€":
                rate = EUR_TO_DKK;
                break;
            case "GBP":
            case "£":
                rate = GBP_TO_DKK;
                break;
            case "USD":
            case "$":
                rate = USD_TO_DKK;
                break;
        }
        return rate;
    }

    /**
     * getCurrencyRate returns one of the three constants or 1.0, so the exact comparisons pick the
     * matching rate, and 1.0 matches none and leaves the sum unchanged. Example: 12.5 with "GBP"
     * gives 12.5 × 8.34 = 104.25.
     */
    private double setupConvertedValue (double orderSum, RestaurantBean restaurant) {
        if(getCurrencyRate(restaurant) == GBP_TO_DKK) {
            orderSum *= GBP_TO_DKK;
        }
        else if(getCurrencyRate(restaurant) == EUR_TO_DKK) {
            orderSum *= EUR_TO_DKK;
        }
        else if(getCurrencyRate(restaurant) == USD_TO_DKK) {
            orderSum *= USD_TO_DKK;
        }
        return orderSum;
    }

    /**
     * A null value is skipped, so the existing profile property is left as it is.
     */
    public void setUserAttribute (String key, String value) {
        if(value != null) {
            mixpanelInstance.getPeople().set(key, value);
        }
    }

	/**
	 * Sends queued events and profile updates now instead of waiting for the library's own
	 * schedule.
	 */
	public void flush () {
		mixpanelInstance.flush();
	}

	/**
	 * Turns "€" into "EUR" and "£" into "GBP"; every other string, including "$", is returned
	 * unchanged.
	 */
	private String setupCurrency (String restaurantCurrency) {
		switch(restaurantCurrency) {
			case "€":
				restaurantCurrency = "EUR";
				break;
			case "£":
				restaurantCurrency = "GBP";
				break;
		}
		return restaurantCurrency;
	}
}
