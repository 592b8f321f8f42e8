/*
 * Builds a title bar from the two_line_title_bar layout, with a logo, an optional button and a
 * main and a sub text, each styled from XML attributes. The constructor inflates the layout and
 * looks up its parts by id. It then applies the backgrounds, the image, the button settings and
 * the text settings from the styled attributes, and adds the inflated tree as a child of this
 * view. The getters return the inner views so other code can change them later.
 */
package com.TeldeRia.TeldeRiaUtil.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TeldeRia.TeldeRiaUtil.R;

public class TwoLineTitleBar extends LinearLayout{
    Context								context;
    RelativeLayout						mainLayout;
    RelativeLayout						subLayout;

    ImageView							logo;

    Button								button;
    TextView							mainText;
    TextView							subText;

    LinearLayout 						layout_2;
    LayoutInflater						mInflater;

    public TwoLineTitleBar(Context context) {
        // Both shorter constructors chain to the three-argument one, so the attributes are applied
        // however the view is created; when it is built from code, attrs is null and each
        // attribute falls back to its default.
        this(context, null);
    }

    public TwoLineTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoLineTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so the layout attributes on its root are not
        // applied; the root is added to this view at the end.
        layout_2 = (LinearLayout) mInflater.inflate(R.layout.two_line_title_bar, null);
        mainLayout = (RelativeLayout) layout_2.findViewById(R.id.main_layout);
        subLayout = (RelativeLayout) layout_2.findViewById(R.id.sub_layout);

        logo = (ImageView) layout_2.findViewById(R.id.image);

        button = (Button) layout_2.findViewById(R.id.button);

        mainText = (TextView) layout_2.findViewById(R.id.main_text);
        subText = (TextView) layout_2.findViewById(R.id.sub_text);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TwoLineTitleBar);

        // A background attribute may be a reference or a plain color: getResourceId returns the -1
        // default when the value is not a reference, and then the color branch is used. When
        // neither is set, the fallback 0xFFFFFF has a zero alpha byte, so the row's background is
        // transparent.
        if(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_top_background, -1) != -1)
        {
            mainLayout.setBackgroundResource(styledAttributes.getResourceId (R.styleable.TwoLineTitleBar_top_background, -1));
        }
        else
        {
            mainLayout.setBackgroundColor(styledAttributes.getColor(R.styleable.TwoLineTitleBar_top_background, 0xFFFFFF));
        }

        if(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_bottom_background, -1) != -1)
        {
            subLayout.setBackgroundResource(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_bottom_background, -1));
        }
        else
        {
            subLayout.setBackgroundColor(styledAttributes.getColor(R.styleable.TwoLineTitleBar_bottom_background, 0xFFFFFF));
        }

        if(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_logo_image, -1) != -1)
        {
            logo.setImageResource(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_logo_image, -1));
        }
        else
        {
            // Clears any image set by the layout resource when no logo attribute is given.
            logo.setImageBitmap(null);
        }

        // The button is hidden and takes no space unless has_button is true.
        if(styledAttributes.getBoolean(R.styleable.TwoLineTitleBar_has_button, false))
        {
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.GONE);
        }
        if(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_button_background, -1) != -1)
        {
            button.setBackgroundResource(styledAttributes.getResourceId(R.styleable.TwoLineTitleBar_button_background, -1));
        }
        // Without button_text the text is set to null, which shows as empty.
        button.setText(styledAttributes.getString(R.styleable.TwoLineTitleBar_button_text));
        // -1 marks a missing size; getDimension already returns pixels, so COMPLEX_UNIT_PX applies
        // the value without scaling it again.
        if(styledAttributes.getDimension(R.styleable.TwoLineTitleBar_button_text_size, -1) != -1)
        {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, styledAttributes.getDimension(R.styleable.TwoLineTitleBar_button_text_size, -1));
        }
        if(styledAttributes.getColorStateList(R.styleable.TwoLineTitleBar_button_text_color) != null)
        {
            button.setTextColor(styledAttributes.getColorStateList(R.styleable.TwoLineTitleBar_button_text_color));
        }

        mainText.setText(styledAttributes.getString(R.styleable.TwoLineTitleBar_text_main));
        subText.setText(styledAttributes.getString(R.styleable.TwoLineTitleBar_text_sub));

        // One size attribute and one color attribute style both text lines together.
        if(styledAttributes.getDimension(R.styleable.TwoLineTitleBar_text_size, -1) != -1)
        {
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, styledAttributes.getDimension(R.styleable.TwoLineTitleBar_text_size, -1));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, styledAttributes.getDimension(R.styleable.TwoLineTitleBar_text_size, -1));
        }
        if(styledAttributes.getColorStateList(R.styleable.TwoLineTitleBar_text_color) != null)
        {
            mainText.setTextColor(styledAttributes.getColorStateList(R.styleable.TwoLineTitleBar_text_color));
            subText.setTextColor(styledAttributes.getColorStateList(R.styleable.TwoLineTitleBar_text_color));
        }

        // The tree is added last, after every attribute has been applied.
        addView(layout_2);
    }

    /**
     * The getters return the live inner views, for example so a click listener can be set on the
     * button.
     */
    public ImageView getLogo(){
        return logo;
    }

    public Button getButton(){
        return button;
    }

    public TextView getMainText(){
        return mainText;
    }

    public TextView getSubText(){
        return subText;
    }
}
