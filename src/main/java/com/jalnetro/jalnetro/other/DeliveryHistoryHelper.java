package com.jalnetro.jalnetro.other;

import android.content.Context;

import com.jalnetro.jalnetro.beans.response.UserAddressesBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * DeliveryHistoryHelper is created for reading and saving delivery history:
 * list of postCodes and addresses by UserAddressesBean
 * ArrayList<String> getPostodes(Context context) - get list of postCodes
 * void savePostcodes(Context context, ArrayList<String> postcodes, String postcode) - save list of postCodes
 * ArrayList<UserAddressesBean> getAddresses(Context context) - get list of Addresses
 * void saveAddresses(Context context, ArrayList<UserAddressesBean> addressesList, UserAddressesBean address) - save list of Addresses
 * */
public class DeliveryHistoryHelper {

    /**
     * These files are separate from the one DeliveryAddressesHistory uses.
     */
    private static final String FILE_NAME_POSTCODE = "postCodes.ser";
    private static final String FILE_NAME_ADDRESSES = "addresses.ser";
    /**
     * Each saved list keeps at most this many entries, most recent first.
     */
    private static final int MAX_SIZE = 3;

    /**
     * Load postCodes from file
     *
     * @param context            the app context
     * @return array of postCodes
     */
    public static ArrayList<String> getPostodes(Context context) {

        ArrayList<String> postcodes;
        if (context != null) {
            try (FileInputStream fis = context.openFileInput(FILE_NAME_POSTCODE);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                postcodes = (ArrayList<String>) ois.readObject();
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
                postcodes = new ArrayList<>();
            }
        } else {
            postcodes = new ArrayList<>();
        }

        return postcodes;
    }

    /**
     * Save postCodes to file
     *
     * @param context the app context
     * @param postcodes the array of postCodes
     * @param postcode the current order postCode
     */
    public static void savePostcodes(Context context, ArrayList<String> postcodes, String postcode) {

        if (context != null && postcodes != null && postcode != null) {
            addPostcode(postcodes, postcode);
            try (FileOutputStream fos = context.openFileOutput(FILE_NAME_POSTCODE, Context.MODE_PRIVATE);
                 ObjectOutputStream ous = new ObjectOutputStream(fos)) {
                ous.writeObject(postcodes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the postcode to the front without duplicating it. The list is trimmed to MAX_SIZE - 1
     * first, so the result holds at most 3. Example: [A, B, C] + D gives [D, A, B]; [A, B, C] + B
     * gives [B, A, C].
     */
    private static void addPostcode(ArrayList<String> postcodes, String postcode) {
        if (postcodes.isEmpty()) {
            postcodes.add(postcode);
        } else {
            if (postcodes.contains(postcode)) {
                postcodes.remove(postcode);
            }

            while (postcodes.size() >= MAX_SIZE) {
                postcodes.remove(postcodes.size() - 1);
            }

            postcodes.add(0, postcode);
        }
    }

    /**
     * Load addresses from file
     *
     * @param context            the app context
     * @return array of addresses
     */
    public static ArrayList<UserAddressesBean> getAddresses(Context context) {

        ArrayList<UserAddressesBean> addresses;
        if (context != null) {
            try (FileInputStream fis = context.openFileInput(FILE_NAME_ADDRESSES);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                addresses = (ArrayList<UserAddressesBean>) ois.readObject();
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
                addresses = new ArrayList<>();
            }
        } else {
            addresses = new ArrayList<>();
        }

        return addresses;
    }

    /**
     * Save addresses to file
     *
     * @param context the app context
     * @param addressesList the array of addresses
     * @param address the current order address
     */
    public static void saveAddresses(Context context, ArrayList<UserAddressesBean> addressesList, UserAddressesBean address) {

        // Does nothing if any argument is null, and reorders the caller's list in place before
        // writing.
        if (context != null && addressesList != null && address != null) {
            addAddresses(addressesList, address);
            try (FileOutputStream fos = context.openFileOutput(FILE_NAME_ADDRESSES, Context.MODE_PRIVATE);
                 ObjectOutputStream ous = new ObjectOutputStream(fos)) {
                ous.writeObject(addressesList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries are matched on description only, so a new bean replaces every stored entry with the
     * same description even if other fields differ.
     */
    private static void addAddresses(ArrayList<UserAddressesBean> addressesList, UserAddressesBean address) {
        if (addressesList.isEmpty()) {
            addressesList.add(address);
        } else {
            // The iterator is used so entries can be removed during traversal without a
            // ConcurrentModificationException.
            Iterator<UserAddressesBean> iterator = addressesList.iterator();
            UserAddressesBean addressesBean;
            while (iterator.hasNext()) {
                addressesBean = iterator.next();
                if (addressesBean.getDescription().equals(address.getDescription())) {
                    iterator.remove();
                }
            }
            while (addressesList.size() >= MAX_SIZE) {
                addressesList.remove(addressesList.size() - 1);
            }
            addressesList.add(0, address);
        }
    }
}
