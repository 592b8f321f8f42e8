/*
 * Renders a list of phrase templates, each offering one or more options, and records which option
 * the user picked for each phrase. The selection map (phrase id to option id) starts as the
 * caller's map or as each phrase's default options. Binding reads that map to draw the chosen
 * title or a placeholder, and keeps a list of phrase ids that still lack a choice. Tapping a
 * multi-option row opens a search screen when there are more than ten options, otherwise a bottom
 * sheet. A choice comes back through the sheet's listener or through setPhraseSelection; either
 * one stores it and rebinds that row.
 */
package com.SolsaLia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SolsaLia.models.PrankCharacterPhrasesDatum;
import com.SolsaLia.ui.CustomPrankSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the customizable phrases of a {@link PrankCharacterPhrasesDatum}
 * list and keeps track of the selected options.
 */
public class PrankCustomizeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private List<PrankCharacterPhrasesDatum> mValues;
    private Context mContext;
    /**
     * Maps phrase id to chosen option id. The constructor and resetSelectedPhrases replace the
     * whole map, so a reference the host got earlier from getSelectedPhrases stops tracking the
     * adapter after a reset.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> mSelectedPhrases = new HashMap<>();
    /**
     * Ids of multi-option phrases with no selection. populateDefaultOptions adds to it, and
     * binding adds or removes ids, so it only reflects rows that have been bound since then.
     */
    private ArrayList<Integer> mMissingPhrases = new ArrayList<>();
    /**
     * Stays false until showMissingPhrase sets it; no shown code clears it again.
     */
    private Boolean mHighlightMissing = false;

    public PrankCustomizeRecyclerViewAdapter(List<PrankCharacterPhrasesDatum> items,
                                             HashMap<Integer, Integer> selectedPhrases, Context context) {
        mValues = items;
        mContext = context;
        // The caller's map must not be null. An empty map means nothing was chosen yet, so
        // defaults are computed; otherwise the caller's map object itself is kept and later
        // selections are written into it.
        if (selectedPhrases.isEmpty()){
            mSelectedPhrases = populateDefaultOptions(mValues);
        } else {
            mSelectedPhrases = selectedPhrases;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_item_custom_phrases, parent, false);
            vh = new DataViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as a loading row. Only the item type inflates a holder in
        // onCreateViewHolder.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This performs the actual data binding
        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            // Stays empty if the stored option id matches none of this phrase's options. The row
            // then shows only prefix, pencil and suffix.
            String placeholder = "";
            // Set Text to Content / Phrase
            if (((DataViewHolder) holder).mItem.getOptions().getData().size() > 0) {
                // A single-option phrase has nothing to choose: only the prefix is shown, with no
                // pencil and no click listener set here.
                if (((DataViewHolder) holder).mItem.getOptions().getData().size() == 1){
                    ((DataViewHolder) holder).mPhraseTextView.setText(((DataViewHolder) holder).mItem.getPrefix());
                } else {
                    // A stored entry means a choice exists. The loop finds the option with that id
                    // so its title can be shown.
                    if (mSelectedPhrases.get(((DataViewHolder) holder).mItem.getId()) != null){
                        for (int i=0; i < ((DataViewHolder) holder).mItem.getOptions().getData().size(); i++){
                            if (((DataViewHolder) holder).mItem.getOptions().getData().get(i).getId() ==
                                    mSelectedPhrases.get(((DataViewHolder) holder).mItem.getId())){
                                if (mMissingPhrases.contains(((DataViewHolder) holder).mItem.getId())){
                                    // Removal goes through indexOf so that List.remove(int) drops
                                    // the matching element, rather than treating the id itself as
                                    // an index.
                                    mMissingPhrases.remove(mMissingPhrases.indexOf(((DataViewHolder) holder).mItem.getId()));
                                }
                                // The chosen title is shown in bold in the selection colour; the
                                // prefix and suffix around it are added at the phrase line below.
                                placeholder = "<b><font color='#89cd7f'>" + ((DataViewHolder) holder).mItem.getOptions().getData().get(i).getTitle() + "</font></b>";
                                break;
                            }
                        }
                    }
                    else {
                        // The grey placeholder turns red only after showMissingPhrase, and
                        // notifyDataSetChanged rebinds every row with that colour.
                        String fontColor = "#92a3ab";
                        if (mHighlightMissing){
                            fontColor = "red";
                        }
                        placeholder = "<b><font color='" + fontColor +"'>("+ ((DataViewHolder) holder).mItem.getPlaceholder() +")</font></b>";
                        // The contains check keeps binding from adding the same phrase id twice
                        // when a row is rebound.
                        if (!mMissingPhrases.contains(((DataViewHolder) holder).mItem.getId())){
                            mMissingPhrases.add(((DataViewHolder) holder).mItem.getId());
                        }
                    }
                    // The img tag's source is not inspected: ImageGetter returns the pencil
                    // drawable for every image tag.
                    String phrase = ((DataViewHolder) holder).mItem.getPrefix() + placeholder + " <img src='ic_pencil' />" + ((DataViewHolder) holder).mItem.getSuffix();
                    Spanned spanned = Html.fromHtml(phrase, new ImageGetter() , null);
                    ((DataViewHolder) holder).mPhraseTextView.setText(spanned);
                    // Set click listener
                    ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Holds the phrase id, not an option id, when the phrase already has a
                            // selection. It is then used as the key to read the current option.
                            Integer selectionOption = null;
                            if (mSelectedPhrases.containsKey(((DataViewHolder) holder).mItem.getId())){
                                selectionOption = ((DataViewHolder) holder).mItem.getId();
                            }

                            // Determine if we are using the "typical" bottomsheet UI / UX or if we are dealing with a large dataset
                            if (((DataViewHolder) holder).mItem.getOptions().getData().size() > 10) {
                                // Create Intent
                                Intent intent = new Intent(mContext, CustomPrankSearchActivity.class);
                                // Add Content
                                intent.putExtra("PHRASES_DATA", ((DataViewHolder) holder).mItem);
                                // Passes the current option id, or the map's lookup of a null key
                                // when the phrase has no entry yet.
                                intent.putExtra("SELECTED_OPTION", mSelectedPhrases.get(selectionOption));
                                // The position is the one captured at bind time.
                                // setPhraseSelection takes a position of the same kind to refresh
                                // a single row.
                                intent.putExtra("POSITION", position);
                                // Start Activity
                                ((Activity) mContext).startActivityForResult(intent, 1);
                            }  else {
                                CustomizeBottomSheetFragment bottomSheet = CustomizeBottomSheetFragment.newInstance(((DataViewHolder) holder).mItem, mSelectedPhrases.get(selectionOption));
                                // A non-cancelable sheet is not dismissed by back or by touches
                                // outside it, so it closes only through the fragment's own
                                // handling.
                                bottomSheet.setCancelable(false);
                                bottomSheet.setCustomObjectListener(new CustomizeBottomSheetFragment.OnCustomizeOptionsInteractionListener() {
                                    // Storing the option and calling notifyItemChanged rebinds
                                    // this row. The rebind then redraws the title and removes the
                                    // phrase from the missing list.
                                    @Override
                                    public void onSelectOptionInteraction(Integer optionId, Integer selectedOption) {
                                        // Push on to HashMap
                                        mSelectedPhrases.put(optionId, selectedOption);
                                        // Let the recyclerview know there's a change
                                        notifyItemChanged(position);
                                    }
                                });

                                // Show UI Bottom Sheet
                                if (!bottomSheet.isAdded()) {
                                    // The isAdded check keeps a sheet that is already attached
                                    // from being shown a second time.
                                    bottomSheet.show(((FragmentActivity) mContext).getSupportFragmentManager(), bottomSheet.getTag());
                                }
                            }

                        }
                    });
                }

            }

        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public HashMap<Integer, Integer> getSelectedPhrases(){
        return mSelectedPhrases;
    }

    public ArrayList<Integer> getMissingPhrases() { return mMissingPhrases; }

    /**
     * Compares counts only. For example, 3 phrases with 2 selections returns false, and 3 with 3
     * returns true.
     */
    public Boolean verifyComplete(){
        return mValues.size() == mSelectedPhrases.size();
    }

    @SuppressLint("UseSparseArrays")
    public void resetSelectedPhrases(){
        // Discards every user choice and rebuilds the defaults. populateDefaultOptions appends
        // phrases without defaults to the missing list again.
        mSelectedPhrases = populateDefaultOptions(mValues);
        this.notifyDataSetChanged();
    }

    public void showMissingPhrase() {
        mHighlightMissing = true;
        this.notifyDataSetChanged();
    }

    /**
     * A phrase with exactly one option is auto-selected with it. Otherwise the first option
     * flagged as default is used. A phrase with no default, including one with zero options, gets
     * no entry and is added to mMissingPhrases.
     */
    private HashMap<Integer, Integer> populateDefaultOptions(List<PrankCharacterPhrasesDatum> items){
        HashMap<Integer, Integer> phrases = new HashMap<>();
        for (int i=0; i < items.size(); i++){
            if (items.get(i).getOptions().getData().size() != 1) {
                boolean hasDefault = false;
                for (int x = 0; x < items.get(i).getOptions().getData().size(); x++) {
                    if (items.get(i).getOptions().getData().get(x).isDefault()) {
                        phrases.put(items.get(i).getId(), items.get(i).getOptions().getData().get(x).getId());
                        hasDefault = true;
                        break;
                    }
                }
                // No default option available, so the phrase still needs a selection
                if (!hasDefault) {
                    mMissingPhrases.add(items.get(i).getId());
                }
            }
            else {
                phrases.put(items.get(i).getId(), items.get(i).getOptions().getData().get(0).getId());
            }
        }
        return phrases;
    }

    public void setPhraseSelection(Integer phraseId, Integer optionId, Integer position){
        // Push on to HashMap
        mSelectedPhrases.put(phraseId, optionId);
        // Let the recyclerview know there's a change
        notifyItemChanged(position);
    }

    /**
     * This class provides a pencil icon when a phrase has multiple options to select from
     */
    private class ImageGetter implements Html.ImageGetter {

        /**
         * This methods is called when the HTML parser encounters an
         * <img> tag. The <code>source</code> argument is the
         * string from the "src" attribute; the return value should be
         * a Drawable representation of the image or <code>null</code>
         * for a generic replacement image. Make sure you call
         * setBounds() on your Drawable if it doesn't already have
         * its bounds set.
         */
        @Override
        public Drawable getDrawable(String source) {
            // The drawable is enlarged to 1.5 times its intrinsic size through its bounds; for
            // example, 24 by 24 becomes 36 by 36 after rounding.
            Drawable d = mContext.getResources().getDrawable(R.drawable.ic_pencil);
            d.setBounds(0, 0, (int)Math.round(d.getIntrinsicWidth() * 1.5), (int)Math.round(d.getIntrinsicHeight() * 1.5));
            return d;
        }
    };

    /**
     * mItem is reassigned on every bind. The click listener reads it through the holder, so the
     * listener sees the row's current phrase.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {
        final TextView mPhraseTextView;
        final View mView;
        PrankCharacterPhrasesDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mPhraseTextView = (TextView) view.findViewById(R.id.phraseTextView);
        }

    }

    /**
     * Callback for interactions with an item of the list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(PrankCharacterPhrasesDatum item);
    }
}
