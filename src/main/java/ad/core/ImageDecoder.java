/*
 * Turns an image file into a Drawable. A file that starts with the GIF header bytes is decoded as
 * an animated Movie and wrapped in MovieDrawable; any other file becomes a BitmapDrawable in
 * RGB_565. loadDrawable makes the choice using isGif, which reads the first three bytes through
 * readBytes. When the DisplayOptions ask for sampling, it uses a two-pass decode sized by
 * calculateInSampleSize. loadDrawable returns null when the file is missing or empty, or when
 * decoding ends in an exception.
 */
package ad.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import image.DisplayOptions;

public class ImageDecoder {

    private static final byte[] GIF_HEADER = new byte[]{0x47, 0x49, 0x46};
    /**
     * Serialises Movie decoding across threads in loadDrawable; decodeMovie itself does not take
     * this lock.
     */
    private static final Object DECODE_LOCK = new Object();

    /**
     * A null Movie from the platform becomes an IOException that is rethrown unchecked, so the
     * caller sees the failure even though no exception is declared. Any other Throwable, errors
     * included, yields null.
     */
    public static Movie decodeMovie(File imageFile) {
        if (imageFile == null || !imageFile.exists() || imageFile.length() < 1) {
            return null;
        }
        try {
            final Movie movie = Movie.decodeFile(imageFile.getAbsolutePath());
            if (movie == null) {
                throw new IOException("decode image error");
            }
            return movie;
        } catch (IOException e) {
            throw sneakyThrow(e);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Uses the smaller of the two integer scale factors so that neither decoded side falls below
     * the request; e.g. 1000x800 against 200x200 gives min(5, 4) = 4. An image smaller than the
     * request gives 0, which is raised to 1. A zero request dimension throws ArithmeticException,
     * which is caught, so 1 is returned.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {

        int inSampleSize = 1;
        try {
            int widthScale = width / reqWidth;
            int heightScale = height / reqHeight;
            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }

    public static boolean isGif(File imageFile) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imageFile);
            // In a file shorter than three bytes, each missing byte reads as -1, so the header
            // cannot match; a null or unreadable file lands in the catch and gives false.
            byte[] header = readBytes(inputStream, 0, 3);
            return Arrays.equals(GIF_HEADER, header);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    private static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight without allocating pixels, and the
            // sample size below needs those values.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeBitmap(File imageFile) {
        Bitmap bmp = null;
        if (imageFile != null && imageFile.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeFile(imageFile.getPath(), options);
            } catch (Exception e) {

            }
        }
        return bmp;
    }

    public static Drawable loadDrawable(File imageFile, DisplayOptions options) {
        Drawable drawable = null;
        try {
            if (imageFile != null && imageFile.exists() && imageFile.length() >= 1) {
                if (ImageDecoder.isGif(imageFile)) {
                    Movie movie;
                    synchronized (DECODE_LOCK) {
                        movie = ImageDecoder.decodeMovie(imageFile);
                    }
                    if (movie != null) {
                        drawable = new MovieDrawable(movie, (int) imageFile.length());
                    }
                } else {
                    Bitmap bitmap;
                    if (options != null && options.isSampled()) {
                        bitmap = decodeSampledBitmap(imageFile.getPath(), options.getReqWidth(), options.getReqHeight());
                    } else {
                        bitmap = decodeBitmap(imageFile);
                    }
                    if (bitmap != null) {
                        Context context = AppContext.getContext();
                        // Without an application context the drawable is built without Resources,
                        // so no display density is applied to the bitmap.
                        if (context == null) {
                            drawable = new BitmapDrawable(bitmap);
                        } else {
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Skips up to skipCount bytes, stopping early if skip makes no progress, then reads readCount
     * single bytes. Past the end of the stream, read returns -1, which is stored as the byte 0xFF,
     * so the array is always full length.
     */
    public static byte[] readBytes(InputStream in, long skipCount, int readCount) throws IOException {
        if (skipCount > 0) {
            while (skipCount > 0) {
                long amt = in.skip(skipCount);
                if (amt <= 0) {
                    break;
                }
                skipCount -= amt;
            }
        }
        byte[] b = new byte[readCount];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) in.read();
        }
        return b;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
