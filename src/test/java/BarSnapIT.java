/*
 * Drives the BarSnap MIDlet end to end in MicroEmulator's headless launcher. launch gives it a
 * temporary home, an SMS outbox file and a capture of every logged message. Each job presses keys
 * through the emulator's display and checks the screen by class name and by private fields read
 * through reflection. All jobs share one running MIDlet and the history it stores, so name order
 * matters: job04 makes the entry that jobs 05 to 09 open, job10 adds and deletes, job11 restarts
 * and checks what was kept, and job12 ends the MIDlet. waitFor polls because the MIDlet reacts on
 * its own threads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The jobs, in order, on the MIDlet JAR that MicroEmulator's Headless launcher starts with its own
 * MIDlet class loader, as a phone would. The MIDlet's classes are not this class's, so its screens
 * are read through reflection; keys go in through the emulator's display.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BarSnapIT {
    /**
     * Key codes as the emulator's display takes them: the arrows, FIRE, and the left and right
     * soft keys as negative codes.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Filled by the appender added in launch; job06 and job07 search its text for the requests the
     * MIDlet made.
     */
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The file that sms.outbox names; job08 compares its whole content with the one SMS sent.
     */
    static File outbox;

    @BeforeClass
    public static void launch() throws Exception {
        // A new temporary directory on each run; job03 expects no history at all.
        File home = Files.createTempDirectory("barsnap").toFile();
        System.setProperty("user.home", home.getPath());
        outbox = new File(home, "outbox.txt");
        System.setProperty("sms.outbox", outbox.getPath());
        // Must stay unset for job01, which expects the firmware notice.
        System.clearProperty("video.snapshot.encodings");
        // Keeps only each event's message, in arrival order.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                log.add(event.getMessage());
            }
        });
        start();
    }

    /**
     * Launches the JAR with file record stores; job11 calls this again to check what survives a
     * restart.
     */
    static void start() throws Exception {
        Headless.main(new String[] { "--rms", "file", "--appclasspath", "target/barsnap.jar", "BarSnap" });
        // Any screen whose class or a superclass is named SelectableScreen counts as started.
        waitFor("the MIDlet's first screen", () -> is(screen(), "SelectableScreen"));
    }

    /**
     * A condition that may throw while the screen is still changing.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls up to 200 times, 50 ms apart, so about ten seconds before failing. A RuntimeException,
     * such as a null screen or a cast of a field not yet set, counts as not yet. A checked
     * exception, such as NoSuchFieldException from field, escapes at once instead.
     */
    static void waitFor(String what, Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            try {
                if (check.holds()) {
                    return;
                }
            } catch (RuntimeException notYet) {
            }
            Thread.sleep(50);
        }
        // The message names the screen shown at timeout, to see where the flow stopped.
        throw new AssertionError("timed out waiting for " + what + " on " + screen());
    }

    static DisplayAccess display() {
        // Looked up on each call, so after job11's restart it follows the new MIDlet.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable screen() {
        return display().getCurrent();
    }

    /**
     * Press then release, then 100 ms for the MIDlet to react; callers still waitFor the result.
     */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(100);
    }

    /**
     * Compares names, not Class objects, because the MIDlet's classes come from its own class
     * loader. It walks up the superclasses, and a null object gives false.
     */
    static boolean is(Object object, String className) {
        for (Class<?> c = object == null ? null : object.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first field of that name from the object's class upward, so a subclass field hides
     * one of the same name above it.
     */
    static Object field(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(object);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Matches by name and parameter count only; the arguments are handed to invoke as given.
     */
    static Object call(Object object, String name, Object... args) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(object, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object appStatic(String className, String name) throws Exception {
        // Loads the class through the running MIDlet's loader, so the static read is the one the
        // MIDlet uses.
        Field f = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object[] rows() throws Exception {
        // The items of the screen's itemList; the first row may itself be a list, as on My Pixes.
        return (Object[]) call(field(screen(), "itemList"), "getItems");
    }

    /** Title and message of the info screen shown. */
    static String[] info() throws Exception {
        // The text item holds the title with a leading space, which waitForInfo adds before
        // comparing.
        return new String[] { (String) call(field(screen(), "textItem"), "getText"),
                (String) call(field(screen(), "messageItem"), "getText") };
    }

    static void waitForInfo(final String title, final String message) throws Exception {
        waitFor(title + " " + message, () -> is(screen(), "InfoScreen")
                && Arrays.equals(new String[] { " " + title, message }, info()));
    }

    /**
     * Null when the screen's items list has no selection.
     */
    static String selectedLabel() throws Exception {
        Object item = call(field(screen(), "items"), "getSelectedItem");
        return item == null ? null : (String) call(item, "getText");
    }

    static List<String> menuLabels() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (Object item : (Object[]) call(field(screen(), "items"), "getItems")) {
            labels.add((String) call(item, "getText"));
        }
        return labels;
    }

    /** Menu (right soft key), then the arrows to the item and FIRE. */
    static void choose(String label) throws Exception {
        key(RIGHT_SOFT);
        // The menu screen's selecting flag turns true once the pop-up is open.
        waitFor("the pop-up menu", () -> (Boolean) field(screen(), "selecting"));
        int index = menuLabels().indexOf(label);
        assertTrue(label + " in " + menuLabels(), index >= 0);
        // Steps toward the label, at most 10 keys. With Help, My Pixes, New and Help selected,
        // choosing New gives index 2 against 0, so DOWN twice. With no selection indexOf(null) is
        // -1, so the first key is DOWN.
        for (int i = 0; i < 10 && !label.equals(selectedLabel()); i++) {
            key(index < menuLabels().indexOf(selectedLabel()) ? UP : DOWN);
        }
        assertEquals(label, selectedLabel());
        key(FIRE);
    }

    static void goHome() throws Exception {
        // Up to six left soft keys, 200 ms apart, stopping as soon as the home screen shows.
        for (int i = 0; i < 6 && !is(screen(), "MainForm"); i++) {
            key(LEFT_SOFT);
            Thread.sleep(200);
        }
        waitFor("the home screen", () -> is(screen(), "MainForm"));
    }

    /** The command MicroEmulator put on a soft key of the device. */
    static Command softCommand(String name) {
        // Searches the device's soft buttons by name; job04 reads SOFT1 to find Back.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            if (((SoftButton) button).getName().equals(name)) {
                return ((SoftButton) button).getCommand();
            }
        }
        throw new AssertionError(name);
    }

    static void scan(String picture) throws Exception {
        // Points camera.picture at a picture under the test resources before the viewfinder opens;
        // FIRE then takes the shot.
        System.setProperty("camera.picture", new File("src/test/resources/qr/" + picture).getAbsolutePath());
        choose("New");
        waitFor("the viewfinder", () -> is(screen(), "SnapshotCanvas"));
        key(FIRE);
    }

    static void openMyPixes() throws Exception {
        choose("My Pixes");
        waitFor("My Pixes", () -> is(screen(), "PixListScreen"));
    }

    @Test
    public void job01StartShowsHomeAndTheFirmwareNotice() throws Exception {
        // Started without video.snapshot.encodings: the camera check fails over the home screen.
        waitForInfo("Sorry!", "This device doesn't provide the required firmware.");
        // Dismisses the notice, which lies over the home screen.
        key(LEFT_SOFT);
        waitFor("the home screen", () -> is(screen(), "MainForm"));
        // The home menu lists its entries in this order.
        assertEquals(Arrays.asList("Help", "My Pixes", "New"), menuLabels());
        // The splash label, on the dark blue of the bordered style.
        assertNotNull(field(rows()[0], "image"));
        assertSame(appStatic("StyleSheet", "borderedStyle"), field(screen(), "style"));
        assertEquals(0x08386B, field(field(screen(), "background"), "color"));
        // Laid out for the device's screen, not only its first 128 pixels.
        assertEquals(screen().getWidth(), field(screen(), "width"));
    }

    @Test
    public void job02HelpShowsTheHelpTextAndVersion() throws Exception {
        choose("Help");
        // The help screen's title also carries the leading space that the text item holds.
        waitFor("help", () -> is(screen(), "InfoScreen") && info()[0].equals(" Using BarSnap"));
        String text = info()[1];
        assertTrue(text, text.startsWith("BarSnap reads a bar code"));
        // The text ends with the version and notice lines, then a blank line.
        assertTrue(text, text.endsWith("BarSnap 0.2\n\u00a9 Example Labs 2006-2007\n\n"));
        key(LEFT_SOFT);
        waitFor("the home screen", () -> is(screen(), "MainForm"));
    }

    @Test
    public void job03EmptyHistory() throws Exception {
        openMyPixes();
        // With nothing stored, the first row is this single notice instead of a list.
        assertEquals("** No pixes yet stored.", call(rows()[0], "getText"));
        goHome();
    }

    @Test
    public void job04ScanDecodesThePictureIntoANewEntry() throws Exception {
        // The first scan of this run, so the entry is numbered 1.
        scan("example.png");
        waitFor("the new entry", () -> is(screen(), "PixScreen"));
        assertEquals("Pix n\u00b01", call(screen(), "getTitle"));
        assertEquals("Example", call(rows()[1], "getText"));
        // The menu offered for a decoded entry, in this order.
        assertEquals(Arrays.asList("Site", "Call", "Text me", "Note", "Delete"), menuLabels());
        goHome();

        // No code in the picture.
        scan("blank.png");
        waitForInfo("Sorry!", "Bar code is unreadable. Please, try again.");
        goHome();
        // Back, on the left soft key as the device's back key, opens nothing.
        choose("New");
        waitFor("the viewfinder", () -> is(screen(), "SnapshotCanvas"));
        waitFor("the soft keys", () -> softCommand("SOFT1") != null);
        assertEquals("Back", softCommand("SOFT1").getLabel());
        // Sends the soft key's command straight to the display, as pressing it would.
        display().commandAction(softCommand("SOFT1"), screen());
        waitFor("the home screen", () -> is(screen(), "MainForm"));
        // Neither the blank picture nor Back added an entry, so only the first scan is kept.
        assertEquals(1, ((List<?>) field(screen(), "history")).size());
    }

    @Test
    public void job05HistoryListAndOpeningAnEntry() throws Exception {
        openMyPixes();
        // Row 0 is the list of entries, and its first item is the entry from job04.
        Object row = ((Object[]) call(rows()[0], "getItems"))[0];
        // The entry's text is cut and ends with three dots in the list.
        assertEquals("Example...", call(row, "getText"));
        // Red while the entry has not been sent; job08 checks it turns green.
        assertSame(appStatic("PixListScreen", "lilredIcon"), field(row, "image"));
        key(FIRE);
        waitFor("the entry", () -> is(screen(), "PixScreen"));
        assertEquals("Example", call(rows()[1], "getText"));
        key(LEFT_SOFT);
        waitFor("My Pixes", () -> is(screen(), "PixListScreen"));
        // The Select soft key opens it too.
        key(RIGHT_SOFT);
        waitFor("the entry", () -> is(screen(), "PixScreen"));
    }

    @Test
    public void job06Link() throws Exception {
        choose("Site");
        // The request for the entry's site shows up in the captured log, and the entry stays
        // shown.
        waitFor("the link request", () -> log.toString().contains("http://example.com/a"));
        assertTrue(is(screen(), "PixScreen"));
    }

    @Test
    public void job07Call() throws Exception {
        choose("Call");
        // The call appears as a tel: request in the log.
        waitFor("the call request", () -> log.toString().contains("tel:+15551234567"));
        assertTrue(is(screen(), "PixScreen"));
    }

    @Test
    public void job08SmsIsSentAndTheEntryTurnsGreen() throws Exception {
        choose("Text me");
        waitForInfo("Info:", "SMS sent");
        // One line per SMS: the address, a tab, then the message text.
        assertEquals("sms://+15551234567\tHello\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
        key(LEFT_SOFT);
        waitFor("My Pixes", () -> is(screen(), "PixListScreen"));
        Object row = ((Object[]) call(rows()[0], "getItems"))[0];
        // Sending turned the entry's icon green.
        assertSame(appStatic("PixListScreen", "lilgreenIcon"), field(row, "image"));
    }

    @Test
    public void job09TextShowsHeadingAndBody() throws Exception {
        // Starts on My Pixes, where job08 left off, with the first entry selected.
        key(FIRE);
        waitFor("the entry", () -> is(screen(), "PixScreen"));
        choose("Note");
        waitForInfo("Heading", "Body");
        key(LEFT_SOFT);
        waitFor("the entry", () -> is(screen(), "PixScreen"));
    }

    @Test
    public void job10DeleteRebuildsTheList() throws Exception {
        goHome();
        // Two more scans give entries 2 and 3.
        scan("plain.png");
        waitFor("the second entry", () -> is(screen(), "PixScreen"));
        goHome();
        scan("plain.png");
        waitFor("the third entry", () -> "Pix n\u00b03".equals(call(screen(), "getTitle")));
        goHome();
        openMyPixes();
        // Two DOWNs from the first row select the third entry.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitFor("the third entry", () -> "Pix n\u00b03".equals(call(screen(), "getTitle")));
        choose("Delete");
        waitFor("My Pixes", () -> is(screen(), "PixListScreen"));
        // Two entries are left after deleting the third.
        assertEquals(2, ((Object[]) call(rows()[0], "getItems")).length);
    }

    @Test
    public void job11HistoryIsKeptAcrossRestarts() throws Exception {
        goHome();
        // Left soft on the home screen quits the MIDlet, as job12 checks, before the relaunch.
        key(LEFT_SOFT);
        start();
        // Dismisses the firmware notice shown again on start.
        key(LEFT_SOFT);
        waitFor("the home screen", () -> is(screen(), "MainForm"));
        openMyPixes();
        Object[] items = (Object[]) call(rows()[0], "getItems");
        assertEquals(2, items.length);
        assertEquals("Example...", call(items[0], "getText"));
        // The sent state of the first entry was stored with it, so its icon is still green.
        assertSame(appStatic("PixListScreen", "lilgreenIcon"), field(items[0], "image"));
        // The plain note's text is cut the same way in the list.
        assertEquals("Just a plain no...", call(items[1], "getText"));
        assertSame(appStatic("PixListScreen", "lilredIcon"), field(items[1], "image"));
        // Deleting both leaves the list for the home screen.
        for (int i = 0; i < 2; i++) {
            key(FIRE);
            waitFor("an entry", () -> is(screen(), "PixScreen"));
            choose("Delete");
            // Gives the list time to rebuild before the next FIRE.
            Thread.sleep(300);
        }
        waitFor("the home screen", () -> is(screen(), "MainForm"));
    }

    @Test
    public void job12BackOnTheHomeScreenQuits() throws Exception {
        // The static is read through the MIDlet's own loader, as in appStatic.
        final Field midlet = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("AppContext").getDeclaredField("midlet");
        midlet.setAccessible(true);
        // Taken before quitting, while the home screen still holds the dispatcher.
        Object dispatcher = field(screen(), "dispatcher");
        key(LEFT_SOFT);
        waitFor("the MIDlet to end", () -> midlet.get(null) == null);
        // Quitting also cleared the dispatcher's worker.
        assertNull(field(dispatcher, "worker"));
    }
}
