import javax.microedition.lcdui.Graphics;

public class LineSeparator extends Drawable {
    private final int color;

    public LineSeparator(int color, int thickness) {
        this.color = color;
        this.thickness = thickness;
    }

    /**
     * thickness is in pixels, growing upward from the bottom edge; thickness 3 draws rows
     * bottom, bottom-1 and bottom-2.
     */
    public void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(this.color);
        int bottom = y + height;
        int right = x + width;
        g.drawLine(x, bottom, right, bottom);
        if (this.thickness > 1) {
            for (int i = this.thickness - 1; i > 0; i--) {
                g.drawLine(x, bottom - i, right, bottom - i);
            }
        }
    }
}
