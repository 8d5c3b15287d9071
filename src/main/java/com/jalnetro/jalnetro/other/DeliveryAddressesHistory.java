package com.jalnetro.jalnetro.other;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to hold delivery history and contains methods to save/load from file
 */
public class DeliveryAddressesHistory implements Serializable {

    /**
     * The whole object is serialized with no explicit serialVersionUID. Changing the fields makes
     * older files fail to load, and loadFromFile then returns an empty history.
     */
    private static final String FILE_NAME = "hist";
    private static final String TAG = DeliveryAddressesHistory.class.getSimpleName();
    /**
     * Each list keeps at most this many entries, newest first.
     */
    private static final int MAX_HISTORY_SIZE = 10;

    private List<String> mAddresses = new ArrayList<>();
    private List<String> mPhones = new ArrayList<>();

    /**
     * Get list od pure delivery addresses
     *
     * @return the list of delivery addresses
     */
    public List<String> getAddresses() {
        return mAddresses;
    }

    /**
     * Get list of phones
     *
     * @return the list of phones
     */
    public List<String> getPhones() {
        return mPhones;
    }

    /**
     * Add to history
     *
     * @param address the address to add
     * @param phone   the phone to add
     */
    public void addToHistory(String address, String phone) {
        // Addresses and phones are parallel lists. Both are added to and trimmed together, so
        // index i in one matches index i in the other. Duplicates and nulls are kept as given.
        addToHistory(mAddresses, address);
        addToHistory(mPhones, phone);
    }

    /**
     * Add string to list and list reduces size
     *
     * @param list the list where to add
     * @param val  the value to add
     */
    private void addToHistory(List<String> list, String val) {
        list.add(0, val);

        // Drops the oldest entries from the tail. For example, adding an 11th entry removes the
        // one at index 10.
        while (!list.isEmpty() && list.size() > MAX_HISTORY_SIZE) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Load delivery addresses history from file
     *
     * @param ctx the app context
     * @return the loaded object or new if some error occured
     */
    public static DeliveryAddressesHistory loadFromFile(Context ctx) {

        DeliveryAddressesHistory deliveryAddressesHistory = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(ctx.openFileInput(FILE_NAME));

            deliveryAddressesHistory = (DeliveryAddressesHistory) ois.readObject();
        } catch (Exception e) {
            // A missing file on first run, corrupt data or a changed class all end in a fresh
            // empty history, not an error.
            IWLogs.w(TAG, "Could not load delivery history: " + e.getMessage());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Also covers a file that deserializes to null.
        if (deliveryAddressesHistory == null) {
            deliveryAddressesHistory = new DeliveryAddressesHistory();
        }

        return deliveryAddressesHistory;
    }

    /**
     * Save object to file
     *
     * @param ctx the app context
     */
    public void saveToFile(Context ctx) {
        ObjectOutputStream oos = null;

        try {
            // MODE_PRIVATE replaces the previous file on each save. Failures are only printed, so
            // the history is simply not persisted.
            oos = new ObjectOutputStream(ctx.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
            oos.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
