package com.alnovan.assistant.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alnovan.assistant.Model.MySQLiteHelper;
import com.alnovan.assistant.Model.User;
import com.alnovan.assistant.R;

/**
 * Page where the driver enters the profile once and edits it later. The stored profile is shown
 * when there is one; saving stores it with the push device id and moves the pager to the help
 * button.
 */
public class RegistrationFragment extends Fragment {

    /**
     * Static, like the database of the other pages: set by newInstance and shared by every
     * instance.
     */
    private static MySQLiteHelper database;
    /**
     * The push device id handed in by MainActivity once push registration succeeds.
     */
    private String devID;
    private EditText etSurname;
    private EditText etName;
    private EditText etPatronimic;
    private EditText etCarLicenceNumber;
    private EditText etPhoneNumber;

    public static RegistrationFragment newInstance(MySQLiteHelper db) {
        RegistrationFragment fragment = new RegistrationFragment();
        // Every instance reads this one helper, including instances the system recreates without
        // newInstance, so it must be set before any onCreateView.
        database = db;

        return fragment;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        etSurname = (EditText) view.findViewById(R.id.etSurname);
        etName = (EditText) view.findViewById(R.id.etName);
        etPatronimic = (EditText) view.findViewById(R.id.etPatronimic);
        etCarLicenceNumber = (EditText) view.findViewById(R.id.etCarLicenceNumber);
        etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);

        // A null user means no profile is stored yet, and the fields stay empty.
        User user = database.getUser();
        if (user != null) {
            etSurname.setText(user.getSurname());
            etName.setText(user.getName());
            etPatronimic.setText(user.getPatronimic());
            etCarLicenceNumber.setText(user.getCarLicenceNumber());
            etPhoneNumber.setText(user.getPhoneNumber());
        }

        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        return view;
    }

    /**
     * The first save adds the user; later saves update the stored one. A device id that is not
     * known yet leaves the stored one in place.
     */
    private void saveUser() {
        User user = database.getUser();
        // Whether to add or update is decided from this read, so a second save never adds a second
        // row.
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
        }
        // getText().toString() gives an empty string for an empty field, never null.
        user.setSurname(etSurname.getText().toString());
        user.setName(etName.getText().toString());
        user.setPatronimic(etPatronimic.getText().toString());
        user.setCarLicenceNumber(etCarLicenceNumber.getText().toString());
        user.setPhoneNumber(etPhoneNumber.getText().toString());
        // Until MainActivity hands in an id, a new user is saved without one and a stored user
        // keeps the one it had.
        if (devID != null) {
            user.setDeviceId(devID);
        }

        if (isNew) {
            database.addUser(user);
        } else {
            database.updateUser(user);
        }

        ((MainActivity) getActivity()).pager.setCurrentItem(1);
    }
}
