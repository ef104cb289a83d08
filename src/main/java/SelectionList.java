/*
 * Keeps a vertical list of LayoutItems with one selected item, moves the selection with arrow
 * keys, and scrolls by changing scrollOffset so the selection stays between viewTop and
 * viewBottom. Items live in the CommandList items; layout copies them into cachedItems, sizes the
 * list and applies any selection deferred through focusPending and savedFocusIndex, while paint
 * and moveSelection read only that copy. select stores the style returned by the item's enterFocus
 * and hands it back to that item's exitFocus when the selection moves or the list loses focus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SelectionList extends LayoutItem {
    /**
     * -1 when nothing is selected; select, removeItem, removeAll and enterFocus keep it in step
     * with selectedItem.
     */
    public int selectedIndex;
    public LayoutItem selectedItem;
    public CommandList items;
    public LayoutItem[] cachedItems;
    /**
     * While true and layout is invalid, select only records savedFocusIndex; layout then selects
     * the first selectable item at or after that index and clears the flag.
     */
    public boolean focusPending;
    public int savedFocusIndex;
    public int viewTop;
    public int viewBottom;
    public boolean wrapAround;
    /**
     * Added to y in paint; key scrolling moves it in steps of 10, and the up key never takes it
     * above 0.
     */
    public int scrollOffset;
    /**
     * Style returned by the selected item's enterFocus, handed back to exitFocus when that item
     * loses focus.
     */
    public Style selectedState;

    /**
     * 0 after the constructor and after applyStyle; only a nonzero value makes handleKey jump by
     * pageSize.
     */
    private int pageMode;
    private boolean hasScrollBounds;
    /**
     * Extra gap from the focus style, added when select scrolls up to an item other than the
     * first.
     */
    private int paddingTotal;
    private int pageSize;
    private int pageCount;

    public SelectionList(boolean focusPending) {
        this(null, focusPending, null, -1, -1);
    }

    public SelectionList(boolean focusPending, Style style) {
        this(null, focusPending, style, -1, -1);
    }

    public SelectionList(String title, boolean focusPending, Style style, int top, int bottom) {
        super(title, 0, 3, style);
        this.selectedIndex = -1;
        this.pageMode = 0;
        this.wrapAround = true;
        this.items = new CommandList();
        this.focusPending = focusPending;
        // paddingTotal sums the hint style's marginTop and paddingRight plus the thickness of its
        // decoration and painter when present; applyStyle rebuilds the same sum from focusStyle.
        Style hs = StyleSheet.hintStyle;
        this.focusStyle = hs;
        this.paddingTotal = hs.marginTop + hs.paddingRight;
        if (hs.decoration != null) {
            this.paddingTotal += hs.decoration.thickness;
        }
        if (hs.painter != null) {
            this.paddingTotal += hs.painter.thickness;
        }
        this.flags |= 0x100;
        // The one- and two-argument constructors pass -1 for both bounds, so their lists never
        // scroll.
        this.setViewport(top, bottom);
    }

    /**
     * A top of -1 turns scroll bounds off, so select, handleKey and moveSelection then never
     * scroll or wrap. Example: top 20 with marginTop 4 gives viewTop 24.
     */
    public void setViewport(int top, int bottom) {
        this.viewTop = top + this.marginTop;
        this.viewBottom = bottom - this.marginBottom;
        this.hasScrollBounds = (top != -1);
    }

    public void addItem(LayoutItem item) {
        // -9999 in focusX marks an item as not laid out, and equal top/bottom mark it as
        // unplaced; select relies on both to pick its bounds and to skip scrolling.
        item.bottom = 0;
        item.top = 0;
        item.focusX = -9999;
        item.parent = this;
        this.items.add(item);
        // Only a valid layout is dropped and refreshed; while it is invalid, the next layout
        // picks the item up anyway.
        if (this.layoutValid) {
            this.layoutValid = false;
            this.invalidateScreen();
        }
    }

    public LayoutItem getItem(int index) {
        return (LayoutItem) this.items.get(index);
    }

    public LayoutItem removeItem(int index) {
        LayoutItem removed = (LayoutItem) this.items.remove(index);
        // Later items shift down one index, and every remaining item is marked not laid out and
        // unplaced until the next layout.
        LayoutItem[] remaining = (LayoutItem[]) this.items.toArray(new LayoutItem[this.items.size()]);
        for (int i = 0; i < remaining.length; i++) {
            LayoutItem item = remaining[i];
            item.focusX = -9999;
            item.bottom = 0;
            item.top = 0;
        }
        // Removing the selected item selects the first selectable remaining item; removing one
        // before it lowers the index so the same item stays selected, e.g. removing index 2 with
        // selection 5 gives 4.
        if (index == this.selectedIndex) {
            boolean found = false;
            for (int i = 0; i < remaining.length; i++) {
                LayoutItem item = remaining[i];
                if (item.selectable != 0) {
                    this.select(i, item);
                    found = true;
                    break;
                }
            }
            // With nothing selectable left, the selection is cleared and deferred so a later
            // layout can pick one.
            if (!found) {
                this.focusPending = true;
                this.selectedIndex = -1;
                this.selectedItem = null;
            }
        } else if (index < this.selectedIndex) {
            this.selectedIndex--;
        }
        // Scrolling restarts from the top after any removal.
        this.scrollOffset = 0;
        if (this.layoutValid) {
            this.layoutValid = false;
            this.invalidateScreen();
        }
        return removed;
    }

    public void removeAll() {
        this.items.clear();
        // An empty cache keeps paint and moveSelection from reading removed items.
        this.cachedItems = new LayoutItem[0];
        if (this.selectedIndex != -1) {
            this.focusPending = true;
            this.selectedIndex = -1;
            this.selectedItem = null;
        }
        this.scrollOffset = 0;
        if (this.layoutValid) {
            this.layoutValid = false;
            this.invalidateScreen();
        }
    }

    public int getItemCount() {
        return this.items.size();
    }

    public LayoutItem[] getItems() {
        // While layout is invalid the cache may be stale, so a fresh snapshot is returned;
        // otherwise the array from the last layout.
        if (!this.layoutValid) {
            return (LayoutItem[]) this.items.toArray(new LayoutItem[this.items.size()]);
        }
        return this.cachedItems;
    }

    public boolean selectIfSelectable(int index) {
        LayoutItem item = (LayoutItem) this.items.get(index);
        if (item.selectable != 0) {
            this.select(index, item);
            return true;
        }
        return false;
    }

    public void select(int index, LayoutItem item) {
        // Before layout, positions are unknown, so the index is only remembered and layout
        // applies it.
        if (this.focusPending && !this.layoutValid) {
            this.savedFocusIndex = index;
            return;
        }
        // Reselecting the focused current item does nothing, so its focus style is not entered
        // twice.
        if (index == this.selectedIndex && item.focused) {
            return;
        }
        // The previous item leaves focus with the style its own enterFocus returned, or with the
        // default style when none was kept.
        if (this.selectedItem != null) {
            if (this.selectedState != null) {
                this.selectedItem.exitFocus(this.selectedState);
            } else {
                this.selectedItem.exitFocus(StyleSheet.defaultStyle);
            }
        }
        this.selectedState = item.enterFocus(this.focusStyle);
        this.selectedIndex = index;
        this.selectedItem = item;
        // Equal top and bottom mean this list has not been placed yet, so the focus rectangle and
        // scrolling are skipped.
        if (this.top != this.bottom) {
            // The focus rectangle is stored relative to this list's content: the item's own focus
            // area when it has one, otherwise its whole content box.
            if (item.focusX != -9999) {
                this.focusX = item.contentX - this.contentX + item.focusX;
                this.focusWidth = item.focusWidth;
                this.focusY = item.contentY - this.contentY + item.focusY;
                this.focusHeight = item.focusHeight;
            } else {
                this.focusX = item.left - this.contentX;
                this.focusWidth = item.contentWidth;
                this.focusY = item.top - this.contentY;
                this.focusHeight = item.contentHeight;
            }
            // Scroll so that the newly selected item lies inside the viewport
            if (this.hasScrollBounds) {
                int scrollDelta = 0;
                int top = item.top;
                int bottom = item.bottom;
                if (top != bottom) {
                    // Example with viewTop 24 and viewBottom 200: an item from 190 to 230 gives
                    // delta -30; one from 10 to 240 first gives -40, but its top would leave the
                    // view, so delta becomes 24 - 10 + 10 = 24 to show the top instead.
                    if (bottom > this.viewBottom) {
                        scrollDelta = this.viewBottom - bottom;
                        if (top + scrollDelta < this.viewTop) {
                            scrollDelta = this.viewTop - top + 10;
                        }
                    } else if (top < this.viewTop) {
                        // Scrolling up to the first item returns the offset to exactly 0; any
                        // other item gets paddingTotal pixels beyond what reaching viewTop needs.
                        if (index == 0) {
                            scrollDelta = -1 * this.scrollOffset;
                        } else {
                            scrollDelta = this.viewTop - top + this.paddingTotal;
                        }
                    }
                }
                this.scrollOffset += scrollDelta;
            }
        }
        // Each select that gets this far clears layoutValid but does not call invalidateScreen.
        this.layoutValid = false;
    }

    /**
     * Snapshots items into cachedItems. minWidth is the widest item, and minHeight is the heights
     * plus one lineSpacing gap per item; heights 20 and 30 with lineSpacing 2 give 54.
     */
    public void layout(int firstLineWidth, int lineWidth) {
        LayoutItem[] allItems = (LayoutItem[]) this.items.toArray(new LayoutItem[this.items.size()]);
        this.cachedItems = allItems;
        // After removals the saved index can lie past the end; the search then restarts from index
        // 0.
        if (this.focusPending && this.savedFocusIndex >= allItems.length) {
            this.savedFocusIndex = 0;
        }
        int maxWidth = 0;
        int totalH = 0;
        int hasSelectable = 0;
        for (int i = 0; i < allItems.length; i++) {
            LayoutItem item = allItems[i];
            int itemWidth = item.getContentWidth(firstLineWidth, lineWidth);
            int itemHeight = item.getContentHeight(firstLineWidth, lineWidth);
            if (item.selectable != 0) {
                hasSelectable = 1;
            }
            // A newly selected item is measured again, so the size summed below reflects the focus
            // style it just entered.
            if (this.focusPending && i >= this.savedFocusIndex && item.selectable != 0) {
                this.focusPending = false;
                this.select(i, item);
                itemHeight = item.getContentHeight(firstLineWidth, lineWidth);
                itemWidth = item.getContentWidth(firstLineWidth, lineWidth);
            }
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
            totalH += itemHeight + this.lineSpacing;
        }
        // The list counts as selectable, with value 3, only when at least one item is.
        if (hasSelectable == 0) {
            this.selectable = 0;
        } else {
            this.selectable = 3;
        }
        this.minHeight = totalH;
        this.minWidth = maxWidth;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        LayoutItem[] allItems = null;
        int startY = y + this.scrollOffset;
        int selectedY = 0;
        // cachedItems is read under the items lock; the loop below then uses that array without
        // holding it.
        synchronized (this.items) {
            allItems = this.cachedItems;
        }
        int selectedRight = right;
        // With left alignment, right is reset to left plus minWidth.
        if (!this.centered && !this.rightAligned) {
            right = left + this.minWidth;
        }
        int i = 0;
        while (i < allItems.length) {
            LayoutItem item = allItems[i];
            // The selected item is only measured here so startY still advances past it; it is
            // drawn after the loop with the unnarrowed right edge.
            if (i == this.selectedIndex) {
                selectedY = startY;
                item.getContentHeight(right - x, right - left);
            } else {
                item.draw(x, startY, left, right, g);
            }
            startY += item.contentHeight + this.lineSpacing;
            i++;
        }
        // The selected item is painted last so it stays on top
        if (this.selectedItem != null) {
            this.selectedItem.draw(x, selectedY, x, selectedRight, g);
        }
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // An empty list consumes no key.
        if (this.items.size() == 0) {
            return false;
        }
        if (this.selectedItem != null) {
            LayoutItem item = this.selectedItem;
            // The selected item gets the key first; if it uses it, the view scrolls just enough to
            // keep the item's focus rectangle inside the viewport, e.g. a rectangle ending at 210
            // with viewBottom 200 lowers scrollOffset by 10.
            if (item.handleKey(keyCode, gameAction)) {
                if (this.hasScrollBounds && item.focusX != -9999) {
                    if (item.contentY + item.focusY + item.focusHeight > this.viewBottom) {
                        this.scrollOffset -= item.contentY + item.focusY + item.focusHeight - this.viewBottom;
                    } else if (item.contentY + item.focusY < this.viewTop) {
                        this.scrollOffset += this.viewTop - (item.contentY + item.focusY);
                    }
                }
                return true;
            }
        }
        boolean moved = false;
        // RIGHT and DOWN move forward, except from keys 6 and 8, which return false here.
        if ((gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) || (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
            // Example with pageSize 5: from index 7, on page 1, moveSelection starts at 11 and
            // steps to 12, so the search begins one page down; on the last page it falls back to a
            // single step.
            if (gameAction == Canvas.DOWN && this.pageMode != 0) {
                int currentPage = this.selectedIndex / this.pageSize;
                if (currentPage < this.pageCount - 1) {
                    moved = this.moveSelection(true, this.pageSize - 1);
                }
            }
            if (!moved) {
                moved = this.moveSelection(true, 0);
            }
            // With no further item to select, the list scrolls 10 pixels while its bottom still
            // lies below viewBottom.
            if (!moved && this.hasScrollBounds) {
                int bottom = this.bottom;
                if (bottom + this.scrollOffset > this.viewBottom) {
                    this.scrollOffset -= 10;
                    moved = true;
                }
            }
            return moved;
        }
        if ((gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) || (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)) {
            // Example with pageSize 5: from index 7, offset -4 gives 3 and the first step back
            // reaches 2, one page earlier.
            if (gameAction == Canvas.UP && this.pageMode != 0) {
                int currentPage = this.selectedIndex / this.pageSize;
                if (currentPage > 0) {
                    moved = this.moveSelection(false, -(this.pageSize - 1));
                }
            }
            if (!moved) {
                moved = this.moveSelection(false, 0);
            }
            // Example: scrollOffset -4 becomes 6 and is clamped to 0; the key still counts as
            // used.
            if (!moved && this.hasScrollBounds && this.scrollOffset < 0) {
                this.scrollOffset += 10;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }
                moved = true;
            }
            return moved;
        }
        return moved;
    }

    private boolean moveSelection(boolean forward, int offset) {
        if (this.cachedItems == null) {
            return false;
        }
        // A start beyond the length becomes length-2, so the first forward step lands on the last
        // item; a negative start becomes 1 and the backward step then reaches 0.
        int index = this.selectedIndex + offset;
        if (index > this.cachedItems.length) {
            index = this.cachedItems.length - 2;
        }
        if (index < 0) {
            index = 1;
        }
        LayoutItem item = null;
        // Wrapping to the other end is allowed once, and only when the view is at its edge
        boolean scrollable = false;
        if (this.hasScrollBounds && this.wrapAround) {
            if (forward) {
                // Forward wrapping needs the content's end to be visible: scrollOffset -50 with
                // contentHeight 250 gives 200, which fits a viewBottom of 200.
                int totalHeight = this.scrollOffset + this.contentHeight;
                if (totalHeight <= this.viewBottom) {
                    scrollable = true;
                }
            } else if (this.scrollOffset == 0) {
                scrollable = true;
            }
        }
        while (true) {
            if (forward) {
                index++;
                // The wrap clears scrollable, so a second pass over the list ends the search.
                if (index >= this.cachedItems.length) {
                    if (!scrollable) break;
                    scrollable = false;
                    index = 0;
                }
            } else {
                index--;
                if (index < 0) {
                    if (!scrollable) break;
                    scrollable = false;
                    index = this.cachedItems.length - 1;
                }
            }
            item = this.cachedItems[index];
            if (item.selectable != 0) {
                break;
            }
        }
        // False when the search ends on an unselectable item, finds nothing, or comes back to the
        // current selection.
        if (item != null && item.selectable != 0 && item != this.selectedItem) {
            this.select(index, item);
            return true;
        }
        return false;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public LayoutItem getSelectedItem() {
        return this.selectedItem;
    }

    public void applyStyle(Style style) {
        this.applyStyle(style, false);
    }

    public void applyStyle(Style style, boolean resetIcon) {
        super.applyStyle(style);
        // resetIcon also clears painter, overlay and spacing.
        if (resetIcon) {
            this.painter = null;
            this.overlay = null;
            this.spacing = 0;
        }
        this.paddingTotal = this.focusStyle.marginTop + this.focusStyle.paddingRight;
        if (this.focusStyle.decoration != null) {
            this.paddingTotal += this.focusStyle.decoration.thickness;
        }
        if (this.focusStyle.painter != null) {
            this.paddingTotal += this.focusStyle.painter.thickness;
        }
        this.pageMode = 0;
    }

    public String replaceIndexToken(String text, LayoutItem item) {
        int idx = text.indexOf("%INDEX%");
        if (idx != -1) {
            int index = this.items.indexOf(item);
            // Only the first %INDEX% is replaced, 7 being the token's length; "Item %INDEX%" for
            // the item at index 2 gives "Item 2".
            text = new StringBuffer().append(text.substring(0, idx)).append(index).append(text.substring(idx + 7)).toString();
        }
        return text;
    }

    public Style enterFocus(Style style) {
        // With no items, or none selectable below, the list takes focus like a plain LayoutItem
        // using focusStyle.
        if (this.items.size() == 0) {
            return super.enterFocus(this.focusStyle);
        }
        if (this.focusStyle != null) {
            style = this.focusStyle;
        }
        this.focused = true;
        if (this.selectedIndex == -1) {
            LayoutItem[] allItems = this.getItems();
            for (int i = 0; i < allItems.length; i++) {
                if (allItems[i].selectable != 0) {
                    this.selectedIndex = i;
                    break;
                }
            }
            if (this.selectedIndex == -1) {
                return super.enterFocus(this.focusStyle);
            }
        }
        LayoutItem item = (LayoutItem) this.items.get(this.selectedIndex);
        this.select(this.selectedIndex, item);
        // When the item carries no commands of its own but the list does, the list is attached to
        // its MenuScreen; exitFocus detaches it under the same test.
        if (item.commands == null && this.commands != null) {
            MenuScreen menu = this.findScreen();
            if (menu != null) {
                menu.attachItem(this);
            }
        }
        if (this.innerItem != null) {
            // The style stored under key 3 restyles innerItem, and its previous style is kept in
            // labelStyle for exitFocus to restore.
            Style innerStyle = (Style) style.getObject(3);
            if (innerStyle != null) {
                this.labelStyle = this.innerItem.attributes;
                this.innerItem.applyStyle(innerStyle);
            }
        }
        // The item's attributes are returned, the same way select keeps an item's enterFocus
        // result to pass back to its exitFocus.
        return item.attributes;
    }

    public void exitFocus(Style restoreStyle) {
        if (this.items.size() == 0 || this.selectedIndex == -1) {
            super.exitFocus(restoreStyle);
            return;
        }
        this.focused = false;
        LayoutItem item = (LayoutItem) this.items.get(this.selectedIndex);
        // The item leaves focus with the style saved when select entered it.
        item.exitFocus(this.selectedState);
        this.focused = false;
        if (item.commands == null && this.commands != null) {
            MenuScreen menu = this.findScreen();
            if (menu != null) {
                menu.detachItem(this);
            }
        }
        if (this.innerItem != null && this.innerItem.attributes != this.labelStyle) {
            this.innerItem.applyStyle(this.labelStyle);
        }
    }

    public boolean animate() {
        boolean dirty = false;
        // The painter's animation flag counts only when a selected item exists; with none the
        // method returns false.
        if (this.painter != null) {
            dirty |= this.painter.isAnimated();
        }
        if (this.selectedItem != null) {
            return dirty | this.selectedItem.animate();
        }
        return false;
    }

    public void onShown() {
        // Visibility changes go to every item, using a fresh snapshot when layout is invalid.
        LayoutItem[] allItems = this.getItems();
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].onShown();
        }
    }

    public void onHidden() {
        LayoutItem[] allItems = this.getItems();
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].onHidden();
        }
    }
}
