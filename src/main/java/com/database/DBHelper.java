/*
 * Caches banner images and menu JSON in a local SQLite database with two tables. One table holds
 * images with their link and external flag, and the other holds one JSON response per restaurant
 * alias. The nested SQLiteOpenHelper creates both tables on first open and drops and recreates
 * them when the version changes. mDb is set only by open(). The banner and menu methods open and
 * close around each call, while insertImage, retreiveImageFromDB and Reset use mDb directly and
 * need open() first. CheckCountOfMenuItemsInDB and deleteFirstRowFromMenuItems report the size of
 * the menu cache and shrink it one row at a time.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralin.eatz.android.model.BannersModel;

import java.util.ArrayList;

// SQLite Database Helper
public  class DBHelper {

    public static final String KEY_IMAGE_ID = "id";

    public static final String KEY_IMAGE = "image";

    public static final String KEY_IMAGE_LINK = "link";

    public static final String KEY_IMAGE_IS_EXTERNAL = "is_external";

    /**
     * Both tables name their primary key "id".
     */
    public static final String KEY_MENU_ITEM_ID = "id";

    public static final String KEY_MENU_LINK_ALIAS = "link_alias";

    public static final String KEY_MENU_ITEM_JSON = "menu_json_resp";


    private static final String DATABASE_NAME = "Eatz.db";

    /**
     * Raising this makes onUpgrade drop both tables, losing all cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_IMAGES = "ImagesTable";

    private static final String TABLE_MENU_ITEMS = "MenuItemsTable";

    /**
     * With AUTOINCREMENT, ids keep rising and are not reused, so ordering by id DESC returns the
     * newest rows first.
     */
    private static final String CREATE_IMAGES_TABLE = "CREATE TABLE " + TABLE_IMAGES + " (" + KEY_IMAGE_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_IMAGE + " BLOB, " + KEY_IMAGE_LINK + " TEXT," + KEY_IMAGE_IS_EXTERNAL + " TEXT " + " )";

    /**
     * The alias column is not unique, so inserting the same alias twice stores two rows.
     */
    private static final String CREATE_MENU_ITEMS_TABLE = "CREATE TABLE " + TABLE_MENU_ITEMS + " (" + KEY_MENU_ITEM_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_MENU_LINK_ALIAS + " TEXT, " + KEY_MENU_ITEM_JSON + " TEXT )";

    private DatabaseHelper mDbHelper;
    /**
     * Null until open() runs. After close() it still refers to the closed database.
     */
    private SQLiteDatabase mDb;
    private final Context mContext;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_IMAGES_TABLE);
            db.execSQL(CREATE_MENU_ITEMS_TABLE);

        }
        // Drops the tables and creates them again
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENU_ITEMS);
            onCreate(db);

        }

    }

    /**
     * Drops and recreates both tables through onUpgrade on mDb, so open() must be called first.
     */
    public void Reset() {
        mDbHelper.onUpgrade(this.mDb, 1, 1);
    }

    public DBHelper(Context ctx) {
        this.mContext = ctx;
        mDbHelper = new DatabaseHelper(mContext);
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use. Returning this allows
     * chaining calls.
     */
    public DBHelper open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        mDbHelper.close();
    }

    // Creating a record for image in the images table
    public void insertImage(byte[] imgByte) {
        // Only the image column is set, so link and is_external are stored as NULL.
        ContentValues cv = new ContentValues();
        cv.put(KEY_IMAGE, imgByte);
        mDb.insert(TABLE_IMAGES, null, cv);
    }

    public byte[] retreiveImageFromDB() {
        // Sorting by id DESC with limit "1" picks the most recent image. The method returns null
        // when the table is empty.
        Cursor cur = mDb.query(true, TABLE_IMAGES, new String[]{KEY_IMAGE,},
                null,
                null, null, null, KEY_IMAGE_ID + " DESC",
                "1");
        if (cur.moveToFirst()) {
            byte[] blob = cur.getBlob(cur.getColumnIndex(KEY_IMAGE));
            cur.close();
            return blob;
        }
        cur.close();
        return null;
    }

    /**
     * A null or empty list only opens and closes the database. Banners are inserted in list order,
     * so a list [A, B, C] gets ids 1, 2, 3 and is read back by retiveBannersDataFromDB as C, B, A.
     */
    public void insertBannerDataIntoDB(ArrayList<BannersModel> mBannersArrayList) {
        open();
        if(mBannersArrayList!=null&&mBannersArrayList.size()>0){
            for (int index=0;index<mBannersArrayList.size();index++){
                BannersModel bannersModel=mBannersArrayList.get(index);
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_IMAGE, bannersModel.getBannerImageByteArray());
                    cv.put(KEY_IMAGE_IS_EXTERNAL, bannersModel.getBannerIsExternal());
                    cv.put(KEY_IMAGE_LINK, bannersModel.getBannerLink());
                    mDb.insert(TABLE_IMAGES, null, cv);
            }
        }
        close();
    }

    public ArrayList<BannersModel> retiveBannersDataFromDB() {
        open();
        ArrayList<BannersModel> bannersModels=new ArrayList<>();
        // With distinct set to true, rows equal in all three columns come back once.
        Cursor cur = mDb.query(true, TABLE_IMAGES, new String[]{KEY_IMAGE, KEY_IMAGE_LINK, KEY_IMAGE_IS_EXTERNAL},
                null,
                null, null, null, KEY_IMAGE_ID + " DESC",
                null);
        BannersModel bannersModel;
        if (cur.moveToFirst()) {
            do {
                bannersModel=new BannersModel();
                bannersModel.setBannerImageByteArray(cur.getBlob(cur.getColumnIndex(KEY_IMAGE)));
                bannersModel.setBannerLink(cur.getString(cur.getColumnIndex(KEY_IMAGE_LINK)));
                bannersModel.setBannerIsExternal(cur.getString(cur.getColumnIndex(KEY_IMAGE_IS_EXTERNAL)));
                bannersModels.add(bannersModel);
            } while (cur.moveToNext());
        }
        cur.close();
        close();
        return bannersModels;
    }

    public void clearImagesTable() {
        open();
        // Deletes every row. SQLite keeps the AUTOINCREMENT counter, so new ids continue from the
        // old highest id.
        mDb.delete(TABLE_IMAGES, null, null);
        close();
    }

    public void insertMenuItemDataIntoDB(String view_restaurant_alias, String response) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_MENU_LINK_ALIAS, view_restaurant_alias);
        cv.put(KEY_MENU_ITEM_JSON, response);
        mDb.insert(TABLE_MENU_ITEMS, null, cv);
        close();
    }

    /**
     * Returns "" when no row has the alias. When there are duplicates, it returns the first row
     * the query gives.
     */
    public String retriveMenuItemsData(String view_restaurant_alias) {
        open();
        String jsonRespData="";
        Cursor cur = mDb.query(true, TABLE_MENU_ITEMS, new String[]{KEY_MENU_ITEM_JSON},
                KEY_MENU_LINK_ALIAS+"=?",
                new String[]{view_restaurant_alias}, null, null, null, null);
        if (cur.moveToFirst()) {
            jsonRespData = cur.getString(cur.getColumnIndex(KEY_MENU_ITEM_JSON));
        }
        cur.close();
        close();
        return jsonRespData;
    }

    /**
     * Returns true when at least one row has the alias and false when none does.
     */
    public boolean CheckIsMenuItemAlreadyInDBorNot(String view_restaurant_alias){
        open();
        String Query = "Select "+KEY_MENU_LINK_ALIAS+" from "+TABLE_MENU_ITEMS+" where "+KEY_MENU_LINK_ALIAS+" = ?";
        Cursor cursor = mDb.rawQuery(Query, new String[]{String.valueOf(view_restaurant_alias)});
        if (cursor != null && cursor.getCount() <= 0)
        {
            cursor.close();
            return false;
        }
        cursor.close();
        close();
        return true;
    }

    public int CheckCountOfMenuItemsInDB() {
        open();
        // Counts rows by fetching the alias column and taking the cursor's row count.
        String Query = "Select "+KEY_MENU_LINK_ALIAS+" from "+TABLE_MENU_ITEMS;
        Cursor cursor = mDb.rawQuery(Query, null);
        int menuItemsTableCount=0;
        if(cursor!=null)
        {
            menuItemsTableCount= cursor.getCount();
            cursor.close();
        }
        close();
        return menuItemsTableCount;
    }

    public int deleteFirstRowFromMenuItems() {
        open();
        int deletedRecordCount=0;
        // The query has no ORDER BY, so the row deleted is whichever one SQLite returns first.
        // Deleting by its id removes just that row and returns 1, or returns 0 when the table is
        // empty.
        Cursor cursor=mDb.query(TABLE_MENU_ITEMS,null,null,null,null,null,null);
        if(cursor.moveToFirst()) {
            String rowId = cursor.getString(cursor.getColumnIndex(KEY_MENU_ITEM_ID));
            deletedRecordCount=mDb.delete(TABLE_MENU_ITEMS, KEY_MENU_ITEM_ID+"=?", new String[]{rowId});
        }
        cursor.close();
        close();
        return deletedRecordCount;
    }

    public void clearMenuItemsTable() {
        open();
        // Removes every cached menu response.
        mDb.delete(TABLE_MENU_ITEMS, null, null);
        close();
    }

}
