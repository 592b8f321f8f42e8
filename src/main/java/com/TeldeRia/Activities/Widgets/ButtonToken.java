package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.SolsaLia.R;

/**
 * Purchase button showing a token count and a price. The price is split into a whole part drawn at
 * 1.5 times the size and a separate part holding the dot and decimals.
 */
public class ButtonToken extends FrameLayout {
    /**
     * Where tokens text view is located.
     */
    private TextView tvTokens;

    /**
     * Where price text view is located.
     */
    private TextView tvPrice;

    /**
     * Where after dot part of price after dot is located (it has smaller size).
     */
    private TextView tvPriceAfterDot;

    /**
     * Contains token count for this button.
     */
    private int tokens;

    /**
     * Contains price for this button.
     */
    private float price;

    /**
     * In the layout editor nothing is inflated, so the child views stay null there.
     */
    public ButtonToken(Context context) {
        super(context);
        if (!isInEditMode())
            initViews(context);
    }

    public ButtonToken(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initViews(context);
            readAttrs(attrs);
        }
    }

    public ButtonToken(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initViews(context);
            readAttrs(attrs);
        }
    }

    /**
     * Obtains values for "tokens" and "price" values from xml.
     *
     * @param attrs
     *            {@link AttributeSet}
     */
    private void readAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ButtonToken);
        if (a == null) {
            Log.e("Error", "Can't obtain styled attributes.");
            return;
        }

        // Indexes 0 and 1 follow the attribute order in R.styleable.ButtonToken. The defaults are
        // 10 tokens and 20.0.
        tokens = a.getInt(0, 10);
        price = a.getFloat(1, 20.f);
        setText();

        a.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_button_token, this, true);
        tvTokens = (TextView) findViewById(R.id.tv_tokens);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPriceAfterDot = (TextView) findViewById(R.id.tv_price_after_dot);
    }

    /**
     * Sets token price and count for this button.
     *
     * @param tokens
     *            token count.
     * @param price
     *            price for tokens.
     */
    public void setPackage(int tokens, float price) {
        this.tokens = tokens;
        this.price = price;
        setText();
    }

    /**
     * Updates views content.
     */
    private void setText() {
        // Float.toString always contains a dot for finite values. For example, 4.99f becomes "4"
        // and ".99", and 20.0f becomes "20" and ".0".
        final String textButton = String.valueOf(price);
        final Spannable text = new SpannableString(textButton.substring(0,
                textButton.lastIndexOf('.')));

        text.setSpan(new RelativeSizeSpan(1.5f), 0, textButton.substring(0,
                textButton.lastIndexOf('.')).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTokens.setText(String.valueOf(tokens));
        tvPrice.setText(text);
        tvPriceAfterDot.setText(textButton.substring(textButton.lastIndexOf('.')));
    }
}
