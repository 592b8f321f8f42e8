package com.SolsaLia.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.SolsaLia.R;

/**
 * Non-cancelable dialog whose two buttons report allow or deny to the host activity. The host must
 * implement NoticeDialogListener.
 */
public class SipPermissionDialogFragment extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must implement this interface in order to receive event callbacks. Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
        public void onSipPermissionDialogPositiveClick(DialogFragment dialog);
        public void onSipPermissionDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Refers to the most recently created instance; the click handlers dismiss their own fragment.
     * newInstance sets it.
     */
    static SipPermissionDialogFragment dialog;
    // Use this instance of the interface to deliver action events
    NoticeDialogListener mListener;

    public static SipPermissionDialogFragment newInstance() {
        dialog = new SipPermissionDialogFragment();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // With setCancelable(false), back presses and outside touches do not close the dialog;
        // only the two buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false);
        // Set Layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View alertDialogLayout = inflater.inflate(R.layout.dialog_sip_permissions, null);

        Button tempButton = (Button) alertDialogLayout.findViewById(R.id.allowStreamButton);
        tempButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Tell the host that the user allowed it
                mListener.onSipPermissionDialogPositiveClick(SipPermissionDialogFragment.this);
                dismiss();
            }
        });

        tempButton = (Button) alertDialogLayout.findViewById(R.id.denyStreamButton);
        tempButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Tell the host that the user denied it
                mListener.onSipPermissionDialogNegativeClick(SipPermissionDialogFragment.this);
                dismiss();
            }
        });

        builder.setView(alertDialogLayout);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateDialog, so mListener is set before either button can be
        // clicked. A host without the interface fails here instead of on the first click.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }
}
