// Stand-in for Facebook Account Kit's login screen: asks for the phone number or e-mail address and answers with an authorization code made from it.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE
    }

    private LoginType loginType;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        if (configuration == null) {
            finishWith(RESULT_CANCELED, new AccountKitLoginResultImpl(null, new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR), false));
            return;
        }
        if (!AccountKit.isInitialized()) {
            finishWith(RESULT_CANCELED, new AccountKitLoginResultImpl(null, new AccountKitError(AccountKitError.Type.INITIALIZATION_ERROR), false));
            return;
        }
        loginType = configuration.getLoginType();
        boolean phone = loginType == LoginType.PHONE;

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText(phone ? "Enter your phone number" : "Enter your e-mail address");
        layout.addView(prompt);

        input = new EditText(this);
        input.setSingleLine(true);
        input.setInputType(phone ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(input);

        Button next = new Button(this);
        next.setText("Continue");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(next);

        setContentView(layout);
    }

    private void submit() {
        String value = input.getText().toString().trim();
        boolean valid = loginType == LoginType.PHONE
                ? Patterns.PHONE.matcher(value).matches()
                : Patterns.EMAIL_ADDRESS.matcher(value).matches();
        if (!valid) {
            input.setError(loginType == LoginType.PHONE ? "Not a phone number" : "Not an e-mail address");
            return;
        }
        finishWith(RESULT_OK, new AccountKitLoginResultImpl("accountkit:" + value, null, false));
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, new AccountKitLoginResultImpl(null, null, true));
    }

    private void finishWith(int resultCode, AccountKitLoginResult result) {
        Intent data = new Intent();
        data.putExtra(AccountKitLoginResult.RESULT_KEY, result);
        setResult(resultCode, data);
        finish();
    }
}
