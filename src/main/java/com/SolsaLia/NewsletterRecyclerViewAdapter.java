package com.SolsaLia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.SolsaLia.models.NewsletterDatum;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link NewsletterDatum} selection with a checkbox and a label.
 */

public class NewsletterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null. getItemCount and getItemViewType read it without checks.
     */
    private final List<NewsletterDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private DataViewHolder currentHolder;
    private Context mContext;

    private String mTags;

    public NewsletterRecyclerViewAdapter(List<NewsletterDatum> items, OnListFragmentInteractionListener listener, RecyclerView mRecyclerView, Context mContext) {
        mValues = items;
        mListener = listener;

        this.mRecyclerView = mRecyclerView;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_newsletters, parent, false);
            viewHolder = new DataViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects VIEW_TYPE_LOADING. onCreateViewHolder builds a holder only for
        // VIEW_TYPE_ITEM.
        return (mValues.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only DataViewHolder rows are bound. Each bind marks the checkbox checked, whatever state
        // the row showed before.
        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            ((DataViewHolder) holder).mCheckbox.setText(((DataViewHolder) holder).mItem.getName());
            ((DataViewHolder) holder).mCheckbox.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Returns the id of every ticked entry in mValues, in list order. A row not laid out counts as
     * ticked, as each bind shows it.
     */
    public ArrayList<Integer> getSelectedNewsletters() {
        ArrayList<Integer> selectedNewsletters = new ArrayList<>();
        for (int i = 0; i < mValues.size(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof DataViewHolder && !((DataViewHolder) holder).mCheckbox.isChecked()) {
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
        NewsletterDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}
