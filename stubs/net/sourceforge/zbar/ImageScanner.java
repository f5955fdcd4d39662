// Working replacement for ZBar's ImageScanner: hands each Y800/GREY frame to ZXing core (every format it reads, QR
// included) and keeps the decoded symbols.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
    private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /** ZXing picks its own scan density, so density settings are accepted and not used. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns how many symbols were decoded, or -1, as ZBar does, for a frame it cannot read. */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<>();
        results = new SymbolSet(symbols);
        boolean grey = "Y800".equals(image.format) || "GREY".equals(image.format);
        if (!grey || image.data == null || image.data.length < image.width * image.height) {
            return -1;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            for (Result result : reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)))) {
                symbols.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            return 0;
        }
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
