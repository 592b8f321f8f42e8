/*
 * Stores a list of countries in a local SQLite table, with each row holding a dial code, cost,
 * name, abbreviation and a flag image cut from one shared sprite sheet. updateCountries clears the
 * table and refills it from a CountriesRootObject and that bitmap. The query methods return
 * cursors over the stored rows. As with the area code store, the constructor opens the writable
 * database immediately, and a version upgrade drops the table until it is refilled.
 */
package com.TeldeRia.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.CountriesRootObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.CountryObject;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

public class CountriesDB extends SQLiteOpenHelper {
    Context context;
    SQLiteDatabase db;

    public CountriesDB(Context context) {
        // Uses its own database file, separate from the area code store, at version 3.
        super(context, DB.DATABASE, null, 3);
        this.context = context;
        db = this.getWritableDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
        String true_time_creator = "CREATE TABLE " + DB.Tables.COUNTRIES + "(" + DB.Tables.Countries._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," + DB.Tables.Countries.CODE + " INTEGER," +
                DB.Tables.Countries.COST + " INTEGER," + DB.Tables.Countries.NAME + " TEXT," + DB.Tables.Countries.ABBREVIATION + " TEXT," + DB.Tables.Countries.IMAGE + " BLOB)";

        db.execSQL(true_time_creator);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + DB.Tables.COUNTRIES);
        onCreate(db);
    }

    public static class DB {
        public static String DATABASE = "CountriesDB";

        public static class Tables {
            public static String COUNTRIES = "countries";

            public static class Countries {
                public static String _ID = "_id";
                public static String CODE = "dialcode";
                public static String COST = "cost";
                public static String NAME = "name";
                public static String ABBREVIATION = "abbreviation";
                public static String IMAGE = "image";
            }
        }
    }

    public boolean updateCountries(CountriesRootObject mCountriesRootObject, Bitmap sprite) {

        BaseActivity.log("adding countries to db");
        // The where clause is always true, so every existing country row is deleted before the
        // inserts.
        db.delete(DB.Tables.COUNTRIES, "'*' = '*'", null);
        // Create a InsertHelper with the SQLiteDatabase

        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, DB.Tables.COUNTRIES);

        // Get the numeric indexes for each of the columns that we're updating
        final int code = ih.getColumnIndex(DB.Tables.Countries.CODE);
        final int cost = ih.getColumnIndex(DB.Tables.Countries.COST);
        final int name = ih.getColumnIndex(DB.Tables.Countries.NAME);
        final int abbreviation = ih.getColumnIndex(DB.Tables.Countries.ABBREVIATION);
        final int image = ih.getColumnIndex(DB.Tables.Countries.IMAGE);
        // Without a sprite, a blank bitmap 16 pixels wide and one image tall stands in, so only
        // items at position 0 or below fit inside it. Every other item gets a blank flag.
        if (sprite == null) {
            sprite = Bitmap.createBitmap(16, mCountriesRootObject.getImage_height(), Bitmap.Config.ARGB_8888);
        }
        db.setLockingEnabled(true);
        db.beginTransaction();

        for (int i = 0; i < mCountriesRootObject.getCountries().getItems().size(); i++) {
            BaseActivity.logM("inserting to DB item #" + i);
            CountryObject data = mCountriesRootObject.getCountries().getItems().get(i);
            // Null entries in the country list are skipped, so the row count can be lower than the
            // list size.
            if (data != null) {

                Bitmap img = null;
                // Each flag is a horizontal strip of the sprite starting at its position. With
                // image height 11 and position 22, rows 22 to 32 are cut, which needs a sprite at
                // least 33 pixels tall; otherwise a blank image of the same size is stored.
                if (data.position + mCountriesRootObject.getImage_height() <= sprite.getHeight())
                    img = Bitmap.createBitmap(sprite, 0, data.position, sprite.getWidth(), mCountriesRootObject.getImage_height());
                else
                    img = Bitmap.createBitmap(sprite.getWidth(), mCountriesRootObject.getImage_height(), Bitmap.Config.ARGB_8888);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The cut is saved as a JPEG at quality 100, and these bytes go into the BLOB
                // column.
                img.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] image_blob = stream.toByteArray();

                ih.prepareForInsert();

                ih.bind(code, data.code);
                ih.bind(cost, data.cost);
                ih.bind(name, data.name);
                ih.bind(abbreviation, data.abbreviation);
                ih.bind(image, image_blob);

                ih.execute();
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.setLockingEnabled(false);
        BaseActivity.log("done inserting data, databse entry count = " + getEntryCount());
        return true;
    }

    public Cursor getAllCountries() {
        return db.query(DB.Tables.COUNTRIES, null, null, null, null, null, DB.Tables.Countries._ID);
    }

    public Cursor getCountriesWhereCodeIsOne() {
        // The dial code is compared with the string "1", which SQLite converts for the integer
        // column, so this returns every country sharing dial code 1.
        return db.query(DB.Tables.COUNTRIES, null, DB.Tables.Countries.CODE + "=?", new String[]{"1"}, null, null, DB.Tables.Countries._ID);
    }

    public Cursor getCountryUSAOnly() {
        // Narrows dial code 1 to the row whose abbreviation is exactly "US".
        return db.query(DB.Tables.COUNTRIES, null, DB.Tables.Countries.CODE + "=? AND " + DB.Tables.Countries.ABBREVIATION + "=?", new String[]{"1", "US"}, null, null, DB.Tables.Countries._ID);
    }

    public Cursor getCountryByAbbreviation(@NotNull String abbreviation) {
        // No order is given, so when several rows share an abbreviation their order is up to
        // SQLite.
        return db.query(DB.Tables.COUNTRIES, null, DB.Tables.Countries.ABBREVIATION + "=?", new String[]{abbreviation}, null, null, null);
    }

    public void close() {
        db.close();
    }

    public int getEntryCount() {
        // count(*) always yields one row, giving 0 for an empty table.
        String[] columns = new String[]{"count(*)"};
        Cursor cursor = db.query(DB.Tables.COUNTRIES, columns, null, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getInt(cursor.getColumnIndex("count(*)"));
    }
}
