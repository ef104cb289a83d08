/*
 * Routes commands from a menu screen. A command that appears in the current item's own command
 * list goes to that item's action. Any other command falls through to the screen-level listener,
 * if one is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class CommandRouter implements CommandListener {
	private final MenuScreen menu;
	public CommandListener listener;

	CommandRouter(MenuScreen menu){
		this.menu=menu;
	}
	public void commandAction(Command command, Displayable displayable) {
		LayoutItem source=MenuScreen.getCurrentItem(menu);
		if((source!=null) && (source.listener!=null) && source.commands!=null && source.commands.contains(command) ){
			source.listener.onCommand(command,source);
			return;
		}
		if(listener!=null)listener.commandAction(command,displayable);
	}
}
