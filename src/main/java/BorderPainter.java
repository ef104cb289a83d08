/*
 * Paints a filled rectangle framed by a border that grows inward to the set thickness in pixels.
 */
import javax.microedition.lcdui.Graphics;

public class BorderPainter extends Renderable
{
    private final int fillColor;
    private final int borderColor;

    public BorderPainter(int fill, int border, int pixels)
    {
        this.fillColor = fill;
        this.borderColor = border;
        // thickness is inherited from Renderable and sets how many nested outlines paint draws.
        this.thickness = pixels;
    }

    public void paint(int x, int y, int width, int height, Graphics g)
    {
        g.setColor(fillColor);
        // The fill covers width+1 by height+1 pixels, the same area that drawRect outlines.
        g.fillRect(x, y, width + 1, height + 1);
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        if (thickness > 1)
        {
            // Each extra outline is inset by i on every side, so a thickness of 3 draws outlines
            // at insets 0, 1 and 2.
            for (int i = thickness - 1; i > 0; i--)
            {
                g.drawRect(x + i, y + i, width - 2 * i, height - 2 * i);
            }
        }
    }
}
