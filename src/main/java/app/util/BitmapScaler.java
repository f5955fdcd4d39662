/*
 * Draws a bitmap into a new ARGB_8888 bitmap of a target size, either keeping the whole image and
 * shrinking the output to fit (FIT) or filling the full target and cutting away the centred excess
 * (CROP). scaleBitmap takes the source rectangle from computeCropRect and the output rectangle
 * from computeFitRect, so each scale type changes only one of the two while the other covers the
 * full source or the full target.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

	public static enum ScaleType {
		CROP, FIT
	}

	public static Bitmap scaleBitmap(Bitmap src, int width, int height, ScaleType scaleType) {
		Rect srcRect = computeCropRect(src.getWidth(), src.getHeight(), width, height, scaleType);
		Rect destRect = computeFitRect(src.getWidth(), src.getHeight(), width, height, scaleType);

		Bitmap dest = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(src, srcRect, destRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return dest;
	}

	public static Rect computeFitRect(int srcWidth, int srcHeight, int maxWidth, int maxHeight, final ScaleType scaleType) {
		// FIT (KEEP PROPORTIONS)
		if (scaleType == ScaleType.FIT) {
			float srcRatio = (float) srcWidth / (float) srcHeight;
			float maxRatio = (float) maxWidth / (float) maxHeight;

			if (srcRatio > maxRatio) {
				// Source wider than the target box, so width is capped: a 400x200 source into
				// 100x100 has ratios 2 > 1 and gives a 100x50 output.
				return new Rect(0, 0, maxWidth, (int) ((float) maxWidth / srcRatio));
			} else {
				return new Rect(0, 0, (int) ((float) maxHeight * srcRatio), maxHeight);
			}
		} else {
			return new Rect(0, 0, maxWidth, maxHeight);
		}
	}

	public static Rect computeCropRect(int srcWidth, int srcHeight, int maxWidth, int maxHeight, final ScaleType scaleType) {
		if (scaleType == ScaleType.CROP) {
			float srcRatio = (float) srcWidth / (float) srcHeight;
			float maxRatio = (float) maxWidth / (float) maxHeight;
			if (srcRatio > maxRatio) {
				// Keeps the full height and takes a centred slice with the target's aspect ratio:
				// a 400x200 source for 100x100 gives width 200, x offset 100 and the rect
				// (100,0,300,200).
				int newWidth = (int) (srcHeight * maxRatio);
				int newX = (srcWidth - newWidth) / 2;
				return new Rect(newX, 0, newWidth + newX, srcHeight);
			} else {
				int newHeight = (int) (srcWidth / maxRatio);
				int newY = (srcHeight - newHeight) / 2;
				return new Rect(0, newY, srcWidth, newHeight + newY);
			}
		} else {
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}
}
