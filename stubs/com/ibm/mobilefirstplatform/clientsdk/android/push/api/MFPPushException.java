/*
 * Stand-in for the IBM Bluemix push client's MFPPushException: why the push service refused a call.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

public class MFPPushException extends Exception {
    private final int statusCode;

    public MFPPushException(String errorMessage, int statusCode) {
        super(errorMessage);
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }
}
