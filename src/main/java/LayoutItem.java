/*
 * The base of every laid-out item. It holds the box model (margins, decoration thickness as
 * spacing, padding), an optional caption carried as innerItem, and the focus state. measure
 * applies any pending style, sizes the caption, calls the subclass's layout with the width left
 * inside the box edges, and stores the outer size, choosing whether the caption sits beside or
 * above the content. draw repeats that placement and paints the background painter, then the
 * subclass content, then the overlay. invalidate clears layoutValid up the parent chain and
 * repaints the active screen. enterFocus and exitFocus swap styles.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem {
    /**
     * Style bits: the low two bits set alignment (3 centered, 2 right) and 2048 sets full width.
     * applyStyle copies them from any style except the default one.
     */
    public int flags;
    public CommandAction listener;
    public Command command;
    /**
     * False until measure runs; each change that can alter the size clears it, so the next get or
     * draw measures again.
     */
    public boolean layoutValid;
    public Renderable painter;
    public Drawable overlay;
    public Style attributes;
    public int contentWidth;
    public int contentHeight;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int lineSpacing;
    public int imageSpacing;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int minWidth;
    public int minHeight;
    /**
     * Thickness of the overlay, or of the painter if there is no overlay, applied on each side
     * between margin and padding.
     */
    public int spacing;
    /**
     * Size of the area inside the margins that is passed to the painter and overlay; it excludes
     * the caption.
     */
    public int boundsWidth;
    public int boundsHeight;
    public int selectable;
    public MenuScreen parentScreen;
    public boolean attributesApplied;
    public LayoutItem parent;
    public CommandList commands;
    public boolean centered;
    public boolean fullWidth;
    public boolean rightAligned;
    /**
     * Bounds recorded by the last draw; top equals bottom until then, which enterFocus uses to
     * tell whether the item has been drawn.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentX;
    public int contentY;
    public int focusX = -9999;
    public int focusY;
    public int focusWidth;
    public int focusHeight;
    public boolean focused;
    public Style labelStyle;
    public WrappedLabel innerItem;
    /**
     * True when the caption sits left of the content on the same row and false when it sits above;
     * measure sets it and draw reads it.
     */
    private boolean innerFirst;
    public Style focusStyle;

    public LayoutItem() {
        this(null, 0, 0, null);
    }

    public LayoutItem(String caption, int styleFlags, int layoutType, Style sourceStyle) {
        // The caption style starts as the sheet's mark style until a style's key 3 supplies
        // another.
        this.labelStyle = StyleSheet.markStyle;
        this.attributes = sourceStyle;
        this.flags = styleFlags;
        this.selectable = layoutType;
        if (caption != null && caption.length() != 0) {
            this.setText(caption);
        }

        // A style passed here is only stored; measure applies it the first time it runs.
        if (sourceStyle == null) {
            this.flags = styleFlags;
        } else {
            this.attributes = sourceStyle;
            this.attributesApplied = false;
        }

    }

    public void setText(String text) {
        if (this.innerItem == null) {
            // The caption is created on first use, takes this item's parent at that moment, and
            // uses labelStyle.
            this.innerItem = new WrappedLabel(null, text, this.labelStyle);
            this.innerItem.parent = this.parent;
        } else {
            this.innerItem.setText(text);
        }

        // Only an item that has already been measured needs invalidating; one never laid out is
        // measured anyway before it is drawn.
        if (this.layoutValid) {
            this.layoutValid = false;
            this.invalidateScreen();
        }

    }

    public void applyStyle(Style style) {
        this.layoutValid = false;
        this.attributesApplied = true;
        this.attributes = style;
        int direction;
        // The default style keeps the item's own flags, so alignment passed to the constructor
        // survives default styling.
        if (style != StyleSheet.defaultStyle) {
            this.flags = style.flags;
        }

        // Example: flags 3 centers, 2 right-aligns, and 1 or 0 leaves the item left-aligned.
        if ((this.flags & 3) == 3) {
            this.centered = true;
            this.rightAligned = false;
        } else {
            this.centered = false;
            direction = this.flags & 2;
            if (direction == 2) {
                this.rightAligned = true;
            } else {
                this.rightAligned = false;
            }
        }

        if ((this.flags & 2048) == 2048) {
            this.fullWidth = true;
        } else {
            this.fullWidth = false;
        }

        this.painter = style.painter;
        this.overlay = style.decoration;
        if (this.overlay != null) {
            this.spacing = this.overlay.thickness;
        } else if (this.painter != null) {
            this.spacing = this.painter.thickness;
        } else {
            this.spacing = 0;
        }

        this.paddingLeft = style.paddingLeft;
        this.paddingTop = style.paddingTop;
        this.paddingRight = style.paddingRight;
        this.paddingBottom = style.paddingBottom;
        this.lineSpacing = style.lineSpacing;
        this.imageSpacing = style.imageSpacing;
        this.marginLeft = style.marginLeft;
        this.marginRight = style.marginRight;
        this.marginTop = style.marginTop;
        this.marginBottom = style.marginBottom;
        // Style key 3 carries the caption style; without it the caption goes back to the mark
        // style. An existing caption is restyled at once.
        Style temp = (Style) style.getObject(3);
        if (temp != null) {
            this.labelStyle = temp;
        } else {
            this.labelStyle = StyleSheet.markStyle;
        }

        if (this.innerItem != null) {
            this.innerItem.applyStyle(this.labelStyle);
        }

        // Key 1 carries the focus style; a style without it keeps the previous focus style.
        temp = (Style) style.getObject(1);
        if (temp != null) {
            this.focusStyle = temp;
        }

    }

    public int getContentWidth(int firstLineWidth, int lineWidth) {
        if (!this.layoutValid) {
            this.measure(firstLineWidth, lineWidth);
        }

        return this.contentWidth;
    }

    public int getContentHeight(int firstLineWidth, int lineWidth) {
        if (!this.layoutValid) {
            this.measure(firstLineWidth, lineWidth);
        }

        return this.contentHeight;
    }

    public void invalidateScreen() {
        // A SelectionList parent must lay out its rows again too, and the repaint happens only
        // when this item's screen is the one showing.
        if (this.parent instanceof SelectionList) {
            ((SelectionList) this.parent).layoutValid = false;
        }

        MenuScreen screen = this.findScreen();
        if (screen != null && screen == StyleSheet.activeScreen) {
            screen.repaint();
        }

    }

    public void invalidate() {
        // Every ancestor is marked stale even when this item already was, so containers measure
        // again around it.
        for (LayoutItem parent = this.parent; parent != null; parent = parent.parent) {
            parent.layoutValid = false;
        }

        if (this.layoutValid) {
            this.layoutValid = false;
            this.invalidateScreen();
        }

    }

    public MenuScreen findScreen() {
        if (this.parentScreen != null) {
            return this.parentScreen;
        } else if (this.parent != null) {
            LayoutItem root;
            // Walks up to the root item; only the root's parentScreen is consulted.
            for (root = this.parent; root.parent != null; root = root.parent) {
            }

            return root.parentScreen;
        } else {
            return null;
        }
    }

    public void queue() {
        MenuScreen screen = this.findScreen();
        // Only a ListScreen can queue items; any other screen, or no screen at all, throws
        // IllegalStateException.
        if (screen instanceof ListScreen && screen != null) {
            ((ListScreen) screen).queueItem(this);
        } else {
            throw new IllegalStateException();
        }
    }

    public void draw(int x, int y, int left, int right, Graphics g) {
        int availableWidth = right - left;
        if (!this.layoutValid) {
            // Measures lazily: the first line gets the width to the right of x, and following
            // lines get the full span.
            this.measure(right - x, availableWidth);
        }

        this.left = left;
        this.top = y;
        this.right = right;
        this.bottom = y + this.contentHeight;
        if (this.innerItem != null) {
            // A caption beside the content gets the span minus the content width and pushes x and
            // left right by its width; a caption above pushes y down by its height.
            if (this.innerFirst) {
                this.innerItem.draw(x, y, left, right - this.contentWidth, g);
                x += this.innerItem.contentWidth;
                left += this.innerItem.contentWidth;
            } else {
                this.innerItem.draw(x, y, left, right, g);
                y += this.innerItem.contentHeight;
            }
        }

        // left and right become the inner limits passed to paint, inside the margin, decoration
        // and padding.
        left = left + this.marginLeft + this.spacing + this.paddingLeft;
        right = right - this.marginRight - this.spacing - this.paddingRight;
        // Alignment uses the original span. Example: span 200 and content 120 shift x right by 40
        // when centered, or by 80 when right-aligned.
        if (this.centered && availableWidth > this.contentWidth) {
            x += availableWidth - this.contentWidth >> 1;
        } else if (this.rightAligned && availableWidth > this.contentWidth) {
            x += availableWidth - this.contentWidth;
        }

        x += this.marginLeft;
        y += this.marginTop;
        // The painter fills the box behind the content; the overlay is drawn after paint, so it
        // lies on top.
        if (this.painter != null) {
            this.painter.paint(x, y, this.boundsWidth, this.boundsHeight, g);
        }

        int innerX = x + this.spacing + this.paddingLeft;
        int innerY = y + this.spacing + this.paddingTop;
        this.contentX = innerX;
        this.contentY = innerY;
        this.paint(innerX, innerY, left, right, g);
        if (this.overlay != null) {
            this.overlay.paint(x, y, this.boundsWidth, this.boundsHeight, g);
        }

    }

    public int measure(int firstLineWidth, int lineWidth) {
        // Applies a style given to the constructor the first time the item is measured.
        if (this.attributes != null && !this.attributesApplied) {
            this.applyStyle(this.attributes);
        }

        int innerWidth = 0;
        int innerHeight = 0;
        if (this.innerItem != null) {
            if (!this.innerItem.layoutValid) {
                this.innerItem.measure(firstLineWidth, lineWidth);
            }

            innerWidth = this.innerItem.contentWidth;
            innerHeight = this.innerItem.contentHeight;
        }

        // Horizontal box edges: margin, decoration thickness and padding on both sides. Example:
        // margins 2, spacing 1 and padding 3 give 12, so layout receives both widths minus 12.
        int marginWidth = this.marginLeft + this.spacing + this.paddingLeft + this.paddingRight + this.spacing + this.marginRight;
        this.layout(firstLineWidth - marginWidth, lineWidth - marginWidth);
        this.contentWidth = marginWidth + this.minWidth;
        int minLocalHeight = this.minHeight;
        int marginHeight = this.marginTop + this.spacing + this.paddingTop + this.paddingBottom + this.spacing + this.marginBottom;
        // The caption stays beside the content when both fit in one line, unless the caption's
        // flags include 512, which puts it above while keeping the added width.
        if (this.contentWidth + innerWidth <= lineWidth) {
            this.contentWidth += innerWidth;
            this.innerFirst = true;
            if (this.innerItem != null && (this.innerItem.flags & 512) != 0) {
                this.innerFirst = false;
                minLocalHeight += innerHeight;
            }

            // Beside the content, the height is at least the caption's. Example: caption 20 high,
            // content 10 and edges 6 raise the content height to 14, so 14 + 6 = 20.
            if (minLocalHeight + marginHeight < innerHeight) {
                minLocalHeight = innerHeight - marginHeight;
            }
        } else {
            this.innerFirst = false;
            minLocalHeight += innerHeight;
        }

        // Full-width items take the whole line, and others are capped at it.
        if (this.fullWidth) {
            this.contentWidth = lineWidth;
        } else if (this.contentWidth > lineWidth) {
            this.contentWidth = lineWidth;
        }

        this.contentHeight = minLocalHeight + marginHeight;
        // The bounds exclude the margins and the caption, on whichever side the caption sits.
        if (this.innerFirst) {
            this.boundsWidth = this.contentWidth - this.marginLeft - this.marginRight - innerWidth;
            this.boundsHeight = minLocalHeight + marginHeight - this.marginTop - this.marginBottom;
        } else {
            this.boundsWidth = this.contentWidth - this.marginLeft - this.marginRight;
            this.boundsHeight = minLocalHeight + marginHeight - this.marginTop - this.marginBottom - innerHeight;
        }

        this.layoutValid = true;
        return this.contentHeight;
    }

    public abstract void layout(int firstLineWidth, int lineWidth);

    public abstract void paint(int x, int y, int left, int right, Graphics g);

    public boolean handleKey(int key, int action) {
        // FIRE fires the item's command only when both the command and the listener are set.
        if (action == Canvas.FIRE && this.command != null && this.listener != null) {
            this.listener.onCommand(this.command, this);
            return true;
        } else {
            return false;
        }
    }

    public boolean animate() {
        // Only an animated painter asks for repaints here; subclasses add their own animation.
        return this.painter != null ? this.painter.isAnimated() : false;
    }

    /**
     * On focus, switches to the focus style if one is set and returns the previous style for
     * exitFocus. An item that has already been drawn (top != bottom) grows by 5 px.
     */
    public Style enterFocus(Style style) {
        Style prevStyle = this.attributes;
        if (this.focusStyle != null) {
            style = this.focusStyle;
        }

        this.applyStyle(style);
        this.focused = true;
        // An item with its own commands registers itself with its screen while focused, and
        // exitFocus detaches it again.
        if (this.commands != null) {
            MenuScreen screen = this.findScreen();
            if (screen != null) {
                screen.attachItem(this);
            }
        }

        if (this.top != this.bottom) {
            this.bottom += 5;
            this.contentHeight += 5;
        }

        return prevStyle;
    }

    public void exitFocus(Style prevStyle) {
        // Without a previous style, the background, overlay and style are dropped, while the
        // padding, margins and flags set by the focus style stay.
        if (prevStyle != null) {
            this.applyStyle(prevStyle);
        } else {
            this.painter = null;
            this.overlay = null;
            this.attributes = null;
        }

        this.focused = false;
        if (this.commands != null) {
            MenuScreen screen = this.findScreen();
            if (screen != null) {
                screen.detachItem(this);
            }
        }

    }

    public void onShown() {
    }

    public void onHidden() {
    }
}
