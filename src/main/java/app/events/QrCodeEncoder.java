/*
 * Turns a string into a square QR code Bitmap with the ZXing writer, or returns null when encoding
 * fails. The text is encoded with low error correction and no quiet zone, and each module of the
 * bit matrix becomes one black or white pixel.
 */
package app.events;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder
{

	public static Bitmap encodeQrCode(String text, int size)
	{
		String encodedText = text;
		Bitmap bmp = null;
		try
		{
			// Round-trips the text through platform-default bytes read back as UTF-8; if UTF-8
			// were unsupported, the original text is kept.
			encodedText = new String(text.getBytes(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hintMap.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
		hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
		hintMap.put(EncodeHintType.MARGIN, 0);

		BitMatrix result;
		try
		{
			// Both dimensions come from size. The writer may return a larger matrix if that
			// size is too small for the symbol.
			result = new MultiFormatWriter().encode(encodedText, BarcodeFormat.QR_CODE, size, size, hintMap);
		}
		catch (IllegalArgumentException e)
		{
			// Both argument failures and writer failures return bmp, which is still null.
			return bmp;
		}
		catch (WriterException e)
		{
			return bmp;
		}

		int WIDTH = result.getWidth();
		int HEIGHT = result.getHeight();
		int[] pixels = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++)
		{
			int offset = y * WIDTH;
			for (int x = 0; x < WIDTH; x++)
			{
				pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}

		// RGB_565 stores opaque black and white exactly and uses two bytes per pixel.
		bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
		bmp.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);

		return bmp;
	}


}
