import javax.microedition.lcdui.Graphics;

/**
 * Base for things painted into a box. thickness starts at 0, and isAnimated is false unless
 * overridden.
 */
public abstract class Renderable {
    public int thickness;

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public boolean isAnimated() {
        return false;
    }

    public Renderable() {
        this.thickness = 0;
    }
}
