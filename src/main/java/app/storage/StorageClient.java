package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import app.preference.PreferenceException;
import app.preference.StorageEntry;

/**
 * Reads and writes entries through {@link StorageProvider}.
 */
public final class StorageClient {

    public final Context context;

    public StorageClient(Context context) {
        this.context = context;
    }

    /**
     * The entries stored under the uri's module and key.
     */
    public final ArrayList<StorageEntry> query(Uri uri) throws PreferenceException {
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable e) {
            throw new PreferenceException(e);
        }
        // No provider answers for the uri's authority.
        if (cursor == null) {
            throw new PreferenceException("could not access stored data with uri " + uri);
        }
        ArrayList<StorageEntry> list = new ArrayList<>(cursor.getCount());
        try {
            int column = cursor.getColumnIndexOrThrow(StorageContract.VALUE);
            while (cursor.moveToNext()) {
                list.add(new StorageEntry(cursor.getString(column)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores the value under the uri's module and key, replacing an older one.
     */
    public final boolean write(Uri uri, String value) {
        ContentValues values = new ContentValues();
        values.put(StorageContract.VALUE, value);
        return context.getContentResolver().insert(uri, values) != null;
    }
}
