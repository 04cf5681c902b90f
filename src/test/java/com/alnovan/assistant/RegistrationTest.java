/*
 * Checks the registration page, page 0 of the pager. A save stores the typed profile, a later save
 * updates it, the stored profile fills the fields on the next launch, and the helper's onUpgrade
 * leaves empty, usable tables. Fields are typed straight into the EditTexts, and btnSave is
 * clicked to run the page's save.
 */
package com.alnovan.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.alnovan.assistant.Model.User;
import com.alnovan.assistant.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration on page 0. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savesTheTypedProfileThenItsEditAndGoesToTheHelpButton() {
        // No READ_PHONE_STATE is granted, so no device id reaches the page, and the stored user
        // keeps a null one.
        MainActivity activity = App.launch().get();
        type(activity, R.id.etSurname, "Ivanov");
        type(activity, R.id.etName, "Ivan");
        type(activity, R.id.etPatronimic, "Petrovich");
        type(activity, R.id.etCarLicenceNumber, "A123BC");
        type(activity, R.id.etPhoneNumber, "+7 900 000 00 00");
        activity.findViewById(R.id.btnSave).performClick();

        User user = activity.db.getUser();
        assertEquals("Ivanov", user.getSurname());
        assertEquals("Ivan", user.getName());
        assertEquals("Petrovich", user.getPatronimic());
        assertEquals("A123BC", user.getCarLicenceNumber());
        assertEquals("+7 900 000 00 00", user.getPhoneNumber());
        assertNull(user.getDeviceId());
        // Saving moved the pager to page 1, the help button.
        assertEquals(1, activity.pager.getCurrentItem());

        // Only two fields change. The second save must update the stored user, not add another.
        type(activity, R.id.etSurname, "Petrov");
        type(activity, R.id.etPhoneNumber, "+7 900 111 11 11");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Petrov", activity.db.getUser().getSurname());
        assertEquals("+7 900 111 11 11", activity.db.getUser().getPhoneNumber());
    }

    @Test
    public void showsTheStoredProfile() {
        MainActivity first = App.launch().get();
        // Added through the first activity's helper. The second launch reads the same database and
        // fills the fields from it.
        first.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));

        MainActivity activity = App.launch().get();
        assertEquals("Ivanov", ((EditText) activity.findViewById(R.id.etSurname)).getText().toString());
        assertEquals("+7 900 000 00 00", ((EditText) activity.findViewById(R.id.etPhoneNumber)).getText().toString());
    }

    @Test
    public void anUpgradeRebuildsTheTables() {
        MainActivity activity = App.launch().get();
        activity.db.addUser(App.user("Ivanov", "+7 900 000 00 00"));

        // After the upgrade the user is gone, but adding and reading a new one still works, so the
        // tables were recreated.
        activity.db.onUpgrade(activity.db.getWritableDatabase(), 1, 2);
        assertNull(activity.db.getUser());
        activity.db.addUser(App.user("Petrov", "+7 900 111 11 11"));
        assertEquals("Petrov", activity.db.getUser().getSurname());
    }
}
