/*
 * Menu entry with an optional image and text that recolors itself by selection: the parent's
 * selected item gets a highlight band and the selected color, and other items get the normal
 * color.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBanner extends ImageItem {
	private static Style normalStyle=StyleSheet.pressedStyle; 
	/**
	 * Read once when the class loads, so later changes to those styles don't reach banners.
	 */
	private static int normalColor=normalStyle.color;
	private static Style selectedStyle=StyleSheet.buttonStyle; 
	public static int backgroundColor=0x80;
	private static int selectedColor=selectedStyle.color;
	private int imageWidth;
	private static Image loadImage(String imagePath){
		Image image=null;
		try{
		if(imagePath!=null)image=Image.createImage(imagePath);
		}catch(IOException x){}
		return image;
	}
	public ImageBanner(String label,String imagePath){
		super(label,loadImage(imagePath),StyleSheet.pressedStyle);
		Image image=super.getImage();
		if(image==null){
			imageWidth=0;
		}else{
			imageWidth=image.getWidth();			
		}
	}
	public void layout(int firstLineWidth,int lineWidth){
		super.layout(300,lineWidth);
	}
	
	public void paint(int x, int y,int left,int right, Graphics g) {
		// The parent must be a SelectionList that is also a PopupMenu, or these casts throw.
		if(((SelectionList)parent).getSelectedItem()==this){
			int bandLeft=x;
			// E.g. contentWidth 120 and scroll position 2 give 116. A 16-pixel image beside text
			// moves the band 17 to the right and narrows it to 99, leaving the image unlit.
			int width=parent.contentWidth-(2*((PopupMenu)parent).getScrollPosition());
			if(getText()!=null && getImage()!=null){
				bandLeft+=imageWidth+1;
				width-=imageWidth+1;
			}
			g.setColor(backgroundColor);
			color=selectedColor;
			g.fillRect(bandLeft, y,width,contentHeight);
		}else{
			color=normalColor;
		}
		super.paint(x, y, left,right, g);
	}
}
