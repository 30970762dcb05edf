/*
 * Loads pictures into Fresco views, either as given or decoded at a reduced size. It also turns a
 * picked image's Uri into a local file path and re-encodes images as JPEG. The decode helper
 * samples the image down in powers of two toward the requested size, and both compression paths
 * build on it and on the jpeg helper. Every file this class writes goes into the app's cache
 * directory.
 */
package com.zhuge;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Image loading into Fresco views, file paths of picked images, and JPEG compression. */
public class ImageUtils {

    public static void loadImage(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    public static void loadResImage(SimpleDraweeView view, int resId) {
        view.setActualImageResource(resId);
    }

    /** Loads the image decoded down to about width x height. */
    public static void loadResizedImage(SimpleDraweeView view, String url, int width, int height) {
        // Passing the old controller lets Fresco reuse it instead of building everything anew.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .build());
    }

    public static void loadPhoto(SimpleDraweeView view, String url, int width, int height) {
        loadResizedImage(view, url, width, height);
    }

    /** The file behind a picked or captured image; content the store has no file for is copied to the cache. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme, or a file Uri, already names a path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The media store's DATA column may hold the file path, and try-with-resources closes the
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A path is returned only if the file is really there.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException ignored) {
            // a provider without a DATA column: copy its content below
        }
        // The timestamp in the name keeps successive copies apart.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until the stream ends.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again would still reach the target in either dimension:
        // 4000x3000 toward 1000x1000 stops at 4, giving 1000x750. A width or height of 0 or less
        // keeps full size.
        while (width > 0 && height > 0
                && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The image at path, scaled to fit width x height, as Base64 JPEG (no data-URI prefix). */
    public static String compressToBase64(String path, int width, int height) {
        return compressToBase64(path, width, height, true);
    }

    public static String compressToBase64(String path, int width, int height, boolean compress) {
        if (path != null && path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        Bitmap bitmap = compress ? decode(path, width, height) : BitmapFactory.decodeFile(path);
        // An image that cannot be decoded gives an empty string, not null.
        if (bitmap == null) {
            return "";
        }
        // Quality is 80 when shrinking and 100 otherwise; NO_WRAP keeps the text on one line.
        return Base64.encodeToString(jpeg(bitmap, compress ? 80 : 100), Base64.NO_WRAP);
    }

    /** Writes the image at path, scaled to fit width x height, as a JPEG in the cache; returns its path. */
    public static String compressImageFile(Context context, String path, int width, int height) {
        Bitmap bitmap = decode(path, width, height);
        if (bitmap == null) {
            // If the image cannot be decoded, the original path comes back unchanged, just as it
            // does after a write error.
            return path;
        }
        // The name comes from the source file, so two sources with the same name overwrite each
        // other's output.
        File out = new File(context.getCacheDir(), "compressed_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(jpeg(bitmap, 80));
            return out.getPath();
        } catch (IOException e) {
            LogUtils.logException(e);
            return path;
        }
    }
}
