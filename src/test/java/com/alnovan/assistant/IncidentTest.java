/*
 * Checks the main button's send path against a local HTTP server listening on the app's service
 * URL. Each test starts with the needed permissions granted and GPS enabled with a known location.
 * Each press must then leave a toast, a stored incident and a posted JSON body, or a dialog when
 * something is missing. A press first needs a stored user, then network, then GPS, then a
 * location. Only then does the incident go to the service, and the id the service returns is
 * stored with it.
 */
package com.alnovan.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.View.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import assistanceservice.AssistanceService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main button sends a help request to the assistance service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTest {

    private AssistanceService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private LocationManager locationManager;
    private Location location;

    @Before
    public void setUp() throws Exception {
        // Started before launch so the service is already listening when the app first posts.
        service = new AssistanceService(App.serviceUrl());
        controller = App.launch(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = controller.get();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is set up. Its last known location is what a press reads.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.75);
        location.setLongitude(37.62);
        // Stamped with the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDown() {
        // Frees the port for the next test's server.
        service.stop();
    }

    /** Presses the main button and runs the app until a toast shows. */
    private String press() throws Exception {
        // Clears earlier toasts so that waitFor below waits for this press's own toast.
        ShadowToast.reset();
        activity.findViewById(R.id.mainbutton).performClick();
        // The post runs off the main thread, so the test polls instead of idling once.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachPressSendsAnIncidentAndStoresTheIdTheServiceGave() throws Exception {
        activity.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));

        assertEquals(activity.getString(R.string.thanks_for_call), press());
        // After the send completes, the progress dialog has been dismissed.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(activity.getString(R.string.thanks_for_call), press());

        List<String> sent = service.getIncidents();
        assertEquals(2, sent.size());
        // The posted JSON carries the coordinates and the user's fields.
        assertTrue(sent.get(0), sent.get(0).contains("\"latitude\":55.75") && sent.get(0).contains("\"longitude\":37.62"));
        assertTrue(sent.get(0), sent.get(0).contains("\"surname\":\"Ivanov\""));
        // A send also stores the activity's device id in the user.
        assertEquals(activity.deviceID, activity.db.getUser().getDeviceId());

        List<Incident> incidents = activity.db.getAllIncidents();
        assertEquals(2, incidents.size());
        for (int i = 0; i < 2; i++) {
            // The server numbers incidents 1, 2, … in arrival order, so list entry i holds server
            // id i + 1 and status "0".
            assertEquals(Long.valueOf(i + 1), incidents.get(i).getServerId());
            assertEquals("0", incidents.get(i).getStatus());
            assertEquals(55.75, incidents.get(i).getLatitude(), 0);
        }
    }

    @Test
    public void aPressAfterOneWithoutAFixSendsTheIncident() throws Exception {
        activity.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));
        // With no last known location, a press stores and sends nothing.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        activity.findViewById(R.id.mainbutton).performClick();
        // Only idled, because this press shows no toast to wait for.
        App.idle();
        assertTrue(activity.db.getAllIncidents().isEmpty());

        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // The next press, with the location back, sends normally.
        assertEquals(activity.getString(R.string.thanks_for_call), press());
        assertEquals(1, service.getIncidents().size());
    }

    @Test
    public void aResumeWhileTheSendIsPendingSendsNoSecondIncident() {
        activity.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));
        List<Runnable> sends = new ArrayList<>();
        // Sends are collected instead of executed, so the pause and resume happen while the first
        // send is still pending.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        activity.findViewById(R.id.mainbutton).performClick();

        controller.pause().resume();
        // Lets delayed main-looper work from the resume run before the held sends do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        sends.forEach(Runnable::run);
        App.idle();
        // Only the one pressed incident is stored and posted, so resuming started no second send.
        assertEquals(1, activity.db.getAllIncidents().size());
        assertEquals(1, service.getIncidents().size());
    }

    @Test
    public void withoutStoredUserAsksToRegisterAndSendsNothing() throws Exception {
        // With no stored user, the press only asks for registration.
        assertEquals(activity.getString(R.string.reg_needed), press());
        assertTrue(service.getIncidents().isEmpty());
        assertTrue(activity.db.getAllIncidents().isEmpty());
    }

    @Test
    public void withServiceDownKeepsTheIncidentWithoutServerId() throws Exception {
        activity.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));
        // Stopped before the press, so the post fails.
        service.stop();

        assertEquals(activity.getString(R.string.service_not_in_reach), press());
        List<Incident> incidents = activity.db.getAllIncidents();
        assertEquals(1, incidents.size());
        // The incident is still stored locally, with no server id.
        assertNull(incidents.get(0).getServerId());
    }

    @Test
    public void withGpsOrNetworkOffShowsTheirDialogs() {
        activity.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS off: the press shows no_gps, whose button opens the location settings.
        assertDialogOpens(R.string.no_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // GPS is still off for this press, so seeing no_cell shows the network is checked before
        // GPS.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertDialogOpens(R.string.no_cell, Settings.ACTION_SETTINGS);
        // Neither press stored an incident.
        assertTrue(activity.db.getAllIncidents().isEmpty());
    }

    private void assertDialogOpens(int message, String settingsAction) {
        activity.findViewById(R.id.mainbutton).performClick();
        App.idle();
        App.assertDialogOpensSettings(activity, message, settingsAction);
    }
}
