/*
 * A leaf item that shows either an image or, when no image is given, one line of text in the
 * style's color and font. The image wins when both are set. layout sizes the item to that content
 * alone, and paint aligns an image by the item's alignment flags only when the item spans full
 * width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelItem extends LayoutItem {
    private Image image;
    private String label;
    private int labelColor;
    private Font labelFont;

    public LabelItem(String name, Image image, int flags, String text, int layoutType) {
        this(name, image, flags, text, layoutType, null);
    }

    public LabelItem(String name, Image image, int flags, String text, int layoutType, Style base) {
        super(name, flags, layoutType, base);
        this.image = image;
        this.label = text;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        if (this.image != null) {
            if (this.fullWidth) {
                if (this.centered) {
                    // Centers within the span from x to right, not from left to right.
                    g.drawImage(this.image, x + (right - x) / 2, y, Graphics.HCENTER | Graphics.TOP);
                } else if (this.rightAligned) {
                    g.drawImage(this.image, right, y, Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawImage(this.image, x, y, Graphics.LEFT | Graphics.TOP);
            }
        } else if (this.label != null) {
            g.setColor(this.labelColor);
            g.setFont(this.labelFont);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(this.label, x, y, 20);
        }

    }

    public void layout(int firstLineWidth, int lineWidth) {
        if (this.image != null) {
            this.minHeight = this.image.getHeight();
            this.minWidth = this.image.getWidth();
        } else if (this.label != null) {
            // Falls back to the default font when no style has supplied one yet.
            if (this.labelFont == null) {
                this.labelFont = Font.getDefaultFont();
            }

            this.minHeight = this.labelFont.getHeight();
            this.minWidth = this.labelFont.stringWidth(this.label);
        } else {
            // With neither an image nor text, the item takes no space.
            this.minHeight = 0;
            this.minWidth = 0;
        }

    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
        // paint reads the color and font that the style sets here.
        this.labelColor = style.color;
        this.labelFont = style.font;
    }
}
