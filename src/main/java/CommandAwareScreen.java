/*
 * A MenuScreen whose removeCommand first forgets activeCommand when that exact command object is
 * removed, then lets MenuScreen remove it.
 */
import javax.microedition.lcdui.Command;

public class CommandAwareScreen extends MenuScreen {
    public CommandAwareScreen() {
        super(null, null, false);
    }

    public static final Command selectCommand = new Command("Select", Command.BACK, 0);
    private Command activeCommand;

    public void removeCommand(Command c) {
        if (c == this.activeCommand) {
            this.activeCommand = null;
        }
        super.removeCommand(c);
    }
}
