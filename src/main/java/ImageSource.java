/*
 * Adapter that lets Detector read pixels, sizes and rows of ARGB values straight from a platform
 * Image through getRGB, without copying the image.
 */
import javax.microedition.lcdui.Image;

public class ImageSource implements PixelSource {
    public Image image;

    public ImageSource(Image image) {
        this.image = image;
    }

    public void readRow(int[] rgb, int rgbOffset, int scanlength, int x, int y, int width, int height) {
        this.image.getRGB(rgb, rgbOffset, scanlength, x, y, width, height);
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }
}
