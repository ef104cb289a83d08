/*
 * Central collection of shared visual settings: a default font, many preset Style constants, a
 * lookup of five of them by string id, two standard commands and a lazily built image cache. Some
 * styles hold other styles in their key tables, so presets form small chains, such as itemStyle
 * pointing to baseStyle. The public static activeScreen, display and repaintThread fields carry
 * app-wide state and start out null. loadImage checks the cache first and adds only images loaded
 * with rasterize set.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class StyleSheet {

    /**
     * Null until the first loadImage call with rasterize true; loadImage treats null as an empty
     * cache.
     */
    public static Hashtable imageCache;

    /**
     * System face, plain and medium size; most presets below reuse it.
     */
    public static final Font defaultFont   = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    /**
     * Named nulls that mark a style as having no background painter or no decoration.
     */
    public static final Renderable nullPainter = null;
    public static final Drawable nullDecoration = null;

    /**
     * Style argument order: margins left, right, top, bottom; padding left, top, right, bottom;
     * line spacing, image spacing; flags; font colour; font; painter; decoration; keys; values.
     */
    public static final Style defaultStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0,defaultFont,
        nullPainter,
        nullDecoration,
        null, null
    );

    public static final Style inverseStyle = new Style(
        0, 0,2,0,
        0,0,0,0,
        0,0,
        2051,0,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        new FillRectPainter(0xFFFFFF),
        null, null, null);
    
    public static final Style selectedStyle = new Style(
        0, 0,2,0,
        5,2,2,2,
        2,2,
        2049,0xFFFFFF,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null, // no set background
        null, null, null);

    /**
     * Built from the same arguments as defaultStyle, flatStyle and outlineStyle; the four differ
     * only as separate objects.
     */
    public static final Style plainStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0,defaultFont,
        null,
        null, null, null);
    /**
     * smallStyle and boldStyle share flags 48 and differ only in font size and weight.
     */
    public static final Style smallStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        48,0,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL),
        null,
        null, null, null);
    public static final Style boldStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        48,0,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null,
        null, null, null);
    public static final Style whiteBoldStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0xFFFFFF,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null,
        null, null, null);

    public static final Style borderedStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        51,0,defaultFont,
        new FillRectPainter(0x08386B),
        null, null, null);
        
    public static final Style flatStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0,defaultFont,
        null,
        null, null, null);

    public static final Style outlineStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0,defaultFont,
        null,null, null,
        null);

    /**
     * Uses the same fill colour as borderedStyle; PixListScreen uses it as its screen style.
     */
    public static final Style bodyStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0,defaultFont,
        new FillRectPainter(0x08386B),
        null,null, null);

    public static final Style markStyle = new Style(
        0, 0,0,5,
        1,1,1,1,
        1,1,
        2099,0,defaultFont,
        null,
        null,null, null);
    /**
     * A yellow rounded rectangle with 8-pixel arcs, no padding or margins, and image spacing 2.
     */
    public static final Style hintStyle = new Style(
        0, 0,0,0,
        0,0,0,0,
        0,2,
        6160,0,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        new RoundRectPainter(0xFFFF00,8,8),
        null,null, null);

    /**
     * Key 6 holds an image path read back as text, and key 60 holds an Integer read through
     * getInteger; both arrays have two entries, so lookups line up.
     */
    public static final Style iconStyle = new Style(
        0, 0,2,0,
        5,2,2,2,
        2,2,
        2049,0xFFFFFF,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        new FillRectPainter(0xFFFFFF),
        null,
        new short[]{6,60}, new Object[]{"/icon.png",new Integer(130)});
    /**
     * The only preset in this class with a decoration (a LineSeparator) and the only one with a
     * bottom margin of 10.
     */
    public static final Style bevelStyle = new Style(
        0, 0,0,10,
        1,1,1,1,
        1,1,
        0,0,defaultFont,
        null,
        new LineSeparator(0,2),
        null, null);
    public static final Style baseStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0xFFFFFF,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null,
        null, null, null);
    /**
     * Its key table holds defaultStyle, so it must stay declared after defaultStyle: static finals
     * are set in textual order, and an earlier position would store null.
     */
    public static final Style pressedStyle = new Style(
        0, 0,0,0,
        0,0,0,0,
        0,2,
        1025,0xBCBCBC,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null,
        null,
        new short[]{3}, new Object[]{defaultStyle});
        
    /**
     * Five keys paired with five values: key 1 holds baseStyle, and keys 9 to 12 all hold the same
     * image path. baseStyle is declared above, which keeps key 1 from holding null.
     */
    public static final Style itemStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        0,0xBCBCBC,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null,
        null,
        new short[]{1,9,10,11,12},
        new Object[]{baseStyle,"/empty.png","/empty.png","/empty.png","/empty.png"});

    /**
     * A rounded background with arcs of 10 and a border two pixels thick; InfoScreen uses it as
     * its default list style.
     */
    public static final Style listStyle = new Style(
        0, 0,0,0,
        5,5,5,5,
        5,5,
        51,0,defaultFont,
        new RoundBorderPainter(0xEEEEFF, 10,10, 0xCCCCFF, 2),
        null,
        new short[]{1}, new Object[]{defaultStyle}
        );

    public static final Style buttonStyle = new Style(
        0, 0,0,0,
        0,0,0,0,
        0,2,
        1025,0xFFFFFF,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        null,
        null,
        new short[]{3}, new Object[]{defaultStyle}
        );
    /**
     * Holds pressedStyle under key 1, which works only because pressedStyle is declared above.
     */
    public static final Style cursorStyle = new Style(
        0, 0,0,0,
        1,1,1,1,
        1,1,
        1025,0,defaultFont,
        new BorderPainter(0x08386B, 0x9FB8C5, 2),
        null,
        new short[]{1}, new Object[]{pressedStyle}
        );

    /**
     * Line spacing 8 and image spacing 5; key 2 refers to bevelStyle, which is declared above.
     */
    public static final Style headerStyle   = new Style(
        0, 0,0,0,
        1,1,1,1,
        8,5,
        0,0,defaultFont,
        new FillRectPainter(0xFFFFFF),
        null,
        new short[]{2}, new Object[]{bevelStyle});

    /**
     * The only preset in this class with a non-zero left margin (2). Key 16 holds an Integer equal
     * to the bodyStyle fill colour, and key 1 holds iconStyle.
     */
    public static final Style dialogStyle = new Style(
        2, 0,0,0,
        2,2,2,2,
        2,2,
        0,0xFFFFFF,Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
        new RoundBorderPainter(0x000000, 10,10, 0xFFFFFF, 2),
        null,
        new short[]{1,16}, new Object[]{iconStyle,new Integer(0x08386B)});

    /**
     * Maps the string ids "0" to "4" onto five presets. The static block below fills it after
     * every style above exists, so no entry is null.
     */
    public static final Hashtable styleTable = new Hashtable(23);

    /**
     * Public mutable app-wide state with no initializer, so each field is null until assigned.
     */
    public static MenuScreen activeScreen;
    public static Display display;
    public static RepaintThread repaintThread;

    // COMMANDS
    public static final Command okCommand = new Command("OK",Command.OK,2);
    /**
     * In MIDP a lower priority number ranks higher, so OK (2) ranks ahead of Cancel (3).
     */
    public static final Command cancelCommand = new Command("Cancel",
        Command.CANCEL,3);

    static {
        styleTable.put("0",defaultStyle);
        styleTable.put("1",baseStyle);
        styleTable.put("2",pressedStyle);
        styleTable.put("3",bevelStyle);
        styleTable.put("4",iconStyle);
    }

    /**
     * A cached image is returned whatever the rasterize value, but a fresh load is cached only
     * when rasterize is true. For example, two calls for "/a.png" with false create two separate
     * images, while a first call with true makes later calls return that same image. An
     * IOException from Image.createImage propagates to the caller.
     */
    public static Image loadImage(String imgPath,Object target,boolean rasterize) throws IOException {
        Image img;

        // look in cache
        if( imageCache!=null ) {
            img = (Image)imageCache.get(imgPath);
            if(img!=null) {
                return img;
            }
        }

        img = Image.createImage(imgPath);
        if(rasterize) {
            if(imageCache==null) {
                imageCache = new Hashtable();
            }
            imageCache.put(imgPath, img);
        }
        return img;
    }
}
