/*
 * Maps content uris onto two SQLite tables: tableOf checks the first path segment, query turns the
 * next one or two segments into a MODULE and KEY filter, and insert writes one row under those
 * segments, replacing any earlier row for the same pair. Both tables are created together when the
 * database file is first made. Only query and insert do work; update and delete throw, and getType
 * reports no type. The helper is made in onCreate, so every other call relies on onCreate having
 * run first.
 */
package app.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Holds the state store in SQLite, a row per module and key, in the table named by the uri's
 * first path segment ("preferences" or "internal_preferences"):
 * content://&lt;packageName&gt;.storage/&lt;table&gt;/&lt;module&gt;/&lt;key&gt;
 * The uri's backup parameter does not change where a row is kept.
 */
public final class StorageProvider extends ContentProvider {

    private static final String PREFERENCES = "preferences";
    private static final String INTERNAL_PREFERENCES = "internal_preferences";

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table = tableOf(segments);
        String where = null;
        String[] args = null;
        // The segment count picks the filter: /preferences reads the whole table, /preferences/m
        // reads every key of module m, and /preferences/m/k reads that one key; segments past the
        // third are ignored.
        if (segments.size() == 2) {
            where = StorageContract.MODULE + " = ?";
            args = new String[] { segments.get(1) };
        } else if (segments.size() >= 3) {
            where = StorageContract.MODULE + " = ? AND " + StorageContract.KEY + " = ?";
            args = new String[] { segments.get(1), segments.get(2) };
        }
        String[] columns = { StorageContract.MODULE, StorageContract.KEY, StorageContract.VALUE };
        return helper.getReadableDatabase().query(table, columns, where, args, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        String table = tableOf(segments);
        // A write needs both module and key, so /preferences/m is rejected, while with more than
        // three segments only the second and third are used.
        if (segments.size() < 3) {
            throw new IllegalArgumentException("module and key are needed: " + uri);
        }
        ContentValues row = new ContentValues();
        row.put(StorageContract.MODULE, segments.get(1));
        row.put(StorageContract.KEY, segments.get(2));
        // A missing VALUE stores NULL, which the column allows; StorageClient then reads it back
        // as a StorageEntry whose value is null.
        row.put(StorageContract.VALUE, values.getAsString(StorageContract.VALUE));
        // The UNIQUE (module, key) constraint makes a second write replace the first.
        long id = helper.getWritableDatabase().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict reports a failed write as -1, which reaches StorageClient.write as
        // false.
        if (id == -1) {
            return null;
        }
        // Observers of this uri are told only after a write has succeeded.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported, insert replaces: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String tableOf(List<String> segments) {
        String table = segments.isEmpty() ? null : segments.get(0);
        // Only the two known names pass, so the table named in the SQL is always one the helper
        // created; an empty path gives null and is rejected too.
        if (!PREFERENCES.equals(table) && !INTERNAL_PREFERENCES.equals(table)) {
            throw new IllegalArgumentException("unknown table: " + table);
        }
        return table;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // onUpgrade runs only when this version number is raised above the one stored in the
            // database file.
            super(context, "storage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, PREFERENCES);
            createTable(db, INTERNAL_PREFERENCES);
        }

        private static void createTable(SQLiteDatabase db, String table) {
            // The UNIQUE pair is what lets insert's CONFLICT_REPLACE overwrite; SQLite replaces by
            // deleting the old row and inserting a new one, so _id grows with each rewrite.
            db.execSQL("CREATE TABLE " + table + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + StorageContract.MODULE + " TEXT NOT NULL, "
                    + StorageContract.KEY + " TEXT NOT NULL, "
                    + StorageContract.VALUE + " TEXT, "
                    + "UNIQUE (" + StorageContract.MODULE + ", " + StorageContract.KEY + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // only version 1 exists
        }
    }
}
