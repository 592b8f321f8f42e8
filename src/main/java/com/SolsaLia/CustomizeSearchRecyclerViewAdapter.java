/*
 * Binds a list of options to rows that show each title and highlight the row whose id matches the
 * current selection. The selection is held twice: selectedOption as an option id, used when
 * binding, and selectedPosition as a row index, used to spot repeat taps and to find the
 * previously chosen row. A tap on a new row updates both, highlights that row at once, asks the
 * old row to rebind so it resets, and then calls the listener set through setCustomObjectListener
 * with the new id.
 */
package com.SolsaLia;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaLia.models.OptionsDatum;

import java.util.List;

public class CustomizeSearchRecyclerViewAdapter extends RecyclerView.Adapter<CustomizeSearchRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "CustomizeSearch";
    private List<OptionsDatum> mDataSet;
    /**
     * Row index of the last tap; null until the first tap, even when an initial selectedOption is
     * highlighted.
     */
    private Integer selectedPosition;
    private Integer selectedOption;

    protected OnCustomizeOptionInteractionListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private LinearLayout linearLayout;
        private View view;

        public ViewHolder(View v) {
            super(v);
            setView(v);
            textView = (TextView) v.findViewById(R.id.optionTextView);
        }

        public TextView getTextView() {
            return textView;
        }

        public void setView(View v) {
            view = v;
        }

        public View getView() {
            return view;
        }
    }

    // Constructor that accepts the data set.
    public CustomizeSearchRecyclerViewAdapter(List<OptionsDatum> dataSet, Integer selectedOption) {
        mDataSet = dataSet;
        this.selectedOption = selectedOption;
        Log.d(TAG, "Setting data in this: " + getItemCount());
    }

    // Create new views (invoked by the layout manager).
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_customize_option, viewGroup, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager).
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.getTextView().setText(mDataSet.get(position).getTitle());

        // Every bind sets the colours explicitly, because recycled row views keep whatever
        // highlight they had for their previous item.
        if (selectedOption != null && selectedOption == mDataSet.get(position).getId()) {
            highlightRow(viewHolder.getView());
        } else {
            resetRow(viewHolder.getView());
        }

        viewHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps on the same row do nothing. The first tap always passes because
                // selectedPosition starts null, and that includes a tap on the preselected row.
                if (selectedPosition == null || position != selectedPosition) {
                    Integer prevSelectedPosition = selectedPosition;
                    selectedOption = mDataSet.get(position).getId();
                    selectedPosition = position;
                    highlightRow(v);
                    if(prevSelectedPosition != null) {
                        // Rebinding the old row compares it against the new selectedOption, which
                        // no longer matches, so that row is reset. Example: tap row 2, then row 5;
                        // row 5 is highlighted directly and row 2 is rebound with plain colours.
                        notifyItemChanged(prevSelectedPosition);
                    }
                    // Called without a null check, so the listener has to be set before any row is
                    // tapped.
                    listener.onSelectOptionInteraction(selectedOption);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager).
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * Returns the id chosen by the last tap, or the one passed to the constructor, unboxed to int.
     */
    public int getSelectedOption() {
        return selectedOption;
    }

    /**
     * Looks up the title and container inside the given row view, so it works both on a bound
     * holder's view and on the clicked view.
     */
    private void highlightRow(View v) {
        TextView textView = (TextView) v.findViewById(R.id.optionTextView);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.optionLinearLayout);
        linearLayout.setBackgroundColor(v.getContext().getResources().getColor(R.color.background_light));
        textView.setTextColor(v.getContext().getResources().getColor(R.color.colorPrimary));
    }

    private void resetRow(View v) {
        TextView textView = (TextView) v.findViewById(R.id.optionTextView);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.optionLinearLayout);
        linearLayout.setBackgroundColor(v.getContext().getResources().getColor(android.R.color.transparent));
        textView.setTextColor(v.getContext().getResources().getColor(android.R.color.black));
    }

    public interface OnCustomizeOptionInteractionListener {
        void onSelectOptionInteraction(Integer selectedOption);
    }

    public void setCustomObjectListener(OnCustomizeOptionInteractionListener listener) {
        this.listener = listener;
    }

    public void updateList(List<OptionsDatum> values) {
        // The new list reference replaces the old one and every row is rebound, which recomputes
        // the highlights from selectedOption; selectedPosition keeps its old index.
        mDataSet = values;

        notifyDataSetChanged();
    }
}
