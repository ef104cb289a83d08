/*
 * A list screen with a pop-up menu of entries driven by softkey commands. In normal mode it shows
 * Back, plus Menu once an entry exists. Menu switches to selecting mode with Select and Cancel,
 * where keys move the pop-up cursor and FIRE or Select picks an entry. Leaving selecting mode
 * always restores Back and Menu through getSelectedItem before handleItem runs, and subclasses
 * override handleItem to act on the pick. openScreen remembers the screen it replaced so that
 * onBack can return there.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SelectableScreen extends ListScreen implements CommandListener
{
	public final static Command backCommand = new Command("Back", Command.SCREEN, 0);
	public final static Command cancelCommand = new Command("Cancel", Command.SCREEN, 0);
	public final static Command selectCommand = new Command("Select", Command.BACK, 0);
	public final static Command menuCommand = new Command("Menu", Command.BACK, 0);

	private PopupMenu items = new PopupMenu(this, StyleSheet.cursorStyle);
	private boolean selecting;
    private MenuScreen previous;

	public void onBack()
	{
		returnToPrevious();
    }

	public boolean handleItem(ImageBanner item)
	{
		return true;
	}

	public void openScreen()
	{
        MenuScreen current = AppContext.getScreen();
        // This is skipped when the screen is already current, so previous is never set to this
        // screen and Back cannot return to itself.
        if (this != current)
        {
            previous = current;
            AppContext.setScreen(this);
        }
	}

    public void returnToPrevious()
    {
		AppContext.setScreen(previous);        
    }

	public SelectableScreen(String title, Style titleStyle)
	{
		super(title, titleStyle);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void addItem(ImageBanner button)
	{
		items.addItem(button);
		// Menu is added only with the first entry, so later entries do not add it again.
		if (items.getItemCount() == 1)
		{
			addCommand(menuCommand);
		}
	}

	public void paintContent(Graphics g, int width, int height)
	{
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		paintContent(g, width, visibleHeight);
		// The pop-up is painted after the content so it shows on top.
		if (selecting && items != null)
		{
			items.paintPopup(g);
		}
	}

	private ImageBanner getSelectedItem()
	{
		ImageBanner item = null;
		// Every exit from selecting mode goes through here, including Cancel, and Menu comes back
		// only if entries exist.
		selecting = false;
		removeCommand(selectCommand);
		removeCommand(cancelCommand);
		addCommand(backCommand);
		if (items.getItemCount() > 0)
		{
			addCommand(menuCommand);
		}
		// An index of -1 means nothing is highlighted, so the result is null.
		int index = items.getSelectedIndex();
		if (index != -1)
		{
			item = (ImageBanner)items.getItem(index);
		}
		return item;
	}

	public boolean handleKey(int keyCode, int action)
	{
		if (selecting)
		{
			if (action == Canvas.FIRE)
			{
				ImageBanner item = getSelectedItem();
				if (item != null)
				{
					handleItem(item);
				}
			}
			else
			{
				items.handleKey(keyCode, action);
			}
			// A repaint is needed because the pop-up either moved its cursor or has just been
			// closed.
			repaint();
		}
		else
		{
			// Outside selecting mode, keys go to the inherited list handling.
			return super.handleKey(keyCode, action);
		}
		return true;
	}
	public void commandAction(Command command, Displayable screen)
	{
		if (!selecting)
		{
			if (command == backCommand)
			{
				onBack();
			}
			else if (command == menuCommand)
			{
				// Display items here
				removeCommand(backCommand);
				removeCommand(menuCommand);
				addCommand(selectCommand);
				addCommand(cancelCommand);
				selecting = true;
				repaint();
			}
		}
		else
		{
			// Cancel also leaves selecting mode through this call, but only Select acts on the
			// picked entry.
			ImageBanner item = getSelectedItem();
			if (command == selectCommand && item != null)
			{
				handleItem(item);
			}
		}
	}

	public int getItemHeight() { return 16; }
}
