/*
 * Reads and writes the three library tables (categories, books and per-book content pages) through
 * a LibraryDatabaseHelper, and turns cursor rows into Category, Book and PageItem objects. Each
 * method gets the database from the helper on every call, and each query method closes its cursor
 * before returning, so callers never hold a cursor. Category -1 marks books without a category:
 * deleteCategory moves books there, and the count and delete methods for uncategorized books
 * select that value. Content rows are keyed by an element id string and tied to a book by book id.
 * saveContent updates or inserts by that id, and the page readers return rows oldest first.
 */
package com.cynovia.toshiro.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.cynovia.toshiro.core.storage.LibraryDatabaseHelper.BookColumns;
import com.cynovia.toshiro.core.storage.LibraryDatabaseHelper.CategoryColumns;
import com.cynovia.toshiro.core.storage.LibraryDatabaseHelper.ContentColumns;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class BookRepository {

    /**
     * Owns the open helper; the database is created or opened on the first get*Database call, not
     * in the constructor.
     */
    private LibraryDatabaseHelper helper;

    public BookRepository(Context context) {
        helper = new LibraryDatabaseHelper(context);
    }

    /**
     * Writes the given columns to the category row with this _id and returns the number of rows
     * changed, which is 0 when no such id exists.
     */
    private int updateCategory(long id, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.update(LibraryDatabaseHelper.CATEGORY_TABLE, values, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Reports whether any row of table has column equal to value, counting the matching rows it
     * fetches. Table and column are concatenated into the SQL, so they must be schema names, while
     * value is bound as an argument.
     */
    private boolean existsRow(String table, String column, String value) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from " + table + " where " + column + " = ?", new String[]{String.valueOf(value)});
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Book counterpart of updateCategory; returns 0 for an unknown id.
     */
    private int updateBook(long id, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.update(LibraryDatabaseHelper.BOOK_TABLE, values, BaseColumns._ID + " = ? ", new String[]{String.valueOf(id)});
    }

    public int deleteCategory(long id) {
        // Move the category's books to category -1 before deleting it
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BookColumns.BOOK_CATEGORY, -1L);
        // Runs before the delete so that no book keeps the removed category id; books already in
        // -1 are unaffected.
        db.update(LibraryDatabaseHelper.BOOK_TABLE, values, BookColumns.BOOK_CATEGORY + " = ? ", new String[]{String.valueOf(id)});
        // Returns the number of category rows deleted, 0 or 1 since _id is the key.
        return db.delete(LibraryDatabaseHelper.CATEGORY_TABLE, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Stores a fractional sort key. getCategories orders by it ascending, so giving a category 1.5
     * places it between the ones keyed 1 and 2.
     */
    public int setCategorySort(long id, double ratio) {
        ContentValues values = new ContentValues();
        values.put(CategoryColumns.CATEGORY_SORT, ratio);
        return updateCategory(id, values);
    }

    /**
     * Changes only the size column. Unlike updateBookDetails it leaves the modified date as is, so
     * the book keeps its place in the date-ordered lists.
     */
    public int setBookSize(long id, int size) {
        ContentValues values = new ContentValues();
        values.put(BookColumns.BOOK_SIZE, size);
        return updateBook(id, values);
    }

    /**
     * Changes only the category column; categoryId is not checked against the category table, and
     * the modified date stays as is.
     */
    public int moveBook(long id, long categoryId) {
        ContentValues values = new ContentValues();
        values.put(BookColumns.BOOK_CATEGORY, categoryId);
        return updateBook(id, values);
    }

    /**
     * Returns 0 without renaming when another category has the title (UNIQUE), as insertCategory
     * returns -1.
     */
    public int setCategoryTitle(long id, String title) {
        ContentValues values = new ContentValues();
        values.put(CategoryColumns.CATEGORY_TITLE, title);
        return helper.getWritableDatabase().updateWithOnConflict(LibraryDatabaseHelper.CATEGORY_TABLE, values, BaseColumns._ID + " = ?", new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Overwrites every editable column and stamps the modified date with the current time, which
     * moves the book to the front of searchBooks and getBooksInCategory results.
     */
    public int updateBookDetails(long id, String title, int categoryId, int color, int pattern, int size) {
        ContentValues values = new ContentValues();
        values.put(BookColumns.BOOK_TITLE, title);
        values.put(BookColumns.BOOK_CATEGORY, categoryId);
        values.put(BookColumns.BOOK_COLOR, color);
        values.put(BookColumns.BOOK_PATTERN, pattern);
        values.put(BookColumns.BOOK_SIZE, size);
        values.put(BookColumns.BOOK_MODIFIED_DATE, System.currentTimeMillis());

        return updateBook(id, values);
    }

    /**
     * Sets the flag on every content row with this element id and returns how many changed. The
     * boolean is stored as 1 or 0, which the page readers turn back with getInt != 0.
     */
    public int setContentBookmark(String elementId, boolean isBookmarked) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ContentColumns.CONTENT_BOOKMARK, isBookmarked);
        return db.update(LibraryDatabaseHelper.CONTENT_TABLE, values, ContentColumns.CONTENT_ELEMENT_ID + " = ? ", new String[]{elementId});
    }

    /**
     * Returns the new row id, or -1 when the insert fails. After the insert the table trigger sets
     * the sort key to that id, so a new category sorts after those still keyed by earlier ids.
     */
    public long insertCategory(String title, int color) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CategoryColumns.CATEGORY_TITLE, title);
        cv.put(CategoryColumns.CATEGORY_COLOR, color);
        return db.insert(LibraryDatabaseHelper.CATEGORY_TABLE, null, cv);
    }

    /**
     * Both timestamps are set to the current time, so a new book lists as the most recently
     * modified. categoryId is not checked against the category table.
     */
    public long insertBook(String title, int categoryId, int color, int pattern, int size) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BookColumns.BOOK_TITLE, title);
        cv.put(BookColumns.BOOK_CATEGORY, categoryId);
        cv.put(BookColumns.BOOK_COLOR, color);
        cv.put(BookColumns.BOOK_PATTERN, pattern);
        cv.put(BookColumns.BOOK_SIZE, size);
        cv.put(BookColumns.BOOK_CREATED_DATE, System.currentTimeMillis());
        cv.put(BookColumns.BOOK_MODIFIED_DATE, System.currentTimeMillis());
        return db.insert(LibraryDatabaseHelper.BOOK_TABLE, null, cv);
    }

    /**
     * Categories come out in ascending sort order, each with its number of books, found by one
     * extra query per category. Books in category -1 count toward no entry.
     */
    public List<Category> getCategories() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Category> categories = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.CATEGORY_TABLE + " ORDER BY " + CategoryColumns.CATEGORY_SORT, null);
        if (c.moveToFirst()) {
            do {
                int categoryId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                String categoryTitle = c.getString(c.getColumnIndex(CategoryColumns.CATEGORY_TITLE));
                int color = c.getInt(c.getColumnIndex(CategoryColumns.CATEGORY_COLOR));
                double ratio = c.getDouble(c.getColumnIndex(CategoryColumns.CATEGORY_SORT));
                Cursor bc = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.BOOK_TABLE + " WHERE " + BookColumns.BOOK_CATEGORY + " = ?", new String[]{String.valueOf(categoryId)});
                int bookCount = bc.getCount();
                bc.close();
                categories.add(new Category(categoryId, categoryTitle, color, bookCount, ratio));
            } while (c.moveToNext());
        }
        c.close();
        return categories;
    }

    public List<Book> searchBooks(String query) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Book> books = new ArrayList<>();
        // Prefix match: the query gets a trailing %, so "Ma" matches "Math" but not "Drama". Any %
        // or _ inside query also acts as a wildcard. Results are newest modification first.
        Cursor c = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.BOOK_TABLE + " WHERE " + BookColumns.BOOK_TITLE + " LIKE ? ORDER BY " + BookColumns.BOOK_MODIFIED_DATE + " DESC", new String[]{query + "%"});
        if (c.moveToFirst()) {
            do {
                int bookId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                String bookTitle = c.getString(c.getColumnIndex(BookColumns.BOOK_TITLE));
                int color = c.getInt(c.getColumnIndex(BookColumns.BOOK_COLOR));
                int bookCategory = c.getInt(c.getColumnIndex(BookColumns.BOOK_CATEGORY));
                int bookPattern = c.getInt(c.getColumnIndex(BookColumns.BOOK_PATTERN));
                int size = c.getInt(c.getColumnIndex(BookColumns.BOOK_SIZE));
                long createdDate = c.getLong(c.getColumnIndex(BookColumns.BOOK_CREATED_DATE));
                long modifiedDate = c.getLong(c.getColumnIndex(BookColumns.BOOK_MODIFIED_DATE));
                books.add(
                        new Book(bookId, bookTitle, bookCategory, color, bookPattern, size, createdDate, modifiedDate)
                );
            } while (c.moveToNext());
        }
        c.close();
        return books;
    }

    public synchronized void saveContent(long bookId, String elementId, String title, boolean isMarked, long createdDate, byte[] data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LibraryDatabaseHelper.ContentColumns.CONTENT_DATA, data);
        values.put(ContentColumns.CONTENT_TITLE, title);
        values.put(ContentColumns.CONTENT_BOOKMARK, isMarked);
        // The existence check and the write are separate statements: saves of one element id run
        // one at a time so that only the first inserts.
        if (existsRow(LibraryDatabaseHelper.CONTENT_TABLE, ContentColumns.CONTENT_ELEMENT_ID, elementId)) {
            db.update(LibraryDatabaseHelper.CONTENT_TABLE, values, ContentColumns.CONTENT_ELEMENT_ID + " = ? ", new String[]{elementId});
        } else {
            // Only a first save sets the element id, book id and created date. Later saves keep
            // the values from that first save, even when other ones are passed.
            values.put(ContentColumns.CONTENT_ELEMENT_ID, elementId);
            values.put(ContentColumns.CONTENT_BOOK_ID, bookId);
            values.put(ContentColumns.CONTENT_CREATED_DATE, createdDate);
            db.insert(LibraryDatabaseHelper.CONTENT_TABLE, null, values);
        }
    }

    /**
     * Bumps only the modified date, which moves the book to the top of the date-ordered lists.
     */
    public int touchBook(long bookId) {
        ContentValues values = new ContentValues();
        values.put(BookColumns.BOOK_MODIFIED_DATE, System.currentTimeMillis());
        return updateBook(bookId, values);
    }

    /**
     * Counts books with category -1 by fetching them and reading the cursor size.
     */
    public long countUncategorizedBooks() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.BOOK_TABLE + " WHERE " + BookColumns.BOOK_CATEGORY + " = -1", null);
        long count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns the element's data blob wrapped in a stream, or null if no row has this id; with
     * several matching rows, the last one read wins.
     */
    public ByteArrayInputStream getContentStream(String elementId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.CONTENT_TABLE +" WHERE " + ContentColumns.CONTENT_ELEMENT_ID + " =?", new String[]{elementId});
        ByteArrayInputStream inputStream = null;
        if (c.moveToFirst()) {
            do {
                byte[] byteArray = c.getBlob(c.getColumnIndex(LibraryDatabaseHelper.ContentColumns.CONTENT_DATA));
                inputStream = new ByteArrayInputStream(byteArray);
            } while (c.moveToNext());
        }
        c.close();
        return inputStream;
    }

    public int deleteUncategorizedBooks() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT _id FROM " + LibraryDatabaseHelper.BOOK_TABLE + " WHERE " + BookColumns.BOOK_CATEGORY + " = -1", null);
        // Content rows go first, book by book, because they are found through the ids of the books
        // that the final delete removes.
        if (c.moveToFirst()) {
            do {
                long bookId = c.getLong(c.getColumnIndex(BaseColumns._ID));
                db.delete(LibraryDatabaseHelper.CONTENT_TABLE, ContentColumns.CONTENT_BOOK_ID + " = ? ", new String[]{String.valueOf(bookId)});
            } while (c.moveToNext());
        }
        c.close();
        // Returns the number of book rows deleted, not counting content rows.
        return db.delete(LibraryDatabaseHelper.BOOK_TABLE, BookColumns.BOOK_CATEGORY + " = ? ", new String[]{String.valueOf(-1L)});
    }

    /**
     * Same row mapping as searchBooks, limited to one category with newest modification first;
     * passing -1 lists uncategorized books.
     */
    public List<Book> getBooksInCategory(long categoryId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Book> books = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.BOOK_TABLE + " WHERE " + BookColumns.BOOK_CATEGORY + " =? ORDER BY " + BookColumns.BOOK_MODIFIED_DATE + " DESC", new String[]{String.valueOf(categoryId)});
        if (c.moveToFirst()) {
            do {
                int bookId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                String bookTitle = c.getString(c.getColumnIndex(BookColumns.BOOK_TITLE));
                int color = c.getInt(c.getColumnIndex(BookColumns.BOOK_COLOR));
                int bookCategory = c.getInt(c.getColumnIndex(BookColumns.BOOK_CATEGORY));
                int bookPattern = c.getInt(c.getColumnIndex(BookColumns.BOOK_PATTERN));
                int size = c.getInt(c.getColumnIndex(BookColumns.BOOK_SIZE));
                long createdDate = c.getLong(c.getColumnIndex(BookColumns.BOOK_CREATED_DATE));
                long modifiedDate = c.getLong(c.getColumnIndex(BookColumns.BOOK_MODIFIED_DATE));
                books.add(
                        new Book(bookId, bookTitle, bookCategory, color, bookPattern, size, createdDate, modifiedDate)
                );
            } while (c.moveToNext());
        }
        c.close();
        return books;
    }

    /**
     * Counts every book, uncategorized ones included.
     */
    public long countBooks() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + BaseColumns._ID + " FROM " + LibraryDatabaseHelper.BOOK_TABLE, null);
        long count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Reads page metadata without the data blob, oldest first. The returned items have no stream,
     * so setThumbnail must not be called on them.
     */
    public List<PageItem> getPageSummaries(long bookId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + ContentColumns.CONTENT_ELEMENT_ID + ", " + ContentColumns.CONTENT_TITLE + ", " + ContentColumns.CONTENT_BOOKMARK + ", " + ContentColumns.CONTENT_CREATED_DATE + " FROM " + LibraryDatabaseHelper.CONTENT_TABLE +" WHERE " + ContentColumns.CONTENT_BOOK_ID + " =? ORDER BY " + ContentColumns.CONTENT_CREATED_DATE + " ASC", new String[]{String.valueOf(bookId)});
        List<PageItem> pages = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                String elementId = c.getString(c.getColumnIndex(ContentColumns.CONTENT_ELEMENT_ID));
                String title = c.getString(c.getColumnIndex(ContentColumns.CONTENT_TITLE));
                long date = c.getLong(c.getColumnIndex(ContentColumns.CONTENT_CREATED_DATE));
                boolean bookmarked = c.getInt(c.getColumnIndex(ContentColumns.CONTENT_BOOKMARK)) != 0;
                pages.add(new PageItem(elementId, title, bookmarked, date));
            } while (c.moveToNext());
        }
        c.close();
        return pages;
    }

    /**
     * Also loads each page's blob, wrapped in a stream on the PageItem for later thumbnail
     * decoding; all blobs of the book are held in memory at once.
     */
    public List<PageItem> getPages(long bookId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + LibraryDatabaseHelper.CONTENT_TABLE + " WHERE " + ContentColumns.CONTENT_BOOK_ID + " =? ORDER BY " + ContentColumns.CONTENT_CREATED_DATE + " ASC", new String[]{String.valueOf(bookId)});
        List<PageItem> pages = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                byte[] byteArray = c.getBlob(c.getColumnIndex(LibraryDatabaseHelper.ContentColumns.CONTENT_DATA));
                String elementId = c.getString(c.getColumnIndex(ContentColumns.CONTENT_ELEMENT_ID));
                String title = c.getString(c.getColumnIndex(ContentColumns.CONTENT_TITLE));
                boolean bookmarked = c.getInt(c.getColumnIndex(ContentColumns.CONTENT_BOOKMARK)) != 0;
                long date = c.getLong(c.getColumnIndex(ContentColumns.CONTENT_CREATED_DATE));
                pages.add(new PageItem(elementId, title, bookmarked, date, new ByteArrayInputStream(byteArray)));
            } while (c.moveToNext());
        }
        c.close();
        return pages;
    }
}
