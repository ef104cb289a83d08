/*
 * Paints a solid block in one fixed colour from (x0, y0), filling width+1 by height+1 pixels so it
 * reaches one pixel past the given size.
 */
import javax.microedition.lcdui.Graphics;

public class FillRectPainter extends Renderable {

    private final int color;

    public FillRectPainter(int color) {
        this.color = color;
    }

    public void paint(int x0,int y0,int width,int height,Graphics g) {
        g.setColor(color);
        g.fillRect(x0, y0, width+1,height+1);
    }

}
