import javax.microedition.lcdui.Graphics;

/**
 * Background or overlay drawn over an item's bounds. LayoutItem also reads thickness as the
 * spacing around the content.
 */
public abstract class Drawable {
    public int thickness = 1;

    public abstract void paint(int x, int y, int width, int height, Graphics g);
}
