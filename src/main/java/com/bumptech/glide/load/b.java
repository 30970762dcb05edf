package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.zhuge.ByteArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Api helper for {@link ImageHeaderParser} to deal with exceptions and optimize the number of times
 * a resource is opened/closed.
 */
public final class b {

    private interface a {

        int a(ImageHeaderParser imageHeaderParser) throws IOException;

    }

    private interface b_2 {

        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;

    }

    public static ImageHeaderParser.ImageType a(List<ImageHeaderParser> parsers,
            final InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        final InputStream bufferedStream =
                is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        bufferedStream.mark(5242880);

        ImageHeaderParser.ImageType result = a(parsers, new b_2() {

            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(bufferedStream);
                } finally {
                    bufferedStream.reset();
                }
            }

        });
        return result;
    }

    public static ImageHeaderParser.ImageType a(List<ImageHeaderParser> parsers,
            final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        ImageHeaderParser.ImageType result = a(parsers, new b_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                return parser.a(byteBuffer);
            }
        });
        return result;
    }

    public static ImageHeaderParser.ImageType a(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException{
        ImageHeaderParser.ImageType result = a(parsers, new b_2() {

            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream  is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.d().getFileDescriptor()), byteArrayPool);
                    return parser.a(is);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                    rewinder.d();
                }
            }

        });
        return result;
    }

    private static ImageHeaderParser.ImageType a(List<ImageHeaderParser> parsers,
            b_2 callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.a(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int b(List<ImageHeaderParser> parsers,
                                     final InputStream is,
                                     final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        final InputStream bufferedStream =
                is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        bufferedStream.mark(5242880);

        int result = a(parsers, new a() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(bufferedStream, byteArrayPool);
                } finally {
                    bufferedStream.reset();
                }
            }
        });
        return result;
    }

    public static int b(List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder,
            final ByteArrayPool byteArrayPool) throws IOException {
        int result = a(parsers, new a() {

            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream  is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.d().getFileDescriptor()), byteArrayPool);
                    return parser.a(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // Ignored.
                        }
                    }
                    rewinder.d();
                }
            }
        });
        return result;
    }

    private static int a(
            List<ImageHeaderParser> parsers,
            a callback) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int orientation = callback.a(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }
}
