package com.TeldeRia.TeldeRiaUtil.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;

/**
 * Spinner-like view. It shows the adapter's getView for the selected item and, on a click, a popup
 * list of the adapter's getDropDownView rows. Picking a row selects it, closes the popup and then
 * tells the item click listener. A click listener set on this view takes the click instead, and no
 * popup opens.
 */
public class SpinnerPopupWindow extends FrameLayout {

    private SpinnerAdapter mAdapter;
    private int mSelectedItemPosition;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private View mSelectedView;
    private ListPopupWindow mPopup;

    public SpinnerPopupWindow(Context context) {
        super(context);
        init();
    }

    public SpinnerPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpinnerPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
    }

    /**
     * Selects the first item of the new adapter.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        mSelectedView = null;
        mSelectedItemPosition = 0;
        showSelectedItem();
    }

    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    /**
     * A position outside the adapter shows nothing.
     */
    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
        showSelectedItem();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean performClick() {
        // super runs the click listener and returns true only when there is one.
        if (super.performClick()) {
            return true;
        }
        showPopup();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }

    private void showSelectedItem() {
        removeAllViews();
        if (mAdapter == null || mSelectedItemPosition < 0 || mSelectedItemPosition >= mAdapter.getCount()) {
            return;
        }
        mSelectedView = mAdapter.getView(mSelectedItemPosition, mSelectedView, this);
        addView(mSelectedView);
    }

    private void showPopup() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        if (mPopup == null) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setModal(true);
            mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedItemPosition(position);
                    mPopup.dismiss();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(parent, view, position, id);
                    }
                }
            });
        }
        mPopup.setAdapter(new DropDownAdapter(mAdapter));
        // The drop-down rows carry more than the selected view, so the list is at least two
        // thirds of the screen wide.
        mPopup.setContentWidth(Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels * 2 / 3));
        mPopup.show();
        mPopup.setSelection(mSelectedItemPosition);
    }

    /**
     * Lists the wrapped adapter's drop-down views.
     */
    private static class DropDownAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;

        DropDownAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
