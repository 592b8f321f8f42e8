/*
 * Shows a searchable, alphabetically indexed list of phone numbers and returns the tapped number
 * to the caller as the "number" extra. Below SDK 5, onCreate reads the legacy Contacts provider.
 * Otherwise it copies the ContactsContract phone rows into a private SQLite table so they can be
 * grouped by number. Both branches feed one MyCursorAdapter. Typing in the search box drives the
 * adapter's filter, which reruns the same query with a LIKE on the display name. The adapter then
 * swaps in that cursor and rebuilds its alphabet index, and the click handler reads and normalises
 * the number from whichever cursor is current.
 */
package com.TeldeRia.TeldeRiaUtil.Activities.Contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class TelderiaContactPickerBackup extends Activity
{
    LinearLayout rootLayout;
    LinearLayout topLayout;
    EditText filterEdit;
    ListView listView;
    Context context;
    /**
     * Set only in onCreate when the SDK is below 5; every later branch (queries, click handling,
     * labels, indexer column) reads it to choose the legacy Contacts provider over
     * ContactsContract.
     */
    boolean oldAPI;
    /**
     * Holds the copied phone table on the newer-SDK path; the filter provider queries it later, so
     * it must still be open whenever the list is filtered.
     */
    SQLiteDatabase mDatabase;
    
    ContactsAccessor mContactsAccessor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        context = this;
        
        // Build.VERSION.SDK is the API level as a string; ContactsContract arrived at level 5, so
        // anything lower takes the legacy provider.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        Log.i("ContactPicker", "sdk version = " + sdkVersion);
        if (sdkVersion < 5)
        {
            //fall back to compatibility mode:
            oldAPI = true;
            mContactsAccessor = new ContactsAccessorLegacy(context);
        }
        else{
            mContactsAccessor = new ContactsAccessorNativeDB(this);
        }
        
        
        this.rootLayout = new LinearLayout(this.context);
        rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        filterEdit = new EditText(TelderiaContactPickerBackup.this);
        filterEdit.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        filterEdit.setHint("Search contacts...");
        Drawable d = getResources().getDrawable(
                android.R.drawable.ic_menu_search);
        filterEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        
        rootLayout.addView(filterEdit);
        
        listView = new ListView(TelderiaContactPickerBackup.this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        
        rootLayout.addView(listView);
        
        setContentView(rootLayout);
        
        Uri myUri = null;
        Cursor cur = null;
        if (oldAPI)
        {
            // Legacy path: one row per phone with its owner's name, number, number_key and type,
            // sorted case-insensitively by name; managedQuery ties the cursor to this activity's
            // lifecycle.
            myUri = Contacts.Phones.CONTENT_URI;
            String[] mProjection =
                {
                "_id", Contacts.PeopleColumns.DISPLAY_NAME, Contacts.PhonesColumns.NUMBER,
                Contacts.PhonesColumns.NUMBER_KEY, Contacts.PhonesColumns.TYPE
                };
            cur = ((Activity) (context)).managedQuery(myUri, mProjection, null, null, Contacts.PeopleColumns.DISPLAY_NAME + " COLLATE NOCASE");
        }
        else
        {
            // Newer path: read every phone data row with its display name, number and type, in
            // localized name order.
            myUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] mProjection =
                {
                ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
                };
            
            String sortOrder =
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            
            cur = managedQuery(myUri, mProjection, null, null, sortOrder);
            
            Log.i("ContactPicker", "old cursor length = " + cur.getCount());
            
            // Create a database that we will use. We want to create it if it
            // isn't already there
            mDatabase = this.openOrCreateDatabase("contacts.db", Context.MODE_PRIVATE, null);
                
            //build a table in the contacts database:
            mDatabase.execSQL("drop table if exists data;");
            // The table is dropped and rebuilt on each onCreate, so it mirrors only the provider
            // rows just read. Its columns are named display_name, data1 and data2; Phone.NUMBER
            // and Phone.TYPE are the constants for data1 and data2, which is why the later
            // projections and the click handler's "data1" lookup find them.
            mDatabase.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + ContactsContract.Data.DISPLAY_NAME + " TEXT,"
                    + ContactsContract.Data.DATA1 + " TEXT,"
                    + ContactsContract.Data.DATA2 + " INTEGER"
                    + ");");
            
            //copy the results of the cursor into the database:
            for (int i = 0; i < cur.getCount(); i++){
                
                // Positions run from 0 to getCount()-1, so an empty provider cursor inserts
                // nothing and the list starts empty.
                cur.moveToPosition(i);
                
                // Values are bound through ? placeholders, so a name containing a quote is stored
                // as-is; _id is omitted so AUTOINCREMENT numbers the rows 1, 2, 3 in cursor order.
                mDatabase.execSQL("INSERT INTO data (" + ContactsContract.Data.DISPLAY_NAME + "," + ContactsContract.Data.DATA1 + "," + ContactsContract.Data.DATA2 + ") values "
                                + "(?,?,?);",
                                new Object[] {
                                    cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)),
                                    cur.getString(cur.getColumnIndex(ContactsContract.Data.DATA1)),
                                    cur.getInt(cur.getColumnIndex(ContactsContract.Data.DATA2)) });
            }
            
            String sql = "data";
            String[] mProjection2 =
                {
                "_id", ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
                };
            
            // The query below passes data1 as GROUP BY; SQLite takes _id, name and type from one
            // row of each group, so two contacts sharing 555-0100 yield a single list row under
            // one of their names.
            String sortOrder2 = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            
            // group by number so each phone number is listed once
            cur = mDatabase.query(sql, mProjection2, null, null, ContactsContract.CommonDataKinds.Phone.NUMBER, null, sortOrder2);
            
            Log.i("ContactPicker", "cursor length = " + cur.getColumnCount());
            Log.i("ContactPicker", "cursor length = " + cur.getCount());
        }
        
        
        
        listView.setFastScrollEnabled(true);
        listView.setTextFilterEnabled(true);
        String[] from;
        // from pairs with the ids given to the adapter: name into text1, number into text2 of the
        // two-line row.
        if (oldAPI){
            from = new String[] {Contacts.PeopleColumns.DISPLAY_NAME, Contacts.PhonesColumns.NUMBER};
        }
        else
            from = new String[] {ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        
        listView.setAdapter(new MyCursorAdapter(context, android.R.layout.two_line_list_item,
                cur, from,
                new int[] {android.R.id.text1, android.R.id.text2}));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    final long id)
            {
                
                // Once the user has typed, the adapter's current cursor is the filtered one, so
                // position indexes the visible filtered rows rather than the first query.
                final Cursor cursor2 =
                    ((SimpleCursorAdapter) parent.getAdapter()).getCursor();
                
                cursor2.moveToPosition(position);
                String the_number = null;
                if (oldAPI){
                    // Legacy path: number_key is reversed, a leading '+' is dropped, then an
                    // 11-digit value starting with 1 loses that digit; a key that reverses to
                    // +15551234567 ends as 5551234567.
                    the_number = cursor2.getString(cursor2.getColumnIndex("number_key"));
                    the_number = reverseIt(the_number);
                    if (the_number.startsWith("+"))
                        the_number = the_number.substring(1);
                    if (the_number.length() == 11 && the_number.startsWith("1"))
                        the_number = the_number.substring(1);
                }
                else{
                    // Newer path: every '+' and '-' is removed, then the same 11-digit rule
                    // applies, so +1-555-123-4567 becomes 15551234567 and then 5551234567; spaces
                    // and parentheses are kept.
                    the_number = cursor2.getString(cursor2.getColumnIndex("data1"));
                    the_number = the_number.replace("+","");
                    the_number = the_number.replace("-","");
                    if (the_number.length() == 11 && the_number.startsWith("1"))
                        the_number = the_number.substring(1);
                }
                
                // The caller receives RESULT_OK with the digits in the "number" extra; finish()
                // then returns control to it.
                Intent i = new Intent();
                i.putExtra("number", the_number);
                ((Activity) context).setResult(RESULT_OK, i);
                
                finish();
            }
        });
        
        ((SimpleCursorAdapter) listView.getAdapter()).setStringConversionColumn(cur
                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        ((SimpleCursorAdapter) listView.getAdapter())
                .setFilterQueryProvider(new FilterQueryProvider() {
                    
                    // Runs on the filter's worker thread with the typed text, which is bound as
                    // %text% to LIKE, so an empty box gives %% and matches every row whose name is
                    // not null. The cursor returned here replaces the adapter's current one.
                    public Cursor runQuery(CharSequence constraint) {
                        Uri myUri = null;
                        Cursor cur = null;
                        if (oldAPI){
                            myUri = Contacts.Phones.CONTENT_URI;
                            String[] mProjection =
                                { "_id", Contacts.PeopleColumns.DISPLAY_NAME, Contacts.PhonesColumns.NUMBER,
                                  Contacts.PhonesColumns.NUMBER_KEY, Contacts.PhonesColumns.TYPE };
                            
                            // sortOrder here holds the WHERE clause; the ordering is the last
                            // argument.
                            String sortOrder = Contacts.PeopleColumns.DISPLAY_NAME  + " LIKE ?";
                            
                            
                            cur = ((Activity) (context)).managedQuery(myUri, mProjection,sortOrder, new String[] { "%" + constraint + "%" },Contacts.PeopleColumns.DISPLAY_NAME + " COLLATE NOCASE");
                        }
                        else{
                            String sql = "data";
                            String[] mProjection2 =
                                {
                                "_id", ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.TYPE
                                };
                            
                            String sortOrder2 = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                            
                            String selection = ContactsContract.Contacts.DISPLAY_NAME  + " LIKE ?";
                            
                            // Same grouping and order as the initial query, now limited to
                            // matching names, so filtered rows still list each number once.
                            cur = mDatabase.query(sql, mProjection2, selection, new String[] { "%" + constraint + "%" }, ContactsContract.CommonDataKinds.Phone.NUMBER, null, sortOrder2);
                            
                        }
                        return cur;
                    }
                });
        
        filterEdit.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
                // Each text change starts a filter pass; the cursor that runQuery returns reaches
                // the adapter through changeCursor.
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
     * Builds the reverse by appending characters from the last index down to 0, so "abc" gives
     * "cba"; an empty string gives an empty string and a null source throws NullPointerException.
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
     * SimpleCursorAdapter that also answers SectionIndexer calls for fast scroll, backed by an
     * AlphabetIndexer over the display-name column with 27 sections: a space, then A to Z.
     */
    class MyCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
        
        AlphabetIndexer alphaIndexer;
        
        public MyCursorAdapter(Context context, int textViewResouceId,
                Cursor cursor, String[] keys, int[] ids)
        {
            super(context, textViewResouceId, cursor, keys, ids);
            
            // Both branches index display_name on the very cursor the adapter shows, so the
            // indexer has to be rebuilt whenever that cursor changes.
            if (oldAPI)
                alphaIndexer = new AlphabetIndexer(cursor,
                        cursor.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME),
                        " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            else
                alphaIndexer = new AlphabetIndexer(cursor,
                        cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME),
                        " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        
        @Override
        public void setViewText(TextView v, String text)
        {
            
            // Only the number view gets special handling: the cursor is already on the row being
            // bound, and its phone type becomes a prefix, so a mobile 5551234567 shows as a label
            // such as "Mobile: 5551234567".
            if (v.getId() == android.R.id.text2)
            {
                Cursor cursor = this.getCursor();
                
                if (oldAPI){
                    int type =
                        cursor.getInt(cursor.getColumnIndex(Contacts.ContactMethodsColumns.TYPE));
                    // The legacy label comes from getDisplayLabel with an empty fallback; the
                    // newer one comes from getTypeLabelResource, resolved to text with getString.
                    final CharSequence label = Contacts.Phones.getDisplayLabel(
                        context, type, "");
                    v.setText(label + ": " + text);
                }
                else{
                    int type =
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    final CharSequence label = context.getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
                    v.setText(label + ": " + text);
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
            
            // The indexer is rebuilt on the new cursor before super.changeCursor swaps it in, so
            // section lookups and the list work over the same rows.
            if (oldAPI)
                alphaIndexer = new AlphabetIndexer(c,
                        c.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME),
                        " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            else
                alphaIndexer = new AlphabetIndexer(c,
                    c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            
            super.changeCursor(c);
        }
        
        /**
         * Section and position lookups go straight to the indexer built for the current cursor.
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
