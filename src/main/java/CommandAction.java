/*
 * Callback that receives a command together with the layout item it targets.
 */
import javax.microedition.lcdui.Command;

public interface CommandAction {
	void onCommand(Command aCommand, LayoutItem item);
}
