/** A logging facility.
 */
public abstract class Logger
{
    /**
     * The one shared sink for all logging; log drops messages while it is null.
     */
    public static Logger instance;

    public abstract void emit(char category, String message);

    /**
     * Forwards to the instance's emit, so callers never check for a missing logger themselves.
     */
    public static void log(char category, String message)
    {
        if (instance != null)
        {
            instance.emit(category, message);
        }
    }
}
