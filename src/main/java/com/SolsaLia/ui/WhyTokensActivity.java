package com.SolsaLia.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;

public class WhyTokensActivity extends AppCompatActivity {

    /**
     * The counter is never reset. The reset fires only on exactly the tenth tap, and later taps do
     * nothing until the activity is recreated.
     */
    private Integer resetIntroCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_why_tokens);

        // Need a way to test for the intro. That's why there is a hidden reset button.
        // Click 10 times in the top area and it resets all the settings regarding intro & language

        // Set up resetIntro hidden button
        RelativeLayout resetIntroHiddenButton = (RelativeLayout) findViewById(R.id.resetIntroHiddenButton);
        resetIntroHiddenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetIntroCounter++;
                if(resetIntroCounter == 10) {
                    ApplicationSettings settings = new ApplicationSettings(getApplicationContext());
                    // All three flags are written together so the next launch repeats intro, terms
                    // and language selection.
                    settings.setIntroScreenFlag(true);      // We need the intro
                    settings.setTosAccepted(false);         // We need to accept the TOS
                    settings.setPreferredLanguage("");      // Again, we need to select our language this way


                    Toast.makeText(getApplicationContext(), "Intro & language Reset!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // We need the Application Settings to find out where we are (where our server runs)
        ApplicationSettings settings = new ApplicationSettings(this);

        // The international section is only shown for server country code 1
        if(settings.getServerCountryCode() != 1) {

            // GONE rather than INVISIBLE, so the hidden section takes no space in the layout.
            LinearLayout internationalWrapper = (LinearLayout) findViewById(R.id.internationalWrapper);
            internationalWrapper.setVisibility(View.GONE);


        }

    }


    /**
     * What item was selected?
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back button.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
