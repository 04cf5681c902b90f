/*
 * Sends a help request. A press on the main image checks phone-state permission, registration,
 * network and GPS, then reads the last known location through a Google API client. It stores an
 * Incident through the SQLite helper and hands it to IncidentPresenter for sending. Control runs
 * makeHelpRequest → getCoordinates → onConnected → getCurrentLocation → createIncident, and
 * permission prompts and settings dialogs can break that chain; onRequestPermissionsResult and the
 * delayed retry in onResume pick it up again. The inProgress flag, the current user and the last
 * incident are shared across these callbacks, and the presenter's call to requestResult closes the
 * spinner and records the server id on success.
 */
package com.alnovan.assistant.View;

import android.Manifest;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.Model.MySQLiteHelper;
import com.alnovan.assistant.Model.User;
import com.alnovan.assistant.Presenter.IncidentPresenter;
import com.alnovan.assistant.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.sql.Timestamp;

public class IncidentFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, IncidentPresenter.View {

    /**
     * Static and set only by newInstance, so every instance of this fragment shares it, and it
     * stays null if the fragment is created any other way.
     */
    private static MySQLiteHelper database;
    private User user;
    private Incident incident;
    private ImageView mainButton;
    private ProgressDialog progressBar;
    GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private static final int PERMISSION_REQUEST_CODE = 555;
    private static final int STATE_PERMISSION_REQUEST_CODE = 333;
    DialogFragment dialog;
    private View view;
    /**
     * True from a button press until the incident is stored for sending. onResume reads it to
     * restart the request after the user returns from a settings screen or a permission prompt.
     */
    private boolean inProgress=false;
    /**
     * Delay in milliseconds before onResume retries a pending request.
     */
    private static int TIME_OUT = 2000;


    IncidentPresenter incidentPresenter;


    /**
     * The fragment gets no arguments bundle; the helper is kept only in the static field.
     */
    public static IncidentFragment newInstance(MySQLiteHelper db) {

        IncidentFragment fragment = new IncidentFragment();
        database = db;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each newly created fragment starts with no pending request.
        inProgress = false;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_incident,container,false);
        mainButton = (ImageView) view.findViewById(R.id.mainbutton);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DEBUG", "Main Button Pressed!!!");

                // This is set before any check, so a refused or unfinished request is retried on
                // every later onResume until its incident is stored for sending.
                inProgress = true;

