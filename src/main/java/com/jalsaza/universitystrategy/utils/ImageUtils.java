/*
 * Bitmap helpers for photos: reading the EXIF rotation, rotating and mirroring through a Matrix,
 * decoding a reduced copy via FileUtils2 and turning it upright, a box blur on a shrunken copy,
 * and the naming of thumbnails. rotateBitmap returns its input unchanged when there is nothing to
 * rotate.
 */
package com.jalsaza.universitystrategy.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 图片处理：读取拍摄方向、旋转、镜像、压缩、模糊
 */
public class ImageUtils {

    /**
     * 读取图片exif中的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; mirrored and transposed orientations
            // count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Any multiple of 360, such as 720, needs no new bitmap.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Width and height swap for 90 and 270 degrees, and filtering smooths the turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按宽度压缩读取图片并转正
     */
    public static Bitmap compressImage(int degree, String path, float width) {
        return rotateBitmap(degree, FileUtils2.decodeSampledBitmap(path, width));
    }

    /**
     * 水平镜像
     */
    public static Bitmap mirror(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 flips left to right, and createBitmap moves the result back to start at
        // 0.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩小后做均值模糊，用作背景
     */
    public static Bitmap blurBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // The source is shrunk to 1/8 first, so the 5x5 average is cheap and blurs more widely;
        // 800x600 becomes 100x75, and the floor is 1 pixel.
        int w = Math.max(1, source.getWidth() / 8);
        int h = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        int radius = 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        // Edge samples clamp to the nearest pixel, so every output pixel averages
                        // exactly 25 samples.
                        int xx = Math.min(w - 1, Math.max(0, x + dx));
                        int yy = Math.min(h - 1, Math.max(0, y + dy));
                        int c = in[yy * w + xx];
                        // The unsigned shift keeps alpha in 0..255 even though the sign bit is
                        // set.
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // Each channel is the integer mean of its 25 samples, packed back into ARGB.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        // The blurred bitmap keeps the reduced size.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 聊天图片的缩略图路径：同目录下文件名前加"th"
     */
    public static String getThumbPath(String path) {
        File file = new File(path);
        // E.g. /a/b/p.jpg gives /a/b/thp.jpg.
        return new File(file.getParentFile(), "th" + file.getName()).getAbsolutePath();
    }
}
