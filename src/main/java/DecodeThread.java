/*
 * Decodes a captured image off the display thread. It shows a progress notice, runs Detector over
 * the wrapped image to get a boolean grid, has the owning MainForm decode that grid, and posts the
 * bytes to the form's dispatcher as request 1. Any exception shows an unreadable-code notice
 * instead.
 */
import javax.microedition.lcdui.Image;

public class DecodeThread extends Thread {
    private ImageSource source;
    private final MainForm owner;

    public DecodeThread(MainForm form, Image source) {
        this.owner = form;
        if (source != null) {
            this.source = new ImageSource(source);
        }

    }

    public void run() {
        if (source != null) {

            InfoScreen infoScreen = new InfoScreen();
            infoScreen.showInfo("Info:", "Be patient.  Decoding in progress...");
            try {
                Detector scanner = new Detector(this.source, MainForm.getCodeSpec());
                // The reference is cleared once the detector is built, and the catch block clears
                // it too, so the thread ends holding no image.
                this.source = null;
                boolean[][] bars = scanner.getGrid();
                MainForm.getDispatcher(owner).post(new Node(1, owner.decode(bars), owner));
                Thread.sleep(100L);
            } catch (Exception e) {
                this.source = null;

                InfoScreen infoScreen2 = new InfoScreen();
                infoScreen2.showInfo("Sorry!", "Bar code is unreadable. Please, try again.");
            }

        }
    }
}
