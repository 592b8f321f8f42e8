/*
 * Shows newsletters as a list of checkboxes, all ticked by default, and reports which ones remain
 * ticked. Tick state is kept by newsletter id in mUncheckedIds rather than in the row views, so it
 * survives row recycling and scrolling. Binding reapplies that state to each recycled checkbox and
 * updates the set when the user changes a box. getSelectedNewsletters then walks the whole list,
 * combining the on-screen checkboxes with the set. Null list entries get the loading view type.
 */
package com.SolsaLia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.SolsaLia.models.NewsletterDatum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link RecyclerView.Adapter} that can display a {@link NewsletterDatum} selection with a checkbox and a label.
 */

public class NewsletterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<NewsletterDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private DataViewHolder currentHolder;
    private Context mContext;

    private String mTags;

    /**
     * Ids the user has unticked; any id absent from the set counts as ticked.
     */
    private final Set<Integer> mUncheckedIds = new HashSet<>();

    public NewsletterRecyclerViewAdapter(List<NewsletterDatum> items, OnListFragmentInteractionListener listener, RecyclerView mRecyclerView, Context mContext) {
        mValues = items;
        mListener = listener;

        this.mRecyclerView = mRecyclerView;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Only the item view type inflates a row.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_newsletters, parent, false);
            viewHolder = new DataViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in mValues marks a loading row.
        return (mValues.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only DataViewHolder rows are bound. Each bind shows the checkbox checked unless the user
        // unchecked that entry.
        if (holder instanceof DataViewHolder) {
            final DataViewHolder dataHolder = (DataViewHolder) holder;
            dataHolder.mItem = mValues.get(position);
            dataHolder.mCheckbox.setText(dataHolder.mItem.getName());
            // Detaching the listener first keeps the setChecked call below from firing the
            // previous item's listener on a recycled holder, which would add or remove the wrong
            // id.
            dataHolder.mCheckbox.setOnCheckedChangeListener(null);
            dataHolder.mCheckbox.setChecked(!mUncheckedIds.contains(dataHolder.mItem.getId()));
            dataHolder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Adding or removing an id that is already in that state leaves the set
                        // unchanged, so repeated toggles stay consistent.
                        mUncheckedIds.remove(dataHolder.mItem.getId());
                    } else {
                        mUncheckedIds.add(dataHolder.mItem.getId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Loading entries are counted too, since they are null items in the same list.
        return mValues.size();
    }

    /**
     * Returns the id of every ticked entry in mValues, in list order. A row not laid out counts as
     * ticked unless the user unchecked it.
     */
    public ArrayList<Integer> getSelectedNewsletters() {
        ArrayList<Integer> selectedNewsletters = new ArrayList<>();
        for (int i = 0; i < mValues.size(); i++) {
            // Visible rows are read from their checkbox; positions without a laid-out holder get
            // null here and only the set decides. Example: ids 3, 5 and 7 with 5 unticked give [3,
            // 7].
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof DataViewHolder && !((DataViewHolder) holder).mCheckbox.isChecked()) {
                continue;
            }
            if (mUncheckedIds.contains(mValues.get(i).getId())) {
                continue;
            }
            selectedNewsletters.add(mValues.get(i).getId());
            Log.d("NewsletterRecycler", "User has selected newsletter: " + String.valueOf(mValues.get(i).getId()));
        }

        return selectedNewsletters;
    }

    /**
     * Callback for interactions with a newsletter item.
     */
    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(NewsletterDatum item);
    }

    class DataViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final CheckBox mCheckbox;
        /**
         * Reassigned on every bind so the checkbox listener acts on the entry currently shown.
         */
        NewsletterDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
