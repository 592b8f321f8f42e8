/*
 * Lets the user change username, email and newsletter selection and sends them to the server in
 * one updateUsername request. onCreate fills both fields from ApplicationSettings, wires the
 * update button and starts getNewletters, which asynchronously loads the first page of
 * newsletters. When that page has any entries, getNewletters builds the list adapter and reveals
 * the list and email field. updateUsername reads that adapter only if it exists, so pressing
 * update before the list loads sends no newsletter selection. A successful update saves the
 * username locally and opens MainActivity.
 */
package com.SolsaLia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.NewsletterRecyclerViewAdapter;
import com.SolsaLia.Newsletters;
import com.SolsaLia.R;
import com.SolsaLia.models.APIError;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.NewsletterDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UsernameActivity extends AppCompatActivity {

    private ApplicationSettings settings;

    private TextInputLayout mUsernameInputLayout;
    private EditText mUsernameEditText;

    private TextInputLayout mEmailInputLayout;
    private EditText mEmailEditText;

    /**
     * Stays null until getNewletters receives a non-empty list; updateUsername checks it before
     * reading selections.
     */
    private NewsletterRecyclerViewAdapter newsletterAdapter;

    private Context mContext;
    private Activity mActivity;
    private RecyclerView recyclerView;

    private List<NewsletterDatum> newsletterList;
    private Boolean hasNextPage = false;
    private Integer currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        setContentView(R.layout.activity_username);

        settings = new ApplicationSettings(this);
        mContext = this;

        mUsernameInputLayout = (TextInputLayout) findViewById(R.id.usernameInputLayout);
        mUsernameEditText = (EditText) findViewById(R.id.usernameEditText);
        // Prefilled with the stored username, which updateUsername later compares against to
        // decide whether to send it.
        mUsernameEditText.setText(settings.getUsername());

        mEmailInputLayout = (TextInputLayout) findViewById(R.id.emailInputLayout);
        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mEmailEditText.setText(settings.getEmail());

        Button updateUsernameButton = (Button) findViewById(R.id.updateUsernameButton);
        updateUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUsername();
            }
        });



        // Started once per creation; the response arrives later on a callback, so the list can
        // appear after the form is already usable.
        getNewletters();


    }

    private void updateUsername() {

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        // The username is only sent if the user changed it; otherwise null is sent.
        // The selected newsletters are sent if the newsletter list has been loaded.

        if (newsletterAdapter != null) {
            // Only logs each selected id; the request below reads the selection again.
            for (Integer newsletterId:newsletterAdapter.getSelectedNewsletters()) {

                Log.d("Newsletters", "This id is: "+newsletterId);

            }
        }

        // The username argument is null when the field still equals the stored value, e.g. stored
        // abc with field abc sends null while field abd sends abd; email is always sent, and
        // newsletters are null until the adapter exists.
        Call<Empty> call = requestInterface.updateUsername(
                (!settings.getUsername().equals(mUsernameEditText.getText().toString())) ? mUsernameEditText.getText().toString() : null,
                mEmailEditText.getText().toString(),
                (newsletterAdapter!=null) ? newsletterAdapter.getSelectedNewsletters() : null
        );

        // Execute the call asynchronously. Get a positive or negative callback.
        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {

                    try
                    {
                        String errorBody = response.errorBody().string();
                        // Only a 400 response is parsed as an APIError; when its first error's tag
                        // is username, the taken message goes on the username layout and the
                        // generic handler is skipped.
                        if(response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            try {
                                Gson gson = new Gson();
                                APIError error_response = gson.fromJson(errorBody, APIError.class);
                                if(error_response.getErrors().get(0).getTag().equals("username")) {
                                    mUsernameInputLayout.setError(getResources().getString(R.string.error_username_taken));
                                    return;
                                }
                            }
                            catch(Exception e) {
                                // Reached when parsing or reading the first error fails, including
                                // an empty error list; after logging, control falls through to the
                                // generic handler, as it does for any tag other than username.
                                Log.e("ERRORAPI", "Could not set username error: " + e.getMessage());
                            }
                        }

                        ErrorUtils.handleError(mActivity, response.code(), errorBody);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Got a successful response.
                    Log.v("Username","Username has been updated");
                    // Saves the field text even when it was unchanged and sent as null, so
                    // settings match what the screen shows.
                    settings.setUsername(mUsernameEditText.getText().toString());
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.toast_username_created), Toast.LENGTH_SHORT).show();

                    // Opening MainActivity and then finishing removes this screen from the back
                    // stack.
                    Intent intent = new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                    finish();

                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // Transport failures are only logged; the user sees nothing and can press update
                // again.
                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });


    }

    private void getNewletters() {


        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        // Always requests page 1; no further pages are fetched here.
        final Call<Newsletters> call = requestInterface.getNewsletters(1);

        // Execute the call asynchronously. Get a positive or negative callback.
        call.enqueue(new retrofit2.Callback<Newsletters>() {
            @Override
            public void onResponse(Call<Newsletters> call, Response<Newsletters> response) {
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {

                    Newsletters jsonResponse = response.body();

                    // A null body or empty data list leaves the adapter null and the newsletter
                    // views and email field unchanged.
                    if(jsonResponse != null && jsonResponse.getData().size()!= 0) {

                        newsletterList = jsonResponse.getData();

                        recyclerView = (RecyclerView)findViewById(R.id.newsletterList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                        // Creating the adapter here is what lets updateUsername include selections
                        // from now on.
                        newsletterAdapter = new NewsletterRecyclerViewAdapter(newsletterList, null, recyclerView, mContext);
                        recyclerView.setAdapter(newsletterAdapter);

                        recyclerView.setVisibility(View.VISIBLE);
                        TextView newsletterTextView = (TextView) findViewById(R.id.newsletterTextView);
                        newsletterTextView.setVisibility(View.VISIBLE);
                        // The email field is made visible only on this path, together with the
                        // newsletter list.
                        mEmailInputLayout.setVisibility(View.VISIBLE);

                        newsletterAdapter.notifyItemInserted(newsletterList.size());
                    }

                }

            }

            @Override
            public void onFailure(Call<Newsletters> call, Throwable t) {
                // Network failures leave the list unloaded and are only logged.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

}
