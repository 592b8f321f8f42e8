/*
 * Keeps a local SQLite table of area codes, each row holding a number, an area code and a name.
 * The table is replaced as a whole from a downloaded list and then read back. The constructor
 * opens the writable database at once, so every method uses that shared handle until close is
 * called. Upgrading the schema version drops the table, which stays empty until updateAreaCodes
 * fills it again.
 */
package com.TeldeRia.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AreaCodeObject;

import java.util.List;

public class AreaCodeDB extends SQLiteOpenHelper {
    Context context;
    SQLiteDatabase db;

    public AreaCodeDB(Context context) {
        // Version 3; raising it runs onUpgrade, which deletes all stored rows.
        super(context, DB.DATABASE, null, 3);
        this.context = context;
        db = this.getWritableDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
        String true_time_creator = "CREATE TABLE " + DB.Tables.AREA_CODES + "(" + DB.Tables.AreaCodes._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + DB.Tables.AreaCodes.NUMBER + " INTEGER," +
                DB.Tables.AreaCodes.AREA_CODE + " INTEGER," + DB.Tables.AreaCodes.AREA_NAME + " TEXT)";

        db.execSQL(true_time_creator);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DB.Tables.AREA_CODES);
        onCreate(db);
    }

    public static class DB {
        public static String DATABASE = "AreaCodeDB";

        public static class Tables {
            public static String AREA_CODES = "area_codes";

            public static class AreaCodes {
                public static String _ID = "_id";
                public static String NUMBER = "number";
                public static String AREA_CODE = "area_code";
                public static String AREA_NAME = "area_name";
            }
        }
    }

    public boolean updateAreaCodes(List<AreaCodeObject> mAreaCodeObjectsArray) {
        BaseActivity.log("adding callers to db");
        // The where clause compares two equal literals, so every row is deleted. This delete runs
        // before the transaction opens, so it is not rolled back with the inserts.
        db.delete(DB.Tables.AREA_CODES, "'*' = '*'", null);
        // Create a InsertHelper with the SQLiteDatabase

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, DB.Tables.AREA_CODES);

        // Get the numeric indexes for each of the columns that we're updating
        final int number = ih.getColumnIndex(DB.Tables.AreaCodes.NUMBER);
        // Column indexes are looked up once so each loop pass only binds values.
        final int areacode = ih.getColumnIndex(DB.Tables.AreaCodes.AREA_CODE);
        final int areaname = ih.getColumnIndex(DB.Tables.AreaCodes.AREA_NAME);
        db.setLockingEnabled(true);
        // Running all inserts in one transaction commits them together when
        // setTransactionSuccessful is reached.
        db.beginTransaction();
        for (int i = 0; i < mAreaCodeObjectsArray.size(); i++) {
            BaseActivity.logM("inserting to DB item #" + i);
            AreaCodeObject data = mAreaCodeObjectsArray.get(i);
            ih.prepareForInsert();

            ih.bind(number, data.getNumber());
            ih.bind(areacode, data.getArea_code());
            ih.bind(areaname, data.getArea_name());

            ih.execute();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.setLockingEnabled(false);
        BaseActivity.log("done inserting data, databse entry count = " + getEntryCount());
        return true;
    }

    public Cursor getAllCodes() {
        return db.query(DB.Tables.AREA_CODES, null, null, null, null, null, DB.Tables.AreaCodes.AREA_CODE);
    }

    public String[] getAllAreaCodesString() {
        String[] area_codes = null;
        // Rows come back in insertion (_id) order, and each area code is read as text whatever its
        // stored integer type.
        Cursor mCursor = db.query(DB.Tables.AREA_CODES, null, null, null, null, null, DB.Tables.AreaCodes._ID);
        area_codes = new String[mCursor.getCount()];
        for (int i = 0; i < mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            area_codes[i] = mCursor.getString(mCursor.getColumnIndex(DB.Tables.AreaCodes.AREA_CODE));
        }

        return area_codes;
    }

    public boolean containsAreaCode(String area_code) {
        // The appended % makes this a prefix match, so "21" is true when 212 or 215 is stored.
        Cursor result = db.query(DB.Tables.AREA_CODES, null, DB.Tables.AreaCodes.AREA_CODE + " LIKE ?", new String[]{area_code + "%"}, null, null, DB.Tables.AreaCodes._ID);
        BaseActivity.log("Checking db for '" + area_code + "', result count = " + result.getCount());
        return result.getCount() > 0 ? true : false;
    }

    public Long getNumberForAreaCode(String area_code) {
        // No wildcard is added, so LIKE acts as an equality test that ignores ASCII case unless
        // the argument holds % or _. Null is returned unless exactly one row matches, so a
        // duplicate code also gives null.
        Cursor result = db.query(DB.Tables.AREA_CODES, null, DB.Tables.AreaCodes.AREA_CODE + " LIKE ?", new String[]{String.valueOf(area_code)}, null, null, DB.Tables.AreaCodes._ID);
        Long num = null;
        if (result.getCount() != 1) {
        } else {
            result.moveToFirst();
            num = result.getLong(result.getColumnIndex(DB.Tables.AreaCodes.NUMBER));
        }
        return num;
    }

    public String getNameForAreaCode(String area_code) {
        // Same single-match rule as getNumberForAreaCode, returning the stored name instead of the
        // number.
        Cursor result = db.query(DB.Tables.AREA_CODES, null, DB.Tables.AreaCodes.AREA_CODE + " LIKE ?", new String[]{String.valueOf(area_code)}, null, null, DB.Tables.AreaCodes._ID);
        String name = null;
        if (result.getCount() != 1) {
        } else {
            result.moveToFirst();
            name = result.getString(result.getColumnIndex(DB.Tables.AreaCodes.AREA_NAME));
        }
        return name;
    }

    public void close() {
        db.close();
    }

    public int getEntryCount() {
        // Always returns one row, so the count is 0 when the table is empty.
        String[] columns = new String[]{"count(*)"};
        Cursor cursor = db.query(DB.Tables.AREA_CODES, columns, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getInt(cursor.getColumnIndex("count(*)"));
    }

}
