/*
 * Feeds a spinner from parallel lists, where entry i of the name list and entry i of the image
 * list describe item i. The item count comes from the name list passed to the superclass. Rows in
 * the open popup show the name and the image, with extra padding on the first row, while the
 * closed spinner shows only the image. Images are loaded with Glide from whatever the image list
 * holds.
 */
package com.SolsaLia.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaLia.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class SpinnerImageAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private List<String> nameArray;
    private List<String> codeArray;
    private List<String> imageArray;

    public SpinnerImageAdapter(Context context, int textViewResourceId, List<String> objects, List<String> objectTwo, List<String> objectThree) {

        // The row layout and text view are fixed here, and the image list must be at least as long
        // as the name list or getDropDownView and getView fail on high positions.
        super(context, R.layout.spinner_language_item, R.id.textView, objects);

        mContext = context;
        nameArray = objects;
        codeArray = objectTwo;
        imageArray = objectThree;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_language_item, parent, false);
        TextView name = (TextView) row.findViewById(R.id.textView);
        name.setText(nameArray.get(position));

        ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
        Glide.with(getContext()).load(imageArray.get(position)).into(imageView);

        // Extra padding around the first item of the Spinner popup
        if (position == 0) {
            // Convert padding from DP to pixels
            final float scale = mContext.getResources().getDisplayMetrics().density;
            int paddingPixel = 14;
            // paddingPixel holds a dp value, and adding 0.5 before the int cast rounds to the
            // nearest pixel: at density 2.0, 14 * 2.0 + 0.5 = 28.5 gives 28 px, and at density 1.5
            // it is 21.5, so 21 px.
            int paddingDp = (int) (paddingPixel * scale + 0.5f);
            LinearLayout linearLayout = (LinearLayout) row.findViewById(R.id.wrapper);
            linearLayout.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
        }

        return row;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.spinner_language_item, parent, false);
        TextView name = (TextView) row.findViewById(R.id.textView);
        name.setVisibility(View.GONE);

        ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
        // The flag placeholder shows until the image loads, and the padding is zeroed so only the
        // image fills the closed spinner.
        Glide.with(getContext()).load(imageArray.get(position)).placeholder(R.drawable.ic_usa).into(imageView);
        LinearLayout imagePaddingLayout = (LinearLayout) row.findViewById(R.id.wrapper);
        imagePaddingLayout.setPadding(0, 0, 0, 0);

        return row;

    }

}
