/*
 * Lets the user choose an option for each phrase of a character's prank and returns the choices to
 * the caller as a timeline map. onCreate either finishes at once with an empty map and
 * CUSTOMIZE_SET false, or shows the cost label and an optional dialog and starts an asynchronous
 * Retrofit load of the phrases. The adapter is created only when that load succeeds, so every
 * handler checks it for null first. Per-phrase picks come back through onActivityResult with
 * request code 1 and are pushed into the adapter. The update button, the Up button and the reset
 * item then read or clear the adapter's selections.
 */
package com.SolsaLia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.PrankCustomizeRecyclerViewAdapter;
import com.SolsaLia.R;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.PrankCharacterPhrases;
import com.SolsaLia.models.PrankCharacterPhrasesDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Prank Customize Activity
 */
public class CustomizePrankActivity extends AppCompatActivity {
    private ProgressBar mProgressBar;
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Phrases from the server; assigned in the same step that creates the adapter, so it is
     * non-null whenever prankCustomizeRecyclerAdapter is.
     */
    private List<PrankCharacterPhrasesDatum> mPhrasesList;
    private boolean mCustomizeSet = false; // Indicates if timeline set has been customized at point of return
    private PrankCustomizeRecyclerViewAdapter prankCustomizeRecyclerAdapter;
    private ApplicationSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_prank);

        // If we don't get what we need, do nothing.
        if (getIntent().getStringExtra("uri_name").isEmpty() || getIntent().getIntExtra("character_id", 0) == 0) {
            // Return an empty timeline and set customize set to false
            Intent resultIntent = new Intent();
            // An empty map, not null, so the caller can read the timeline extra without a null
            // check.
            resultIntent.putExtra("CUSTOMIZE_TIMELINE", new HashMap<Integer, Integer>());
            resultIntent.putExtra("CUSTOMIZE_SET", false);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        } else {
            // Incoming flag; Up navigation returns it unchanged unless reset has cleared it.
            mCustomizeSet = getIntent().getBooleanExtra("CUSTOMIZE_SET", false);

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            mContext = this;
            // Get prank phrases
            getPrankCharacterPhrases(getIntent().getStringExtra("uri_name"), getIntent().getIntExtra("character_id", 0));

            // Defaults to 1 when the caller sends no cost; the value fills the format argument of
            // the label string.
            Integer customizeTokenCost = getIntent().getIntExtra("CUSTOMIZE_COST", 1);
            TextView customizeCallCost = (TextView) findViewById(R.id.customizeCostTextView);
            customizeCallCost.setText(getResources().getString(R.string.label_customize_cost_per_token, customizeTokenCost));

            // Check if we should display Why flag
            settings = new ApplicationSettings(this);
            // The flag is set to false right after the dialog is shown, so the explanation appears
            // only until it has been seen once.
            if (settings.showCustomizeDialogFlag()) {
                // Show dialog with the cost
                SharedDialogs.whyCustomizePranks(this, customizeTokenCost);
                settings.setCustomizedialogFlag(false);
            }

            Button updateButton = (Button) findViewById(R.id.updateCustomizeButton);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pressing update before the phrase load has finished just closes the screen
                    // and sets no result.
                    if (prankCustomizeRecyclerAdapter == null) {
                        finish();
                        return;
                    }
                    // Does customize timeline contain options for all required?
                    if (!prankCustomizeRecyclerAdapter.verifyComplete()) {
                        // Display missing phrases are needed (changes adapter)
                        Log.d("Customize", "Can't accept... Missing param count: " + String.valueOf(prankCustomizeRecyclerAdapter.getMissingPhrases().size()));
                        prankCustomizeRecyclerAdapter.showMissingPhrase();
                        // Scrolls to the first entry of the missing list; verifyComplete returned
                        // false, so that list is expected to hold at least one entry.
                        recyclerView.scrollToPosition(prankCustomizeRecyclerAdapter.getMissingPhrases().get(0));
                    } else if (!settings.isFreeAccount() && settings.getCallTokens() > 0) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("CUSTOMIZE_TIMELINE", prankCustomizeRecyclerAdapter.getSelectedPhrases());
                        // True only when the selection count equals the phrase count: for example,
                        // 4 picks for 4 phrases gives true, and 3 for 4 gives false.
                        resultIntent.putExtra("CUSTOMIZE_SET", prankCustomizeRecyclerAdapter.getSelectedPhrases().size() == mPhrasesList.size() ? true : false);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        SharedDialogs.noTokensDialog(mContext);
                    }
                }
            });
        }
    }


    /**
     * Fetches the character's phrases for uri_name and, on a non-empty success, builds the adapter
     * seeded with any timeline the caller passed in.
     */
    private void getPrankCharacterPhrases(String uri_name, Integer character_id) {

        // Show progress bar while loading
        mProgressBar.setVisibility(View.VISIBLE);

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, null, this);
        //Prepare call
        Call<PrankCharacterPhrases> call = requestInterface.getPrankCharacterPhrases(uri_name, character_id);
        call.enqueue(new Callback<PrankCharacterPhrases>() {
            @Override
            public void onResponse(Call<PrankCharacterPhrases> call, Response<PrankCharacterPhrases> response) {
                // The progress bar is hidden on every response, whether it succeeded or not.
                mProgressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    try {
                        // Server errors go to ErrorUtils with the body text; if reading the body
                        // throws an IOException, the trace is printed and the user sees nothing.
                        ErrorUtils.handleError(CustomizePrankActivity.this, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    PrankCharacterPhrases jsonResponse = response.body();
                    // A null or empty body leaves the list hidden and the adapter null, so the
                    // update button then simply finishes.
                    if (jsonResponse != null && jsonResponse.getData().size() != 0) {
                        mPhrasesList = jsonResponse.getData();

                        HashMap<Integer, Integer> mTimeline = null;
                        // Check for extra data
                        try {
                            // Earlier selections from the caller; if the extra is absent or the
                            // cast fails, mTimeline stays null and the adapter receives null.
                            mTimeline = (HashMap<Integer, Integer>)getIntent().getSerializableExtra("CUSTOMIZE_TIMELINE");
                        } catch (Exception e) {
                            Log.e("CustomizeTimeline", "There was an issue getting previous timeline");
                        }

                        recyclerView = (RecyclerView) findViewById(R.id.phrasesRecyclerView);
                        recyclerView.setLayoutManager(new LinearLayoutManager(CustomizePrankActivity.this));
                        prankCustomizeRecyclerAdapter = new PrankCustomizeRecyclerViewAdapter(
                          mPhrasesList, mTimeline, CustomizePrankActivity.this);
                        recyclerView.setAdapter(prankCustomizeRecyclerAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<PrankCharacterPhrases> call, Throwable t) {
                // Network failures are only logged, which leaves an empty screen whose update
                // button just finishes.
                mProgressBar.setVisibility(View.GONE);
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up returns the current selections with the stored mCustomizeSet, which is not
                // recomputed from them; if there is no adapter, no result is set.
                if (prankCustomizeRecyclerAdapter != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("CUSTOMIZE_TIMELINE", prankCustomizeRecyclerAdapter.getSelectedPhrases());
                    resultIntent.putExtra("CUSTOMIZE_SET", mCustomizeSet);
                    setResult(Activity.RESULT_OK, resultIntent);
                }
                onBackPressed();
                return true;
            case R.id.reset:
                if (prankCustomizeRecyclerAdapter != null) {
                    // Reset clears the adapter's selections and the flag, so a later Up reports
                    // the timeline as not set.
                    prankCustomizeRecyclerAdapter.resetSelectedPhrases();
                }
                mCustomizeSet = false;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.customize_prank, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries a pick from the option search screen; any missing extra reads as
        // 0.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                Integer phraseId = data.getIntExtra("PHRASE_ID", 0);
                Integer optionId = data.getIntExtra("OPTION_ID", 0);
                Integer position = data.getIntExtra("POSITION", 0);
                if (prankCustomizeRecyclerAdapter != null) {
                    // Passes the phrase, option and row back so the adapter can record the choice
                    // for that row.
                    prankCustomizeRecyclerAdapter.setPhraseSelection(phraseId, optionId, position);
                }
            }
        }
    }

}
