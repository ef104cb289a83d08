import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The rules that the jobs rest on, on the app's classes as they are: MicroEmulator runs the
 * MIDlet with the system class loader (memory RMS), so fonts, screens and record stores work here.
 */
public class PartsTest {
    @BeforeClass
    public static void emulator() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "BarSnap" });
        for (int i = 0; i < 100 && AppContext.getScreen() == null; i++) {
            Thread.sleep(50);
        }
    }

    static TimedText entry(int timestamp, String text) {
        TimedText entry = new TimedText(text);
        entry.timestamp = timestamp;
        return entry;
    }

    @Test
    public void popupMenuCommandsAndKeys() throws Exception {
        final StringBuffer chosen = new StringBuffer();
        SelectableScreen screen = new SelectableScreen("T", StyleSheet.bodyStyle) {
            public boolean handleItem(ImageBanner item) {
                chosen.append(item.getText());
                return true;
            }
        };
        screen.addItem(new ImageBanner("One", null));
        screen.addItem(new ImageBanner("Two", null));
        screen.openScreen();
        for (int i = 0; i < 100 && !screen.isShown(); i++) {
            Thread.sleep(50);
        }
        // Menu (a BACK command) is on the right soft key; in the pop-up, Cancel is on the left.
        screen.keyPressed(-7);
        screen.keyPressed(-6);
        assertEquals("", chosen.toString());
        screen.keyPressed(-7);
        // Painted, the pop-up selects its first item.
        screen.paint(Image.createImage(128, 128).getGraphics());
        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        assertEquals("Two", chosen.toString());
        // Select (the right soft key) acts on the selected item too.
        screen.keyPressed(-7);
        screen.keyPressed(screen.getKeyCode(Canvas.UP));
        screen.keyPressed(-7);
        assertEquals("TwoOne", chosen.toString());
        screen.returnToPrevious();
        // The pop-up takes any item, each once.
        PopupMenu menu = new PopupMenu(screen, StyleSheet.cursorStyle);
        ImageBanner banner = new ImageBanner("Three", null);
        menu.addItem(new WrappedLabel(null, "label"));
        menu.addItem(banner);
        menu.addItem(banner);
        assertEquals(2, menu.getItemCount());
    }

    @Test
    public void listsForgetARemovedSelection() {
        SelectionList list = new SelectionList(true);
        ImageBanner item = new ImageBanner("One", null);
        list.addItem(new WrappedLabel(null, "plain"));
        list.addItem(item);
        list.measure(128, 128);
        assertSame(item, list.getSelectedItem());
        // No selectable item is left: leaving focus no longer reaches for the removed one.
        list.removeItem(1);
        assertEquals(null, list.getSelectedItem());
        list.exitFocus(null);
        list.addItem(item);
        list.measure(128, 128);
        assertSame(item, list.getSelectedItem());
        list.removeAll();
        assertEquals(null, list.getSelectedItem());
    }

    @Test
    public void screensStackThroughOpenAndReturn() {
        MenuScreen home = AppContext.getScreen();
        SelectableScreen first = new SelectableScreen("1", StyleSheet.bodyStyle);
        SelectableScreen second = new SelectableScreen("2", StyleSheet.bodyStyle);
        first.openScreen();
        second.openScreen();
        // Reopening the screen shown keeps its first return target.
        second.openScreen();
        second.returnToPrevious();
        assertSame(first, AppContext.getScreen());
        first.onBack();
        assertSame(home, AppContext.getScreen());
    }

    @Test
    public void textWrapping() {
        Font font = Font.getDefaultFont();
        int w = font.stringWidth("abcdef");
        assertArrayEquals(new String[] { "ab cd" }, TextWrapper.wrap("ab cd", font, w * 2, w * 2));
        assertArrayEquals(new String[] { "ab", "cd" }, TextWrapper.wrap("ab\ncd", font, w * 2, w * 2));
        // Words move whole to the next line, and the space goes to neither.
        String[] lines = TextWrapper.wrap("abcd efgh ijkl", font, w, w);
        assertArrayEquals(new String[] { "abcd", "efgh", "ijkl" }, lines);
        // A word wider than the line is cut.
        lines = TextWrapper.wrap("abcdefghijklmnop", font, w, w);
        assertTrue(Arrays.toString(lines), lines.length >= 3);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) < w);
        }
        assertEquals("abcdefghijklmnop", String.join("", lines));
        // A character cut off a word counts on its new line; one wider than the line stands alone.
        int narrow = font.stringWidth("iiiiiW") + 1;
        lines = TextWrapper.wrap("iiiiiWiiiiiiiiiiiiiiii", font, narrow, narrow);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) < narrow);
        }
        assertArrayEquals(new String[] { "W", "W" }, TextWrapper.wrap("WW", font, font.charWidth('W') - 1, font.charWidth('W') - 1));
    }

    @Test
    public void entryFormat() {
        assertArrayEquals(new String[] { "Hello", "abc" }, new TimedText("05Hello03abc").lines);
        // 00: 255 characters, and the line goes on.
        char[] long255 = new char[255];
        Arrays.fill(long255, 'x');
        String x255 = new String(long255);
        assertArrayEquals(new String[] { x255 + "yz", "A" }, new TimedText("00" + x255 + "02yz01A").lines);
        // Not in the format: one line, as it is.
        assertArrayEquals(new String[] { "Just a note" }, new TimedText("Just a note").lines);
        assertArrayEquals(new String[] { "05abc" }, new TimedText("05abc").lines);
        assertEquals(0, new TimedText("01a").revision);
    }

    @Test
    public void historyStoresAreVersionedAndOrderedByTime() throws Exception {
        PixelList history = new PixelList();
        history.removeAllElements();
        history.addElement(entry(100, "01a"));
        history.addElement(entry(300, "01c"));
        history.save();
        int entries = new PixelList().size();
        assertEquals(2, entries);
        // New entries are stamped now: after both, and after an equal stamp.
        history.addEntry("01d");
        history.addEntry("01e");
        PixelList read = new PixelList();
        assertEquals(4, read.size());
        assertEquals("d", ((TimedText) read.elementAt(2)).lines[0]);
        assertEquals("e", ((TimedText) read.elementAt(3)).lines[0]);
        ((TimedText) read.elementAt(0)).revision = 1;
        read.removeEntry((TimedText) read.elementAt(1));
        read.save();
        String[] stores = RecordStore.listRecordStores();
        int count = 0;
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].startsWith("pixes")) {
                count++;
            }
        }
        // Each save leaves only its own version.
        assertEquals(1, count);
        PixelList again = new PixelList();
        assertEquals(3, again.size());
        assertEquals(1, ((TimedText) again.elementAt(0)).revision);
        assertEquals("d", ((TimedText) again.elementAt(1)).lines[0]);
    }

    @Test
    public void recordStoreStreamsSpanRecords() throws Exception {
        byte[] data = new byte[RecordStoreOutputStream.MAX_RECORD_SIZE * 2 + 1000];
        new java.util.Random(7).nextBytes(data);
        DataOutputStream out = new DataOutputStream(new RecordStoreOutputStream("streams"));
        out.write(data, 0, 5);
        out.write(data, 5, data.length - 5);
        out.close();
        RecordStore store = RecordStore.openRecordStore("streams", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new RecordStoreInputStream("streams"));
        assertEquals(data.length, in.available());
        byte[] back = new byte[data.length];
        in.readFully(back);
        assertArrayEquals(data, back);
        assertEquals(-1, in.read());
        in.close();
        // A reset goes back to the mark: one set before the first read, or one in the last
        // record after reading to the end.
        in = new DataInputStream(new RecordStoreInputStream("streams"));
        in.mark(0);
        in.readFully(back, 0, 10);
        in.reset();
        assertEquals(data[0], in.readByte());
        in.skip(data.length - 101);
        in.mark(0);
        in.readFully(back, 0, 100);
        assertEquals(-1, in.read());
        in.reset();
        assertEquals(100, in.available());
        assertEquals(data[data.length - 100], in.readByte());
        in.close();
    }

    @Test
    public void dispatcherHandlesEveryPost() throws Exception {
        final Vector<Object> handled = new Vector<Object>();
        final ItemCallback record = new ItemCallback() {
            public void accept(Object parameter, int value) {
                if (value < 0) {
                    throw new RuntimeException("failed");
                }
                handled.addElement(parameter);
            }
        };
        // A first event that fails does not end the worker.
        EventDispatcher dispatcher = new EventDispatcher();
        dispatcher.post(new Node(-1, "failing", record));
        dispatcher.post(new Node(1, "next", record));
        waitForSize(handled, 1);
        dispatcher.stop();
        // Two threads posting at once, the first post among them: both are handled.
        for (int round = 0; round < 200; round++) {
            handled.removeAllElements();
            final EventDispatcher both = new EventDispatcher();
            Thread other = new Thread() {
                public void run() {
                    both.post(new Node(1, "other", record));
                }
            };
            other.start();
            both.post(new Node(1, "this", record));
            other.join();
            waitForSize(handled, 2);
            both.stop();
        }
    }

    static void waitForSize(Vector<?> handled, int size) throws Exception {
        for (int i = 0; i < 100 && handled.size() < size; i++) {
            Thread.sleep(10);
        }
        assertEquals(size, handled.size());
    }

    @Test
    public void smsSenderSendsThePayloadSetBeforeItStarts() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        outbox.deleteOnExit();
        System.setProperty("sms.outbox", outbox.getPath());
        final boolean[] sent = new boolean[1];
        SmsSender sender = new SmsSender("+15551234567", "text") {
            public void onSent(boolean ok) {
                sent[0] = ok;
            }
        };
        sender.payload = "binary".getBytes();
        sender.start();
        sender.join();
        assertTrue(sent[0]);
        assertEquals("sms://+15551234567\tbinary\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
    }

    @Test
    public void packedSecondsAndDisplay() {
        // Seconds count from 1 January 1990, a Monday.
        DateTime start = new DateTime(0);
        assertEquals("Lundi, 1 Janvier 1990 0h00", start.toDisplayString());
        // 29 February 2000, a leap day of a century year, then the day after.
        DateTime leap = new DateTime(320630400 + 13 * 3600 + 5 * 60);
        assertEquals("Mardi, 29 F\u00e9vrier 2000 13h05", leap.toDisplayString());
        assertEquals(320630400 + 13 * 3600 + 5 * 60, leap.toSeconds());
        assertEquals("Mercredi, 1 Mars 2000 0h00", new DateTime(320716800).toDisplayString());
        // 31 December 2026 23:59:59, then the new year.
        assertEquals("2026.12.31-23:59:59", new DateTime(1167609599).toString());
        assertEquals("Vendredi, 1 Janvier 2027 0h00", new DateTime(1167609600).toDisplayString());
        // 2100 is no leap year; past 2^31 seconds the packed count is read as unsigned.
        assertEquals("Lundi, 1 Mars 2100 0h00", new DateTime((int) 3476390400L).toDisplayString());
    }
}
