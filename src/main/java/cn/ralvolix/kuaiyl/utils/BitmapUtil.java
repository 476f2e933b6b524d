/*
 * Crops a tall bitmap to its top part and scales the result to a target width, cutting at source
 * resolution before scaling.
 */
package cn.ralvolix.kuaiyl.utils;

import android.graphics.Bitmap;

/**
 * @name BitmapUtil
 * @description 长图只显示顶部一段
 */
public class BitmapUtil {

	// 按宽度 w 缩放后，截取顶部高 h 的区域
	public static Bitmap RegionDecoderCrop(Bitmap bitmap, int w, int h) {
		// Gives source pixels per target pixel; for example, a 1080-wide bitmap with w = 540 gives
		// 2.0. w must be positive.
		float scale = (float) bitmap.getWidth() / w;
		// With h = 600 the crop is 1200 source rows. It is capped at the bitmap's height and never
		// drops below 1, because createBitmap rejects a zero height. A 1080x800 source gives 800.
		int cropHeight = Math.min(bitmap.getHeight(), Math.max(1, (int) (h * scale)));
		Bitmap top = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cropHeight);
		// Scales back by the same factor, so 1200 rows become 600 and the short 800-row case
		// becomes 400. The result is w wide and at most about h high.
		return Bitmap.createScaledBitmap(top, w, Math.max(1, (int) (cropHeight / scale)), true);
	}
}
