/*: This interface indicates that an item class wishes to extend
	the basic behavior of an attached layout item.
*/
public interface Attachable
{
	/**
	 * Called with the layout item whose behavior this object extends.
	 */
	public void attachTo(LayoutItem item);
}
