/*
 * Callback that receives a chosen country's name, code and dial code.
 */
package com.SolsaLia.components.countrycodepicker;

public interface CountryPickerListener {

    public void onSelectCountry(String name, String code, String dialCode);

}
