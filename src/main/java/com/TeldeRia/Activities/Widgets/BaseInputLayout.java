/*
 * A phone-number entry widget that pairs a text field with a country picker and a custom dialpad.
 * Tapping the field expands the widget to fill its enclosing ScrollView, shows the dialpad and
 * pins the scroll position. Dialpad callbacks edit the digits, apply a bracketed layout for
 * country code 1 and cap the length for other codes. Done validates the number with libphonenumber
 * before collapsing and reformatting. Subclasses must build the views in initControls, and init
 * must run before any other method.
 */
package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Adapters.CountriesSpinnerAdapter;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * State is split between the widget fields and the views: digits live only in phoneText's text,
 * and the selected country comes from the picker's adapter position.
 */
public abstract class BaseInputLayout extends LinearLayout {
    protected PrankdialDialpad dialpad;
    protected ImageView contacts;
    /**
     * Holds display text such as "(123)-456-7890"; callers needing digits should use
     * getPhoneNumber, which strips the punctuation.
     */
    public TextView phoneText;
    protected ImageView clear;
    protected TextView priceText;
    protected PrankdialCountryPicker countryPicker;
    public PDPrefsManager prefs;

    protected ScrollView parentScroller;
    /**
     * True from a tap on phoneText until onDone accepts the number; read by the scroller's touch,
     * layout and scroll listeners.
     */
    protected boolean expanded;
    /**
     * Records whether the field had no digits when the dialpad opened; only then does typing ten
     * US digits or calling setNumber close the dialpad automatically.
     */
    protected boolean eamptyWhenExpanded;
    /**
     * Reset to false on each expansion; it is public, so outside code sets it, and onDone shows
     * the area-code toast when it is true.
     */
    public boolean autosetAreaSinceExpansion;

    protected PhoneNumberChangedListener mPhoneNumberChangedListener;

    public BaseInputLayout(Context context) {
        super(context);
    }

