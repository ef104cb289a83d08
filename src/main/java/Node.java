/*
 * An internal class for storing the content.
 */
public class Node
{
    public int    key;
    public Object value;
    public ItemCallback item;
    public Node next;

    /**
     * next starts null; this single link field chains nodes in one direction.
     */
    public Node(int key, Object value, ItemCallback item)
    {
        this.key = key;
        this.value = value;
        this.item = item;
    }
}
