/*
 * A rotation helper for bitmaps.
 */
package com.velnonor.cbt.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class GraphicsBitmapUtils {

	/** 旋转angle度后的副本 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The final true turns on filtering. For 90 or 270 degrees the result's width and height
		// swap, and the source bitmap is never modified.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
