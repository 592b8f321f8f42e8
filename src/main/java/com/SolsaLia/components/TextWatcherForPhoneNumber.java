package com.SolsaLia.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.SolsaLia.Utilities;
import com.SolsaLia.ui.PrankDetailsActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Reformats the field into national format after each edit, parsing it with mCountryCode prefixed.
 * Valid numbers pass their area code to the activity. A number typed with its own "+" code stays as typed.
 */
public class TextWatcherForPhoneNumber implements TextWatcher {

    // The selected Country Code
    private String mCountryCode;
    // The phone number
    private EditText mDestinationEditText;
    private PrankDetailsActivity mPrankDetailsActivity;
    private Boolean editMode = false;

    public TextWatcherForPhoneNumber(String countryCode, EditText destinationEditText, PrankDetailsActivity prankDetailsActivity) {
        mCountryCode = countryCode;
        mDestinationEditText = destinationEditText;
        mPrankDetailsActivity = prankDetailsActivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing... This function is required, but we don't need to handle this event.
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing... This function is required, but we don't need to handle this event.
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Make sure our own edits don't trigger this again
        if (!editMode && !s.toString().startsWith("+")) {
            // s.clear() and s.append() below call afterTextChanged again synchronously, and this
            // flag turns those nested calls into no-ops.
            editMode = true;

            int position = mDestinationEditText.getSelectionStart();
            // Keeps digits and dots only. For example, "+1" plus "5551234567" gives a 12-character
            // string.
            String phoneNumberStripped = s.toString().replaceAll("[^0-9.]","");
            phoneNumberStripped = mCountryCode + phoneNumberStripped;

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {

                // A US number with country code is at most 12 characters long
                if (mCountryCode.equals("+1") && phoneNumberStripped.length() > 12) {
                    // The number is too long, so let's remove the last digit
                    phoneNumberStripped = phoneNumberStripped.substring(0, phoneNumberStripped.length() -1);
                }

                // Restore the cursor position
                mDestinationEditText.setSelection(position);

                // With an empty region the string must carry its own + prefix to parse. On
                // NumberParseException nothing has been cleared yet, so the text stays as typed.
                Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumberStripped, "");

                s.clear();

                String pnp = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                s.append(pnp);

                // Let's allow the user to select a shared number
                if (phoneUtil.isValidNumber(phoneNumberProto) && mPrankDetailsActivity != null) {
                    mPrankDetailsActivity.setSharedPhoneNumber(Utilities.getAreaCode(pnp));
                }

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            editMode = false;
        }
    }
}
