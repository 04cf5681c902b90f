/*
 * Stand-in for the IBM Bluemix Mobile Services client core (BMSClient), which no registry serves.
 * The push stand-in MFPPush talks to no server, so there is nothing to set up for a region.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.core.api;

import android.content.Context;

public class BMSClient {
    private static final BMSClient instance = new BMSClient();

    public static BMSClient getInstance() {
        return instance;
    }

    public void initialize(Context context, String region) {
    }
}
