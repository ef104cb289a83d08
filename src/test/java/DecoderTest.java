/*
 * Checks the decoding path on real pictures: grid wraps an image as a PixelSource so Detector
 * samples its module grid, and decode runs GridEncoder on it. Some tests damage the grid with flip
 * to check how far format and codeword errors are corrected, and assertUnreadable expects the
 * failure past that.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The rules the scan job rests on: Detector samples the grid of a picture made with qrencode (or,
 * for the masks, with an encoder that can be told the mask), GridEncoder reads it.
 */
public class DecoderTest {
    private static final CodeSpec SPEC = new VersionReader();

    static boolean[][] grid(String picture) throws Exception {
        // getRGB fills the caller's array for Detector, one row at a time.
        final BufferedImage image = ImageIO.read(DecoderTest.class.getResource("/qr/" + picture));
        return new Detector(new PixelSource() {
            public void readRow(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
                image.getRGB(x, y, width, height, rgb, offset, scanlength);
            }

            public int getWidth() {
                return image.getWidth();
            }

            public int getHeight() {
                return image.getHeight();
            }
        }, SPEC).getGrid();
    }

    static String decode(boolean[][] bars) throws Exception {
        // ISO-8859-1 maps each decoded byte to one char, so byte mode text compares as written.
        return new String(new GridEncoder(bars, SPEC).decode(), "ISO-8859-1");
    }

    /**
     * Inverts an inclusive rectangle of modules; x is the column, y the row.
     */
    static void flip(boolean[][] bars, int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                bars[x][y] = !bars[x][y];
            }
        }
    }

    /**
     * Passes only on DetectionException; a decode that succeeds fails with the text it read.
     */
    static void assertUnreadable(boolean[][] bars) throws Exception {
        try {
            fail("read " + decode(bars));
        } catch (DetectionException expected) {
        }
    }

    @Test
    public void everyMaskPatternIsTakenOff() throws Exception {
        for (int mask = 0; mask < 8; mask++) {
            assertEquals("Mask " + mask, decode(grid("mask" + mask + ".png")));
        }
    }

    @Test
    public void eachDataModeIsRead() throws Exception {
        assertEquals("0123456789012", decode(grid("numeric.png")));
        assertEquals("HELLO WORLD 42", decode(grid("alphanumeric.png")));
        // Kanji come back as their Shift_JIS bytes.
        assertArrayEquals(new byte[] { (byte) 0x8a, (byte) 0xbf, (byte) 0x8e, (byte) 0x9a, (byte) 0x83, 0x65, (byte) 0x83, 0x58, (byte) 0x83, 0x67 },
                new GridEncoder(grid("kanji.png"), SPEC).decode());
    }

    @Test
    public void versionInformationIsReadWhateverTheTurn() throws Exception {
        // Version 7 is 17 + 4 × 7 = 45 modules wide, whether the code is turned or tilted.
        String[] pictures = { "v7.png", "v7r90.png", "v7r180.png", "v7r270.png", "v7t5.png" };
        for (int i = 0; i < pictures.length; i++) {
            boolean[][] bars = grid(pictures[i]);
            assertEquals(pictures[i], 45, bars.length);
            assertEquals(pictures[i], "07Example", decode(bars));
        }
        // Version 10 is 17 + 4 × 10 = 57 modules wide.
        assertEquals(57, grid("v10.png").length);
        assertEquals("07Example", decode(grid("v10.png")));
    }

    @Test
    public void smallCodesTiltedFiveDegrees() throws Exception {
        assertEquals("0123456789012", decode(grid("v1t5.png")));
        assertEquals("07Example", decode(grid("v2t5.png")));
    }

    @Test
    public void formatInformationWithErrors() throws Exception {
        // Version 2 is 25 modules wide. The first copy runs down column 8 from row 0, so the first
        // flip hits its first three bits.
        boolean[][] bars = grid("v2h.png");
        // Three wrong bits in the copy beside the top-left finder are corrected.
        flip(bars, 8, 0, 8, 2);
        assertEquals("07Example", decode(bars));
        // Past correction there, the copy beside the other two finders is read.
        flip(bars, 8, 3, 8, 5);
        // Rows 3 to 5 and columns 0 and 1 of row 8 make eight wrong bits in the first copy. The
        // second copy, along row 8 from column 24 leftward, is still whole.
        flip(bars, 0, 8, 1, 8);
        assertEquals("07Example", decode(bars));
        // Columns 17 to 22 are six bits of the second copy, so neither copy can be read now.
        flip(bars, 17, 8, 22, 8);
        assertUnreadable(bars);
    }

    @Test
    public void codewordErrorsInInterleavedBlocks() throws Exception {
        // Version 5-Q: four blocks of 15 and 16 data codewords, 18 error correction codewords each.
        boolean[][] bars = grid("v5q.png");
        // A 4 by 16 block of 64 modules spread over the interleaved blocks is still corrected.
        flip(bars, 33, 21, 36, 36);
        assertEquals("07Example1AHSite|http://example.com/a", decode(bars));
        // A 28 by 20 block of 560 more modules is past correction.
        flip(bars, 9, 9, 36, 28);
        assertUnreadable(bars);
    }

    @Test
    public void noCodeInThePicture() throws Exception {
        try {
            // Detector throws on a picture without a code, before any grid is made.
            grid("blank.png");
            fail();
        } catch (DetectionException expected) {
        }
    }
}
