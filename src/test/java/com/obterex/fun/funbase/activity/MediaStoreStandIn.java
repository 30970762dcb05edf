/*
 * A fake ContentProvider for the images table. It keeps its rows in memory as Object arrays laid
 * out in the order of COLUMNS. add writes a real 8x8 PNG into the cache dir before it appends a
 * row, while addWithoutPath appends a row whose _data is null. insert appends a row for a capture
 * file that nobody has written yet and returns its id under the external images Uri. query filters
 * by a numeric id at the end of the Uri and by bucket name in args[0], then projects the requested
 * columns by their position in COLUMNS.
 */
package com.obterex.fun.funbase.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test stand-in for the MediaStore images table: rows over real image files, queried and inserted as the app does. */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * The index of each name here is its slot in every row array, and query looks names up by that
     * index. A new column has to go into the same place in every row literal.
     */
    private static final String[] COLUMNS = {"_id", "bucket_id", "bucket_display_name", "_display_name", "_data", "date_added"};
    /**
     * ids are rows.size() + 1 at the time of adding, so they start at 1 and equal a row's list
     * position plus one.
     */
    private final List<Object[]> rows = new ArrayList<>();

    /** Adds a real image file of the bucket, newer than every image before it. */
    public File add(String bucket) throws IOException {
        File file = new File(getContext().getCacheDir(), "img" + rows.size() + ".png");
        writeImage(file);
        // Both sizes are read before the add. The first image gets id 1 and date_added 0, and the
        // second gets id 2 and date_added 1, so each new image sorts newer. bucket_id is the hash
        // of the name, so rows with the same name share a bucket.
        rows.add(new Object[]{(long) rows.size() + 1, (long) bucket.hashCode(), bucket, file.getName(), file.getPath(), (long) rows.size()});
        return file;
    }

    /** Adds a row of the bucket whose file path column is empty, as MediaStore rows can be. */
    public void addWithoutPath(String bucket) {
        rows.add(new Object[]{(long) rows.size() + 1, (long) bucket.hashCode(), bucket, "none", null, (long) rows.size()});
    }

    public static void writeImage(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A compressed 8x8 bitmap gives a file that decodes as a real image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // A Uri ending in digits, such as .../3, selects id 3. Any other last segment gives -1,
        // which matches every row.
        long id = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        for (Object[] row : rows) {
            // Only args[0] is used, and it is compared with bucket_display_name; the selection
            // text itself is ignored.
            if ((id >= 0 && (long) row[0] != id) || (args != null && !args[0].equals(row[2]))) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(columns[i])];
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A new row for a capture: its file is what the camera then writes. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are ignored. The new row is in bucket "Camera" with bucket_id 0, and its
        // date_added equals its id, so it is the newest row.
        long id = rows.size() + 1;
        File file = new File(getContext().getCacheDir(), "capture" + id + ".jpg");
        rows.add(new Object[]{id, 0L, "Camera", file.getName(), file.getPath(), id});
        // The Uri is always built on EXTERNAL_CONTENT_URI, whatever Uri was passed in.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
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
