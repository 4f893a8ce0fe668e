/*
 * Stands in for the media content provider in tests. The static file set by serve is handed back
 * for every Uri: query returns its path in one row, and openFile opens it read-only. Registering
 * under the media authority lets content Uris the app resolves reach this class.
 */
package com.drasatra.famousbackgroundchanger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/** The gallery's media provider for tests: every Uri stands for one file, a document Uri without its path. */
public class FakeMediaProvider extends ContentProvider {
    /**
     * Shared by serve and the provider methods; each serve call replaces it.
     */
    private static File file;

    /** Registers the provider and returns a content Uri of the file. */
    public static Uri serve(File picked) {
        file = picked;
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // The id in the Uri is never read; every query returns the same file.
        return Uri.parse("content://media/external/images/media/7");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Document Uris are answered in the display-name column, others in the data column, both
        // holding the full path.
        boolean document = uri.getPath().startsWith("/document/");
        MatrixCursor cursor = new MatrixCursor(new String[]{document ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{file.getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opened read-only whatever mode the caller asks for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
