/**
 * A menu screen showing a list of layout items, given at construction or appended later; append
 * returns the new item's index and repaints when shown. Items queued while a listener is set wait
 * in a first-in-first-out list. The next refresh hands each one to the listener's attachTo before
 * the usual animation check. With no listener, queueItem drops the item.
 */
public class ListScreen extends MenuScreen {
	public Attachable listener;
	private CommandList pendingItems;
	public ListScreen(String title,Style style){
		this(title,null,style);
	}
	
	public ListScreen(String title,LayoutItem[] items,Style style){ 
		super(title,style,true);
		if(items!=null){
				for(int i=0;i<items.length;i++){
					LayoutItem s=items[i];
					itemList.addItem(s);
				}
		}
		
	}
	public int append(LayoutItem item){
		return appendWithStyle( item,null);
	}
	public int appendWithStyle(LayoutItem item,Style aStyle){
		itemList.addItem(item);
		if(aStyle!=null)item.applyStyle(aStyle);
		if(isShown())repaint();
		return itemList.getItemCount()-1;
	}
	public void clearItems(){
		itemList.removeAll();
	}
	public void setListener(Attachable listener){
		this.listener=listener;
	}
	public void queueItem(LayoutItem item){
		if(listener!=null){
			if(pendingItems==null)pendingItems=new CommandList();
			pendingItems.addElement(item);
		}
	}
	public void flushQueue(){
		if(listener==null) return;
		if(pendingItems==null) return;
		while(pendingItems.size()>0){
			LayoutItem s=(LayoutItem)pendingItems.removeAt(0);
			listener.attachTo(s);
		}
	}
	public boolean refresh(){
		if(listener!=null && (pendingItems!=null) && pendingItems.size()>0)
			flushQueue();
		return super.refresh();
	}
	
}
