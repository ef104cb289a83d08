/*
 * Canvas that stacks a title, an optional sub header and subtitle, a scrolling item list, an
 * optional toolbar and an overlay above a soft-key bar, with a popup command menu. Added commands
 * are split between the right soft key and the parallel menuItems and menuCommands lists. Key
 * presses open, drive or close that menu, or go to the item list. Chosen commands pass through a
 * CommandRouter to the current item or to the screen listener. Layout waits for the first
 * showNotify; sizeChanged, setTitle and setStyle then redo the content rectangle that painting
 * uses.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuScreen extends Canvas {
	public Style style; 
	public int width;
	private Font font;
	public Drawable overlay;
	/**
	 * Height content may use: fullHeight while the bar shows, or the whole height when the bar is
	 * hidden.
	 */
	public int visibleHeight;
	private int fullHeight; 		// height above the bottom bar
	/**
	 * Every fired command passes through this router; setCommandListener only sets its fallback
	 * listener.
	 */
	private CommandRouter commandListener;
	public int bottomBarHeight;
	private int height;
	public int titleHeight;
	private boolean initialized;
	/**
	 * Parallel to menuItems: the label at index i there belongs to the command at index i here.
	 * Both lists are created by the first addCommand.
	 */
	private CommandList menuCommands;
	private SelectionList menuItems;
	public SelectionList itemList;
	private boolean menuOpen;
	/**
	 * leftCommand is non-null only while the menu holds exactly one command, which then goes
	 * straight to the left soft key. rightCommand holds the preferred BACK or CANCEL command.
	 */
	private Command leftCommand,rightCommand;
	private int textColor=0x000000;//color of the soft key labels
	/**
	 * Fixed popup menu width in pixels; the menu is drawn from the left edge.
	 */
	private final int menuWidth=85;
	private int barColor=0xffffff; //color of the bottom bar
	/**
	 * Scroll hints drawn centered at the bottom of the screen; paint and paintContent reset them
	 * each frame.
	 */
	private boolean arrowsVisible,arrowUp,arrowDown;
	private int arrowColor=0x000000, arrowX,arrowY,arrowSize;
	/**
	 * Item whose commands attachItem merged in; CommandRouter reads it through getCurrentItem.
	 */
	private LayoutItem currentItem;
	public LayoutItem contentItem;
	/**
	 * Inverse of the last setFullScreenMode argument: true means the title and soft-key bar are
	 * drawn and content stops above the bar.
	 */
	private boolean fullScreen=true;
	private WrappedLabel subTitle;
	private boolean hasSubTitle;
	public int subTitleHeight,subHeaderHeight;
	private Style headerStyle;
	private LayoutItem subHeader;
	private boolean centerContent,alignBottom;
	private Renderable background;
	private ScrollingText toolbar;
	public WrappedLabel title;
	public int contentX;
	public int contentY;
	public int contentWidth;
	public int contentHeight;
	
	/**
	 * Starts at 128x128; the real size arrives through sizeChanged, even before the first
	 * showNotify, where bar layout waits.
	 */
	public MenuScreen(String text,Style aStyle,boolean hasList){
		// Calls Canvas's own method, not the override below, so the inverted fullScreen flag keeps
		// its default of true.
		super.setFullScreenMode(true);
		height=128;
		fullHeight=visibleHeight=height;    	 
		width=128;
		if(hasList){
			// handleKey and paintContent use itemList directly, so screens built without a list
			// must override them.
			itemList=new SelectionList(true);
			itemList.parentScreen=this;   
		}
		style=aStyle;
		commandListener=new CommandRouter(this);
		setTitle(text);
	}
	private void layoutBars(){ 
    	boolean createdNow=false;
		// The first screen laid out creates the shared repaint thread, but starts it only at the
		// end, after this screen's layout fields are set.
		if(StyleSheet.repaintThread==null){
    		StyleSheet.repaintThread=new RepaintThread();
    		createdNow=true;
    	} 
		if(style!=null)setStyle(style);
		Style aStyle=StyleSheet.dialogStyle;
		if(aStyle!=null){
			Integer color=null;
			// Bar color comes from this screen's style key 16, else from the dialog style's; with
			// neither, barColor keeps its default. A value of -1 means paint fills no bar.
			if(style!=null)color=style.getInteger(16);
			if(color==null) color=aStyle.getInteger(16);
			if(color!=null)barColor=color.intValue();
			textColor=aStyle.color;
			font=aStyle.font!=null?aStyle.font:Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		}else{
			font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		}
		
		int textHeight=font.getHeight();
		// E.g. a 16-pixel font gives 18, used for both the bar height and the arrow square; on a
		// 176-wide screen arrowX is 88-9=79.
		textHeight+=2;
		arrowSize=textHeight;
		arrowX=(width/2)-(arrowSize/2);
		arrowY=height-arrowSize;
		bottomBarHeight=textHeight;
		
		// A setFullScreenMode choice made before layout survives subtracting the bar.
		fullHeight=height-bottomBarHeight;
		visibleHeight=fullScreen?fullHeight:height;
    	if(itemList!=null)itemList.parentScreen=this;
    	layoutContent(0,0,width,visibleHeight);
    	if(createdNow) StyleSheet.repaintThread.start();
    	initialized=true;
	}

	public void layoutContent(int x,int y,int w,int h){
		// E.g. titleHeight 20 with no sub header, subtitle or toolbar, and h 302, give contentY 20
		// and contentHeight 282. The list's viewport is set to that band.
		int top=titleHeight+subHeaderHeight+subTitleHeight;
		y+=top;
		int toolbarHeight=0;
		if(toolbar!=null) toolbarHeight=toolbar.measure(width, width);
		h-=top+toolbarHeight;
		contentX=x;
		contentY=y;
		contentWidth=w;
		contentHeight=h;
		if(itemList!=null)itemList.setViewport(y,y+h);
		
	}
	public void showNotify(){
		// Any exception while showing is swallowed, and the remaining steps are skipped.
		try{
		// Layout runs once, on the first show, when the real size is known.
		if(!initialized)layoutBars();
		StyleSheet.activeScreen=this;
    	LayoutItem[] sl=getItems(); 
    	for(int i=0;i<sl.length;i++){
    		LayoutItem s=sl[i];
    		s.parentScreen=this;
    		s.onShown();
    	}
    	if(itemList!=null)itemList.onShown();
    	// Reasserted on each show through Canvas directly, since the override would flip
    	// fullScreen.
    	super.setFullScreenMode(true);
    	int w=width;
    	// Only the list that is visible is remeasured: the popup menu while it is open, the item
    	// list otherwise.
    	if(menuOpen){
    		if(!menuItems.layoutValid)
    			menuItems.measure(w, w);
    	}else if(itemList!=null){
    		if(!itemList.layoutValid){
    			itemList.measure(w, w);         	
    		}
    	}
    	if((contentItem!=null) && (!contentItem.layoutValid)){
    		contentItem.measure(w,w);
    	}
    	if((title!=null ) && (!title.layoutValid)){
    		title.measure(w,w);
    	}
    	if((toolbar!=null ) && (!toolbar.layoutValid)){
    		toolbar.measure(w,w);
    	}
		}catch(Exception x){}

	}
	public void hideNotify(){
		// Clears the shared active-screen reference only if no other screen has taken it since.
		if(StyleSheet.activeScreen==this)StyleSheet.activeScreen=null;
    	{
    		LayoutItem[] sl=getItems(); 
        	for(int i=0;i<sl.length;i++){
        		LayoutItem s=sl[i];
        		s.onHidden();        		
        	}
    	}
    	if(itemList!=null)itemList.onHidden();
    }
    public void setStyle(Style aStyle){
    	style=aStyle;
    	background=aStyle.painter;
    	overlay=aStyle.decoration;
    	if(itemList!=null)itemList.applyStyle(style,true);
    	// Bits 0x10 and 0x20 together center the content, and 0x20 alone aligns it to the bottom;
    	// 0x10 alone, or neither bit, keeps it at the top.
    	int v=(aStyle.flags & 0x0030);
    	centerContent=(v==48);
    	alignBottom=!centerContent && ((aStyle.flags & 0x0020)==32);
    	// Object key 2 holds a header style; when present, it restyles and remeasures an existing
    	// title.
    	headerStyle=(Style)(aStyle.getObject(2));
    	if((headerStyle!=null) &&(title!=null)){
    		title.applyStyle(headerStyle);
    		titleHeight=title.measure(width,width);
    	}
    }
	/**
	 * Returns true while the background or any shown part is still animating. Returns false before
	 * layout, or if an animation step throws.
	 */
	public boolean refresh(){
		if(!initialized) return false;
		try{
		boolean a=false;
		if(background!=null)
			a=background.isAnimated();
		if(menuOpen){
			a|=menuItems.animate();
		}else if(itemList!=null)a|=itemList.animate();
		if(contentItem!=null){
			a|=contentItem.animate();
		}
		if(title!=null){
			a|=title.animate();
		}
		if(toolbar!=null){
			a|=toolbar.animate();
		}
		return a;	
		}catch(Exception x){
			return false;
		}
	}
	public void paint(Graphics g){
		int y=0;
		if(background!=null){
			background.paint(0,0,width,height,g);
		}else{
			g.setColor(0xffffff);
			g.fillRect(0,0,width,height);
		}
		if((title!=null)){
			// The title is drawn only in bar mode; otherwise y stays 0 and the sub header starts
			// at the top.
			if(fullScreen){
				title.draw(0,0,0,width,g);
				y+=titleHeight;
			}
		}
		if(subHeader!=null){
			subHeader.draw(0,y,0,width,g);
			y+=subHeaderHeight;
		}
		if(hasSubTitle){
			subTitle.draw(0,y,0,width,g);
			y+=subTitleHeight;
		}
		// Content is clipped between the headers and visibleHeight so a long list doesn't paint
		// over the bar.
		g.setClip(0, y,width,visibleHeight-y);
		paintContent(g);
		g.setClip(0, 0,width,height);
		if(toolbar!=null){
			toolbar.draw(0,contentY+contentHeight,0,width,g);
		}
		if(overlay!=null){
			overlay.paint(0,0,width,visibleHeight,g);
		}
		if(menuOpen){
			// The menu may rise over the subtitle, but not over the title or sub header.
			y=y-subTitleHeight;
			int menuHeight=menuItems.measure(menuWidth,menuWidth);
			// The menu rests on the bar. If it is taller than the room above, it is pinned under
			// the headers, scrolled through a viewport and marked with arrows; e.g. fullHeight
			// 302, y 20 and a 320-pixel menu give menuY 20.
			int menuY=fullHeight-menuHeight;
			if(menuY<y){
				arrowsVisible=true;
				arrowUp=menuItems.scrollOffset!=0;
				arrowDown=(menuItems.scrollOffset+menuHeight) >(fullHeight - y);
				menuY=y;
				menuItems.setViewport(menuY,fullHeight);
			}else arrowsVisible=false;
			g.setClip(0,y,width,fullHeight-y);
			menuItems.draw(0,menuY,0,menuWidth, g);
			g.setClip(0,0,width,height);
		}
		// The bar shows in bar mode and always while the menu is open.
		if(fullScreen || menuOpen){
			if(barColor!=-1){
				g.setColor(barColor);g.fillRect(0,fullHeight,width,bottomBarHeight);
			}
			if((menuItems!=null) && (menuItems.getItemCount()>0)){
				// Left label: Select while the menu is open, the single command's label when only
				// one exists, otherwise Options to open the menu. There is no left label when the
				// menu has no commands.
				String leftLabel=null;
				if(menuOpen){
					leftLabel="Select";
				}else if(leftCommand!=null){
					leftLabel=leftCommand.getLabel();
				}else{
					leftLabel="Options";
				}
				g.setColor(textColor);
				g.setFont(font);
				int margin=2;
				g.drawString(leftLabel,margin,fullHeight+2,Graphics.TOP|Graphics.LEFT);
				if(menuOpen){
					g.drawString("Cancel",width-margin,fullHeight+2,Graphics.TOP|Graphics.RIGHT);
				}
			}
			// The right label is hidden while the menu is open, where Cancel takes its place.
			if((rightCommand!=null)&& !menuOpen){
				g.setColor(textColor);
				g.setFont(font);
				g.drawString(rightCommand.getLabel(),width-2,fullHeight+2,Graphics.TOP|Graphics.RIGHT);				
			}
		}
		if(arrowsVisible){
			g.setColor(arrowColor);
			int x=arrowX;
			int y2=arrowY;
			int w=arrowSize;
			// E.g. arrowSize 18 gives h 9: the up triangle has its apex at y2 and its base at
			// y2+8, and the down triangle has its base at y2+10 and its apex at y2+18, stacked in
			// one square.
			int h=w/2;
			if(arrowUp) g.fillTriangle(x,y2+(h-1),x+w,y2+(h-1),x+h,y2);
			if(arrowDown) g.fillTriangle(x,y2+h+1,x+w,y2+h+1,x+h,y2+w);				
		}
		
	}
	/**
	 * A list taller than the content rectangle shows scroll arrows and starts at the top; a
	 * shorter one may be centered or bottom-aligned by the style flags.
	 */
	public void paintContent(Graphics g){
		int v=contentY;
		
		{
			int x=contentX;
			int h=contentHeight;
			int w=contentWidth;
			int height=itemList.measure(w, w);
			arrowsVisible=false;
			if(height>h){
				arrowsVisible=true;
				arrowUp=(itemList.scrollOffset!=0);
				arrowDown=(itemList.scrollOffset+height)>h;				
			}else if(centerContent){
				// E.g. h 200 and a list 120 tall move v down by 40 when centered, or by 80 when
				// bottom-aligned.
				v+=((h-height)/2);
        	}else if(alignBottom){
				v+=(h-height);
        	}
			itemList.draw(x,v,x,x+w,g);
		}
	}
	public String getTitle(){
		if(title==null) return null;
		return title.getText();
	}
	public void setTitle(String titleText){
		setTitleWithStyle(titleText,null);
	}
	public void setTitleWithStyle(String titleText,Style aStyle){
		if(titleText!=null){
			// Each call builds a new label in the inverse style, then applies aStyle, or else the
			// header style.
			title=new WrappedLabel(null,titleText,StyleSheet.inverseStyle);
			title.parentScreen=this;
			if(aStyle!=null)title.applyStyle(aStyle);
			else if(headerStyle!=null)title.applyStyle(headerStyle);
			titleHeight=title.measure(width,width);
		}else{
			title=null;
			titleHeight=0;
		}
		// The title height moves the content top, so the content rectangle is redone.
		layoutContent(0,0,width,visibleHeight);
		if(initialized && isShown())repaint();
	}
	public synchronized void keyPressed(int keyCode) {
		try{
			int gameCode=-1;
			if(keyCode==-6){ // left soft key
				if(leftCommand!=null){
					fireCommand(leftCommand);
					return;
				}else if((!menuOpen) && (menuItems!=null) && menuItems.getItemCount()!=0){
					menuOpen=true;
					repaint();
					return;
				}else{
					gameCode=Canvas.FIRE;
				}
			}
			else if(keyCode==-7){ // right soft key
				if(!menuOpen && rightCommand!=null){
					fireCommand(rightCommand);
					return;
				}
			}
			boolean isSoft=(keyCode==-6) || (keyCode==-7);
			// Soft keys skip getGameAction so their codes are not read as game actions.
			if(!isSoft)gameCode=super.getGameAction(keyCode);
			if(menuOpen){
				// The right key cancels. FIRE closes the menu and then fires the command at the
				// highlighted index of the parallel list. Other keys move the highlight.
				if(keyCode==-7){
					menuOpen=false;
				}else if(gameCode==Canvas.FIRE){
					int index=menuItems.getSelectedIndex();
					Command command=(Command)menuCommands.elementAt(index);
					menuOpen=false;
					fireCommand(command);
				}else{
					menuItems.handleKey(keyCode,gameCode);
				}
				repaint();
				return;
			}
			// With the menu closed, a soft key that reaches here has no command, so it is ignored.
			if(isSoft) return;
			if(gameCode==-1)gameCode=getGameAction(keyCode);
			boolean a=handleKey(keyCode, gameCode);
			if(a) repaint();
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	public void keyRepeated(int keyCode){
		keyPressed(keyCode);
	}
	public void keyReleased(int keyCode){
	}
	/**
	 * Default has no items; override to get onShown and onHidden calls.
	 */
	public LayoutItem[] getItems(){
		return new LayoutItem[0];
	}
	/**
	 * Returns true when the list changed and needs a repaint.
	 */
	public boolean handleKey(int keyCode, int gameCode) {
		return itemList.handleKey(keyCode, gameCode);
	}
	public void setCommandListener(CommandListener listener){
		commandListener.listener=listener;
	}
	public void addCommand(Command command){
		int type=command.getCommandType();
		if(menuCommands==null){
			menuCommands=new CommandList(6,50);
			menuItems=new SelectionList(true,StyleSheet.dialogStyle);
		}
		// BACK or CANCEL takes the right soft key when that key is empty or when its priority
		// number is lower, and the command it replaces moves into the menu. E.g. with Back at
		// priority 2 on the key, adding Cancel at 1 puts Cancel on the key and Back in the menu;
		// another BACK at 2 or more goes into the menu.
		if((type==Command.BACK || type==Command.CANCEL) && ( (rightCommand==null) || (command.getPriority()<rightCommand.getPriority()) ) ){
			WrappedLabel lastCommandItem;
			if(rightCommand!=null){
				lastCommandItem=new WrappedLabel(null,rightCommand.getLabel(),1,StyleSheet.selectedStyle);
				menuItems.addItem(lastCommandItem);
				if(menuItems.getItemCount()==1) leftCommand=rightCommand;
				else leftCommand=null;
				menuCommands.addElement(rightCommand);
			}
			rightCommand=command;
			if(isShown())repaint();
		}else{
			WrappedLabel lastCommandItem=new WrappedLabel(null,command.getLabel(),1,StyleSheet.selectedStyle);
			menuItems.addItem(lastCommandItem);
			if(menuItems.getItemCount()==1) leftCommand=command;
			else leftCommand=null;
			menuCommands.addElement(command);
			if(isShown())repaint();
		}
	}
	public void removeCommand(Command command){
		if(rightCommand==command){
			rightCommand=null;
			if(menuCommands!=null){
				// After the right command goes, the first BACK or CANCEL in the menu is promoted
				// to the right key and removed from both lists at the same index.
				Command[] list=(Command[])menuCommands.toArray(new Command[menuCommands.size()]);
				for(int i=0;i<list.length;i++){
					Command c=list[i];
					int type=c.getCommandType();
					if(type==Command.BACK || type==Command.CANCEL ){
						menuItems.removeItem(i);
						menuCommands.removeAt(i);
						if(leftCommand==c)leftCommand=null;
						rightCommand=c;
						break;
					}
				}
			}
			if(isShown())repaint();
			return;
		}
		if(menuCommands==null) return;
		int index=menuCommands.indexOf(command);
		if(index==-1) return;
		menuCommands.removeAt(index);
		if(leftCommand==command){
			leftCommand=null;
			menuItems.removeItem(index);
		}else{
			menuItems.removeItem(index);
		}
		
		if(isShown())repaint();
	}
	/**
	 * Makes item current and adds its commands to this screen's keys or menu, and detachItem
	 * removes them again. Call detachItem before attaching another item, or the earlier item's
	 * commands stay.
	 */
	public void attachItem(LayoutItem item){
		currentItem=item;
		if(item.commands!=null){
			Command[] list=(Command[])item.commands.toArray(new Command[item.commands.size()]);
			for(int i=0;i<list.length;i++) addCommand(list[i]);
		}
	}
	public void detachItem(LayoutItem item){
		if(item.commands!=null){
			Command[] list=(Command[])item.commands.toArray(new Command[item.commands.size()]);
			for(int i=0;i<list.length;i++) removeCommand(list[i]);
		}
		currentItem=null;
	}
	/**
	 * Sends the command through the router; exceptions are printed, not thrown.
	 */
	public void fireCommand(Command command){
		if(commandListener!=null){
			try{
			commandListener.commandAction(command,this);
			}catch(Exception x){
				x.printStackTrace();
			}
		}
	}
	public void setFullScreenMode(boolean mode){
		// true hides the bar and title and gives content the whole height; false shows them and
		// ends content at fullHeight.
		fullScreen=!mode;
		if(mode){
			visibleHeight=height;
		}else{
			visibleHeight=fullHeight;
		}
		repaint();
	}
	public void sizeChanged(int w, int h) {
		// Before the first layout only the size is kept. Afterwards, e.g. h 320 with bar 18 gives
		// fullHeight and visibleHeight 302, or visibleHeight 320 in inverted full-screen mode.
		width=w;
		height=h;
		if(!initialized)return;
		fullHeight=h-bottomBarHeight;
		visibleHeight=fullScreen?fullHeight:h;
		arrowX=(width/2)-(arrowSize/2);
		arrowY=h-arrowSize-1;
		layoutContent(0,0,width,visibleHeight);
	}
	/**
	 * Static accessor through which CommandRouter reads the private current item.
	 */
	public static LayoutItem getCurrentItem(MenuScreen instance){
		return instance.currentItem;
	}
}
