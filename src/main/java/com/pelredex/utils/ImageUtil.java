/*
 * Scales a bitmap to an exact size with separate x and y factors, so the aspect ratio may change:
 * 100×50 to 200×200 scales x by 2 and y by 4.
 */
package com.pelredex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / width, (float) newHeight / height);
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}
}
