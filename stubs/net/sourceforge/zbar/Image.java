// Working replacement for ZBar's Image: a camera frame of the given size; ImageScanner reads Y800/GREY (8-bit
// luminance) frames.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
