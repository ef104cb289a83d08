/*
 * A SelectionList drawn in the lower right of its SelectableScreen, ending one item height above
 * the bottom edge. Before drawing it selects item 0 if nothing is selected and that item is
 * selectable, and addItem ignores an item already in the list.
 */
import javax.microedition.lcdui.Graphics;

public class PopupMenu extends SelectionList {
    public SelectableScreen canvas;

    public int getScrollPosition() {
        return this.spacing;
    }

    public PopupMenu(SelectableScreen canvas, Style style) {
        super(false, style);
        this.canvas = canvas;
    }

    public void paintPopup(Graphics g) {
        int width = this.getContentWidth(300, 300);
        int x = this.canvas.getWidth() - this.contentWidth - 1;
        int y = this.canvas.getHeight() - this.contentHeight - this.canvas.getItemHeight();
        if (this.getSelectedIndex() == -1) {
            this.selectIfSelectable(0);
        }
        super.draw(x, y, x, x + width, g);
    }

    public boolean handleKey(int keyCode, int gameAction) {
        return super.handleKey(keyCode, gameAction);
    }

    public void addItem(LayoutItem item) {
        LayoutItem[] items = this.getItems();
        for (int i = items.length - 1; i >= 0; i--) {
            // Items are compared by reference, so a distinct but equal item is still added.
            if (item == items[i]) {
                return;
            }
        }
        super.addItem(item);
    }
}
