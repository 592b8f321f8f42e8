/*
 * Shows a list of TagsDatum entries as rows with an emoji icon and a label, and draws exactly one
 * row as active, using the active circle and the active text style. The selection lives in
 * currentHolder and mTags. When rows are bound, the row whose name equals mTags becomes active;
 * with no category given, the "all" row does. A tap moves the active styling to the tapped row and
 * asks the parent fragment to reload for that row's name. Null entries in the list map to the
 * loading view type.
 */
package com.SolsaLia.pranks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaLia.R;
import com.SolsaLia.models.TagsDatum;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that shows prank categories as a horizontal list and asks the
 * parent {@link PranksBaseFragment} to filter by the selected category.
 */
public class PranksCategoriesHorizontalRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read by position; any null entry is reported as VIEW_TYPE_LOADING.
     */
    private final List<TagsDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context mContext;
    /**
     * Holder currently drawn as active; null until the first selected row is bound or a row is
     * tapped.
     */
    private DataViewHolder currentHolder;
    /**
     * Name of the selected category, compared with each row's getName() on bind and on click; null
     * or empty means none was given.
     */
    private String mTags = "";
    private PranksBaseFragment mParentFragment;

    public PranksCategoriesHorizontalRecyclerViewAdapter(List<TagsDatum> items, OnListFragmentInteractionListener listener, RecyclerView recyclerView, Context context, String tags, PranksBaseFragment fragment) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;
        mTags = tags;
        mParentFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_categories_item, parent, false);
            vh = new DataViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the loading type; every other entry is a normal category row.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            // Every bound row is first reset to inactive styling, because a recycled holder may
            // still show the active state of another position.
            if (((DataViewHolder) holder).mItem != null) {

                ((DataViewHolder) holder).mActiveCircleView.setVisibility(View.GONE);
                ((DataViewHolder) holder).mInactiveCircleView.setVisibility(View.VISIBLE);
                ((DataViewHolder) holder).mCategoryTextView.setTextAppearance(mContext, R.style.TextAppearance_Prankdial_CategoriesTextStyle);

                ((DataViewHolder) holder).mEmojiTextView.setText(((DataViewHolder) holder).mItem.getIcon());
                ((DataViewHolder) holder).mCategoryTextView.setText(((DataViewHolder) holder).mItem.getLabel());

                // Highlight when this item's name matches mTags, or, before any selection with no
                // category given, when this is the "all" item.
                if (((DataViewHolder) holder).mItem.getName().equals(mTags) || (currentHolder == null && (mTags == null || mTags.isEmpty()) && ((DataViewHolder) holder).mItem.getName().equals("all"))) {
                    ((DataViewHolder) holder).mActiveCircleView.setVisibility(View.VISIBLE);
                    ((DataViewHolder) holder).mInactiveCircleView.setVisibility(View.GONE);
                    ((DataViewHolder) holder).mCategoryTextView.setTextAppearance(mContext, R.style.TextAppearance_Prankdial_CategoriesActiveTextStyle);

                    // The first bind of the selected row adopts it as the selection, so a later
                    // tap on another row can switch it back to inactive.
                    if (currentHolder == null) {
                        currentHolder = ((DataViewHolder) holder);
                        // In the fallback case this turns an empty mTags into "all". For example,
                        // with mTags "" and items [all, funny], binding "all" stores it here, so a
                        // later tap on "funny" finds currentHolder set and clears the old row.
                        mTags = ((DataViewHolder) holder).mItem.getName();
                    }
                }

            } else {
                ((DataViewHolder) holder).mCategoryTextView.setText(mContext.getResources().getString(R.string.label_prank_title_default));
            }
            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore clicks on the already selected category
                    if (currentHolder != holder || !((DataViewHolder) holder).mItem.getName().equals(mTags)) {
                        // The old row is restyled only when it shows a different item, so tapping
                        // a row whose holder is already current does not switch it off.
                        if (currentHolder != null && currentHolder.mItem != ((DataViewHolder) holder).mItem) {
                            currentHolder.mActiveCircleView.setVisibility(View.GONE);
                            currentHolder.mInactiveCircleView.setVisibility(View.VISIBLE);
                            currentHolder.mCategoryTextView.setTextAppearance(mContext, R.style.TextAppearance_Prankdial_CategoriesTextStyle);
                        }

                        // Set new active holder
                        ((DataViewHolder) holder).mActiveCircleView.setVisibility(View.VISIBLE);
                        ((DataViewHolder) holder).mInactiveCircleView.setVisibility(View.GONE);
                        ((DataViewHolder) holder).mCategoryTextView.setTextAppearance(mContext, R.style.TextAppearance_Prankdial_CategoriesActiveTextStyle);

                        // The new selection is recorded before the parent is told, so a second tap
                        // on the same row is ignored by the check above.
                        currentHolder = (DataViewHolder) holder;
                        mTags = ((DataViewHolder) holder).mItem.getName();

                        // The parent fragment reloads its list for this category; this adapter's
                        // own data and item count stay unchanged.
                        mParentFragment.performCategory(((DataViewHolder) holder).mItem.getName());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null loading entries.
        return mValues.size();
    }

    /**
     * Caches the row's views. mItem is replaced on every bind, and the click listener reads it to
     * find the tapped category's name.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {
        final TextView mCategoryTextView;
        final TextView mEmojiTextView;
        final ImageView mActiveCircleView;
        final ImageView mInactiveCircleView;
        final View mView;
        TagsDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mCategoryTextView = view.findViewById(R.id.categoryTextView);
            mEmojiTextView = view.findViewById(R.id.emojiTextView);
            mActiveCircleView = view.findViewById(R.id.activeCircleView);
            mInactiveCircleView = view.findViewById(R.id.inactiveCircleView);
        }

    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(TagsDatum item);
    }

}
