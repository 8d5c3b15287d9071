/*
 * Turns each incoming GCM data message into a high-priority system notification. onMessageReceived
 * reads the order id, restaurant id, action, an "ordersAt" JSON array and the alert text from the
 * bundle, then hands them to sendNotification. The notification opens MainActivity with the order,
 * restaurant and order-list extras. A missing or non-numeric field drops the whole message with
 * only a log entry.
 */
package com.jalnetro.jalnetro.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class IwaiterGcmListenerService extends GcmListenerService {

    private static final String TAG = "IwaiterGcmListenerService";
    private static final int ACTION_ACCEPTED = 1;
    private static final int ACTION_DELAYED = 2;
    private static final int ACTION_REJECTED = 3;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // These are declared outside the try block, but they are only used inside it.
        int orderId;
        int restaurantId;
        int action;
        ArrayList<Integer> ordersAt;
        String message;

        // Integer.valueOf throws NumberFormatException on a null or non-numeric string, so any
        // absent numeric key aborts the message here. The keys must match the sender's keys
        // exactly as written.
        try {
            //get orderId
            orderId = Integer.valueOf(data.getString("orderId"));
            //get restaurantId
            restaurantId = Integer.valueOf(data.getString("restauranId"));
            //get action number
            action = Integer.valueOf(data.getString("action"));
            //get list of order ids
            ordersAt = getOrdersAt(data.getString("ordersAt"));
            //get message
            message = data.getString("alert");
            //send notification to user
            sendNotification(message, orderId, restaurantId, action, ordersAt);

        } catch (Exception e) {
            // Every parsing or notification error is caught here, so a bad message is logged and
            // skipped rather than crashing the service.
            e.printStackTrace();
            IWLogs.e(TAG, "Could not parse GCM message: " + e.toString());
        }
    }

    private void sendNotification(String message, int orderId, int restaurantId, int action,
                                  ArrayList<Integer> ordersAt) {

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already at the top of the stack,
        // clearing any activities above it, instead of stacking a new copy.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Util.EXTRA_DELAYED_ORDER_ID, orderId);
        intent.putExtra(Util.EXTRA_DELAYED_RESTAURANT_ID, restaurantId);
        // ordersAt may be null when the field is absent, empty or malformed.
        intent.putIntegerArrayListExtra(Util.ORDERS_AT, ordersAt);
        // Using orderId as the request code keeps the PendingIntents for different orders
        // separate. FLAG_CANCEL_CURRENT replaces any earlier one for the same order, so a second
        // push for order 42 carries its fresh extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, orderId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The builder and the channel creation below share the same channel id, so they must stay
        // identical.
        String channelId = "101";
        String channelDescription = "OrderYoYo";

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setContentText(message);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        mBuilder.setStyle(style);
        mBuilder.setContentIntent(contentIntent);

        // Notification channels exist only on API 26 and above; on older versions the builder's
        // channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // The channel is created only when it is missing, so later messages reuse the existing
            // channel and its settings.
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                notificationChannel = new NotificationChannel(channelId, channelDescription, importance);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (notificationManager != null) {
            // The notification id is the order id, so a new message for the same order replaces
            // the earlier notification instead of adding another.
            notificationManager.notify(orderId, mBuilder.build());
        }
    }

    /**
     * Returns null for null input, an empty array ("[]") or unparsable JSON. "[3,7]" yields [3,
     * 7]. A non-integer element throws partway through the loop, and the list built so far is
     * returned; "[3,\"x\",7]" yields [3].
     */
    private ArrayList<Integer> getOrdersAt(String ordersAtJson) {
        JSONArray array;
        ArrayList<Integer> items = null;
        try {
            if (ordersAtJson != null) {
                array = new JSONArray(ordersAtJson);
                if (array.length() > 0) {
                    items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(array.getInt(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

}
