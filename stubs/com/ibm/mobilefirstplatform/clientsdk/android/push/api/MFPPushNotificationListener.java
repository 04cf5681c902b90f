/*
 * Stand-in for the IBM Bluemix push client's MFPPushNotificationListener: gets each push message.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

public interface MFPPushNotificationListener {
    void onReceive(MFPSimplePushNotification message);
}
