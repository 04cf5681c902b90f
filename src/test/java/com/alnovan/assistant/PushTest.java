/*
 * Checks push registration and incoming push messages. A message's JSON payload carries
 * idIncident, and on arrival the app sets that incident's status to "1" and refreshes its time, or
 * adds the incident when it is unknown. It then shows the message text in a dialog whose button
 * moves the pager to the history page. Messages are sent through
 * MFPPush.getInstance().sendMessage, and the looper is idled before asserting.
 */
package com.alnovan.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.View.MainActivity;
import com.ibm.mobilefirstplatform.clientsdk.android.push.api.MFPPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Timestamp;
import java.util.List;

/** Push registration, and a push message that marks an incident taken up. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registrationGivesTheDeviceIdThatASavedUserHolds() {
        // READ_PHONE_STATE is granted, so push registration runs at launch and a device id exists
        // before the save.
        MainActivity activity = App.launch(Manifest.permission.READ_PHONE_STATE).get();
        ((EditText) activity.findViewById(R.id.etSurname)).setText("Ivanov");
        // Saving with only a surname typed is enough to store the user.
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(36, activity.deviceID.length());
        // The save copied the activity's device id into the stored user.
        assertEquals(activity.deviceID, activity.db.getUser().getDeviceId());
    }

    @Test
    public void messageForAKnownIncidentMarksItsRowTakenUpAndOkShowsHistory() {
        MainActivity activity = App.launch(Manifest.permission.READ_PHONE_STATE).get();
        Incident sent = new Incident();
        // The time is 1000 ms after the epoch, so any time set on arrival is later.
        sent.setTime(new Timestamp(1000));
        sent.setServerId(7L);
        sent.setStatus("0");
        activity.db.addIncident(sent);

        // The payload names server id 7, which matches the stored incident.
        MFPPush.getInstance().sendMessage("Help is on its way", "{\"idIncident\": \"7\"}");
        App.idle();

        List<Incident> incidents = activity.db.getAllIncidents();
        assertEquals(1, incidents.size());
        // The existing row is updated, not duplicated.
        assertEquals("1", incidents.get(0).getStatus());
        assertTrue(incidents.get(0).getTime().getTime() > 1000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Help is on its way", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // OK moved the pager to page 2, the history page.
        assertEquals(2, activity.pager.getCurrentItem());
        ListView list = (ListView) activity.findViewById(R.id.lvHistoryItems);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("7", ((TextView) row.findViewById(R.id.tvIncidentIDValue)).getText().toString());
        // The row now shows the taken-up status text.
        assertEquals(activity.getString(R.string.incidentProc), ((TextView) row.findViewById(R.id.tvIncidentStatusValue)).getText().toString());
    }

    @Test
    public void messageForAnUnknownIdWhilePausedAddsItsRowOnResume() {
        ActivityController<MainActivity> controller = App.launch(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = controller.get();

        // The message is sent while the activity is paused and must not touch the database yet.
        controller.pause();
        MFPPush.getInstance().sendMessage("Taken up", "{\"idIncident\": \"42\"}");
        assertTrue(activity.db.getAllIncidents().isEmpty());

        // On resume, id 42 matches no stored incident, so a new one is added with server id 42 and
        // status "1".
        controller.resume();
        App.idle();
        List<Incident> incidents = activity.db.getAllIncidents();
        assertEquals(1, incidents.size());
        assertEquals(Long.valueOf(42), incidents.get(0).getServerId());
        assertEquals("1", incidents.get(0).getStatus());
    }

    @Test
    public void afterRecreationRegistrationAndHistoryAreThePagesShown() {
        // After recreate, the new activity's registration page must still save the device id, and
        // its history list must show the pushed incident.
        MainActivity activity = App.launch(Manifest.permission.READ_PHONE_STATE).recreate().get();
        ((EditText) activity.findViewById(R.id.etSurname)).setText("Ivanov");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.deviceID, activity.db.getUser().getDeviceId());

        MFPPush.getInstance().sendMessage("Taken up", "{\"idIncident\": \"42\"}");
        App.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvHistoryItems)).getAdapter().getCount());
    }
}