                // Phone-state permission is checked before anything else; a later grant under
                // STATE_PERMISSION_REQUEST_CODE is handled in onRequestPermissionsResult, which
                // resumes at makeHelpRequest.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED ) {
                    requestReadStatePermission();

                } else {
                    makeHelpRequest();
                }
            }
        });

        // The presenter is made once and kept when the view is inflated again.
        if (incidentPresenter==null) {
            incidentPresenter = new IncidentPresenter(this);
        }

        return view;
    }



    private void requestReadStatePermission() {
        Log.d("DEBUG","requestReadStatePermission");

        // The request is made through the hosting activity with code 333, which
        // onRequestPermissionsResult below matches.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, STATE_PERMISSION_REQUEST_CODE);


    }

    private void makeHelpRequest() {

        // The user is read again on every attempt and kept in the field, so createIncident can
        // attach it later in the chain.
        user = database.getUser();

        // With no registered user nothing else is checked and inProgress stays true, so the
        // request is tried again on each resume.
        if (user == null){
            Toast.makeText(getContext(), getResources().getString(R.string.reg_needed), Toast.LENGTH_SHORT).show();
        } else {

            // A missing device id is filled from the id MainActivity got from push registration,
            // then saved; that id is an empty string until registration succeeds.
            if (user.getDeviceId() == null) {

                MainActivity mac = (MainActivity) getActivity();

                user.setDeviceId(mac.deviceID);
                Log.d("DEBUG","deviceID = " +   mac.deviceID);
                database.updateUser(user);
            }


            // Network is checked before GPS, so with both off only the network dialog appears, and
            // the GPS check comes on the next retry.
            if (networkEnabled()) {
                Log.d("DEBUG", "Network Enabled!");
                if (gpsEnabled()) {
                    Log.d("DEBUG", "GPS Enabled!");
                    getCoordinates();
                } else {
                    Log.d("DEBUG", "GPS Disabled!");
                    buildMessageNoGPS();
                }
            } else {
                Log.d("DEBUG", "Network Disabled!");
                buildMessageNoNetWork();
            }
        }
    }

    private boolean gpsEnabled() {

        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Any exception from the provider check counts as GPS off.
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled;
    };

    private boolean networkEnabled() {


        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    };

    private void buildMessageNoNetWork() {


        // The dialog is kept in a field so onResume can close it; its button opens the general
        // settings screen, and the retry in onResume checks again when the user comes back.
        dialog = QuestionAlertDialogFragment.newInstance("",
                getContext().getResources().getString(R.string.no_cell),
                getContext().getResources().getString(R.string.enable_networking),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent callNetWorkSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        dialog.dismiss();


                        startActivity(callNetWorkSettingsIntent);
                    }
                });

        dialog.show(getActivity().getFragmentManager(), null);



    }

    private void buildMessageNoGPS() {



        // Works like the network prompt but opens the location source settings.
        dialog = QuestionAlertDialogFragment.newInstance("",
                getContext().getResources().getString(R.string.no_gps),
                getContext().getResources().getString(R.string.enable_networking),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent callGPSSettingsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        dialog.dismiss();


                        startActivity(callGPSSettingsIntent);
                    }
                });

        dialog.show(getActivity().getFragmentManager(), null);



    }

    /**
     * Closes any leftover prompt and, after TIME_OUT (2000 ms), repeats the whole request
     * if one is still pending. That repeat re-checks network and GPS after a settings visit.
     */
    @Override
    public void onResume()  {
        super.onResume();

        try {
            if (dialog!=null) {
                dialog.dismiss();
            }

            // The Handler is created on the main thread, so makeHelpRequest runs there after the
            // delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(inProgress)makeHelpRequest();

                }
            }, TIME_OUT);

        }catch (Exception e){
            // Any exception while closing the dialog or scheduling the retry is only logged.
            Log.e("Error", e.toString());
        }

    }

    /**
     * One client is reused across presses. Each press connects it again, or goes straight on while
     * it is still connected, and onConnected continues the flow.
     */
    private void getCoordinates(){
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // A client left connected by an earlier press without a fix goes straight to onConnected,
        // since connect() does nothing on a client that is already connected.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only logs the position; the request flow reads getLastLocation instead.
        Log.d("Location: ", "Lat "+location.getLatitude()+" Lon "+location.getLongitude());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.d("DEBUG","onConnected");
        // Permission is asked only when both fine and coarse are missing. getCurrentLocation runs
        // right after either way and does nothing until one is granted; the grant leads back to it
        // through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestMultiplePermissions();

        }

        getCurrentLocation();
    }

    private void getCurrentLocation() {
        Log.d("DEBUG","getCurrentLocation");
        // Either fine or coarse permission is enough to read the last location.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // getLastLocation may return null if no fix is cached. In that case nothing is sent,
            // the client stays connected until the next press or onDestroy, and inProgress stays
            // true.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                // Do work with current location
                Log.d("Location: ", "Lat "+mLastLocation.getLatitude()+" Lon "+ mLastLocation.getLongitude());

                try {
                    // An IOException here is only printed, and the client is still disconnected
                    // below.
                    createIncident(user, mLastLocation);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // After this disconnect, the next press connects again through getCoordinates.
                mGoogleApiClient.disconnect();
            }
        }
    }

    public void requestMultiplePermissions(){
        Log.d("DEBUG","requestMultiplePermissions");

        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("DEBUG","onRequestPermissionsResult");
        // Exactly one granted result is needed for the phone-state request; a denial leaves the
        // request to the next press or resume retry.
        if (requestCode == STATE_PERMISSION_REQUEST_CODE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makeHelpRequest();

        }

        // Both results must be granted for the location request; granting only one does not resume
        // here, though getCurrentLocation itself accepts either.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getCurrentLocation();

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void createIncident(User user, Location mLastLocation) throws IOException {

        // A new Incident replaces the previous one, and requestResult updates whichever is in this
        // field.
        incident = new Incident();
        incident.setUser(user);
        // The time is the device clock when the incident is created, not the time of the location
        // fix.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        incident.setTime(timestamp);
        incident.setLatitude(mLastLocation.getLatitude());
        incident.setLongitude(mLastLocation.getLongitude());


        // The local row is written before sending, so a failed send still leaves the incident
        // stored.
        long newRowId = database.addIncident(incident);
        // The request is stored and goes to the send below, so a resume must not repeat it.
        inProgress = false;

        // The row id from the helper ties this object to its row for updateIncident in
        // requestResult.
        incident.setId(newRowId);

        Log.d("Incident to send ", incident.toString());

        showProgressBar();


            try {
                // The presenter's answer arrives through requestResult; only an IOException thrown
                // by this call is handled here.
                incidentPresenter.sendRequest(incident);

            } catch (IOException e) {
                e.printStackTrace();

                if(progressBar.isShowing()){progressBar.dismiss();}
                inProgress=false;

                Toast toast;
                toast = new Toast(getContext());
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                Toast.makeText(getContext(), getResources().getString(R.string.service_not_in_reach), Toast.LENGTH_LONG).show();

            }

    }

    private void showProgressBar() {
        Log.d("DEBUG","ProgressBar");

        // Each send makes a new spinner that cannot be cancelled; requestResult or the error path
        // above closes it.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(false);
        progressBar.setMessage(getResources().getString(R.string.send_incident_info));
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();
    }

    @Override
    public void onDestroy() {
        // Releases the location client if one was built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(getContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public Resources getResourcesFromView() {
        // Lets the presenter read string resources through the view interface.
        return getResources();
    }

    @Override
    public void requestResult(Long status) {
        // Called by the presenter; a positive status is the server's id for the incident, and
        // anything else is treated as a failed send.
        if(progressBar.isShowing()){progressBar.dismiss();}
        inProgress=false;
        Toast toast;
        toast = new Toast(getContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);

        if (status > 0){
            Toast.makeText(getContext(), getResources().getString(R.string.thanks_for_call), Toast.LENGTH_LONG).show();
            // On success the server id and status "0" are saved to the local row; MainActivity's
            // push handler later sets status "1" on the incident named in a push payload.
            incident.setServerId(status);
            incident.setStatus("0");
            database.updateIncident(incident);
            Log.d("DEBUG","Updated incident: " + incident.toString());
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.service_not_in_reach), Toast.LENGTH_LONG).show();
        }
    }


}
