/*
 * A DialogFragment that builds an AlertDialog from the title, message and button text passed to
 * newInstance. A single positive button runs the caller's listener.
 */
package com.alnovan.assistant.View;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog with a title, a message and one button that runs the given listener.
 */
public class QuestionAlertDialogFragment extends DialogFragment {

    /**
     * Kept in a field because the arguments Bundle holds only the three strings.
     */
    private DialogInterface.OnClickListener listener;

    public static QuestionAlertDialogFragment newInstance(String title, String message,
            String buttonText, DialogInterface.OnClickListener listener) {
        QuestionAlertDialogFragment fragment = new QuestionAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonText", buttonText);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The listener runs on the positive button. A null listener lets that button simply
        // dismiss the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("buttonText"), listener)
                .create();
    }
}
