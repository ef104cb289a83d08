/**
 * Mutable integer pixel coordinate; toString prints it as (x,y).
 */
public class Point {
	public int x;
	public int y;
	
	public Point() {
		
	}
	
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public String toString() {
		return "(" + Integer.toString(x) + "," + Integer.toString(y) + ")";
	}
}
