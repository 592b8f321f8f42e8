/*
 * Shows a bottom sheet listing the options of one phrase datum, with its placeholder text, and
 * reports the option the user taps. newInstance stores the datum and an optional preselected id in
 * the fragment arguments, onCreate reads them back, and onCreateView builds the list adapter from
 * them. A tap in the adapter reaches this fragment's inner callback, which forwards the datum id
 * and the chosen option id to the listener set through setCustomObjectListener and then dismisses
 * the sheet. The close icon dismisses the sheet without notifying anyone.
 */
package com.SolsaLia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaLia.models.OptionsDatum;
import com.SolsaLia.models.PrankCharacterPhrasesDatum;

import java.util.ArrayList;
import java.util.List;

public class CustomizeBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Receives the final choice; it starts null, so it has to be set before the user taps an
     * option.
     */
    protected OnCustomizeOptionsInteractionListener listener = null;

    protected PrankCharacterPhrasesDatum mData;
    protected RecyclerView mRecyclerView;
    protected CustomizeSearchRecyclerViewAdapter mAdapter;
    protected Integer mSelectedOption;

    private List<OptionsDatum> mPhrasesSearchList;

    /**
     * Packs the arguments under the keys onCreate reads; a null selection simply leaves
     * SELECTED_OPTION out of the bundle.
     */
    static CustomizeBottomSheetFragment newInstance(PrankCharacterPhrasesDatum data, Integer selection) {
        CustomizeBottomSheetFragment f = new CustomizeBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable("PHRASES_DATA", data);
        if (selection != null) {
            args.putInt("SELECTED_OPTION", (int) selection);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load data passed by the calling activity
        mData = getArguments().getParcelable("PHRASES_DATA");
        // Bundle.getInt returns 0 for an absent key, so a sheet created with a null selection ends
        // up with mSelectedOption 0, not null.
        mSelectedOption = getArguments().getInt("SELECTED_OPTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customize_prank_search, container, false);

        /* Inflate placeholder */
        TextView placeholderTextView = (TextView) v.findViewById(R.id.placeholderTextView);
        placeholderTextView.setText(mData.getPlaceholder());

        /* Inflate prank list */
        mAdapter = new CustomizeSearchRecyclerViewAdapter(mData.getOptions().getData(), mSelectedOption);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.phraseOptionRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setCustomObjectListener(new CustomizeSearchRecyclerViewAdapter.OnCustomizeOptionInteractionListener() {
            @Override
            public void onSelectOptionInteraction(Integer selectedOption) {
                // The adapter's current selection is reported, which equals selectedOption here
                // because the adapter updates it just before calling back.
                listener.onSelectOptionInteraction(mData.getId(), mAdapter.getSelectedOption());
                dismiss();
            }
        });

        ImageView closeImageView = (ImageView) v.findViewById(R.id.closeImageView);
        final CustomizeBottomSheetFragment fragment = this;
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismiss();
            }
        });

        return v;
    }

    public interface OnCustomizeOptionsInteractionListener {
        void onSelectOptionInteraction(Integer dataId, Integer optionId);
    }

    public void setCustomObjectListener(OnCustomizeOptionsInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Filters the options by a case-insensitive substring match on the title and pushes the result
     * to the adapter. An empty query restores the full list, and a null option list leaves the
     * adapter untouched. For example, the query "Ha" keeps the titles "hat" and "Chat" but not
     * "hot".
     */
    private void search(String item) {
        if (mData.getOptions().getData() != null) {

            mPhrasesSearchList = new ArrayList<>();

            if (item.isEmpty()) {
                mPhrasesSearchList = mData.getOptions().getData();
                mAdapter.updateList(mPhrasesSearchList);
            } else {
                for (int i = 0; i < mData.getOptions().getData().size(); i++) {
                    if (mData.getOptions().getData().get(i).getTitle().toLowerCase().contains(item.toLowerCase())) {
                        mPhrasesSearchList.add(mData.getOptions().getData().get(i));
                    }
                }
                mAdapter.updateList(mPhrasesSearchList);
            }
        }
    }
}
