/**
 * Gives an image's width and height and copies a rectangle of its pixels into an int array, taking
 * the same parameters as MIDP's Image.getRGB.
 */
public interface PixelSource {
    void readRow(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height);
    int getWidth();
    int getHeight();
}