    public BaseInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initControls runs first because dialpad, countryPicker, phoneText and clear are dereferenced
     * right after it; a subclass leaving any of them null fails here with a NullPointerException.
     */
    public void init() {
        prefs = new PDPrefsManager(getContext());
        initControls();

        expanded = false;
        eamptyWhenExpanded = false;
        autosetAreaSinceExpansion = false;
        // After a country change the cost is refreshed, and a non-empty number that no longer fits
        // the new code reopens the dialpad by clicking phoneText.
        countryPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCountryAndCost();

                if (!TextUtils.isEmpty(getPhoneNumber())
                        && !isNumberPossible(((CountriesSpinnerAdapter) countryPicker.getAdapter())
                        .getCodeForPosition(countryPicker.getSelectedItemPosition()), getPhoneNumber())) {
                    phoneText.performClick();
                }
            }
        });

        // Expanding needs the widget's parent's parent to be a ScrollView; any other ancestor type
        // makes the cast throw ClassCastException.
        phoneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialpad.setVisibility(VISIBLE);

                AudioManager audioManager = (AudioManager) getContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                // Sets the music stream to the volume saved in preferences each time the dialpad
                // opens.
                int sound = prefs.app.getVolume();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sound, 0);

                expanded = true;
                if (getPhoneNumber().length() == 0) eamptyWhenExpanded = true;
                else eamptyWhenExpanded = false;
                autosetAreaSinceExpansion = false;

                parentScroller = (ScrollView) getParent().getParent();

                // Returning expanded consumes every touch on the scroller while the dialpad is
                // open, so the user cannot drag the widget out of view.
                parentScroller.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return expanded;
                    }
                });

                // Setting this view's height to the scroller's height and scrolling to its top
                // makes it occupy the whole visible area.
                getLayoutParams().height = parentScroller.getHeight();
                setLayoutParams(getLayoutParams());
                parentScroller.scrollTo(0, getTop());

                // On later layout passes, for example when the scroller is resized, the height is
                // matched again and the position re-pinned, but only while expanded.
                parentScroller.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (expanded) {
                                    if (getLayoutParams().height != parentScroller.getHeight()) {
                                        getLayoutParams().height = parentScroller.getHeight();
                                        setLayoutParams(getLayoutParams());
                                    }
                                    parentScroller.scrollTo(0, getTop());
                                }

                            }
                        });

                // Undoes any scroll movement while expanded by snapping straight back to this
                // view's top.
                parentScroller.getViewTreeObserver().addOnScrollChangedListener(
                        new ViewTreeObserver.OnScrollChangedListener() {

                            @Override
                            public void onScrollChanged() {
                                if (expanded) parentScroller.scrollTo(0, getTop());
                            }
                        });

            }
        });

        clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneText.setText("");
            }
        });

        dialpad.setClearModeXout();
        dialpad.setOnDialPadPressedListener(new PrankdialDialpad.OnDialPadPressedListener() {

            @Override
            public void onDone() {
                final CountriesSpinnerAdapter phoneAdapter = ((CountriesSpinnerAdapter) countryPicker
                        .getAdapter());
                final int phoneCode = phoneAdapter.getCodeForPosition(countryPicker
                        .getSelectedItemPosition());

                // An empty field is accepted so the user can close without a number; otherwise
                // isNumberPossible must pass, and on failure it shows its own toast and the
                // dialpad stays open.
                if (TextUtils.isEmpty(getPhoneNumber())
                        || isNumberPossible(phoneCode, getPhoneNumber())) {

                    expanded = false;
                    dialpad.setVisibility(View.GONE);
                    getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    setLayoutParams(getLayoutParams());
                    // Reformats via a full "+code digits" string, which may also switch the picker
                    // to the parsed country.
                    if (!TextUtils.isEmpty(getPhoneNumber()))
                        phoneText
                                .setText(checkAndFormatNumberToPhoneString("+"
                                        + countryPicker.getCountryCode() + getPhoneNumber()));

                    if (autosetAreaSinceExpansion)
                        Toast.makeText(getContext(),
                                R.string.createprank_caller_areacide_message_autoset,
                                Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDelete() {
                // Works on the stripped digits, so a deletion always removes a digit rather than a
                // bracket or dash; the result is reformatted for code 1.
                String currentNumber = getPhoneNumber();

                if (currentNumber.length() > 0) {
                    currentNumber = currentNumber.substring(0, currentNumber.length() - 1);
                }

                final CountriesSpinnerAdapter phoneAdapter = ((CountriesSpinnerAdapter) countryPicker
                        .getAdapter());

                if (phoneAdapter
                        .getCodeForPosition(countryPicker.getSelectedItemPosition()) == 1) {

                    currentNumber = formatUSANumber(currentNumber);
                }
                phoneText.setText(currentNumber);

                if (mPhoneNumberChangedListener != null)
                    mPhoneNumberChangedListener.onNumberChanged(getPhoneNumber());
            }

            @Override
            public void onClear() {
                phoneText.setText("");
                onTextCleared();

                if (mPhoneNumberChangedListener != null)
                    mPhoneNumberChangedListener.onNumberChanged(getPhoneNumber());
            }

            // The subclass hook runs before the digit is added, so it sees the old text.
            @Override
            public void onAppend(int number) {
                onTextAppended();
                final CountriesSpinnerAdapter phoneAdapter = ((CountriesSpinnerAdapter) countryPicker
                        .getAdapter());
                final int phoneCode = phoneAdapter.getCodeForPosition(countryPicker
                        .getSelectedItemPosition());

                String oldNumber = getPhoneNumber();
                // fullNumber has length 11 only when the old number already has 10 digits under
                // code 1 (one code digit), so this check caps US input at ten digits and drops the
                // new one.
                final String fullNumber = oldNumber + String.valueOf(phoneCode);
                final int codeSize = String.valueOf(phoneCode).length();

                if (phoneCode == 1) {

                    if (fullNumber.length() == 11) return;
                    phoneText.setText(formatUSANumber(oldNumber + number));
                    // Typing the tenth US digit into a field that started empty closes the dialpad
                    // automatically.
                    if (getPhoneNumber().length() == 10 && eamptyWhenExpanded) {
                        close();
                    }
                } else {
                    // Limits code plus digits to 15 in total: with code 44 (two digits) the field
                    // keeps at most 13 digits and extra ones are cut off.
                    phoneText.setText((oldNumber + number).substring(0,
                            Math.min(15 - codeSize, (oldNumber + number).length())));
                }

                if (mPhoneNumberChangedListener != null)
                    mPhoneNumberChangedListener.onNumberChanged(getPhoneNumber());
            }
        });

    }

    protected abstract void initControls();

    protected void onTextCleared() {

    }

    protected void onTextAppended() {

    }

    protected void setCountryAndCost() {

    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Collapses by clicking the dialpad's done control instead of changing state directly.
     */
    public void close() {
        dialpad.done.performClick();
    }

    public ImageView getContactsButton() {
        return contacts;
    }

    public void updateCountrySpinner() {

        // Free-token or logged-out users get the US-only list; the number is cleared first, so the
        // picker receives an empty string, and the price label is hidden when it exists.
        if (prefs.user.getTokenType().equals(TokenObject.TokenType.free.name()) || !prefs.user.isLoggedIn()) {
            phoneText.setText(null);
            countryPicker.setAdapterType(PrankdialCountryPicker.AdapterType.usa, getPhoneNumber());
            if (priceText != null) {
                priceText.setText("");
                priceText.setVisibility(View.GONE);
            }
        } else {
            countryPicker.setAdapterType(PrankdialCountryPicker.AdapterType.all, getPhoneNumber());
        }
    }

    public PrankdialCountryPicker getCountryPicker() {
        return countryPicker;
    }

    /**
     * Reads the numeric code of the picker's selected row from its adapter; the adapter must be a
     * CountriesSpinnerAdapter.
     */
    public int getCountryCode() {
        final CountriesSpinnerAdapter phoneAdapter = ((CountriesSpinnerAdapter) countryPicker
                .getAdapter());
        final int phoneCode = phoneAdapter.getCodeForPosition(countryPicker
                .getSelectedItemPosition());

        return phoneCode;
    }

    /**
     * Cost comes from the same adapter row as the country code.
     */
    public int getCost() {
        final CountriesSpinnerAdapter phoneAdapter = ((CountriesSpinnerAdapter) countryPicker
                .getAdapter());
        final int phoneCost = phoneAdapter.getCostForPosition(countryPicker
                .getSelectedItemPosition());
        return phoneCost;
    }

    public String getPhoneNumber() {
        String number = phoneText.getText().toString();
        // Strips every non-digit, so "(123)-456-7890" becomes "1234567890"; a leading "+" is
        // dropped too.
        number = number.replaceAll("\\D+", "");

        return number;
    }


    /**
     * Normalises a raw number, selects the picker country it parses to, and returns display text
     * without the country prefix; on failure it returns the input unchanged and opens the picker.
     */
    private String checkAndFormatNumberToPhoneString(String number) {
        if (TextUtils.isEmpty(number)) return number;

        // Keeps a leading "+" but removes all other non-digits, so "+44 (20) 12" becomes "+4420
        // 12" minus the space.
        String formattedNumber = number.startsWith("+") ? ("+") : "";
        formattedNumber += number.replaceAll("\\D+", "");

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        String fixedNumber = null;

        // Tries three forms in order: the number as given, "+1" plus a ten-digit number not
        // starting with 0, then "+" prefixed; if none is possible, fixedNumber stays null.
        if (phoneNumberUtil.isPossibleNumber(formattedNumber, null)) {
            fixedNumber = formattedNumber;
        } else if (formattedNumber.length() == 10 && !formattedNumber.startsWith("0")
                && phoneNumberUtil.isPossibleNumber("+1" + formattedNumber, null)) {
            fixedNumber = "+1" + formattedNumber;
        } else if (phoneNumberUtil.isPossibleNumber("+" + formattedNumber, null)) {
            fixedNumber = "+" + formattedNumber;
        }

        Phonenumber.PhoneNumber numberPhone = null;
        try {
            // Parsing with a null region means the text must carry its own "+" country code.
            numberPhone = phoneNumberUtil.parse(fixedNumber, null);
        } catch (NumberParseException e) {
            countryPicker.performClick();
            e.printStackTrace();
            return number;
        }

        int countryCode = numberPhone.getCountryCode();
        // getCountryCode on the picker returns a String, so it is converted before comparing with
        // the parsed code.
        boolean error = Integer.valueOf(countryPicker.getCountryCode()) != countryCode;

        if (error) {
            CountriesSpinnerAdapter currentAdapter = ((CountriesSpinnerAdapter) countryPicker
                    .getAdapter());
            // With more than one country available, the matching row is selected; if no row has
            // the parsed code, error stays true.
            if (currentAdapter.getCount() > 1) {
                for (int i = 0; i < currentAdapter.getCount(); i++) {
                    if (currentAdapter.getCodeForPosition(i) == countryCode) {
                        countryPicker.setSelectedItemPosition(i);
                        error = false;
                        break;
                    }
                }
            } else {
                // A single-entry adapter is the US-only list, so a foreign number prompts the
                // token dialog and the field gets empty text.
                countryPicker.launchGetTokensDialog(getContext()
                                .getString(R.string.dialog_title_token_only_feature),
                        getContext().getString(R.string.dialog_label_international_calls));
                return "";
            }

        }

        if (error) {
            countryPicker.performClick();
            return number;
        } else {
            final String nationalNumber = String.valueOf(numberPhone.getNationalNumber());
            // INTERNATIONAL output starts with "+", the code and a space; for code 44 the
            // substring drops four characters ("+44 "), leaving the national part.
            return countryPicker.getCountryCode().equals("1") ? formatUSANumber(nationalNumber)
                    : phoneNumberUtil.format(numberPhone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    .substring(String.valueOf(countryPicker.getCountryCode()).length() + 2);
        }
    }

    /**
     * Tries every adapter code in turn as a prefix and selects the first row for which
     * libphonenumber reports a valid number; returns null when none match.
     */
    private Phonenumber.PhoneNumber findValidNumber(PhoneNumberUtil phoneNumberUtil,
                                                    String formattedNumber) {

        CountriesSpinnerAdapter currentAdapter = ((CountriesSpinnerAdapter) countryPicker
                .getAdapter());

        for (int i = 0; i < currentAdapter.getCount(); i++) {

            Phonenumber.PhoneNumber number = null;
            try {
                number = phoneNumberUtil.parse(
                        "+" + currentAdapter.getCodeForPosition(i) + formattedNumber, null);
                if (phoneNumberUtil.isValidNumber(number)) {
                    countryPicker.setSelectedItemPosition(i);
                    return number;
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * True only for input without a leading "+" that contains exactly ten digits.
     */
    private boolean isUSANumberPossibly(String number) {
        boolean possibly = false;
        if (!number.startsWith("+")) {
            possibly = number.replaceAll("\\D+", "").length() == 10;
        }
        return possibly;
    }

    /**
     * Builds the US display form stepwise: "12" stays, "123" becomes "(123)", "12345" becomes
     * "(123)-45", "1234567890" becomes "(123)-456-7890".
     */
    private String formatUSANumber(String number) {
        String text = number;
        if (text.length() == 0) text = "";

        else if (text.length() < 3) text = text;

        else if (text.length() == 3) text = '(' + text + ')';

        else if (text.length() <= 6) text = '(' + text.substring(0, 3) + ')' + '-'
                + text.substring(3);
        else
            text = '(' + text.substring(0, 3) + ')' + '-' + text.substring(3, 6) + '-'
                    + text.substring(6, text.length());
        return text;
    }

    /**
     * Returns true only when the number passes; each failure shows a toast naming the reason.
     */
    private boolean isNumberPossible(int phoneCode, String number) {
        boolean possible = false;

        // For code 1 the length check uses the digits currently in phoneText, not the number
        // argument, and requires exactly ten.
        if (phoneCode == 1 && getPhoneNumber().length() != 10) {
            Toast.makeText(getContext(), R.string.error_small_number_length, Toast.LENGTH_SHORT)
                    .show();
            possible = false;
        } else {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber numberPhone = phoneNumberUtil.parse("+" + phoneCode
                        + number, null);
                PhoneNumberUtil.ValidationResult validationResult = phoneNumberUtil
                        .isPossibleNumberWithReason(numberPhone);

                // Only TOO_LONG and TOO_SHORT are rejected here; any other result from
                // isPossibleNumberWithReason counts as possible.
                if (PhoneNumberUtil.ValidationResult.TOO_LONG.equals(validationResult)) {
                    Toast.makeText(getContext(), R.string.error_number_too_long,
                            Toast.LENGTH_SHORT).show();
                } else if (PhoneNumberUtil.ValidationResult.TOO_SHORT.equals(validationResult)) {
                    Toast.makeText(getContext(), R.string.error_number_too_short,
                            Toast.LENGTH_SHORT).show();
                } else
                    possible = true;

            } catch (NumberParseException e) {
                Toast.makeText(getContext(), R.string.error_wrong_phone_number, Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();

            }
        }
        return possible;
    }

    /**
     * Clears the field first so formatting starts from empty text;
     * checkAndFormatNumberToPhoneString may also change the picker selection.
     */
    public void setNumber(String number) {
        phoneText.setText("");
        String formattedNumber = checkAndFormatNumberToPhoneString(number);
        phoneText.setText(formattedNumber);

        // An open dialpad that started empty closes at once; a closed widget whose new number
        // fails validation reopens the dialpad for correction.
        if (expanded && eamptyWhenExpanded) close();
        else if (!expanded
                && !TextUtils.isEmpty(formattedNumber)
                && !isNumberPossible(((CountriesSpinnerAdapter) countryPicker.getAdapter())
                .getCodeForPosition(countryPicker.getSelectedItemPosition()), getPhoneNumber()))
            phoneText.performClick();
    }


    /**
     * Fired after each dialpad edit with the stripped digits from getPhoneNumber.
     */
    public interface PhoneNumberChangedListener {
        void onNumberChanged(String number);
    }

    public void setOnPhoneNumberChangedListener(PhoneNumberChangedListener listerner) {
        mPhoneNumberChangedListener = listerner;
    }
}
