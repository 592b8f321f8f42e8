/*
 * A country chooser built on SpinnerPopupWindow that keeps four CountriesSpinnerAdapters, each
 * over its own CountriesDB cursor: all countries, countries with code one, USA only, and the
 * current country. Every constructor calls init, which runs the queries and builds the adapters,
 * so setAdapterType can be called any time after construction. setAdapterType swaps in one
 * adapter, sets or clears a click listener that opens a premium dialog, and selects a default row.
 * The getters then read code, cost and abbreviation for the selected row from whichever adapter is
 * active.
 */
package com.TeldeRia.Activities.Widgets;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Adapters.CountriesSpinnerAdapter;
import com.TeldeRia.Activities.Dialogs.PremiumPrankDialog;
import com.TeldeRia.Database.CountriesDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.TeldeRiaUtil.Widgets.SpinnerPopupWindow;
import com.TeldeRia.services.NotificationManager;

import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public class PrankdialCountryPicker extends SpinnerPopupWindow {

    /**
     * Shared by the usa and current modes and cleared in the other two.
     */
    View.OnClickListener countrySpinnerDisabledOnClickListener;
    /**
     * Built once in init and reused on every mode switch, so switching does not query the database
     * again.
     */
    CountriesSpinnerAdapter allCountrysAdapter, usaCountrysAdapter, oneCountrysAdapter, currentCountryAdapter;

    /**
     * Stays null until setAdapterType is first called.
     */
    AdapterType mAdapterType;

    public static enum AdapterType {
        all,
        usa,
        one,
        current
    }


    public PrankdialCountryPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PrankdialCountryPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrankdialCountryPicker(Context context) {
        super(context);
        init();
    }

    /**
     * The current country is upper-cased with Locale.ROOT so the lookup key does not depend on the
     * device locale, for example a Turkish locale mapping "i" to a dotted capital.
     */
    public void init() {
        CountriesDB mCountriesDB = new CountriesDB(getContext());
        Cursor allCountriesCursor = mCountriesDB.getAllCountries();
        Cursor oneCountriesCursor = mCountriesDB.getCountriesWhereCodeIsOne();
        Cursor usaCountriesCursor = mCountriesDB.getCountryUSAOnly();
        Cursor currentCountryCursor = mCountriesDB.getCountryByAbbreviation(PrankdialApplication.getCurrentCountry().toUpperCase(Locale.ROOT));

        allCountrysAdapter = new CountriesSpinnerAdapter(getContext(), allCountriesCursor);
        oneCountrysAdapter = new CountriesSpinnerAdapter(getContext(), oneCountriesCursor);
        usaCountrysAdapter = new CountriesSpinnerAdapter(getContext(), usaCountriesCursor);
        currentCountryAdapter = new CountriesSpinnerAdapter(getContext(), currentCountryCursor);

        countrySpinnerDisabledOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchGetTokensDialog(
                        getContext().getString(R.string.dialog_title_token_only_feature),
                        getContext().getString(R.string.dialog_label_international_calls)
                );
            }
        };
    }

    /**
     * Builds a fullscreen translucent PremiumPrankDialog with the globe icon and no further
     * argument, and passes it to NotificationManager.notifyClients with fixed arguments rather
     * than showing it here.
     */
    public void launchGetTokensDialog(String title, String description) {

        Dialog premiumDialog = new PremiumPrankDialog(
                getContext(),
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
                0,
                R.drawable.globe,
                title,
                description,
                null
        );

        NotificationManager.notifyClients(10, 1, 0, premiumDialog);
    }

    // Set which adapter to choose from
    public void setAdapterType(AdapterType adapterType) {
        setAdapterType(adapterType, null);
    }
    /**
     * phoneNumber matters only in the all mode: null or empty preselects the current country,
     * otherwise the abbreviation is read from the newly set all adapter at whatever position is
     * selected at that moment.
     */
    public void setAdapterType(AdapterType adapterType, @Nullable String phoneNumber) {
        mAdapterType = adapterType;

        // -1 means no row chosen yet.
        int adaptersPrefDefaultSelPosition = -1;

        switch (mAdapterType) {
            case all:
                setAdapter(allCountrysAdapter);
                setOnClickListener(null);
                String countryAbbreviation = getCountryAbbreviation();
                adaptersPrefDefaultSelPosition = ((CountriesSpinnerAdapter) getAdapter()).getIndexForCountry(TextUtils.isEmpty(phoneNumber) ? PrankdialApplication.getCurrentCountry().toUpperCase(Locale.ROOT) : countryAbbreviation);

                break;
            case usa:
                setAdapter(usaCountrysAdapter);
                setOnClickListener(countrySpinnerDisabledOnClickListener);
                adaptersPrefDefaultSelPosition = ((CountriesSpinnerAdapter) getAdapter()).getIndexForUSA();
                break;
            case one:
                setAdapter(oneCountrysAdapter);
                setOnClickListener(null);
                // The code-one list also defaults to the USA row.
                adaptersPrefDefaultSelPosition = ((CountriesSpinnerAdapter) getAdapter()).getIndexForUSA();
                break;
            case current:
                setAdapter(currentCountryAdapter);
                setOnClickListener(countrySpinnerDisabledOnClickListener);
                adaptersPrefDefaultSelPosition = ((CountriesSpinnerAdapter) getAdapter()).getIndexForCountry(PrankdialApplication.getCurrentCountry().toUpperCase(Locale.ROOT));
                break;
        }

        // Any mode that leaves the position at -1 after the switch falls back to the USA row of
        // the active adapter.
        if (adaptersPrefDefaultSelPosition == -1)
            adaptersPrefDefaultSelPosition = ((CountriesSpinnerAdapter) getAdapter()).getIndexForUSA();
        setSelectedItemPosition(adaptersPrefDefaultSelPosition);
    }

    /**
     * Requires setAdapterType to have run, since the adapter is cast and used directly; the "" +
     * prefix turns the returned value into a String, so a code of 1 becomes "1".
     */
    public String getCountryCode() {
        CountriesSpinnerAdapter phoneAdapter = (CountriesSpinnerAdapter) getAdapter();
        return "" + phoneAdapter.getCodeForPosition(getSelectedItemPosition());
    }

    /**
     * Same precondition and String conversion as getCountryCode, applied to the cost column.
     */
    public String getCountryCost() {
        CountriesSpinnerAdapter phoneAdapter = (CountriesSpinnerAdapter) getAdapter();
        return "" + phoneAdapter.getCostForPosition(getSelectedItemPosition());
    }

    public String getCountryAbbreviation() {
        // Unlike the other getters, this one returns null when no adapter is set instead of
        // failing.
        return getAdapter() == null ? null : "" + ((CountriesSpinnerAdapter) getAdapter()).getAbbreviationForPosition(getSelectedItemPosition());
    }
}
