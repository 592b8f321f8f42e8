/*
 * Collects an email, subject and description, validates them and posts them with device details as
 * a support ticket through the Retrofit RequestInterface. onCreate binds the three fields and
 * fills in the stored email; the send menu item leads to onOptionsItemSelected, which disables
 * that item and passes the field texts to sendSupportTicket. The item stays disabled while a
 * request is pending. Each validation failure, error response or network failure enables it again,
 * while a successful response finishes the activity.
 */
package com.SolsaLia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.models.Empty;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

@AppDeepLink("/support")
@WebDeepLink("/support")
public class SupportActivity  extends AppCompatActivity {

    /**
     * Spinner shown while the ticket request runs; it is created anew on each send that passes
     * validation and dismissed in both callbacks.
     */
    private ProgressDialog progress;
    private ApplicationSettings settings;
    private Context mContext;
    /**
     * Send action captured in onCreateOptionsMenu and re-enabled by sendSupportTicket and its
     * callbacks, so the menu must exist before a send, which holds because the send starts from
     * this item.
     */
    private MenuItem menuItem;

    private TextInputEditText mEmail;
    private TextInputEditText mSubject;
    private TextInputEditText mDescription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);


        mContext = this;

        mEmail = (TextInputEditText) findViewById(R.id.emailEditText);
        mSubject = (TextInputEditText) findViewById(R.id.subjectEditText);
        mDescription = (TextInputEditText) findViewById(R.id.descriptionEditText);

        settings = new ApplicationSettings(this);

        // Only a non-empty stored email is copied in; otherwise the field is left as inflated.
        if(!settings.getEmail().isEmpty()) mEmail.setText(settings.getEmail());

        // Stores 4 as the desired main tab each time the screen is created; the success callback
        // stores the same value again.
        settings.setDesiredMainTab(4);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.support, menu);
        menuItem = menu.findItem(R.id.send);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.send:
                item.setEnabled(false);
                // Disabling first keeps repeat taps from sending duplicate tickets; the platform
                // is the fixed string android and the numeric app version becomes a string.
                sendSupportTicket(mEmail.getText().toString(),mSubject.getText().toString(),mDescription.getText().toString(),settings.getAdvertisingId(),settings.getDeviceName(),"android",settings.getPlatformVersion(),String.valueOf(settings.getAppVersion()));
                return true;

        }

        return false;
    }

    /**
     * Checks email, subject and description in that order and stops at the first failure, showing
     * its error and re-enabling the send item; passing fields get their error cleared, but fields
     * after the failing one keep their earlier error state.
     */
    private void sendSupportTicket(String email, String subject, String description, String advertising_id, String device, String platform, String platform_version, String app_version) {

        TextInputLayout emailTextInput = (TextInputLayout) findViewById(R.id.emailTextInput);

        if(!isEmailValid(email)) {
            emailTextInput.setErrorEnabled(true);
            emailTextInput.setError(getResources().getString(R.string.error_email_missing));
            menuItem.setEnabled(true);
            return;
        }
        else emailTextInput.setErrorEnabled(false);

        TextInputLayout subjectTextInput = (TextInputLayout) findViewById(R.id.subjectTextInput);

        if(mSubject.getText().toString().isEmpty()) {
            subjectTextInput.setErrorEnabled(true);
            subjectTextInput.setError(getResources().getString(R.string.error_subject_missing));
            menuItem.setEnabled(true);
            return;

        }
        else  subjectTextInput.setErrorEnabled(false);

        TextInputLayout descriptionTextInput = (TextInputLayout) findViewById(R.id.descriptionTextInput);

        if(mDescription.getText().toString().isEmpty()) {
            descriptionTextInput.setErrorEnabled(true);
            descriptionTextInput.setError(getResources().getString(R.string.error_ticket_message_missing));
            menuItem.setEnabled(true);
            return;
        }
        else {
            descriptionTextInput.setErrorEnabled(false);
        }


        // The dialog cannot be cancelled by back or an outside tap, so it stays until a callback
        // dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.progress_creating_ticket));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.sendSupportTicket(email,subject,description,advertising_id,device,platform,platform_version,app_version);

        // Execute the call asynchronously. Get a positive or negative callback.
        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    progress.dismiss();
                    menuItem.setEnabled(true);

                    try {
                        // Reading the error body can throw IOException, which is only printed; the
                        // dialog and send item were already reset above.
                        ErrorUtils.handleError(mContext,response.code(),response.errorBody().string());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Got a successful response.
                    settings.setDesiredMainTab(4);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_ticket_created), Toast.LENGTH_SHORT).show();

                    progress.dismiss();
                    finish();

                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // Transport failures land here: the message is logged, a failure toast is shown,
                // and the re-enabled item lets the user retry.
                Log.d("Error",String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_ticket_failed), Toast.LENGTH_SHORT).show();
                progress.dismiss();
                menuItem.setEnabled(true);


            }
        });


    }


    /**
     * Returns false for null or empty input, otherwise whether Android's EMAIL_ADDRESS pattern
     * matches the whole string; for example ab gives false.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        if(email != null && !TextUtils.isEmpty(email)) {
            isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }

        return isValid;
    }

}
