/*
 * Gives the sync authority a provider that stores nothing: queries and type lookups return null,
 * inserts return no URI, and deletes and updates report zero rows.
 */
package com.elsario.rollsroyce.data.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Empty provider for the sync authority: the sync adapter syncs files, not rows. */
public class ContentStubProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, so the authority is usable by the sync
        // framework.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
