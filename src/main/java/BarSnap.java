/*
 * MIDlet entry point: startApp sets the display shared by StyleSheet and the banner colour, then
 * builds MainForm only when AppContext.init returns false; pauseApp tears down through destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet main class
 */
public class BarSnap extends MIDlet {

	private MainForm scene;
	public void startApp() {
		StyleSheet.display = Display.getDisplay(this);
		ImageBanner.backgroundColor = 0x08386b;
		if (!AppContext.init(this)) {
			scene = new MainForm();
		}
	}

	public void pauseApp() {
		destroyApp(true);	
	}

	public void destroyApp(boolean arg0) {
		scene.onBack();
	}

}
