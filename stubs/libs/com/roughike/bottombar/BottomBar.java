// Stand-in for BottomBar: a row of tabs read from the XML named by the bb_tabXmlResource attribute; the selected tab is told to the listener.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final String ATTR_TAB_XML = "bb_tabXmlResource";

    private final List<TextView> tabs = new ArrayList<>();
    private int currentPosition = -1;
    private OnTabSelectListener listener;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int tabXml = tabXmlResource(attrs);
        if (tabXml != 0) {
            addTabs(tabXml);
        }
    }

    private static int tabXmlResource(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        int id = attrs.getAttributeResourceValue(RES_AUTO, ATTR_TAB_XML, 0);
        for (int i = 0; id == 0 && i < attrs.getAttributeCount(); i++) {
            if (ATTR_TAB_XML.equals(attrs.getAttributeName(i))) {
                id = attrs.getAttributeResourceValue(i, 0);
            }
        }
        return id;
    }

    /** Reads &lt;tabs&gt;&lt;tab id="@+id/.." icon="@drawable/.." title=".."/&gt;&lt;/tabs&gt; and adds one tab per entry. */
    private void addTabs(int xmlResource) {
        XmlResourceParser parser = getResources().getXml(xmlResource);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                    int icon = parser.getAttributeResourceValue(null, "icon", 0);
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title");
                    addTab(id, icon, title);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the BottomBar tabs", e);
        } finally {
            parser.close();
        }
        if (!tabs.isEmpty()) {
            select(0, false);
        }
    }

    private void addTab(int id, int icon, String title) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        if (icon != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        final int position = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position, true);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void select(int position, boolean notify) {
        if (position < 0 || position >= tabs.size() || position == currentPosition) {
            return;
        }
        currentPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        if (notify && listener != null) {
            listener.onTabSelected(tabs.get(position).getId());
        }
    }

    /** Sets the listener and tells it the tab selected now. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && currentPosition >= 0) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    /** Selects the tab at the position; the listener hears of it when the selection changes. */
    public void setDefaultTabPosition(int position) {
        select(position, true);
    }
}
