/*
 * Decodes image files at a reduced size and transforms bitmaps by rounding corners, rotating or
 * mirroring, capturing part of a view and encoding to JPEG bytes. decodeSampledFile first reads
 * only the image bounds, then uses scaledSize to get target dimensions, shrinks the target if
 * memory is short, and passes the result to computeSampleSize to get the decode factor.
 * toJpegBytes always recycles its input bitmap, and rotateBitmap recycles it when a new bitmap is
 * produced, so callers must not reuse the input. It also picks a JPEG quality from the network
 * type and loads face icons from a resource array.
 */
package com.sollenex.android.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

//Utilities for BitMap related work
public final class BitmapUtils {
    public static final String draftDir = Environment.getExternalStorageDirectory() + "/snowball/draft/";

    /**
     * Rounds the initial estimate: values up to 8 go up to the next power of two (3 gives 4, 5
     * gives 8), and larger values go up to a multiple of 8 (13 gives 16).
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeIntialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * A value of -1 in either argument turns that limit off. lowerBound is the smallest factor
     * that keeps the pixel count within maxNumOfPixels: 4000x3000 with a limit of 750000 gives
     * ceil(sqrt(16)) = 4.
     */
    private static int computeIntialSampleSize(BitmapFactory.Options options,
                                               int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        // The shorter source side is divided by the shorter target side.
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.floor(Math.min(w, h) / minSideLength);

        // The pixel limit wins when the side limit would allow only a smaller factor.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        // With both limits set, upperBound is returned and is at least lowerBound here: 4000x3000
        // with 750 and 750000 gives 4 from both.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Draws an anti-aliased rounded rectangle as a mask, then draws the source with SRC_IN so only
     * pixels inside the mask survive. The input is neither changed nor recycled, and null input
     * returns null.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int roundPixels) {
        if (bitmap == null) {
            return null;
        }

        Paint paint = new Paint();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        float roundPx = (float) roundPixels;

        paint.setAntiAlias(true);
        // Clears the canvas to transparent so the corners outside the mask stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * targetSize is the wanted longer side in pixels. The method returns null if the file is
     * missing or any exception is thrown.
     */
    public static Bitmap decodeSampledFile(String path, int targetSize) {

        Bitmap result = null;
        try {
            File file = new File(path);
            if (file.exists() == false) return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            int[] sizes = scaledSize(opts, targetSize);
            // approximate ARGB_8888 size in bytes
            long approximateBitmapSize = (long) ((sizes[0] + 0.5) * (sizes[1] + 0.5) * 4.0);
            ThemeManager.getInstance();
            Context context = ThemeManager.getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            //最多只能用40%内存
            if (approximateBitmapSize > mi.availMem * 0.4f) {
                // Scaling the side by the square root of the ratio scales the area by the ratio,
                // so an estimate four times over budget halves the target. targetSize is an int,
                // so the product is truncated.
                targetSize *= Math.sqrt(mi.availMem * 0.4f / approximateBitmapSize);
                sizes = scaledSize(opts, targetSize);
            }

            // The decoded size follows the integer sample factor, so it only approximates these
            // sizes.
            int minSideLength = Math.min(sizes[0], sizes[1]);
            int maxNumOfPixels = sizes[0] * sizes[1];
            opts.inSampleSize = computeSampleSize(opts, minSideLength, maxNumOfPixels);
            // The second pass decodes the real pixels using the computed factor.
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;

            result = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return [ 0 ] = width, [ 1 ] = height
     */
    private static int[] scaledSize(BitmapFactory.Options options, int targetLongerSideSize) {
        // No upscaling: if the target exceeds the longer side, the original size is kept.
        // Otherwise the longer side becomes the target and the shorter side is scaled by integer
        // division, so 4000x3000 at 1000 gives 1000x750.
        int shorterSideSize = 0;

        int width = options.outWidth;
        int height = options.outHeight;
        int size[] = new int[2];
        if (targetLongerSideSize > Math.max(width, height)) {
            size[0] = width;
            size[1] = height;
        } else {
            if (width >= height) {
                shorterSideSize = height * targetLongerSideSize / width;
                size[0] = targetLongerSideSize;
                size[1] = shorterSideSize;
            } else {
                shorterSideSize = width * targetLongerSideSize / height;
                size[0] = shorterSideSize;
                size[1] = targetLongerSideSize;
            }
        }
        return size;
    }

    /**
     * Uses quality 50 on EDGE or GPRS networks and 90 otherwise.
     */
    public static int getImageQuality(Context context) {
        int result = 90;

        TelephonyManager localTelephonyManager = (TelephonyManager) context.getSystemService("phone");
        if ((localTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) ||
                (localTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS)) {
            result = 50;
        }

        return result;
    }

    /**
     * Encodes at quality 100 and recycles the input, so the caller must not touch that bitmap
     * afterwards.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        bitmap.recycle();
        byte[] bytes = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static Drawable getFaceIcon(Context context, int index) {
        int faceIconIndex = index;
        if (index < 0) {
            // negative indices fall back to a fixed icon
            faceIconIndex = 19;
        }

        TypedArray facesArray = context.getResources().obtainTypedArray(R.array.face_icons);
        Drawable drawable = ResourceHelper.getDrawable(facesArray.getResourceId(faceIconIndex, 0));
        // The TypedArray is recycled only after the resource id has been read from it.
        facesArray.recycle();
        return drawable;
    }

    /**
     * Translating by (-x, -y) puts the view's point (x, y) at the bitmap origin, so the width x
     * height region starting there is captured. A non-positive width or height returns null.
     */
    public static Bitmap captureView(View view, int x, int y, int width, int height) {
        Bitmap result = null;

        if (width > 0 && height > 0) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(result);
            c.translate(-x, -y);
            view.draw(c);
        }

        return result;
    }

    //旋转（可选镜像）图片，生成新图时回收原图
    public static Bitmap rotateBitmap(Bitmap originalbitmap, int orientation, boolean mirror) {

        Bitmap bitmap = null;

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        if (mirror) {
            // postScale runs after the rotation, so the mirror flips the already rotated image
            // horizontally.
            matrix.postScale(-1, 1);
        }

        // Any failure, including running out of memory, leaves bitmap null, and the code then
        // falls back to the original.
        try {
            bitmap = Bitmap.createBitmap(originalbitmap, 0, 0, originalbitmap.getWidth(), originalbitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
        }

        if (bitmap == null) {
            bitmap = originalbitmap;
        }
        // createBitmap can return the same instance for an identity transform, so the original is
        // recycled only when a distinct bitmap was created.
        if (originalbitmap != bitmap) {
            originalbitmap.recycle();
        }

        return bitmap;

    }


}
