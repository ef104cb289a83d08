/*
 * Holds a list of CheckItem rows on top of SelectionList and adds choice rules: an exclusive mode
 * with one chosen row, a multiple mode where rows toggle independently, and an implicit mode that
 * is accepted only when the special flag is passed. The constructors validate the mode, then feed
 * every item through append, which also applies any style. setSelected keeps chosenIndex and the
 * rows' check marks in step and invalidates the layout. handleKey routes FIRE and digit keys to
 * setSelected or toggle, then may queue the list and fire a command on the enclosing screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Choice List ... 
 */
public class ChoiceList extends SelectionList {
    
    /**
     * Index of the chosen row in single-choice modes. It starts at 0 from the field default; only
     * clearSelection sets it to -1, the value setSelected treats as nothing chosen.
     */
    private int                 chosenIndex;
    /**
     * True only for Choice.MULTIPLE; it switches setSelected, handleKey and getChosenIndex to
     * per-row toggling.
     */
    private boolean             multipleSelect;
    private int                 selectionMode;
    /**
     * Set only for IMPLICIT lists built with the special flag; then the focused row counts as
     * chosen and a select key fires a command on the enclosing screen.
     */
    private boolean             commandOnSelect;
    /**
     * When this is null, key handling falls back to CommandAwareScreen.selectCommand.
     */
    private Command             selectCommand;

    public ChoiceList(String title,int type) {
        // Starts empty, with no style and the special flag off, so passing Choice.IMPLICIT here
        // throws IllegalArgumentException.
        this(title,type,new String[0],null,null,false);
    }

    public ChoiceList(String title,int selectionType,String []items,Image []images,Style style,boolean enterToCommand) {
        // createItems runs as an argument before the delegated constructor, so a mismatched image
        // array fails before the list is built.
        this(title,selectionType,createItems(items,images,selectionType,style),style,enterToCommand);
    }
    
    public ChoiceList(String title,int selectionType,CheckItem []items,Style listStyle,boolean specialMode) {
        super(title, false, listStyle,-1,-1);

        // configure Items
        switch(selectionType) {
        case Choice.EXCLUSIVE:
            break;
        case Choice.MULTIPLE:
            multipleSelect  = true;
            break;
        case Choice.IMPLICIT:
            // IMPLICIT is accepted only with the special flag. focusPending is also raised here,
            // as setSelected does when focus must wait for a valid layout.
            if(specialMode) {
                commandOnSelect=true;
                focusPending  = true; 
                break;
            } else {
                throw new IllegalArgumentException();
            }
        default:
            throw new IllegalArgumentException();
        }
        // Stored only after validation; append(String,Image,Style) builds new rows with this type,
        // and handleKey reads it to decide whether to queue.
        selectionMode = selectionType;
        
        // append items
        for(int i=0; i < items.length; i++) {
            append(items[i]);
        }
    }

    private static CheckItem [] createItems(String []items,Image []images,int selectionType,Style style) {
        // Images are optional, but when given there must be exactly one per string; a null string
        // array fails at items.length.
        if(images!=null && images.length!=items.length) {
            throw new IllegalArgumentException();
        }
        CheckItem []ret;
        
        ret = new CheckItem[items.length];
        for(int i=0; i < items.length; i++) {
            Image img = null;
            if(images!=null){
                img = images[i];
            }

            ret[i] = new CheckItem(items[i],img,selectionType,style);
        }
        
        return ret;
    }

    public int append(String text,Image img,Style style) {
        // The style is given to the new CheckItem and is also passed on, through
        // append(CheckItem,Style), to applyStyle after the row is added.
        return append(new CheckItem(text,img,selectionMode,style),style);
    }

    public int append(CheckItem cItem) {
        return append(cItem,null);
    }

    public int append(CheckItem cItem,Style style) {
        addItem(cItem);
        if(style!=null) {
            cItem.applyStyle(style);
        }
        // Returns items.size()-1; if the list holds three rows after adding, the caller gets 2.
        return items.size()-1;
    }

