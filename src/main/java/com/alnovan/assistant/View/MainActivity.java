/*
 * Hosts three pages in a ViewPager (registration, incident, history) that share one
 * MySQLiteHelper, and sets up push notifications. After phone-state permission and a network
 * check, initPushNotifications initializes the push SDK and builds the listener, and
 * registerDevice registers the device. The device id from that response is stored in deviceID and
 * passed to the registration page, and IncidentFragment reads it later. An incoming push marks the
 * matching local incident with status "1" or adds a new row, then shows a dialog that can move to
 * the history page. onPause and onResume hold and resume listening, and onResume retries setup
 * after a delay while push is null.
 */
package com.alnovan.assistant.View;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.Model.MySQLiteHelper;
import com.alnovan.assistant.Model.User;
import com.alnovan.assistant.R;
import com.ibm.mobilefirstplatform.clientsdk.android.core.api.BMSClient;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPush;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPushException;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPushNotificationListener;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPushNotificationStatus;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPushNotificationStatusListener;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPushResponseListener;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPSimplePushNotification;

import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Number of pages; getItem maps positions 0, 1 and 2 to registration, incident and history.
     */
    static final int PAGE_COUNT = 3;
    public ViewPager pager;
    private PagerAdapter pagerAdapter;
    /**
     * Empty until registration succeeds; IncidentFragment copies it into a stored user that has no
     * device id.
     */
    public String deviceID = "";
    public MySQLiteHelper db;
    private MFPPush push;
    private MFPPushNotificationListener notificationListener;
    /**
     * Milliseconds before onResume retries push setup.
     */
    private static int TIME_OUT = 2000;
    /**
     * Request code 222 differs from the fragment's codes, so this override can pick out its own
     * phone-state grant.
     */
    private static final int STATE_PERMISSION_REQUEST_CODE = 222;
    DialogFragment dialog;

    HistoryFragment historyFragment;
    RegistrationFragment registrationFragment;
    IncidentFragment incidentFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen flags are set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        db = new MySQLiteHelper(this);
        getSupportActionBar().hide();

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With three pages kept off-screen, all three fragments stay alive, so historyFragment can
        // be refreshed when its page is selected.
        pager.setOffscreenPageLimit(3);

        // The fragments are created before the adapter asks for them, because getItem returns
        // these fields.
        registrationFragment = RegistrationFragment.newInstance(db);
        incidentFragment =  IncidentFragment.newInstance(db);
        historyFragment = HistoryFragment.newInstance(db);
        // A recreated activity gets its pages back from saved state, under the tags that
        // FragmentPagerAdapter gives them, and getItem is not called for them.
        if (savedInstanceState != null) {
            registrationFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
            incidentFragment = (IncidentFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
            historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        }



        // A registered user starts on the incident page; without one the pager opens on
        // registration.
        User user = db.getUser();

        if (user != null) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Only the history page reacts, reloading its list each time it is selected.
            public void onPageSelected(int position) {
                Log.d("myLogs", "onPageSelected, position = " + position);
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        historyFragment.fillIncidentList();
                        break;

                    default:
                        break;
                }
            }
        });

        // Push setup waits for phone-state permission; a grant arrives in
        // onRequestPermissionsResult and starts makePushRequest.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ) {
            requestReadStatePermission();

        } else {
            makePushRequest();
        }
    }

    private void requestReadStatePermission() {
        Log.d("DEBUG","requestReadStatePermission");

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, STATE_PERMISSION_REQUEST_CODE);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("DEBUG","onRequestPermissionsResult");
        // Only a single granted result under this activity's code starts push setup; every result
        // is still passed on to super.
        if (requestCode == STATE_PERMISSION_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makePushRequest();

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void makePushRequest() {

        // With no network the settings prompt is shown and push stays null, so onResume retries
        // setup after the delay.
        if (networkEnabled()) {
            initPushNotifications();

        } else {
            Log.d("DEBUG", "Network Disabled!");

            buildMessageNoNetWork();
        }

    }

    private boolean networkEnabled() {


        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    };



    private void buildMessageNoNetWork() {


        // The button opens the general settings screen; onResume then retries push setup while
        // push is still null.
        dialog = QuestionAlertDialogFragment.newInstance("",
                getResources().getString(R.string.no_cell),
                getResources().getString(R.string.enable_networking),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent callNetWorkSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        dialog.dismiss();



                        startActivity(callNetWorkSettingsIntent);
                    }
                });

        dialog.show(getFragmentManager(), null);



    }



    private void initPushNotifications() {

        /*
         * Initialize the BMS SDK with the context of the application and the region.
         */
        BMSClient.getInstance().initialize(this, ".ng.bluemix.net");

		/*
         * Initialize the Push client SDK with the app GUID and client secret
         * taken from the string resources.
		 */
        push = MFPPush.getInstance();
        push.initialize(getApplicationContext(), getResources().getString(R.string.APP_GUID), getResources().getString(R.string.CLIENT_SECRET));

		/*
		 * The onReceive method will be called when a push notification is
		 * received.
		 */
        notificationListener = new MFPPushNotificationListener() {

            @Override
            public void onReceive(MFPSimplePushNotification message) {
                Log.i(TAG, "2131230853: "
                        + message.toString());
                Log.i(TAG, "======================================");

                // A null or empty payload changes nothing in the database, but the alert dialog
                // below is still shown.
                String payLoad = message.getPayload();
                if (payLoad != null && !payLoad.isEmpty()) {
                    Log.i(TAG, "mess getPayload: " + payLoad);

                    try {
                        JSONObject payload = new JSONObject(payLoad);
                        // The payload must hold "idIncident" as a string of a long, e.g.
                        // {"idIncident":"42"} gives 42; a missing key throws JSONException, which
                        // is printed.
                        Long idIncident = Long.valueOf(payload.getString("idIncident"));

                        if(idIncident != null){
                            Log.i(TAG, "idIncident: " + idIncident.toString());

                            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                            // The id from the payload is looked up in the local helper.
                            Incident incident = db.getIncident(idIncident);

                            Log.i(TAG, "Found incident: " + incident);

                            if(incident!=null){
                                incident.setStatus("1");
                                incident.setTime(timestamp);
                                // The found incident is written back to its own row.
                                db.updateIncident(incident);

                            } else {
                                // With no matching row, a new incident is stored with only status
                                // "1", the current time and the payload id as its server id; no
                                // user or coordinates are set.
                                Incident i = new Incident();
                                i.setStatus("1");
                                i.setTime(timestamp);
                                i.setServerId(idIncident);

                                db.addIncident(i);
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Update the UI from the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog shows the notification's alert text, and its OK button leads
                        // to the history page.
                        new AlertDialog.Builder(MainActivity.this).setTitle(
                                R.string.pushRecieved).setMessage(message.getAlert())
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Position 2 is the history page; the switch is animated.
                                        pager.setCurrentItem(2, true);

                                    }
                                }).show();
                    }
                });

            }

        };

        // Registration starts only after the listener exists, because the success handler starts
        // listening with it.
        registerDevice();
    }

	/*
	 * Start and stop listening to push notifications based on the
	 * activity lifecycle.
	 */

    @Override
    protected void onPause() {
        super.onPause();
        if (push != null) {
            // Holds notifications while paused; push is null if setup never ran or registration
            // failed.
            push.hold();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (push != null) {
            // Resumes delivery to the listener built in initPushNotifications.
            push.listen(notificationListener);
        }else {
            // While push is null, because setup never ran or registration failed, each resume
            // tries setup again after TIME_OUT.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    initPushNotifications();


                }
            }, TIME_OUT);

        }
    }

    /*
     * Registers the device with the Push service and starts listening
     * for notifications once registration succeeds.
     */
    public void registerDevice() {

        if (push == null) {
            // Push has not been initialized even once or this is the first time
            // for an application instance
            push = MFPPush.getInstance();
        }

        MFPPushResponseListener<String> registrationResponselistener = new MFPPushResponseListener<String>() {

            @Override
            public void onSuccess(String response) {

                // The response text is split on "Text: " and the part after it is parsed as JSON;
                // e.g. "... Text: {"userId":"u","deviceId":"d"}" gives deviceID "d".
                String[] resp = response.split("Text: ");
                try {
                    JSONObject responseJSON = new JSONObject(resp[1]);
                    Log.d(TAG, "Device Registered Successfully with USER ID: "
                            + responseJSON.getString("userId"));
                    deviceID = responseJSON.getString("deviceId");

                    // Only a non-empty id is handed to the registration page, whose fragment may
                    // be one restored from saved state.
                    if(deviceID != null && !deviceID.isEmpty()) {
                        registrationFragment.setDevID(deviceID);
                    }


                    Log.d(TAG, "Device Registered Successfully with DEVICE ID: "
                            + deviceID);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                Log.i(TAG, "Successfully registered for push notifications, "
                        + response);



                if (!response.isEmpty()) {

                }
                // Now client can send and receive push notifications

                push.listen(notificationListener);

            }

            @Override
            public void onFailure(MFPPushException exception) {
                String errLog = "Error registering for push notifications: ";
                String errMessage = exception.getErrorMessage();
                int statusCode = exception.getStatusCode();

                // Known status codes get a hint; e.g. a 404 whose message contains
                // "PushApplication" gets the application-id hint, and any other code is logged
                // with its message.
                if (statusCode == 401) {
                    errLog += "Cannot authenticate successfully with Bluemix Push instance, ensure your CLIENT SECRET was set correctly.";
                } else if (statusCode == 404
                        && errMessage.contains("Push GCM Configuration")) {
                    errLog += "Push GCM Configuration does not exist, ensure you have configured GCM Push credentials on your Bluemix Push dashboard correctly.";
                } else if (statusCode == 404
                        && errMessage.contains("PushApplication")) {
                    errLog += "Cannot find Bluemix Push instance, ensure your APPLICATION ID was set correctly and your phone can successfully connect to the internet.";
                } else if (statusCode >= 500) {
                    errLog += "Bluemix and/or your Push instance seem to be having problems, please try again later.";
                } else {
                    errLog += exception.getStatusCode() + ", "
                            + exception.getErrorMessage();
                }

                Log.e(TAG, errLog);
                // Clearing push makes the next onResume try setup again.
                push = null;

            }

        };

        // The device is registered under a fixed user id string; the outcome arrives later through
        // the listener above.
        push.registerDeviceWithUserId("Sample UserID",
                registrationResponselistener);


        // Status changes of delivered messages are only logged.
        push.setNotificationStatusListener(new MFPPushNotificationStatusListener() {
            @Override
            public void onStatusChange(String messageId, MFPPushNotificationStatus status) {
                Log.d(TAG, "messageId: " + messageId + ", status: " + status);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex is installed when the base context is attached, before the activity loads other
        // classes.
        MultiDex.install(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Returns the fragments held in the activity's fields rather than creating new ones.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are " _ " followed by the index, e.g. " _ 1".
            return (" _ " + position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = registrationFragment;

                    break;
                case 1:
                    fragment = incidentFragment;

                    break;
                case 2:
                    fragment = historyFragment;


                    break;
                // Any position past 2 falls back to the registration page.
                default:
                    fragment = registrationFragment;

                    break;
            }
            return fragment;
        }

    }

}
