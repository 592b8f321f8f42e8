// Stand-in for the Facebook SDK 4.x: the outcome of a login or dialog.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
