/*
 * A dialog that lets the user pick a shared phone number from a JSON list in the application
 * settings, narrowed by a search field. onCreateDialog loads and sorts the numbers once into
 * allSharedNumbersList, copies them into selectedSharedNumbersList and hands that second list to
 * the adapter. search then clears and refills that same list and notifies the adapter. A tapped
 * row sends its number and area code to the listener given to setListener. An area code set with
 * setAreaCode before the dialog is built becomes the initial search text, so the list opens
 * already filtered.
 */
package com.SolsaLia.components.sharednumberpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.models.SharedNumbersDatum;
import com.SolsaLia.ui.BuyTokensActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SharedNumberPicker extends DialogFragment implements Comparator<SharedNumbersDatum> {

    private SharedNumberListAdapter adapter;
    private List<SharedNumbersDatum> selectedSharedNumbersList;
    private ListView numberListView;
    private EditText searchEditText;
    private List<SharedNumbersDatum> allSharedNumbersList;
    private SharedNumberPickerListener listener;
    /**
     * Empty by default, so the initial search matches every number.
     */
    private String mAreaCode = "";

    public void setListener(SharedNumberPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Load the shared numbers stored in the application settings
     */
    private List<SharedNumbersDatum> getSharedNumbers()  {

        // Loads only once per fragment, and later calls return null, which callers here ignore.
        if (allSharedNumbersList == null) {
            try {
                // Create the array to hold all of our shared numbers
                allSharedNumbersList = new ArrayList<SharedNumbersDatum>();

                ApplicationSettings mApplicationSettings = new ApplicationSettings(getActivity());
                Gson gson = new Gson();
                Type type = new TypeToken<List<SharedNumbersDatum>>(){}.getType();

                // Any exception while reading, parsing or sorting is caught below. That leaves
                // allSharedNumbersList empty and selectedSharedNumbersList null, so the adapter
                // shows no rows and search does nothing.
                List<SharedNumbersDatum> listOfNumbers = gson.fromJson(mApplicationSettings.getSharedNumbers(), type);

                // Sorts by the phone number string, so the order is by character and not by
                // numeric value: "2125550000" comes before "3105550000", and "10" comes before
                // "9".
                Collections.sort(listOfNumbers, new Comparator<SharedNumbersDatum>() {
                    @Override
                    public int compare(SharedNumbersDatum n1, SharedNumbersDatum n2) {
                        return n1.getPhoneNumber().compareTo(n2.getPhoneNumber());
                    }
                });

                // Keep the sorted list and start with all numbers shown
                allSharedNumbersList = listOfNumbers;
                // A separate list, so filtering never removes entries from allSharedNumbersList.
                selectedSharedNumbersList = new ArrayList<>();
                selectedSharedNumbersList.addAll(allSharedNumbersList);

                return allSharedNumbersList;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;

    }

    public static SharedNumberPicker newInstance(String title) {

        SharedNumberPicker frag = new SharedNumberPicker();

        // Setup arguments
        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        frag.setArguments(args);

        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The "title" placeholder is replaced below whenever arguments exist, and newInstance
        // always sets them.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setTitle("title")
                .setPositiveButton(getResources().getString(R.string.button_ok),new DialogInterface.OnClickListener() {
                    // The listener is empty, but the button still closes the dialog through
                    // AlertDialog's default behaviour.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNeutralButton(getResources().getString(R.string.button_get_tokens), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intentObj = new Intent(getActivity(), BuyTokensActivity.class);
                        SharedNumberPicker.this.startActivity(intentObj);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                        dialog.dismiss();
                    }
                });

        View v = getActivity().getLayoutInflater().inflate(R.layout.shared_number_picker, null);

        b.setView(v);

        // Must run before the adapter is created, because it fills selectedSharedNumbersList, the
        // list the adapter displays.
        getSharedNumbers();

        // Get arguments
        Bundle args = getArguments();

        if (args != null) {
            String title = args.getString("dialogTitle");
            b.setTitle(title);
        }

        searchEditText = (EditText) v.findViewById(R.id.shared_number_picker_search);
        numberListView = (ListView) v.findViewById(R.id.shared_number_picker_listview);
        adapter = new SharedNumberListAdapter(getActivity(), selectedSharedNumbersList);
        numberListView.setAdapter(adapter);
        numberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing when no listener is set. position indexes
                // selectedSharedNumbersList, the list being shown, so a filtered list still yields
                // the tapped number, and the dialog stays open after a tap.
                if (listener != null) {
                    // Let's capture the number of the clicked item first
                    SharedNumbersDatum number = selectedSharedNumbersList.get(position);
                    // Set the area code and use it if the dialog stays open
                    mAreaCode = number.getAreaCode();
                    // The dial code is always passed as an empty string here.
                    listener.onSelectNumber(number.getPhoneNumber(), mAreaCode, "");
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing...
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing...
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. The watcher is added before the setText call below, so the
                // preset area code filters the list at once.
                search(s.toString());
            }
        });

        // Apply the same area code that was already entered before they opened the dialog
        searchEditText.setText(mAreaCode);

        return b.create();

    }

    private void search(String text) {

        // Skips filtering when loading failed and the lists were never set up.
        if (this.allSharedNumbersList != null && this.selectedSharedNumbersList != null) {

            this.selectedSharedNumbersList.clear();

            for (SharedNumbersDatum number : this.allSharedNumbersList) {
                // A match in either field keeps the entry, and an empty string matches all of
                // them. For example, "212" keeps 2125551234 and any entry whose area code is 212.
                if (number.getPhoneNumber().contains(text) || number.getAreaCode().contains(text)) {
                    this.selectedSharedNumbersList.add(number);
                }
            }

            // The adapter holds this same list instance, so notifying it is enough to refresh the
            // rows.
            this.adapter.notifyDataSetChanged();
        }

    }


    @Override
    public int compare(SharedNumbersDatum lhs, SharedNumbersDatum rhs) {

        // Uses the same ordering as the sort in getSharedNumbers, lexicographic on the phone
        // number string.
        return lhs.getPhoneNumber().compareTo(rhs.getPhoneNumber());

    }

    /**
     * Allow other Activities to set the area code used as the initial search text.
     */
    public void setAreaCode(String areaCode) {

        // Becomes the search text only when onCreateDialog next runs, so it must be set before the
        // dialog is shown.
        this.mAreaCode = areaCode;

    }
}
