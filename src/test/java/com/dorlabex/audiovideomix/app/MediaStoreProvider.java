/*
 * Serves the "media" authority from an in-memory SQLite database with a video table and an audio
 * table that use the MediaStore column names. It picks the table from the URI path and passes
 * queries and inserts straight to SQLite. getType, delete and update do nothing.
 */
package com.dorlabex.audiovideomix.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media store for the tests: video and audio tables in SQLite behind the "media"
 * authority, queried as MediaStore queries them.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Created in onCreate, which must run before any query or insert.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, so every instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER, _size INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " duration INTEGER, date_added INTEGER, album TEXT, album_id INTEGER)");
        return true;
    }

    /** content://media/external/video/media is the table video, .../audio/media the table audio. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI. If the insert fails, db.insert returns -1, which
        // is appended as well.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
