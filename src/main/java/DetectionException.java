/**
 * Thrown when a bar code can not be found or read.
 */
public class DetectionException extends Exception {
	public DetectionException(String message) {
		super(message);
	}
}
