/*
 * Fills a rounded rectangle in one fixed colour. The width and height fields are the arc sizes
 * given to fillRoundRect, while paint's parameters of the same names are the box size.
 */
import javax.microedition.lcdui.Graphics;

public class RoundRectPainter extends Renderable {

    private final int width;
    private final int height;
    private final int color;

    public RoundRectPainter(int color,int width,int height) {
        this.color = color;
        this.width = width;
        this.height = height;
    }

    public void paint(int x0,int y0,int width,int height,Graphics g) {
        g.setColor(color);
        g.fillRoundRect(x0, y0, width, height, this.width, this.height);
    }

}
