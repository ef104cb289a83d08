/*
 * An internal class for storing the content.
 */
public class Node
{
    public int    key;
    public Object value;
    public ItemCallback callback;
    public Node next;

    /**
     * next starts null; this single link field chains nodes in one direction.
     */
    public Node(int key, Object value, ItemCallback callback)
    {
        this.key = key;
        this.value = value;
        this.callback = callback;
    }
}
