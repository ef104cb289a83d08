/*
 * Device stand-in (camera, JSR-135): MicroEmulator's own Manager gives no player for any locator.
 * This one gives a camera for "capture://" locators, and nothing else.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://")) {
			return new CameraPlayer();
		}
		throw new MediaException("No player for " + locator);
	}
}
