/*
 * BitmapScaler.scaleBitmap with CROP returns exactly the asked size cut from the centre. FIT
 * scales the whole picture to fit inside the box and keeps its proportions. The band picture lets
 * the pixels tell which part survived: only the middle band is green, so green at both edges of a
 * crop means the centre third was kept.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapScalerTest {

    /** A picture in three equal bands along its long side: red, green, blue. */
    private static Bitmap bands(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            p.setColor(colours[i]);
            // Bands run along the longer side, so a 300x100 picture has three 100x100 blocks, red,
            // green and blue from the left.
            if (width > height) c.drawRect(i * width / 3f, 0, (i + 1) * width / 3f, height, p);
            else c.drawRect(0, i * height / 3f, width, (i + 1) * height / 3f, p);
        }
        return b;
    }

    @Test
    public void cropKeepsTheCentreAtTheAskedSizeAndFitKeepsEverythingInProportion() {
        // For 300x100 into 100x100 the height already fits, so the crop keeps the centre 100
        // columns, the green block, and both edge pixels are green.
        Bitmap wide = BitmapScaler.scaleBitmap(bands(300, 100), 100, 100, BitmapScaler.ScaleType.CROP);
        assertEquals(100, wide.getWidth());
        assertEquals(100, wide.getHeight());
        assertEquals(Color.GREEN, wide.getPixel(5, 50));
        assertEquals(Color.GREEN, wide.getPixel(95, 50));

        // 100x300 into 50x50 scales by one half and keeps the middle 50 rows, so the top and
        // bottom pixels are both green again.
        Bitmap tall = BitmapScaler.scaleBitmap(bands(100, 300), 50, 50, BitmapScaler.ScaleType.CROP);
        assertEquals(Color.GREEN, tall.getPixel(25, 2));
        assertEquals(Color.GREEN, tall.getPixel(25, 47));

        // Scaling 300x100 by 90/300 = 0.3 gives 90x30 with all three bands: red at the left, blue
        // at the right.
        Bitmap fitWide = BitmapScaler.scaleBitmap(bands(300, 100), 90, 90, BitmapScaler.ScaleType.FIT);
        assertEquals(90, fitWide.getWidth());
        assertEquals(30, fitWide.getHeight());
        assertEquals(Color.RED, fitWide.getPixel(5, 15));
        assertEquals(Color.BLUE, fitWide.getPixel(85, 15));

        // The tall picture is scaled the same way to 30x90, with red at the top and blue at the
        // bottom.
        Bitmap fitTall = BitmapScaler.scaleBitmap(bands(100, 300), 90, 90, BitmapScaler.ScaleType.FIT);
        assertEquals(30, fitTall.getWidth());
        assertEquals(90, fitTall.getHeight());
        assertEquals(Color.RED, fitTall.getPixel(15, 5));
        assertEquals(Color.BLUE, fitTall.getPixel(15, 85));
    }
}
