/*
 * Test helpers that start MainActivity from the manifest's launcher intent under Robolectric and
 * then drive the paused main looper. Every test that needs the app launches it through launch, and
 * uses idle or waitFor before asserting, so that posted work has run. The helpers also check a
 * settings dialog, give the URL that the service server must listen on, and build a filled-in
 * user.
 */
package com.alnovan.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alnovan.assistant.Model.User;
import com.alnovan.assistant.View.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Starts the app as the launcher does and drives it under Robolectric. */
public final class App {

    private App() {
    }

    /** Grants the given permissions, then starts the launcher activity of the manifest. */
    public static ActivityController<MainActivity> launch(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the launcher entry really resolves to MainActivity before building it.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so startup dialogs
        // and permission requests have already been issued.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the tasks that startup posted to the main looper, for example the pager's first
        // page change.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs only the tasks that are due now. Delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that finishes on another thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds, polled every 20 ms, so at most about 500 checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling after each sleep lets results that background work posts back to the main
            // thread run, so the condition can become true.
            idle();
        }
    }

    /** Checks the latest dialog's message, presses its button and checks the settings it opens. */
    public static void assertDialogOpensSettings(Activity activity, int message, String settingsAction) {
        // The newest dialog the app showed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The button must have started an activity with exactly this settings action.
        assertEquals(settingsAction, shadowOf(activity).getNextStartedActivity().getAction());
    }

    public static String serviceUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Joins two string resources into the URL the app posts incidents to. The server takes its
        // host, port and path from this URL.
        return app.getString(R.string.server) + app.getString(R.string.post_incident);
    }

    /**
     * Every field except surname and phone is fixed, and the device id is left null.
     */
    public static User user(String surname, String phoneNumber) {
        User user = new User();
        user.setSurname(surname);
        user.setName("Ivan");
        user.setPatronimic("Petrovich");
        user.setCarLicenceNumber("A123BC");
        user.setPhoneNumber(phoneNumber);
        return user;
    }
}
