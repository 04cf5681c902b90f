/*
 * Stand-in for the IBM Bluemix push client (MFPPush), which no registry serves and whose push
 * service can't be had here. It plays the service's part on this device: registration answers with
 * the user id and a device id made from this device, and sendMessage delivers a message to the
 * listener, or holds it until the next listen while the app holds.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MFPPush {
    private static final MFPPush instance = new MFPPush();

    private Context context;
    private String appGUID;
    private String clientSecret;
    private MFPPushNotificationListener listener;
    private MFPPushNotificationStatusListener statusListener;
    private final List<MFPSimplePushNotification> held = new ArrayList<MFPSimplePushNotification>();
    private int messageCount;

    public static MFPPush getInstance() {
        return instance;
    }

    public void initialize(Context context, String appGUID, String clientSecret) {
        this.context = context;
        this.appGUID = appGUID;
        this.clientSecret = clientSecret;
    }

    /**
     * Answers with a text holding "Text: " and a JSON object with the user id and this device's id,
     * which is derived from the device's ANDROID_ID and the app's GUID.
     */
    public void registerDeviceWithUserId(String userId, MFPPushResponseListener<String> responseListener) {
        if (appGUID == null || appGUID.isEmpty()) {
            responseListener.onFailure(new MFPPushException("PushApplication not found", 404));
            return;
        }
        if (clientSecret == null || clientSecret.isEmpty()) {
            responseListener.onFailure(new MFPPushException("Unauthorized", 401));
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // A device without an ANDROID_ID gets an id made once and kept in the app's preferences.
            SharedPreferences preferences = context.getSharedPreferences("MFPPush", Context.MODE_PRIVATE);
            androidId = preferences.getString("androidId", UUID.randomUUID().toString());
            preferences.edit().putString("androidId", androidId).apply();
        }
        String deviceId = UUID.nameUUIDFromBytes((androidId + appGUID).getBytes()).toString();
        try {
            JSONObject registration = new JSONObject().put("userId", userId).put("deviceId", deviceId);
            // The answer comes before this method returns, unlike the IBM client, which answers
            // after a call to the push service.
            responseListener.onSuccess("Status: 201 Text: " + registration);
        } catch (JSONException e) {
            responseListener.onFailure(new MFPPushException(e.getMessage(), 500));
        }
    }

    public void setNotificationStatusListener(MFPPushNotificationStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /** Starts delivery, first handing over the messages held meanwhile. */
    public void listen(MFPPushNotificationListener notificationListener) {
        listener = notificationListener;
        List<MFPSimplePushNotification> waiting = new ArrayList<MFPSimplePushNotification>(held);
        held.clear();
        for (MFPSimplePushNotification message : waiting) {
            deliver(message);
        }
    }

    /** Stops delivery; messages are held until the next listen. */
    public void hold() {
        listener = null;
    }

    /** The push service's part: sends this device a message with an alert text and a JSON payload. */
    public void sendMessage(String alert, String payload) {
        deliver(new MFPSimplePushNotification(String.valueOf(++messageCount), alert, payload));
    }

    private void deliver(MFPSimplePushNotification message) {
        MFPPushNotificationStatus status;
        if (listener == null) {
            held.add(message);
            status = MFPPushNotificationStatus.QUEUED;
        } else {
            listener.onReceive(message);
            status = MFPPushNotificationStatus.RECEIVED;
        }
        if (statusListener != null) {
            statusListener.onStatusChange(message.getId(), status);
        }
    }
}
