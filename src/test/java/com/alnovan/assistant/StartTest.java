/*
 * Checks the start from the launcher. With no user, the three-page pager opens on registration;
 * with a user, it opens on the help button. READ_PHONE_STATE is requested when missing, and push
 * registration runs only once that permission is granted. A missing network gives a settings
 * dialog and no device id. The manifest must also declare exactly one permission of its own,
 * C2D_MESSAGE.
 */
package com.alnovan.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.alnovan.assistant.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from the launcher, and the C2D_MESSAGE permission. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensRegistrationWithoutUserAndHelpButtonWithOne() {
        MainActivity first = App.launch(Manifest.permission.READ_PHONE_STATE).get();
        // Without a stored user the pager opens on page 0, registration.
        assertEquals(0, first.pager.getCurrentItem());
        assertEquals(3, first.pager.getAdapter().getCount());

        first.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));
        // A second launch that finds the stored user opens page 1 directly.
        MainActivity second = App.launch(Manifest.permission.READ_PHONE_STATE).get();
        assertEquals(1, second.pager.getCurrentItem());
    }

    @Test
    public void asksForPhoneStateAndRegistersForPushOnceGranted() {
        MainActivity activity = App.launch().get();
        // Without the permission, launch asks for it, and the device id stays the empty string.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", activity.deviceID);

        // Feeds back the grant with the same request code the activity used. This triggers push
        // registration.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.deviceID.length() > 0);
    }

    @Test
    public void withoutNetworkShowsDialogWhoseButtonOpensSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before launch, so the startup check shows no_cell.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = App.launch(Manifest.permission.READ_PHONE_STATE).get();

        App.assertDialogOpensSettings(activity, R.string.no_cell, Settings.ACTION_SETTINGS);
        // With no network, push registration never set an id.
        assertEquals("", activity.deviceID);
    }

    @Test
    public void declaresTheC2dMessagePermission() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The app declares only its own C2D_MESSAGE permission.
        assertEquals(1, info.permissions.length);
        PermissionInfo permission = info.permissions[0];
        assertEquals(com.alnovan.assistant.Manifest.permission.C2D_MESSAGE, permission.name);
    }
}
