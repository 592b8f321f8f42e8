/*
 * Stores a catalogue of pranks and a list of pending calls in a local SQLite database, reached
 * through one process-wide helper instance. updatePranks replaces the whole pranks table with a
 * downloaded list, and the query methods return cursors over it sorted by row order, timestamp or
 * count, optionally filtered by language, title or ID. Calls are stored as Java-serialized blobs
 * under their key string: insertRingingCall writes one, getCalls reads them all back and
 * removeCall deletes by key. Tables holds the table and column names that every statement shares.
 */
package com.TeldeRia.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.PrankObject;
import com.TeldeRia.entities.PrankCall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class PranksDB extends SQLiteOpenHelper {

    /**
     * Kept so that onUpgrade can build a preferences manager; the holder passes the application
     * instance here.
     */
    Context context;

    /**
     * The nested class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance only once, even with concurrent callers.
     */
    private static final class PrankDBHolder {
        public static PranksDB instance = new PranksDB(PrankdialApplication.getInstance());
    }

    private PranksDB(Context context) {
        // Schema version 4; raising it makes the framework call onUpgrade on existing databases.
        super(context, "PranksDB", null, 4);
        this.context = context;
    }

    public static PranksDB getInstance() {
        return PrankDBHolder.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.PRANKS + "(" +
                Tables.Pranks._ID+" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                Tables.Pranks.PRANK_ID+" INTEGER," +
                Tables.Pranks.TITLE+" VARCHAR(64)," +
                Tables.Pranks.SHORTNAME+" VARCHAR(64)," +
                Tables.Pranks.LANGUAGE+" VARCHAR(64)," +
                Tables.Pranks.CREATE_TIMESTAMP+" VARCHAR(64)," +
                Tables.Pranks.OVERALL_COUNT+" INTEGER," +
                Tables.Pranks.RATING+" INTEGER," +
                Tables.Pranks.MP3+" VARCHAR(128)," +
                Tables.Pranks.IMAGE+" VARCHAR(128)," +
                Tables.Pranks.PREMIUM +" INTEGER)"
        );
        // IF NOT EXISTS lets onUpgrade call onCreate again after dropping only the pranks table,
        // without failing on the existing calls table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.CALLS + "("
                + Tables.Calls.KEY + " TEXT,"
                + Tables.Calls.CALL + " BLOB"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This branches on the target version only, so an upgrade from 2 straight to 4 takes the
        // version-4 branch and just adds the calls table. The version-3 branch rebuilds an empty
        // pranks table and sets a flag so the catalogue is loaded again.
        if(newVersion == 3){
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PRANKS);
            onCreate(db);
            PDPrefsManager prefs = new PDPrefsManager(context);
            prefs.app.setShouldReloadDB(true);
        }else if(newVersion == 4){
            db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.CALLS + "("
                    + Tables.Calls.KEY + " TEXT,"
                    + Tables.Calls.CALL + " BLOB"
                    + ")");
        }
    }

    /**
     * Serializes the call and stores the bytes under its key. It returns the new row ID from
     * insert, or -1 if serialization throws an IOException or the insert fails. A PrankCall that
     * is not Serializable makes writeObject throw NotSerializableException, which is an
     * IOException, so the result is -1.
     */
    public long insertRingingCall(@NotNull PrankCall object){
        ContentValues cv = new ContentValues();
        try{
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteStream);
            objectOutputStream.writeObject(object);
            cv.put(Tables.Calls.KEY, object.getKey());
            cv.put(Tables.Calls.CALL, byteStream.toByteArray());
            objectOutputStream.flush();
            objectOutputStream.close();
        }catch (IOException e){
            e.printStackTrace();
            return -1;
        }
        long affectedRows = getWritableDatabase().insert(Tables.CALLS,null,cv);
        return affectedRows;
    }

    /**
     * Reads every stored call in table order. A row whose blob cannot be deserialized is logged
     * and skipped, so the list can be shorter than the row count. An empty table gives an empty
     * list.
     */
    public List<PrankCall> getCalls(){
        List<PrankCall> saved = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(Tables.CALLS,null,null,null,null,null,null);
        if(cursor.moveToFirst()){
            do{
                byte[] object = cursor.getBlob(cursor.getColumnIndex(Tables.Calls.CALL));
                ByteArrayInputStream byteStream = new ByteArrayInputStream(object);
                try{
                    ObjectInputStream inputStream = new ObjectInputStream(byteStream);
                    saved.add((PrankCall) inputStream.readObject());
                }
                catch(IOException | ClassNotFoundException e){
                    e.printStackTrace();
                }
            }while (cursor.moveToNext());
        }
        return saved;
    }

    public int removeCall(PrankCall call){
        // Deletes every row whose key matches, so duplicate inserts of the same call are removed
        // together. It returns the number of rows removed, 0 when none matched.
        int affectedRows = getWritableDatabase().delete(Tables.CALLS,Tables.Calls.KEY+"=?",new String[]{call.getKey()});
        return affectedRows;
    }

    public boolean updatePranks(List<PrankObject> pranks) {
        // The WHERE clause compares two equal string literals, so it is true for every row and the
        // table is cleared before it is refilled.
        getWritableDatabase().delete(Tables.PRANKS, "'*' = '*'", null);
        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(
                getWritableDatabase(), Tables.PRANKS);
        // Column indexes are looked up once, so the loop only binds values.
        int PRANK_IDcolumn = helper.getColumnIndex(Tables.Pranks.PRANK_ID);
        int TITLEcolumn = helper.getColumnIndex(Tables.Pranks.TITLE);
        int SHORTNAMEcolumn = helper.getColumnIndex(Tables.Pranks.SHORTNAME);
        int LANGUAGEcolumn = helper.getColumnIndex(Tables.Pranks.LANGUAGE);
        int CREATE_TIMESTAMPcolumn = helper.getColumnIndex(Tables.Pranks.CREATE_TIMESTAMP);
        int OVERALL_COUNTcolumn = helper.getColumnIndex(Tables.Pranks.OVERALL_COUNT);
        int RATINGcolumn = helper.getColumnIndex(Tables.Pranks.RATING);
        int MP3column = helper.getColumnIndex(Tables.Pranks.MP3);
        int IMAGEcolumn = helper.getColumnIndex(Tables.Pranks.IMAGE);
        int PREMIUMcolumn = helper.getColumnIndex(Tables.Pranks.PREMIUM);

        // All inserts share one transaction, so they commit together instead of one commit per
        // row.
        getWritableDatabase().beginTransaction();
        for (int i = 0; i < pranks.size(); i++) {
            PrankObject prank = pranks.get(i);
            helper.prepareForInsert();
            helper.bind(PRANK_IDcolumn, prank.getPrank_id());
            helper.bind(TITLEcolumn, prank.getTitle());
            helper.bind(SHORTNAMEcolumn, prank.getShortname());
            helper.bind(LANGUAGEcolumn, prank.getLanguage());
            helper.bind(CREATE_TIMESTAMPcolumn, prank.getCreate_timestamp());
            helper.bind(OVERALL_COUNTcolumn, prank.getOverall_count());
            helper.bind(RATINGcolumn, prank.getRating());
            helper.bind(MP3column, prank.getMp3());
            helper.bind(IMAGEcolumn, prank.getDefaultImageUrl());
			helper.bind(PREMIUMcolumn, prank.getPremium());
            helper.execute();
        }
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
        getWritableDatabase().setLockingEnabled(false);
        return true;

    }

	/**
	 * The empty projection array selects all columns; rows come in insertion order by _id.
	 */
	public Cursor getPranks(){
        return getReadableDatabase().query(Tables.PRANKS, new String[]{}, null, null, null, null,  Tables.Pranks._ID);
    }

    public Cursor getPranksOrderNewest(){
        return getReadableDatabase().query(Tables.PRANKS, new String[]{}, null, null, null, null,  Tables.Pranks.CREATE_TIMESTAMP+" DESC");
    }

    /**
     * LIKE with a bound argument and no wildcards matches the whole language value, ignoring ASCII
     * case; a value containing % or _ acts as a pattern. Timestamps are VARCHAR, so DESC sorts
     * them as text.
     */
    public Cursor getPranksOrderNewest(String language){
        return getReadableDatabase().query(Tables.PRANKS, new String[]{}, Tables.Pranks.LANGUAGE + " LIKE ?", new String[]{language}, null, null,  Tables.Pranks.CREATE_TIMESTAMP+" DESC");
    }

    public Cursor getPranksOrderBest(){
        // Most-called first, by overall_count.
        return getReadableDatabase().query(Tables.PRANKS, new String[]{}, null, null, null, null,  Tables.Pranks.OVERALL_COUNT+" DESC");
    }

    public Cursor getPranksOrderBest(String language){
        return getReadableDatabase().query(Tables.PRANKS, new String[]{}, Tables.Pranks.LANGUAGE + " LIKE ?", new String[]{language}, null, null,  Tables.Pranks.OVERALL_COUNT+" DESC");
    }

    public Cursor getPranks(String filter){
        // the filter is bound as an argument instead of being spliced into the SQL
        String selection = Tables.Pranks.TITLE +" LIKE ?";
        // countMatches is 1 when the title contains the filter and 0 otherwise, and the outer
        // query keeps only the rows with 1. Example: the filter cat binds %cat%, so the title
        // Catering call matches, because SQLite LIKE ignores ASCII case.
        String sql = "SELECT * FROM (";
        sql += "SELECT * , ";
        sql += "(";
        sql +="CASE WHEN "+selection+ " THEN 1 ELSE "+ "0 END";
        sql +=") AS countMatches FROM pranks) WHERE countMatches > 0 ORDER BY countMatches DESC";
        BaseActivity.log(sql);
        return getReadableDatabase().rawQuery(sql, new String[]{"%" + filter + "%"});
    }

    public Cursor getPrankByID(int prank_id){
        // The ID can be put straight into the SQL because it is an int, so it cannot carry SQL
        // text.
        return getReadableDatabase().query(Tables.PRANKS, new String[]{}, Tables.Pranks.PRANK_ID + " = " + prank_id, null, null, null,  null);
    }

    /**
     * Returns the image of the first row with exactly this shortname, or null when shortname is
     * null or no row matches; the cursor is closed on every path.
     */
    public String getImageByShortname(String shortname) {
        if (shortname == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = getReadableDatabase().query(Tables.PRANKS, new String[]{Tables.Pranks.IMAGE}, Tables.Pranks.SHORTNAME + " = ?", new String[]{shortname}, null, null, null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return c.getString(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Needs at least one prank, because with zero rows nextInt(0) throws IllegalArgumentException.
     * With 5 rows nextInt returns 0 to 4, each a valid cursor position.
     */
    public int getRandomPrankID(){
        Cursor c = getReadableDatabase().query(Tables.PRANKS, new String[]{Tables.Pranks.PRANK_ID}, null, null, null, null, null);
        int range = c.getCount();
        Random r = new Random();
        int random = r.nextInt(range);
        c.moveToPosition(random);
        int prank_id = c.getInt(0);
        c.close();
        return prank_id;
    }

    /**
     * Takes the row with the greatest create_timestamp text. On an empty table moveToFirst returns
     * false and getInt throws.
     */
    public int getNewestPrankID(){
        Cursor c = getReadableDatabase().query(Tables.PRANKS, new String[]{Tables.Pranks.PRANK_ID, Tables.Pranks.CREATE_TIMESTAMP}, null, null, null, null, Tables.Pranks.CREATE_TIMESTAMP+" DESC");
        c.moveToFirst();
        int prank_id = c.getInt(0);
        c.close();
        return prank_id;
    }

    public int getEntryCount(){

        // count(*) always yields one row, so the fallback 0 is defensive only; the column is
        // looked up by its literal name count(*).
        Cursor cursor = getReadableDatabase().query(Tables.PRANKS, new String[]{"count(*)"}, null, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(cursor.getColumnIndex("count(*)"));
        } finally {
            cursor.close();
        }
    }

    /**
     * These names are shared by the schema and every query. Renaming a column here changes the
     * tables that onCreate builds, but existing databases change only through onUpgrade.
     */
    public static class Tables {

        public static final String PRANKS = "pranks";
        public static final String CALLS = "calls";

        public static class Pranks {
            public static String _ID = "_id";
            public static String PRANK_ID = "prank_id";
            public static String TITLE = "title";
            public static String SHORTNAME = "shortname";
            public static String LANGUAGE = "language";
            public static String CREATE_TIMESTAMP = "create_timestamp";
            public static String OVERALL_COUNT = "overall_count";
            public static String RATING = "rating";
            public static String MP3 = "mp3";
            public static String IMAGE = "image";
            public static String PREMIUM = "premium";
        }
        public static class Calls{
            public static final String KEY = "key";
            public static final String CALL = "call";
        }
    }
}
