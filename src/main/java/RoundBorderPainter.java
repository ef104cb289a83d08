/*
 * Paints a rounded box: it fills the box with the content colour, outlines it in the border
 * colour, then draws extra outlines inset one pixel at a time so the border is thickness pixels
 * wide. The arc sizes are fixed at construction and are separate from the box size passed to
 * paint.
 */
import javax.microedition.lcdui.Graphics;

public class RoundBorderPainter extends Renderable {

    private final int width;
    private final int height;
    private final int borderColor;
    private final int contentColor;

    public RoundBorderPainter(int contentColor,int width,int height,int bColor,int margins) {
        this.contentColor = contentColor;
        this.width = width;
        this.height = height;
        this.borderColor = bColor;
        this.thickness = margins;
    }

    public void paint(int x0,int y0,int width,int height,Graphics g) {
        g.setColor(contentColor);
        g.fillRoundRect(x0, y0, width, height, this.width, this.height);
        g.setColor(borderColor);
        g.drawRoundRect(x0, y0, width, height, this.width, this.height);
        
        // With thickness 3, rm runs 2 then 1, drawing outlines inset by 2 and by 1 pixel on every
        // side; together with the outer outline that makes three rings.
        if(thickness>1) {
            int rm=thickness-1;
            while(rm>0) {
                g.drawRoundRect(x0+rm,y0+rm,width-rm-rm,height-rm-rm,this.width,this.height);
                --rm;
            }
        }
    }

}
