/*
 * Stand-in for the IBM Bluemix push client's MFPSimplePushNotification: one push message, with
 * its alert text and its JSON payload.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

public class MFPSimplePushNotification {
    private final String id;
    private final String alert;
    private final String payload;

    MFPSimplePushNotification(String id, String alert, String payload) {
        this.id = id;
        this.alert = alert;
        this.payload = payload;
    }

    String getId() {
        return id;
    }

    public String getAlert() {
        return alert;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "MFPSimplePushNotification [id=" + id + ", alert=" + alert + ", payload=" + payload + "]";
    }
}
