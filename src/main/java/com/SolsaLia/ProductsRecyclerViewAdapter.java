/*
 * Shows purchasable token products with price, cost per token, an optional original offer, a tag
 * badge and an image picked by list position, plus progress rows for null entries. A scroll
 * listener asks for more data when the last visible row comes within ten rows of the end. It then
 * sets isLoading, and no further request is made until the host calls setLoaded. Clicking a
 * product records its id, store product id, name, cost and currency for the getters and notifies
 * the listener. Binding a row tagged most_popular records that same product data as well.
 */
package com.SolsaLia;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.models.ProductsDatum;
import com.SolsaLia.models.Tag;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link ProductsDatum} and makes a call to the
 * specified {@link OnListFragmentInteractionListener} when a product is selected.
 */
public class ProductsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ProductsDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * A double, so dividing the item count by it keeps the fraction that Math.ceil rounds up.
     */
    private final double TOKEN_IMAGE_SET_SIZE = 5.0;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private Context mContext;
    private int lastVisibleItem, totalItemCount;
    /**
     * The number of rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 10;
    private int mSelectedProductId;
    private String mSelectedAndroidPackageId;
    private String mSelectedProductName;
    private String mSelectedProductCost;
    private String mSelectedProductCurrency;
    private RecyclerView.ViewHolder mCurrentHolder;

    public ProductsRecyclerViewAdapter(List<ProductsDatum> items, OnListFragmentInteractionListener listener,
                                       RecyclerView recyclerView, Context context) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;

        // The RecyclerView must already have a LinearLayoutManager; the cast and the scroll
        // callback depend on it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 30 items and the last visible position at 20, 30 <= 20 + 10 triggers a
                // load. isLoading is set even when no load listener is registered.
                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {

                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_products, parent, false);
            vh = new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new ProductsRecyclerViewAdapter.LoadingViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, which gets the progress layout.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Only USD switches to whole cents: 0.045 becomes 4.5, rounds to 5, giving "5" plus the cent
     * sign. Other codes use the device locale's currency format with the iso4217 currency.
     */
    private String getFormattedCostPerToken(Double costPerToken, String iso4217){
        // The locale currency format is always computed, but it is replaced for USD.
        // Currency.getInstance throws IllegalArgumentException for a code it does not know.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(Currency.getInstance(iso4217));
        String formattedCostPerToken = nf.format(costPerToken);

        if (iso4217.equals("USD")){
            Integer costPertokenInt = (int) Math.round(costPerToken * 100);
            formattedCostPerToken = costPertokenInt + mContext.getResources().getString(R.string.cent_sign);
        }

        return formattedCostPerToken;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            ((DataViewHolder) holder).mItemTextView.setText(mContext.getString(R.string.label_token_product_name,((DataViewHolder) holder).mItem.getTokens()));
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            nf.setCurrency(Currency.getInstance(((DataViewHolder) holder).mItem.getIso4217()));
            // The cost string is parsed as a float, so a non-numeric cost throws
            // NumberFormatException. The symbol and separators follow the device locale.
            String formattedValue = nf.format(Float.parseFloat(((DataViewHolder) holder).mItem.getCost()));
            ((DataViewHolder) holder).mItemCostTextView.setText(formattedValue);

            String formattedCostPerToken = getFormattedCostPerToken(((DataViewHolder) holder).mItem.getCostPerToken(), ((DataViewHolder) holder).mItem.getIso4217());


            // The try covers only writing the cost per token text; computing it at the line above
            // is outside the try.
            try {
                // Handle cost per token
                ((DataViewHolder) holder).mItemValueTextView.setText(mContext.getResources().getString(R.string.label_cost_per_token, formattedCostPerToken));
            } catch (Exception e){
                Log.e("Costpertoken", "Issue with writting cost per token: " + e.getMessage());
            }

            // Handle orginal cost per tokens
            if (((DataViewHolder) holder).mItem.getOriginalProducts() != null){
                ((DataViewHolder) holder).mItemOrigTextView.setText(mContext.getString(R.string.label_token_product_name,((DataViewHolder) holder).mItem.getOriginalProducts().getTokens()));
                ((DataViewHolder) holder).mItemOrigTextView.setVisibility(View.VISIBLE);
                try {
                    formattedCostPerToken = getFormattedCostPerToken(((DataViewHolder) holder).mItem.getOriginalProducts().getCostPerToken(), ((DataViewHolder) holder).mItem.getIso4217());
                    ((DataViewHolder) holder).mItemOrigValueTextView.setText(mContext.getResources().getString(R.string.label_cost_per_token, formattedCostPerToken));
                    ((DataViewHolder) holder).mItemOrigValueTextView.setVisibility(View.VISIBLE);
                } catch (Exception e){
                    Log.e("OrigCostpertoken", "Issue with writting cost per token: " + e.getMessage());
                }
            } else {
                ((DataViewHolder) holder).mItemOrigTextView.setVisibility(View.GONE);
                ((DataViewHolder) holder).mItemOrigValueTextView.setVisibility(View.GONE);
            }

            ((DataViewHolder) holder).mTagWrapper.setVisibility(View.GONE);
            // getTags must not be null. The wrapper is hidden first and shown only for a known
            // tag; if a product has both tags, the later one's text wins.
            for(Tag tag : ((DataViewHolder) holder).mItem.getTags()){
                switch (tag.getName()){
                    case "best_deal":
                        ((DataViewHolder) holder).mTagTextView.setText(mContext.getResources().getString(R.string.label_product_tag_best_deal));
                        ((DataViewHolder) holder).mTagWrapper.setVisibility(View.VISIBLE);
                        break;
                    case "most_popular":
                        ((DataViewHolder) holder).mTagTextView.setText(mContext.getResources().getString(R.string.label_product_tag_best_most_popular));
                        ((DataViewHolder) holder).mTagWrapper.setVisibility(View.VISIBLE);
                        // Binding a most_popular row makes it the selection. It stays the
                        // selection until a click, or a later bind of such a row, replaces it.
                        mSelectedProductId = ((DataViewHolder) holder).mItem.getId();
                        mSelectedAndroidPackageId = ((DataViewHolder) holder).mItem.getAndroidProductId();
                        mSelectedProductName = ((DataViewHolder) holder).mItem.getName();
                        mSelectedProductCost = ((DataViewHolder) holder).mItem.getCost();
                        mSelectedProductCurrency = ((DataViewHolder) holder).mItem.getIso4217();
                        mCurrentHolder = holder;
                        break;
                }
            }

            // 10 / 5 = 2
            // 1 / 2 = 0

            Integer remainder = 0;
            // Splits the list into up to five equal bands, one per token image. With 12 items the
            // divider is ceil(2.4) = 3, so position 7 gives 7 / 3 = 2 and image 3. Because
            // position < count <= divider * 5, the band is never above 4.
            Integer divider = 1;

            try {
                // Get an artibraty division factor
                divider = (int) Math.ceil(this.getItemCount() / TOKEN_IMAGE_SET_SIZE);
                // Get index of the token image set
                remainder = position / divider;
            } catch (Exception e){
                Log.e("ProductsAdapter", "Crap.. Bad math: " + e.getMessage() + remainder + divider);
            }

            Integer tokenImage;
            // Band 0 falls to the default image, so bands 0 to 4 map to images 1 to 5.
            switch(remainder + 1){
                case 2:
                    tokenImage = R.drawable.buy_tokens_2;
                    break;
                case 3:
                    tokenImage = R.drawable.buy_tokens_3;
                    break;
                case 4:
                    tokenImage = R.drawable.buy_tokens_4;
                    break;
                case 5:
                    tokenImage = R.drawable.buy_tokens_5;
                    break;
                default:
                    tokenImage = R.drawable.buy_tokens_1;
                    break;
            }

            ((DataViewHolder) holder).mImageView.setImageResource(tokenImage);

            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click overwrites any selection made during binding. mListener must be
                    // non-null, as it is called without a check.
                    mSelectedProductId = ((DataViewHolder) holder).mItem.getId();
                    mSelectedAndroidPackageId = ((DataViewHolder) holder).mItem.getAndroidProductId();
                    mSelectedProductName = ((DataViewHolder) holder).mItem.getName();
                    mSelectedProductCost = ((DataViewHolder) holder).mItem.getCost();
                    mSelectedProductCurrency = ((DataViewHolder) holder).mItem.getIso4217();
                    mCurrentHolder = holder;

                    mListener.onListFragmentInteraction(((DataViewHolder) holder).mItem);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The progress row spins indefinitely, since loading progress is not measured.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Must be called after a page arrives; until then the scroll listener makes no further load
     * requests.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Returns 0 before any click or most_popular bind; the string getters return null in that
     * case.
     */
    public Integer getSelectedProductId() {
        return mSelectedProductId;
    }

    public String getSelectedAndroidProductId() {
        return mSelectedAndroidPackageId;
    }

    public String getSelectedProductName() {
        return mSelectedProductName;
    }

    public String getSelectedProductCost() {
        return mSelectedProductCost;
    }

    public String getSelectedProductCurrency() {
        return mSelectedProductCurrency;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    class DataViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mImageView;
        final ImageView mTagImageView;
        final TextView mItemTextView;
        final TextView mItemOrigTextView;
        final TextView mTagTextView;
        final TextView mItemCostTextView;
        final TextView mItemValueTextView;
        final TextView mItemOrigValueTextView;
        final CardView mCardView;
        final RelativeLayout mTagWrapper;
        ProductsDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.iconImageView);
            mTagImageView = (ImageView) view.findViewById(R.id.tagImageView);
            mTagWrapper = (RelativeLayout) view.findViewById(R.id.tagWrapper);
            mItemTextView = (TextView) view.findViewById(R.id.itemTextView);
            mItemOrigTextView = (TextView) view.findViewById(R.id.itemOrigTextView);
            mTagTextView = (TextView) view.findViewById(R.id.tagTextView);
            mItemCostTextView = (TextView) view.findViewById(R.id.itemCostTextView);
            mItemValueTextView = (TextView) view.findViewById(R.id.itemValueTextView);
            mItemOrigValueTextView = (TextView) view.findViewById(R.id.itemValueOrigTextView);
            mCardView = (CardView) view.findViewById(R.id.productCardView);
        }

    }

    /**
     * Callback invoked when a product of the list is selected.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ProductsDatum item);
    }
}
