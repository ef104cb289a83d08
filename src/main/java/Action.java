/**
 * Runs one action that takes no arguments and returns nothing.
 */
public interface Action
{
	public void run();
}
