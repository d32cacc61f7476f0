/*
 * Defines the SQLite schema for the library (a category table, a book table and a content table)
 * and creates it on first open. Table and column names are public constants that the repository
 * uses to build its queries. Creation also installs a trigger that sets each new category's sort
 * key to its id, then inserts one default category whose title comes from a string resource. Any
 * version change, up or down, drops all three tables and recreates them holding only that default
 * category.
 */
package com.cynovia.toshiro.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.cynovia.toshiro.R;

class LibraryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this value makes the next open run onUpgrade or onDowngrade, and both discard all
     * stored data.
     */
    public static final int DB_VERSION = 1;

    public static final String DB_NAME = "toshiro.db";

    public static final String CATEGORY_TABLE = "category";

    public static final String BOOK_TABLE = "book";

    public static final String CONTENT_TABLE = "content";

    public static class CategoryColumns {

        public static final String CATEGORY_TITLE = "title";

        public static final String CATEGORY_COLOR = "color";

        public static final String CATEGORY_SORT = "sort";

        /**
         * Name of the trigger created in onCreate, not a column.
         */
        public static final String CATEGORY_ORDER_INDEX = "category_order";

    }

    public static class BookColumns {

        public static final String BOOK_TITLE = "title";

        public static final String BOOK_CATEGORY = "category";

        public static final String BOOK_COLOR = "color";

        public static final String BOOK_PATTERN = "pattern";

        public static final String BOOK_SIZE = "size";

        public static final String BOOK_CREATED_DATE = "created_date";

        public static final String BOOK_MODIFIED_DATE = "modified_date";

    }

    public static class ContentColumns {

        public static final String CONTENT_ELEMENT_ID = "element_id";

        public static final String CONTENT_BOOK_ID = "book_id";

        public static final String CONTENT_TITLE = "title";

        public static final String CONTENT_BOOKMARK = "bookmark";

        public static final String CONTENT_DATA = "data";

        public static final String CONTENT_CREATED_DATE = "created_date";

    }

    /**
     * Read in the constructor because onCreate runs later, on the first database open, and needs
     * this title for the default category.
     */
    private String uncategorizedName;

    LibraryDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        uncategorizedName = context.getResources().getString(R.string.uncategorized);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Category titles are UNIQUE, so an insert or rename to an existing title fails.
        db.execSQL("CREATE TABLE " + CATEGORY_TABLE + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CategoryColumns.CATEGORY_TITLE + " TEXT UNIQUE, " +
                CategoryColumns.CATEGORY_COLOR + " INTEGER, " +
                CategoryColumns.CATEGORY_SORT + " DECIMAL " +
                ");");
        // After each insert, copies the new _id into sort, so by default categories sort in the
        // order they were created.
        db.execSQL("CREATE TRIGGER " + CategoryColumns.CATEGORY_ORDER_INDEX + " AFTER INSERT ON " + CATEGORY_TABLE + " BEGIN " +
                "UPDATE " + CATEGORY_TABLE + " SET " +
                " " + CategoryColumns.CATEGORY_SORT + " = new." + BaseColumns._ID +
                " WHERE " + BaseColumns._ID + " = new." + BaseColumns._ID + ";" +
                " END;");

        ContentValues values = new ContentValues();
        values.put(CategoryColumns.CATEGORY_TITLE, uncategorizedName);
        values.put(CategoryColumns.CATEGORY_COLOR, 0);
        // The trigger created above replaces this value with the row's id.
        values.put(CategoryColumns.CATEGORY_SORT, 1);
        db.insert(CATEGORY_TABLE, null, values);

        db.execSQL("CREATE TABLE " + BOOK_TABLE + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                BookColumns.BOOK_TITLE + " TEXT, " +
                BookColumns.BOOK_CATEGORY + " INTEGER, " +
                BookColumns.BOOK_COLOR + " INTEGER, " +
                BookColumns.BOOK_PATTERN + " INTEGER, " +
                BookColumns.BOOK_SIZE + " INTEGER, " +
                BookColumns.BOOK_CREATED_DATE + " INTEGER, " +
                BookColumns.BOOK_MODIFIED_DATE + " INTEGER " +
                ");");

        // element_id has no UNIQUE constraint; BookRepository.saveContent checks for an existing
        // row before it inserts.
        db.execSQL("CREATE TABLE " + CONTENT_TABLE + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ContentColumns.CONTENT_ELEMENT_ID + " TEXT, " +
                ContentColumns.CONTENT_BOOK_ID + " INTEGER, " +
                ContentColumns.CONTENT_TITLE + " TEXT, " +
                ContentColumns.CONTENT_BOOKMARK + " INTEGER, " +
                ContentColumns.CONTENT_CREATED_DATE + " INTEGER, " +
                ContentColumns.CONTENT_DATA + " BLOB " +
                ");");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilds from scratch: all books, categories and content are lost, and onCreate
        // recreates the tables and the default category.
        if (newVersion < oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + BOOK_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE);
            onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same rebuild as onDowngrade.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + BOOK_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE);
            onCreate(db);
        }
    }
}
