/*
 * Stand-in for the IBM Bluemix push client's MFPPushResponseListener: the answer to a call.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

public interface MFPPushResponseListener<T> {
    void onSuccess(T response);

    void onFailure(MFPPushException exception);
}
