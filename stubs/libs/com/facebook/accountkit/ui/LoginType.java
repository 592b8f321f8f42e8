// Stand-in for Facebook Account Kit: log in by e-mail address or by phone number.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL, PHONE
}
