/*
 * Stand-in for the IBM Bluemix push client's MFPPushNotificationStatusListener.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

public interface MFPPushNotificationStatusListener {
    void onStatusChange(String messageId, MFPPushNotificationStatus status);
}
