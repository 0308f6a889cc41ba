/*
 * Picks a BitmapFactory sample size from known image bounds, and writes a bitmap to a file as
 * JPEG.
 */
package com.velnonor.cbt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class ImageUtil {

	/**
	 * 解码采样率: 像素不超过maxNumOfPixels, 短边不小于minSideLength (-1为不限制); 8以内取2的幂, 以上取8的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
		// Precondition: opts.outWidth and outHeight are already filled, for example by a
		// bounds-only decode.
		double w = opts.outWidth;
		double h = opts.outHeight;
		// Smallest factor that keeps the pixel count under the cap. For example, 4000x3000 with a
		// cap of 1,000,000 gives ceil(sqrt(12)) = 4. With -1 the factor is 1.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// Largest factor that keeps both sides at least minSideLength. For example, 4000x3000 with
		// 750 gives min(5, 4) = 4.
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When minSideLength is -1 only the pixel cap counts. Otherwise upper wins unless it falls
		// below lower.
		int size = (upper < lower || minSideLength == -1) ? lower : upper;
		if (size > 8) {
			// Rounds up to a multiple of 8. For example, 10 becomes (10+7)/8*8 = 16.
			return (size + 7) / 8 * 8;
		}
		int rounded = 1;
		// Rounds up to the next power of two. For example, 3 becomes 4 and 5 becomes 8.
		while (rounded < size) {
			rounded <<= 1;
		}
		return rounded;
	}

	/** 以JPEG保存到path */
	public static void compressImageAndSave(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 80. JPEG has no alpha, so transparent pixels are not kept.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
