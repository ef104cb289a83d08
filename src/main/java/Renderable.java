import javax.microedition.lcdui.Graphics;

/**
 * Base for things painted into a box. thickness starts at 0, and isFocusable is false unless
 * overridden.
 */
public abstract class Renderable {
    public int thickness;

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public boolean isFocusable() {
        return false;
    }

    public Renderable() {
        this.thickness = 0;
    }
}
