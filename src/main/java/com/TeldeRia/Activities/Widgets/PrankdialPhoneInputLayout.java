/*
 * A phone number input that fills the view fields its BaseInputLayout parent declares from its own
 * layout, including a PrankdialCountryPicker and a PrankdialDialpad. setCountryAndCost shows the
 * selected country's cost in priceText unless the signed-in user's token type is free, in which
 * case the price is hidden and blanked.
 */
package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Adapters.CountriesSpinnerAdapter;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;

public class PrankdialPhoneInputLayout extends BaseInputLayout {


    public PrankdialPhoneInputLayout(Context context) {
        super(context);
        init();
    }

    public PrankdialPhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each id must exist in the layout with the cast type, otherwise the cast fails or the field
     * stays null.
     */
    @Override
    protected void initControls() {
        LayoutInflater.from(getContext()).inflate(R.layout.phone_input_layout, this);
        countryPicker = (PrankdialCountryPicker) this.findViewById(R.id.phoneinputlayout_countryPicker);
        phoneText = (TextView) this.findViewById(R.id.phoneinputlayout_phoneText);
        clear = (ImageView) this.findViewById(R.id.phoneinputlayout_clear);
        contacts = (ImageView) this.findViewById(R.id.phoneinputlayout_contacts);
        priceText = (TextView) this.findViewById(R.id.phoneinputlayout_priceText);
        dialpad = (PrankdialDialpad) this.findViewById(R.id.phoneinputlayout_dialpad);
    }

    @Override
    protected void setCountryAndCost() {
        CountriesSpinnerAdapter phoneAdapter = (CountriesSpinnerAdapter) countryPicker.getAdapter();
        int phoneCost = phoneAdapter.getCostForPosition(countryPicker.getSelectedItemPosition());

        if (!prefs.user.getTokenType().equals(TokenObject.TokenType.free.name())) {
            priceText.setVisibility(VISIBLE);
            // The first "?" and any others in the string resource are replaced, so a cost of 3
            // turns "? tokens" into "3 tokens".
            priceText.setText(getContext().getString(R.string.createprank_country_cost).replace("?", "" + phoneCost));
        } else {
            // GONE instead of INVISIBLE also frees the space the price line would take.
            priceText.setVisibility(View.GONE);
            priceText.setText("");
        }

    }

    abstract class PhoneNumberChangedListener {
     abstract void onNumberChanged(String numberJustTyped);
    }

}
