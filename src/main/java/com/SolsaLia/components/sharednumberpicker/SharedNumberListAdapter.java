/*
 * Shows shared numbers as rows, each with a formatted phone number and its area code. The list is
 * held by reference, so its owner can change the contents and call notifyDataSetChanged to refresh
 * the rows. A null list shows zero rows.
 */
package com.SolsaLia.components.sharednumberpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.models.SharedNumbersDatum;

import java.util.List;

public class SharedNumberListAdapter extends BaseAdapter {

    private Context context;
    List<SharedNumbersDatum> numbers;
    LayoutInflater inflater;

    public SharedNumberListAdapter(Context context, List<SharedNumbersDatum> numbers) {

        this.context = context;
        this.numbers = numbers;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        if (this.numbers == null) return 0;
        return this.numbers.size();

    }

    @Override
    public Object getItem(int arg0) {

        // Returns null here, and getItemId returns 0, so click handlers must look items up by
        // position in the same list.
        return null;

    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        SharedNumbersDatum number = numbers.get(position);

        Cell cell = null;
        View view = convertView;

        if (convertView == null) {

            // A new row keeps its two text views in a Cell stored as the view tag, so recycled
            // rows skip findViewById.
            cell = new Cell();
            view = inflater.inflate(R.layout.shared_number_row, null);
            cell.phoneNumberTextView = (TextView) view.findViewById(R.id.row_phone_number);
            cell.areaCodeTextView = (TextView) view.findViewById(R.id.row_area_code);
            view.setTag(cell);

        } else {
            cell = (Cell) view.getTag();
        }

        // Set the cell phone number
        cell.phoneNumberTextView.setText(Utilities.formatPhoneNumber(number.getPhoneNumber()));
        // Set the cell area code
        cell.areaCodeTextView.setText(number.getAreaCode());

        return view;
    }

    static class Cell {
        public TextView phoneNumberTextView;
        public TextView areaCodeTextView;
    }

}
