/*
 * Dialog for naming a prank recording. It shows the initial text in an edit field and, on Save,
 * appends .mp3 and hands the name to the listener only if the pranks directory holds no file with
 * exactly that name. An empty name or a taken name shows a toast and leaves the dialog open.
 * Cancel only dismisses.
 */
package com.TeldeRia.Activities.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.PrankdialApplication;

import java.io.File;
import java.io.FilenameFilter;

public class SaveAsDialog extends Dialog implements View.OnClickListener {

    public interface OnSaveClickListener {

        void onSaveClick(String prankName);
    }

    String initialText;
    OnSaveClickListener listener;
    EditText etName;

    Button cancel, save;

    public SaveAsDialog(Context context, int theme, String initialText, OnSaveClickListener saveListener) {
        super(context, theme);
        // Null arguments become an empty string and a no-op listener, so onCreate and onClick need
        // no null checks.
        this.initialText = initialText == null ? "" : initialText;
        this.listener = saveListener == null ? new OnSaveClickListener() {
            public void onSaveClick(String prankName) {
            }
        } :
                saveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_save_as, null, false);
        setContentView(dialogView);

        etName = (EditText) dialogView.findViewById(R.id.etFileName);
        cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        save = (Button) dialogView.findViewById(R.id.btnSave);

        etName.setText(initialText);

        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnSave:
            String name = etName.getText().toString();
            if (TextUtils.isEmpty(name)) Toast.makeText(getContext(), R.string.toast_file_name_is_empty, Toast.LENGTH_SHORT).show();
            else {
                // The extension is always appended, even if one was typed, so "call.mp3" becomes
                // "call.mp3.mp3".
                name += ".mp3";
                if (checkFileName(name)) {
                    // The listener receives the full name with its extension; typing "call" yields
                    // "call.mp3".
                    listener.onSaveClick(name);
                    dismiss();
                }
                else {
                    Toast.makeText(getContext(), R.string.toast_file_already_exists, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.btnCancel:
            dismiss();
            break;
        }
    }

    /**
     * Returns true when the name is free. File.listFiles returns null if the folder is not a
     * directory or cannot be read, and that case also counts as free. The match is an exact,
     * case-sensitive string comparison.
     */
    private boolean checkFileName(final String prankFileName) {
        File prankFolder = PrankdialApplication.getInstance().getPranksDir();
        FilenameFilter filenameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return TextUtils.equals(prankFileName, filename);
            }
        };
        return prankFolder.listFiles(filenameFilter) == null || prankFolder.listFiles(filenameFilter).length == 0;
    }
}
