/*
 * Builds list rows from parallel arrays: each row shows the text and icon stored at its position,
 * and rows whose positions appear in showRequired also reveal an extra required label.
 */
package com.SolsaLia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

public class AccountListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgid;
    private final Integer[] showRequired;

    public AccountListAdapter(Activity context, String[] itemname, Integer[] imgid, Integer[] showRequired) {
        super(context, R.layout.list_item_account, itemname);

        this.context=context;
        this.itemname=itemname;
        this.imgid=imgid;
        this.showRequired=showRequired;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.list_item_account, null,true);

        ImageView iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
        TextView itemText = (TextView) rowView.findViewById(R.id.itemTextView);
        // A fresh row is inflated on every call instead of reusing view, so this only ever needs
        // to show the label and never to hide it; position is boxed to Integer for the contains
        // check.
        if(Arrays.asList(showRequired).contains(position))
        {
            TextView requiredText = (TextView) rowView.findViewById(R.id.requiredTextView);
            requiredText.setVisibility(View.VISIBLE);
        }


        // itemname and imgid are indexed by the same position, so imgid must be at least as long
        // as itemname.
        itemText.setText(itemname[position]);
        iconImageView.setImageResource(imgid[position]);

        return rowView;
    };
}
