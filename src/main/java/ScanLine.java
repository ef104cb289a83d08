/**
 * A run found by a scan: startX and endX bound it along the scan direction, y is the row or
 * column, and centerY is a second coordinate.
 */
public class ScanLine {
	public int startX;
	public int y;
	public int endX;
	public int centerY;
	
	public ScanLine(int startX, int y, int endX, int centerY) {
		this.startX = startX;
		this.y = y;
		this.endX = endX;
		this.centerY = centerY;
	}
	
	public String toString() {
		return Integer.toString(startX) + "," + Integer.toString(y) + "/" + Integer.toString(endX) + "," + Integer.toString(centerY);
	}
}
