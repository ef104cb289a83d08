import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// A class for global variables, as well as shared utility methods.
public class AppContext
{
    private static Display display;
    private static MIDlet midlet;
    private static MenuScreen screen;

    /**
     * Initializes the global variables of the MIDlet.
     * @param midlet the MIDlet
     * @return true if already initialized, false if this is the first call
     */
    public static boolean init(MIDlet midlet)
    {
        // display doubles as the initialized flag. exit() clears it, so a later init starts over
        // with the new MIDlet.
        if (display == null)
        {
            AppContext.midlet = midlet;
            AppContext.display = Display.getDisplay(midlet);
            return false;
        }
        return true;
    }

    /**
     * Shuts down the application.
     */
    public static void exit()
    {
        StyleSheet.repaintThread.reset();
        AppContext.display = null;
        AppContext.screen = null;
        // The MIDlet is kept in a local so the static field can be cleared before notifyDestroyed
        // is called.
        MIDlet midlet = AppContext.midlet;
        AppContext.midlet = null;
        midlet.notifyDestroyed();
    }

    /**
     * Sets the default application menu screen and shows it if a display
     * is available.
     * @param screen the default application menu screen
     */
    public static void setScreen(MenuScreen screen)
    {
        AppContext.screen = screen;
        // Before init or after exit the screen is only stored, not shown.
        if (AppContext.screen != null && AppContext.display != null)
        {
            display.setCurrent(screen);
        }
    }

    /**
     * Returns the default application menu screen.
     * @return the default application menu screen
     */
    public static MenuScreen getScreen()
    {
        return AppContext.screen;
    }

    /**
     * Invokes the platform's internet browser.
     * @param url the URL to open
     * @return the result of the platform request
     */
    public static boolean openUrl(String url) throws Exception
    {
        // Throws NullPointerException if called before init or after exit.
        return AppContext.midlet.platformRequest(url);
    }

    // ==============================================================
    // Return the display
    // ==============================================================
    public static Display getDisplay()
    {
        return display;
    }
}
