/*
 * Produces JPEG copies of pictures that are smaller or turned. compress picks a power-of-two
 * sample size from the picture's bounds and the screen size, and toturn1 decodes at full size and
 * rotates with a matrix. Both hand the bitmap to save, which names and writes the file.
 * readPictureDegree only reads the EXIF orientation, so a caller can pass its result on to
 * toturn1. The counter used by save keeps names apart when several copies are written within the
 * same millisecond.
 */
package com.ez08.module.zone.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks and turns pictures. Results are new JPEG files in FileUtils.SDPATH; the source file is
 * never changed. When a picture cannot be decoded or written, the source path is returned.
 */
public class BitmapZoom {

    /**
     * Appended to every output name and incremented only inside the synchronized save, so two
     * calls never use the same value.
     */
    private static int counter = 0;

    /**
     * Rotation (0, 90, 180 or 270) stored in the picture's EXIF data; 0 when there is none.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Orientations other than the three plain rotations, including the mirrored ones,
            // match no case and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // A file without readable EXIF data gives 0 instead of an error.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Decodes the picture scaled down to about the screen size and stores it as JPEG.
     */
    public static String compress(Context context, String path) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen and picture are both reduced to a short side and a long side, so a landscape
        // picture on a portrait screen is compared edge for edge.
        int reqWidth = Math.min(dm.widthPixels, dm.heightPixels);
        int reqHeight = Math.max(dm.widthPixels, dm.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels. If the file
        // cannot be read they stay at -1, the loop below does not run, and the full decode returns
        // null.
        BitmapFactory.decodeFile(path, options);
        int width = Math.min(options.outWidth, options.outHeight);
        int height = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample size only while one more halving keeps both sides at or above the
            // screen's, so the result is never smaller than the screen. Example: 3000x4000 on a
            // 1080x1920 screen gives 1500x2000 at size 2, which is still big enough; size 4 would
            // give 750x1000, so it stops at 2.
            while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        String out = save(bitmap, path);
        // Recycled once written; the caller gets the new file, or the source path if writing
        // failed.
        bitmap.recycle();
        return out == null ? path : out;
    }

    /**
     * Turns the picture by degree (clockwise) and stores it as JPEG.
     */
    public static String toturn1(String path, int degree) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the turned pixels; the result size follows the rotated bounds, so 90
        // or 270 swaps width and height.
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        String out = save(turned, path);
        // createBitmap can return the same object when the matrix changes nothing (for example
        // degree 0), so the turned bitmap is recycled only when it is a different one.
        if (turned != bitmap) {
            turned.recycle();
        }
        bitmap.recycle();
        return out == null ? path : out;
    }

    /**
     * Synchronized on the class, so reading and incrementing the counter and forming the name
     * never interleave between calls.
     */
    private static synchronized String save(Bitmap bitmap, String source) {
        File dir = new File(FileUtils.SDPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new File(source).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole: ".hidden" stays ".hidden", while
        // "photo.png" becomes "photo".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Example: source /x/IMG_1.png becomes IMG_1_<millis>_0.jpg in SDPATH; the suffix is
        // always .jpg because the data is written as JPEG at quality 80.
        File out = new File(dir, name + "_" + System.currentTimeMillis() + "_" + (counter++) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // null tells compress and toturn1 to fall back to the source path.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
