/*
 * The constructor builds the menu once and shows a notice if the snapshot support check fails.
 * Menu items map to request numbers 0 (camera capture), 2 (history list) and 3 (help), and
 * DecodeThread posts request 1 with the decoded bytes. accept runs each request later: a capture
 * starts a DecodeThread, which decodes through decode and returns as request 1 to store the text
 * in the history and open it. The history, the dispatcher and the code spec reach other classes
 * through the static getters.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Home screen with a splash image and three commands. The work for each command is posted to
 * the dispatcher and runs later in accept.
 */
public class MainForm extends SelectableScreen implements ItemCallback {
    /**
     * One code spec shared by every form; DecodeThread passes it to the detector, and decode
     * passes it to the grid encoder.
     */
    private static final CodeSpec codeSpec = new VersionReader();
    private EventDispatcher dispatcher = new EventDispatcher();
    private PixelList history = new PixelList();
    /**
     * When set, each menu item only shows the trial-expired notice.
     */
    private boolean expired;
    private ImageBanner helpItem;
    private ImageBanner newItem = new ImageBanner("New", null);
    private ImageBanner myPixesItem = new ImageBanner("My Pixes", null);

    public MainForm() {
        super(null, StyleSheet.borderedStyle);
        this.helpItem = new ImageBanner("Help", null);
        Image splashImage = null;
        try {
            splashImage = Image.createImage("/splash.png");
        } catch (IOException ignored) {
        }

        // A missing splash leaves a null image and no text, so the label takes no space.
        this.append(new LabelItem(null, splashImage, 3, null, 0));
        this.addItem(helpItem);
        this.addItem(myPixesItem);
        this.addItem(newItem);
        this.openScreen();
        try {
            // A failed support check only shows a notice; the form stays open.
            SnapshotCanvas.checkSnapshotSupport();
        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());

            InfoScreen infoScreen = new InfoScreen();
            infoScreen.showInfo("Sorry!", "This device doesn't provide the required firmware.");
        }
    }

    public void onBack() {
        // Stops the dispatcher before the application exits.
        this.dispatcher.stop();
        AppContext.exit();
    }

    public boolean handleItem(ImageBanner item) {
        if (this.expired) {
            InfoScreen infoScreen = new InfoScreen();
            infoScreen.showInfo("Sorry!", "Your trial period has expired.");
        } else if (item == this.helpItem) {
            this.dispatcher.post(new Node(3, null, this));
        } else if (item == this.newItem) {
            this.dispatcher.post(new Node(0, null, this));
        } else {
            // Any other item is reported as not handled.
            if (item != this.myPixesItem) {
                return false;
            }

            this.dispatcher.post(new Node(2, null, this));
        }

        return true;
    }

    public void accept(Object param, int req) {
        switch (req) {
            case 0:
                try {
                    SnapshotCanvas snapshotCanvas = new SnapshotCanvas() {
                        public void onSnapshot(Image image, Exception exception) {
                            // The form is shown again before the result is handled. With neither
                            // an image nor an exception, nothing else happens.
                            AppContext.setScreen(MainForm.this);
                            if (image != null) {
                                (new DecodeThread(MainForm.this, image)).start();
                            } else if (exception != null) {
                                InfoScreen infoScreen = new InfoScreen();
                                infoScreen.showInfo("Error", "Please, try again.");
                            }

                        }
                    };
                    AppContext.getDisplay().setCurrent(snapshotCanvas);
                } catch (Exception e) {
                    InfoScreen infoScreen = new InfoScreen();
                    infoScreen.showInfo("Error", "Can't start the video.");
                }
                break;
            case 1:
                // The bytes from DecodeThread become a String in the platform's default encoding;
                // a negative result from addEntry opens no screen.
                int recordId = this.history.addEntry(new String((byte[]) param));
                if (recordId >= 0) {
                    TimedText entry = (TimedText) this.history.elementAt(recordId);
                    PixScreen pixScreen = new PixScreen(entry, recordId) {
                        // Delete removes the entry and update saves the whole history; each then
                        // returns to the previous screen.
                        public void onDeleted(TimedText entry) {
                            MainForm.getHistory(MainForm.this).removeEntry(entry);
                            this.returnToPrevious();
                        }

                        public void onUpdated(TimedText entry) {
                            MainForm.getHistory(MainForm.this).save();
                            this.returnToPrevious();
                        }
                    };
                    pixScreen.openScreen();
                }
                break;
            case 2:
                (new PixListScreen(this.history)).openScreen();
                break;
            case 3:
                String helpText = AppInfo.readResourceText("/general.hlp");
                InfoScreen infoScreen = new InfoScreen();
                // The help text is followed by a blank line and the application banner.
                infoScreen.showInfo("Using BarSnap", helpText + "\n\n" + AppInfo.banner);
                break;
        }

    }

    public byte[] decode(boolean[][] bars) throws DetectionException {
        return new GridEncoder(bars, codeSpec).decode();
    }

    public static PixelList getHistory(MainForm form) {
        return form.history;
    }

    public static CodeSpec getCodeSpec() {
        return codeSpec;
    }

    public static EventDispatcher getDispatcher(MainForm form) {
        return form.dispatcher;
    }
}
