import java.util.Vector;

/**
 * The list behind menus, item lists, queues and wrapped lines: a Vector whose removeAt returns the
 * element it removes.
 */
public class CommandList extends Vector {
	public CommandList() {
	}

	public CommandList(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public Object removeAt(int index) {
		return remove(index);
	}
}