    public void clearSelection() {
        // Removes every row, not only the check marks, and resets chosenIndex so the next
        // setSelected has no previous row to clear.
        removeAll();
        chosenIndex=-1;
    }


    public int getChosenIndex() {
        // Multiple-choice lists and empty lists always report -1. Implicit lists with the special
        // flag report the focused row (selectedIndex); other lists report the last row set through
        // setSelected.
        if(multipleSelect || items.size()==0) {
            return -1;
        } 
        return commandOnSelect ? selectedIndex :chosenIndex;
        
    }

    /**
     * In multiple mode only row id changes. In single mode a request to clear is ignored, the
     * previously chosen row is cleared, row id is checked and recorded, and focus follows it when
     * the list has focus.
     */
    public void setSelected(int id,boolean on) {
        CheckItem item;
        if(multipleSelect) {
            item = (CheckItem)items.get(id);
            item.setSelected(on);
        } else {
            if(!on) {
                // unselect not possible ...
                return;
            }
            // Clears the previously chosen row; this is skipped when chosenIndex is -1.
            if(chosenIndex!=-1) {
                item = (CheckItem)items.get(chosenIndex);
                item.setSelected(false);
            }

            item = (CheckItem)items.get(id);
            item.setSelected(on);

            
            chosenIndex = id;
            // With a valid layout focus moves at once; otherwise the target is kept in
            // savedFocusIndex and flagged with focusPending.
            if(focused) {
                if(layoutValid) {
                    select(id,item);
                } else {
                    focusPending=true;
                    savedFocusIndex=id;
                }
            }
        }
        
        // Invalidates at most once between layouts: layoutValid is cleared first, so repeated
        // calls before the next layout do not call invalidate again.
        if(layoutValid) {
            layoutValid=false;
            invalidate();
        }
    }
    
    /**
     * Returns false at once for an empty list. The base class gets the key first, and only keys it
     * leaves unhandled are treated as select or digit shortcuts.
     */
    public boolean handleKey(int kCode,int kType) {
        boolean ret;
        if(items.size()==0) {
            return false;
        }
        ret=super.handleKey(kCode,kType);
        if(!ret) {
            if(kType==Canvas.FIRE&&selectedIndex!=-1) {
                // FIRE toggles the focused row in multiple mode and makes it the chosen row
                // otherwise.
                if(multipleSelect) {
                    ((CheckItem)selectedItem).toggle();
                } else {
                    setSelected(selectedIndex,true);
                }
                // Non-implicit lists inside a ListScreen are queued after a change; implicit ones
                // are not.
                if(selectionMode!=Choice.IMPLICIT&&
                        (findScreen() instanceof ListScreen)) {
                    queue();
                }
                if(commandOnSelect) {
                    MenuScreen parent = findScreen();
                    if(parent!=null) {
                        Command cmd;
                        // Falls back to the shared CommandAwareScreen.selectCommand when no own
                        // command is set.
                        cmd = selectCommand==null ? 
                            CommandAwareScreen.selectCommand :
                            selectCommand;
                        parent.fireCommand(cmd);
                    }
                }
                ret=true;
            } else if(kCode>='1'&&kCode<='9') {
                // Digit keys pick rows by number: '1' maps to row 0 and '9' to row 8. Pressing '3'
                // gives k=2 and acts only if the list has at least three rows; otherwise ret stays
                // false.
                int k=kCode-'1';
                if(k<items.size()) {
                    setSelected(k,true);
                    if(selectionMode!=Choice.IMPLICIT&&
                            (findScreen() instanceof ListScreen)) {
                        queue();
                    }
                    if(commandOnSelect) {
                        MenuScreen parent = findScreen();
                        if(parent!=null) {
                            Command cmd;
                            cmd = selectCommand==null ? 
                                CommandAwareScreen.selectCommand :
                                selectCommand;
                            parent.fireCommand(cmd);
                        }
                    }
                    ret=true;
                }
            }
        }
        
        return ret;
    }
}
