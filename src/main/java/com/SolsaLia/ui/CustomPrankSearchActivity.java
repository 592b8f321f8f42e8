/*
 * Shows a filterable list of the options for one phrase and returns the user's pick to the
 * activity that launched it. onCreate reads the parcelled phrase from "PHRASES_DATA". It builds
 * the adapter from that phrase's options and the "SELECTED_OPTION" index, then wires a selection
 * listener that packs PHRASE_ID, OPTION_ID and POSITION into a RESULT_OK result and finishes.
 * Every edit of the search field calls search, which rebuilds the visible list from mData and
 * hands it to the adapter. If the extras or options are missing, only an error is logged and no
 * views are wired.
 */
package com.SolsaLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.SolsaLia.CustomizeSearchRecyclerViewAdapter;
import com.SolsaLia.R;
import com.SolsaLia.models.OptionsDatum;
import com.SolsaLia.models.PrankCharacterPhrasesDatum;

import java.util.ArrayList;
import java.util.List;

public class CustomPrankSearchActivity extends AppCompatActivity {

    protected RecyclerView mRecyclerView;
    protected CustomizeSearchRecyclerViewAdapter mAdapter;
    private EditText mSearchEditText;
    /**
     * Phrase unparcelled from the launching intent; search always filters its full option list, so
     * the source list is never narrowed by earlier queries.
     */
    protected PrankCharacterPhrasesDatum mData;
    /**
     * Current subset shown by the adapter; for an empty query it is the full option list itself
     * rather than a new list.
     */
    private List<OptionsDatum> mPhrasesSearchList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_custom_prank_search);
        // Without extras nothing is bound: the layout is shown but the list, search field and
        // close button have no listeners.
        if (getIntent().getExtras() == null) {
            Log.e("CustomPrankSerachActivi", "Missing bundle extra data");
        } else {
            mData = getIntent().getExtras().getParcelable("PHRASES_DATA");
            if (mData != null && mData.getOptions() != null) {
                // Bundle.getInt returns 0 when "SELECTED_OPTION" is absent, so the first option is
                // then treated as selected.
                mAdapter =
                  new CustomizeSearchRecyclerViewAdapter(mData.getOptions().getData(),
                    getIntent().getExtras()
                      .getInt("SELECTED_OPTION"));
                mRecyclerView = (RecyclerView) findViewById(R.id.phraseOptionRecyclerView);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setAdapter(mAdapter);

                mAdapter.setCustomObjectListener(
                  new CustomizeSearchRecyclerViewAdapter.OnCustomizeOptionInteractionListener() {
                      @Override
                      public void onSelectOptionInteraction(Integer selectedOption) {
                          // Just finish this activity with intent options
                          Intent data = new Intent();
                          data.putExtra("PHRASE_ID", mData.getId());
                          // OPTION_ID is read from the adapter's own selection, not from the
                          // selectedOption argument of the callback.
                          data.putExtra("OPTION_ID",
                            mAdapter.getSelectedOption());
                          // POSITION is echoed back unchanged from the launching intent so the
                          // caller can tell which of its rows this result belongs to.
                          data.putExtra("POSITION",
                            getIntent().getExtras()
                              .getInt("POSITION"));
                          setResult(Activity.RESULT_OK, data);
                          finish();
                      }
                  });

                mSearchEditText = (EditText) findViewById(R.id.searchEditText);
                // The watcher is attached only after mAdapter exists, because search calls
                // mAdapter.updateList on every change.
                mSearchEditText.addTextChangedListener(searchWatcher);

                ImageView closeImageView= (ImageView)findViewById(R.id.closeImageView);
                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

            } else {
                Log.e("CustomPrankSerachActivi", "mData was null or options");
            }
        }
    }


    /**
     * Case-insensitive substring match on option titles: for the query "Bo", the titles "Hobo" and
     * "bob" are kept and "Kelp" is dropped; an empty query restores the whole list.
     */
    private void search(String item){
        if (mData.getOptions().getData() != null) {
            mPhrasesSearchList = new ArrayList<>();
            if (item.isEmpty()) {
                // The empty ArrayList created above is replaced here by a reference to the source
                // list.
                mPhrasesSearchList = mData.getOptions().getData();
                mAdapter.updateList(mPhrasesSearchList);
            } else {
                for (int z = 0; z < mData.getOptions().getData().size(); z++) {
                    if (mData.getOptions().getData().get(z).getTitle().toLowerCase().contains(item.toLowerCase())) {
                        mPhrasesSearchList.add(mData.getOptions().getData().get(z));
                    }
                }
                mAdapter.updateList(mPhrasesSearchList);
            }
        }
    }


    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after each edit, including deletions, so clearing the field brings back every
            // option.
            String item = editable.toString();
            search(item);

        }
    };
}
