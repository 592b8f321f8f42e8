/*
 * Lists every phone number from the legacy Contacts provider in a searchable, alphabetically
 * indexed list and returns the tapped one as the "number" extra. onCreate builds the layout,
 * queries the phones through the ContentResolver and hands the cursor to MyCursorAdapter. Typing
 * in the search field drives the adapter's filter, whose provider reruns the query with a LIKE on
 * the display name. The cursors come from plain queries rather than managedQuery, so onDestroy
 * closes the adapter's last cursor itself.
 */
package com.TeldeRia.TeldeRiaUtil.Activities.Contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class TelderiaContactPickerOriginal extends Activity
{
    LinearLayout rootLayout;
    LinearLayout topLayout;
    EditText filterEdit;
    ListView listView;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        // The layout is built in code: a search field stacked over a list that takes the rest of
        // the screen.
        this.rootLayout = new LinearLayout(this.context);
        rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        filterEdit = new EditText(TelderiaContactPickerOriginal.this);
        filterEdit.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        filterEdit.setHint("Search contacts...");
        Drawable d = getResources().getDrawable(
                android.R.drawable.ic_menu_search);
        filterEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        
        rootLayout.addView(filterEdit);
        
        listView = new ListView(TelderiaContactPickerOriginal.this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        
        rootLayout.addView(listView);
        
        setContentView(rootLayout);
        
        Uri myUri = null;
        
        // Each row carries the phone owner's name, number, number_key and type, sorted
        // case-insensitively by name.
        myUri = Contacts.Phones.CONTENT_URI;
        String[] mProjection =
            { "_id", Contacts.PeopleColumns.DISPLAY_NAME, Contacts.PhonesColumns.NUMBER,
                    Contacts.PhonesColumns.NUMBER_KEY, Contacts.PhonesColumns.TYPE };
        
        
        Cursor cur = getContentResolver().query(myUri, mProjection, null,
                null, Contacts.PeopleColumns.DISPLAY_NAME + " COLLATE NOCASE");
        
        // Fast scroll takes its letter sections from the adapter's SectionIndexer.
        listView.setFastScrollEnabled(true);
        listView.setTextFilterEnabled(true);
        String[] from = new String[] { Contacts.PeopleColumns.DISPLAY_NAME,
                Contacts.PhonesColumns.NUMBER };
        
        listView.setAdapter(new MyCursorAdapter(context, android.R.layout.two_line_list_item,
                cur, from,
                new int[] { android.R.id.text1, android.R.id.text2 }));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    final long id)
            {
                
                // After filtering, getCursor returns the filtered cursor, so position refers to
                // the row actually tapped.
                final Cursor cursor2 =
                    ((SimpleCursorAdapter) parent.getAdapter()).getCursor();
                cursor2.moveToPosition(position);
                // number_key is read and reversed, then a leading '+' is stripped; for 11 digits
                // starting with 1, that leading 1 is stripped too, so a key that reverses to
                // +15551234567 yields 5551234567.
                String the_number = cursor2.getString(cursor2
                        .getColumnIndex("number_key"));
                
                the_number = reverseIt(the_number);
                
                if (the_number.startsWith("+"))
                    the_number = the_number.substring(1);
                
                if (the_number.length() == 11 && the_number.startsWith("1"))
                    the_number = the_number.substring(1);
                
                // RESULT_OK with the "number" extra goes back to the caller before finish() closes
                // the picker.
                Intent i = new Intent();
                i.putExtra("number", the_number);
                ((Activity) context).setResult(RESULT_OK, i);
                
                finish();
            }
        });
        
        ((SimpleCursorAdapter) listView.getAdapter())
                .setStringConversionColumn(cur.getColumnIndex(Contacts.People.DISPLAY_NAME));
        ((SimpleCursorAdapter) listView.getAdapter())
                .setFilterQueryProvider(new FilterQueryProvider() {
                    
                    // Runs on the filter's worker thread; the typed text is bound as %text%, so an
                    // empty field gives %% and brings back every row with a non-null name, in the
                    // same case-insensitive name order.
                    public Cursor runQuery(CharSequence constraint)
                    {
                        Uri uri = Contacts.Phones.CONTENT_URI;
                        String[] projection = { "_id", Contacts.PeopleColumns.DISPLAY_NAME,
                                Contacts.PhonesColumns.NUMBER, Contacts.PhonesColumns.NUMBER_KEY,
                                Contacts.PhonesColumns.TYPE };
                        
                        String selection = "display_name LIKE ?";
                        Cursor mPeopleCursor =
                            getContentResolver()
                                    .query(uri, projection,
                                            selection, new String[] { "%" + constraint + "%" },
                                            Contacts.PeopleColumns.DISPLAY_NAME
                                                    + " COLLATE NOCASE");
                        
                        return mPeopleCursor;
                    }
                });
        
        filterEdit.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
                // Each text change starts a filter pass whose cursor reaches the adapter through
                // changeCursor.
                Filter f = ((SimpleCursorAdapter) listView.getAdapter())
                        .getFilter();
                f.filter(s.toString());
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        // disable keyboard popup
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
    }
    
    /**
     * CursorAdapter.changeCursor closes each cursor it replaces, so only the current one is left
     * to close here, whether the initial cursor or the last filtered one.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Cursor c = ((SimpleCursorAdapter) listView.getAdapter()).getCursor();
        if (c != null)
            c.close();
    }
    
    /**
     * Reverses source by appending its characters from the last index down to the first; "abc"
     * becomes "cba", an empty string stays empty and a null source throws NullPointerException.
     */
    public static String reverseIt(String source)
    {
        int i, len = source.length();
        StringBuffer dest = new StringBuffer(len);
        
        for (i = (len - 1); i >= 0; i--)
            dest.append(source.charAt(i));
        
        return dest.toString();
    }
    
    /**
     * Adds SectionIndexer support to SimpleCursorAdapter through an AlphabetIndexer over the
     * display-name column, with 27 sections: a space, then A to Z.
     */
    class MyCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
        
        AlphabetIndexer alphaIndexer;
        
        public MyCursorAdapter(Context context, int textViewResouceId,
                Cursor cursor, String[] keys, int[] ids)
        {
            super(context, textViewResouceId, cursor, keys, ids);
            
            alphaIndexer = new AlphabetIndexer(cursor,
                    cursor.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        
        @Override
        public void setViewText(TextView v, String text)
        {
            
            // Only the number view is rewritten: the type comes from the row the cursor is bound
            // to and becomes a fixed English prefix, e.g. type home with 5551234567 shows "Home:
            // 5551234567".
            if (v.getId() == android.R.id.text2)
            {
                Cursor cursor = this.getCursor();
                int type =
                    cursor.getInt(cursor
                            .getColumnIndex(Contacts.PhonesColumns.TYPE));
                
                switch (type) {
                    case Contacts.PhonesColumns.TYPE_CUSTOM:
                        v.setText("Custom: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_HOME:
                        v.setText("Home: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_MOBILE:
                        v.setText("Mobile: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_WORK:
                        v.setText("Work: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_FAX_WORK:
                        v.setText("Fax Work: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_FAX_HOME:
                        v.setText("Fax Home: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_PAGER:
                        v.setText("Pager: " + text);
                        break;
                    case Contacts.PhonesColumns.TYPE_OTHER:
                        v.setText("Other: " + text);
                        break;
                    default:
                        break;
                }
            }
            else if (v.getId() == android.R.id.text1)
            {
                super.setViewText(v, text);
            }
            else
            {
                super.setViewText(v, text);
            }
        }
        
        @Override
        public void changeCursor(Cursor c)
        {
            
            // The indexer must track the cursor on screen, so it is rebuilt on the new one before
            // the base class swaps it in.
            alphaIndexer = new AlphabetIndexer(c,
                    c.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            
            super.changeCursor(c);
        }
        
        /**
         * Lookups go straight to the indexer built for the current cursor.
         */
        public int getPositionForSection(int section)
        {
            return alphaIndexer.getPositionForSection(section);
        }
        
        public int getSectionForPosition(int position)
        {
            return alphaIndexer.getSectionForPosition(position);
        }
        
        public Object[] getSections()
        {
            return alphaIndexer.getSections();
        }
    }
}
