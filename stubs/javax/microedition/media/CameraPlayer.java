/*
 * Device stand-in (camera, JSR-135): a camera whose snapshot is the picture file named by the
 * system property camera.picture, the picture the camera "sees". No file, no snapshot.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.media.control.VideoControl;

/**
 * Serves as a camera player whose snapshot is the file named by camera.picture; calls after close
 * throw nothing here, unlike JSR-135, where a closed player throws IllegalStateException.
 */
class CameraPlayer implements Player, VideoControl {
	private int state = UNREALIZED;

	public byte[] getSnapshot(String imageType) throws MediaException {
		String picture = System.getProperty("camera.picture");
		if (picture == null || !new File(picture).isFile()) {
			throw new MediaException("The camera sees nothing: camera.picture names no file");
		}
		try {
			return Files.readAllBytes(new File(picture).toPath());
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
	}

	public void setVisible(boolean visible) {
	}

	public Control getControl(String controlType) {
		return controlType.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public void realize() {
		if (state == UNREALIZED) state = REALIZED;
	}

	public void prefetch() {
		if (state < PREFETCHED) state = PREFETCHED;
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED) state = PREFETCHED;
	}

	public void deallocate() {
		if (state > REALIZED) state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public int getState() {
		return state;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-camera";
	}

	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped, so no player events arrive.
	 */
	public void addPlayerListener(PlayerListener playerListener) {
	}

	public void removePlayerListener(PlayerListener playerListener) {
	}
}
