/*
 * Stand-in for the IBM Bluemix push client's MFPPushNotificationStatus: where a message stands.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

public enum MFPPushNotificationStatus {
    /** Held while the app does not listen. */
    QUEUED,
    /** Handed to the app's listener. */
    RECEIVED
}
