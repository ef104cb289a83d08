/**
 * Receives an object parameter together with an integer value.
 */
public interface ItemCallback
{
	public void accept(Object parameter, int value);
}
