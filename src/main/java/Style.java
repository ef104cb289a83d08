/*
 * Bundles layout and drawing settings in final fields: margins, padding, spacing, flags, font and
 * colour, a background painter and a decoration, plus an optional table of extra values looked up
 * by short key. Each getter scans the parallel keys and values arrays and returns the value for
 * the first matching key, or null when there is no table or no match.
 */
import javax.microedition.lcdui.Font;

/**
 * Visual Styles ...
 */
public class Style {
    
    // Boolean Values
    public static final Boolean TRUE  = new Boolean(true);
    public static final Boolean FALSE = new Boolean(false);

    public final Renderable painter;
    public final Drawable decoration;

    // **** font values
    public final Font  font;
    public final int   color;
    
    // **** padding values
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;
    public final int paddingBottom;
    
    // **** spacing between lines and beside images
    public final int lineSpacing;
    public final int imageSpacing;
    
    public final int marginLeft;
    public final int marginTop;
    public final int marginRight;
    public final int marginBottom;


    // **** flat flags
    public final int flags;


    /**
     * keys[i] pairs with values[i], so values must be at least as long as keys. Both arrays are
     * kept as passed, without copying, so later changes to the caller's arrays show through.
     */
    private final short []keys;
    private final Object []values;

    /**
     * Margins are passed left, right, top, bottom.
     */
    public Style(
            int       mLeft,
            int       mRight,
            int       mTop,
            int       mBottom,
            
            int       pLeft,
            int       pTop,
            int       pRight,
            int       pBottom,
            
            int       lineSpacing,
            int       imageSpacing,
            
            int       flags,
            int       fontColor,
            Font      font,
            
            Renderable   back,
            Drawable     hilight,
            
            short  []keys,
            Object []dynVals
            ) {
        this.marginLeft   = mLeft;
        this.marginRight  = mRight;
        this.marginTop    = mTop;
        this.marginBottom = mBottom;

        this.paddingLeft   = pLeft;
        this.paddingTop    = pTop;
        this.paddingRight  = pRight;
        this.paddingBottom = pBottom;

        this.lineSpacing  = lineSpacing;
        this.imageSpacing = imageSpacing;
        
        this.flags = flags;
        this.color = fontColor;
        this.font  = font;
        this.painter    = back;
        this.decoration = hilight;
        this.values  = dynVals;
        this.keys    = keys;
        
    }

    /**
     * Returns the match's toString, so a matching null value throws NullPointerException; for
     * StyleSheet.iconStyle, getText(6) yields "/icon.png" and getText(60) yields "130".
     */
    public String getText(int constant) {
        if(keys==null) {
            return null;
        }
        for(int i=0; i < keys.length; i++) {
            // keys are shorts, so a constant outside the short range never matches.
            if(keys[i]==constant) {
                return values[i].toString();
            }
        }
        return null;
    }

    /**
     * Same scan as getText but returns the raw value, which may be another Style.
     */
    public Object getObject(int constant) {
        if(keys==null) {
            return null;
        }
        for(int i=0; i < keys.length; i++) {
            if(keys[i]==constant) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Casts the match to Integer, so a key holding a String throws ClassCastException; iconStyle's
     * key 60 gives 130.
     */
    public Integer getInteger(int constant) {
        if(keys==null) {
            return null;
        }
        for(int i=0; i < keys.length; i++) {
            if(keys[i]==constant) {
                return (Integer)values[i];
            }
        }
        return null;
    }
}
