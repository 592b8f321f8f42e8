package com.SolsaLia.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.components.SpinnerImageAdapter;
import com.SolsaLia.models.Language;
import com.SolsaLia.ui.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run screen: says what the app does and lets the user pick the language of the pranks.
 * Leaving it marks the intro as seen, so SplashActivity goes straight to MainActivity next time.
 */
public class IntroActivity extends AppCompatActivity {

    private ApplicationSettings settings;
    private List<Language> mLanguageList;
    private Spinner mLanguageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        settings = new ApplicationSettings(this);

        List<String> languageNameArray = new ArrayList<>();
        List<String> languageCodeArray = new ArrayList<>();
        List<String> languageImageArray = new ArrayList<>();
        int selectedLanguagePosition = 0;

        // The languages SplashActivity saved from the server; null when none arrived yet
        mLanguageList = new Gson().fromJson(settings.getLanguages(), new TypeToken<List<Language>>(){}.getType());

        if (mLanguageList != null) {
            for (int i = 0; i < mLanguageList.size(); i++) {
                languageNameArray.add(mLanguageList.get(i).getName());
                languageCodeArray.add(mLanguageList.get(i).getLanguage());
                languageImageArray.add(mLanguageList.get(i).getFlag() != null ? mLanguageList.get(i).getFlag().getPng() : "");
                // SplashActivity sets the preferred language from the device locale first, so a
                // served device language starts selected.
                if (settings.getPreferredLanguage().equals(mLanguageList.get(i).getLanguage())) {
                    selectedLanguagePosition = i;
                }
            }
        }

        mLanguageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        if (languageCodeArray.isEmpty()) {
            LinearLayout languageWrapper = (LinearLayout) findViewById(R.id.languageWrapper);
            languageWrapper.setVisibility(View.GONE);
        } else {
            mLanguageSpinner.setAdapter(new SpinnerImageAdapter(this, R.layout.spinner_language_item, languageNameArray, languageCodeArray, languageImageArray));
            mLanguageSpinner.setSelection(selectedLanguagePosition);
        }

        Button startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntro();
            }
        });
    }

    private void finishIntro() {
        if (mLanguageList != null && !mLanguageList.isEmpty()) {
            settings.setPreferredLanguage(mLanguageList.get(mLanguageSpinner.getSelectedItemPosition()).getLanguage());
        }
        settings.setIntroScreenFlag(false);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
