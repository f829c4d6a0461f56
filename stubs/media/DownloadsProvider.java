/*
 * Stand-in for the device's media storage (the "media" authority), which is not part of this
 * project: only what CrashLogger.writeDownloads calls. An entry is a real file, named by its
 * DISPLAY_NAME, in the public Downloads folder.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadsProvider extends ContentProvider {
    private static File entry(String name) {
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                name);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        final File file = entry(name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return Uri.withAppendedPath(uri, name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(
                entry(uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return entry(uri.getLastPathSegment()).delete() ? 1 : 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Queries always give null here, unlike MediaStore, which answers with a Cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Updates change nothing and report 0 rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
