/*
 * Receives a picked phone number, its area code and a dial code.
 */
package com.SolsaLia.components.sharednumberpicker;

public interface SharedNumberPickerListener {

    public void onSelectNumber(String phoneNumber, String areaCode, String dialCode);
}
