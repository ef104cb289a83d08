/*
 * Builds a reusable message screen whose body is a SelectionList holding an icon-and-title row and
 * a wrapped message label. showInfo fills both rows, using a bundled info icon that is loaded once
 * and shared across instances, then opens the screen. The banner style passed to the base screen
 * has a painter that draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Message Screen ...
 */
public class InfoScreen extends SelectableScreen {
    
    private SelectionList contentList;
    private ImageItem textItem;
    private LayoutItem activeItem;
    private WrappedLabel messageItem;


    /**
     * Shared by all instances; it stays null if loading fails, so the load is tried again on the
     * next showInfo call.
     */
    private static Image infoIcon;

    /**
     * Margins of 10 on the left and right and 0 at top and bottom, padding 1 on all sides, and red
     * text.
     */
    public static final Style bannerStyle = new Style(
        10, 10,0,0,
        1,1,1,1,
        1,1,
        2099,
        0xFF0000,StyleSheet.defaultFont,
        new Renderable() {
            public void paint(int x,int y,int width,int height,Graphics g) {}
        },
        null, null, null
    );

    public InfoScreen() {
        this(StyleSheet.listStyle);
    }

    public InfoScreen(Style listStyle) {
        super(null,bannerStyle);
        contentList = new SelectionList(false,listStyle);

        textItem    = new ImageItem(null, null, StyleSheet.defaultStyle);
        messageItem = new WrappedLabel(null, null, StyleSheet.defaultStyle) {
            // Passes x as the left bound, so wrapped lines start at the label's own x instead of
            // the left value supplied by the caller.
            public void paint(int x,int y,int left,int right,Graphics g) {
                super.paint(x,y,x,right,g);
            }
            
        };
        
        contentList.addItem(textItem);
        contentList.addItem(messageItem);
        
        append(contentList);
    }

    
    public void showInfo(String title,String msg) {
        if(infoIcon==null) {
            // Any exception is swallowed, and showInfo then goes on with a null icon.
            try {
                infoIcon = Image.createImage("/info.png");
            } catch(Exception e) {}
        }
        showInfo(title, msg,infoIcon);
    }

    public void showInfo(String title,String msg,Image icon) {

        textItem.setImage(icon);
        // The title is prefixed with one space, so "Saved" is shown as " Saved".
        textItem.setText(" "+title);
        messageItem.setText(msg);

        if(activeItem!=null) {
            contentList.selectIfSelectable(2);
        }
        
        openScreen();
    }
    
}
