/*
 * Shows an alert dialog with a coloured image header, title and message, whose positive button can
 * dismiss, open an activity or URL, close the host activity, or open a token screen. newInstance
 * packs every setting into the fragment's argument Bundle. onCreateDialog reads the display values
 * from that Bundle, and the click handler reads the button type and action from it again when
 * pressed. Keeping the values in arguments rather than fields lets them survive the system
 * recreating the fragment.
 */
package com.SolsaLia.components;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.bumptech.glide.Glide;

public class NotificationDialogFragment extends DialogFragment {

    public static final int TYPE_DISMISS = 0;

    public static final int TYPE_ACTIVITY = 1;

    public static final int TYPE_URL = 2;

    public static final int TYPE_FINISH = 3;

    public static final int TYPE_GET_TOKENS = 4;

    /**
     * positiveAction is a class name for TYPE_ACTIVITY and TYPE_GET_TOKENS, a URL for TYPE_URL,
     * and unused for the other types.
     */
    public static NotificationDialogFragment newInstance(int backgroundColor, int icon, String title, String message,
                                                         String positiveTitle, int positiveType, String positiveAction,
                                                         String negativeButtonTitle) {
        NotificationDialogFragment frag = new NotificationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("bgColor", backgroundColor);
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveText", positiveTitle);
        args.putInt("positiveType", positiveType);
        args.putString("positiveAction", positiveAction);
        args.putString("negativeText", negativeButtonTitle);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int bgColor = getArguments().getInt("bgColor");
        int icon = getArguments().getInt("icon");
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positiveText = getArguments().getString("positiveText");
        String negativeText = getArguments().getString("negativeText");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        runPositiveButton(dialog);
                    }
                });

        // The negative button is added only for non-null, non-empty text, so null or "" gives a
        // single-button dialog.
        if (negativeText != null && !negativeText.isEmpty()) {
            dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    runNegativeButton(dialog);
                }
            });
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_notification_dialog, null);
        dialogBuilder.setView(dialogView);

        RelativeLayout mainWrapperView = (RelativeLayout) dialogView.findViewById(R.id.imageRelativeLayout);
        // bgColor must be a colour resource id, because it is resolved through
        // ContextCompat.getColor rather than used as a raw colour.
        mainWrapperView.setBackgroundColor(ContextCompat.getColor(getActivity(), bgColor));

        ImageView mainImageView = (ImageView) dialogView.findViewById(R.id.mainImageView);
        // The same drawable serves as placeholder, so the icon shows while Glide loads it.
        Glide
                .with(getContext())
                .load(icon)
                .placeholder(icon)
                .into(mainImageView);

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageTextView);
        messageTextView.setText(message);

        return dialogBuilder.create();
    }

    private void runPositiveButton(DialogInterface dialog) {
        Intent intent;
        int positiveType = getArguments().getInt("positiveType");
        String positiveAction = getArguments().getString("positiveAction");
        // Any type other than the constants below falls to the default branch and cancels the
        // dialog, just like TYPE_DISMISS.
        switch (positiveType) {
            case TYPE_DISMISS:
            default:
                dialog.cancel();
                break;

            case TYPE_ACTIVITY:
                intent = new Intent();
                // The class name is resolved inside this app's own package name.
                intent.setClassName(getActivity().getPackageName(), positiveAction);
                startActivity(intent);
                break;

            case TYPE_URL:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(positiveAction));
                startActivity(intent);
                break;

            case TYPE_FINISH:
                getActivity().finish();
                break;
            case TYPE_GET_TOKENS:
                // The desired main tab is saved before the new activity starts and the host
                // finishes, so the setting is already stored when that screen opens.
                ApplicationSettings settings = new ApplicationSettings(getActivity());
                settings.setDesiredMainTab(2);
                intent = new Intent();
                intent.setClassName(getActivity().getPackageName(), positiveAction);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    private void runNegativeButton(DialogInterface dialog) {
        dialog.cancel();
    }
}
