package com.SolsaLia.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.SolsaLia.R;

/**
 * Asks before a call is deleted from the history. The answer goes to the host activity, which
 * must implement NoticeDialogListener; rowId (list position) and callId (server id) come back with
 * a confirmation.
 */
public class DeleteCallHistoryDialogFragment extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must implement this interface in order to receive event callbacks. Each method passes the DialogFragment in case the host needs to query it. */
    public interface NoticeDialogListener {
        public void onDeleteCallHistoryDialogPositiveClick(DialogFragment dialog, int rowId, Integer callId);
        public void onDeleteCallHistoryDialogNegativeClick(DialogFragment dialog);
    }

    private static final String ARG_ROW_ID = "row_id";
    private static final String ARG_CALL_ID = "call_id";

    // Use this instance of the interface to deliver action events
    NoticeDialogListener mListener;

    public static DeleteCallHistoryDialogFragment newInstance(int rowId, int callId) {
        DeleteCallHistoryDialogFragment dialog = new DeleteCallHistoryDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ROW_ID, rowId);
        args.putInt(ARG_CALL_ID, callId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int rowId = getArguments().getInt(ARG_ROW_ID);
        final int callId = getArguments().getInt(ARG_CALL_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_delete_call_history)
                .setMessage(R.string.message_delete_call_history)
                .setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Tell the host that the user confirmed
                        mListener.onDeleteCallHistoryDialogPositiveClick(DeleteCallHistoryDialogFragment.this, rowId, callId);
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Tell the host that the user changed their mind
                        mListener.onDeleteCallHistoryDialogNegativeClick(DeleteCallHistoryDialogFragment.this);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            mListener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }
}
