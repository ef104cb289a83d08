/*
 * Shows the entries of a PixelList as an exclusive ChoiceList, with one row per TimedText showing
 * a shortened first line and a red or green icon chosen by revision, or a single notice when the
 * store is empty. Selecting a row opens a PixScreen for that entry, and its delete and update
 * callbacks change the store, rebuild this list and return. buildList runs at construction and
 * again after each change made through those callbacks.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PixListScreen extends SelectableScreen implements Attachable {

    private PixelList pixStore;
    
    /**
     * Created once and reused; buildList empties and refills it rather than replacing it.
     */
    private ChoiceList pixList = new ChoiceList(null,Choice.EXCLUSIVE);
    
    
    /**
     * Loaded once for the class; either icon stays null if its resource cannot be read.
     */
    private static final Image lilredIcon  = loadIcon("lilred.png");
    private static final Image lilgreenIcon = loadIcon("lilgreen.png");

    public PixListScreen(PixelList pixStore) {
        super(null,StyleSheet.bodyStyle);
        this.pixStore = pixStore;
        
        // Any failure while building is swallowed, leaving the screen with whatever items were
        // added before it.
        try {
            buildList();
        } catch(Exception e) {
        }
    }
    
    private void buildList() {

        clearItems();
        // The select command is removed first and added back only when there are rows to pick, so
        // an empty store offers no select.
        removeCommand(selectCommand);

        if(pixStore!=null && pixStore.size()!= 0) {
            pixList.clearSelection();
            
            for(int i=0; i < pixStore.size();i++) {
                
                TimedText info= (TimedText)pixStore.elementAt(i);

                
                String s = info.lines[0];
                // Titles longer than 15 characters are cut to 15, and "..." is appended in every
                // case, so "Hi" becomes "Hi...".
                if(s.length()>15)
                    s = s.substring(0,15);
                // Revision 0 gets the red icon, and any other revision gets the green one.
                pixList.append(s+"...",info.revision==0?lilredIcon:lilgreenIcon,StyleSheet.itemStyle);
            }

            append(pixList);
            
             
            addCommand(selectCommand);
            setListener(this);
        } else {
            appendWithStyle(new WrappedLabel(null, "** No pixes yet stored."),StyleSheet.whiteBoldStyle);
            setListener(null);
        }
    }

    public void commandAction(Command command,Displayable displayable) {
        // The focused row is marked checked directly on its CheckItem and then opened by its
        // focused index.
        if( command==selectCommand ) {
            ((CheckItem)pixList.getSelectedItem()).setSelected(true);
            openPix( pixList.getSelectedIndex() );
        } else {
            super.commandAction(command, displayable);
        }
    }

    public void attachTo(LayoutItem source) {
        // Opens the row last chosen through setSelected, which can differ from the focused row
        // that the select command uses.
        int pixId = pixList.getChosenIndex();
        // -1 from getChosenIndex means nothing chosen, so nothing opens.
        if(pixId >= 0) {
            openPix(pixId);
        }
    }

    private void openPix(int pixId) {
        // open the id currently selected !
        final PixListScreen _self=this;
        // pixId indexes the store directly, which relies on buildList appending rows in store
        // order.
        TimedText entry = (TimedText)pixStore.elementAt(pixId);

        final PixScreen pixView  = new PixScreen(entry, pixId) {
            // After removal, an empty store also makes the list screen return to its previous
            // screen; otherwise the list is rebuilt and only the detail view returns.
            public void onDeleted(TimedText entry) {
                // delete feature ...
                PixListScreen.getPixStore(_self).removeEntry(entry);
                if(PixListScreen.getPixStore(_self).size() == 0) {
                    _self.returnToPrevious();
                } else {
                    PixListScreen.rebuild(_self);
                    returnToPrevious();
                }
            }
                    
            public void onUpdated(TimedText entry) {
                // Saves the whole store before rebuilding, so the rebuilt rows reflect the updated
                // entry's text and revision.
                PixListScreen.getPixStore(_self).save();
                PixListScreen.rebuild(_self);
                returnToPrevious();
            }
        };
        pixView.openScreen();
        
    }


    /**
     * Returns null instead of throwing when the image resource cannot be read.
     */
    public static final Image loadIcon(String imgName) {
        try {
            return Image.createImage(imgName);
        } catch(IOException e) {
            return null;
        }
    }

    /**
     * These static accessors let the anonymous PixScreen in openPix reach this screen's store and
     * rebuild it through _self.
     */
    public static PixelList getPixStore(PixListScreen screen) {
        return screen.pixStore;
    }

    public static void rebuild(PixListScreen screen) {
        screen.buildList();
    }
}
