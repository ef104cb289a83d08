import java.io.ByteArrayOutputStream;

/**
 * Turns the module grid that Detector samples (bars[x][y], x the column, y the row, true dark)
 * into the payload bytes: format information, unmasking, codewords read around the function
 * patterns, the blocks de-interleaved and corrected by Reed-Solomon, then the data segments.
 */
public class GridEncoder {
    private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    private final boolean[][] bars;
    private final CodeSpec spec;
    private final int size;
    private final int version;

    public GridEncoder(boolean[][] bars, CodeSpec spec) {
        this.bars = bars;
        this.spec = spec;
        this.size = bars.length;
        this.version = (size - 17) / 4;
    }

    public byte[] decode() throws DetectionException {
        // Format: 2 bits of error correction level, then 3 bits of mask pattern.
        int format = readFormat();
        int ecLevel = format >> 3;
        MaskPattern mask = MaskPattern.PATTERNS[format & 7];
        boolean[][] function = functionModules();

        // Codewords run in pairs of columns from the right, up and down in turn, skipping the
        // vertical timing pattern; within a pair the right module comes first.
        int total = spec.getTotalCodewords(version);
        byte[] codewords = new byte[total];
        int bit = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            boolean upward = ((right + 1) & 2) == 0;
            for (int i = 0; i < size; i++) {
                int y = upward ? size - 1 - i : i;
                for (int x = right; x >= right - 1; x--) {
                    if (function[x][y] || bit >= total * 8) {
                        continue;
                    }
                    if (bars[x][y] != (mask.maskBit(x, y) == 1)) {
                        codewords[bit >> 3] |= 0x80 >> (bit & 7);
                    }
                    bit++;
                }
            }
        }

        // Blocks: the data codewords are interleaved first, then the error correction codewords.
        int ecCount = spec.getEcCodewords(version)[ecLevel];
        char[] groups = spec.getBlockCodewords(version, ecLevel);
        int blockCount = 0;
        for (int g = 0; g < groups.length; g += 2) {
            blockCount += groups[g];
        }
        byte[][] data = new byte[blockCount][];
        byte[][] parity = new byte[blockCount][ecCount];
        int dataCount = 0;
        for (int g = 0, b = 0; g < groups.length; g += 2) {
            for (int n = 0; n < groups[g]; n++, b++) {
                data[b] = new byte[groups[g + 1]];
                dataCount += groups[g + 1];
            }
        }
        int pos = 0;
        for (int i = 0; i < data[blockCount - 1].length; i++) {
            for (int b = 0; b < blockCount; b++) {
                if (i < data[b].length) {
                    data[b][i] = codewords[pos++];
                }
            }
        }
        for (int i = 0; i < ecCount; i++) {
            for (int b = 0; b < blockCount; b++) {
                parity[b][i] = codewords[pos++];
            }
        }
        ReedSolomon rs = new ReedSolomon(8, 0x11D, 0, 1);
        BitBuffer buffer = new BitBuffer(dataCount * 8);
        for (int b = 0; b < blockCount; b++) {
            try {
                rs.decode(data[b], 0, data[b].length, parity[b], 0, ecCount, null, 0);
            } catch (RuntimeException e) {
                throw new DetectionException("Too many errors in block " + b);
            }
            buffer.writeBytes(data[b], 0, data[b].length);
        }
        return readSegments(buffer, dataCount * 8);
    }

    /**
     * Reads the segments until the terminator (mode 0) or the end of the data bits.
     */
    private byte[] readSegments(BitBuffer buffer, int bits) throws DetectionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (bits >= 4) {
            int mode = buffer.readBits(4);
            bits -= 4;
            if (mode == 0) {
                break;
            }
            if (mode != 1 && mode != 2 && mode != 4 && mode != 8) {
                throw new DetectionException("Unknown mode " + mode);
            }
            int countBits = CodeSpec.getCharCountBits(version, mode);
            int count = buffer.readBits(countBits);
            bits -= countBits;
            if (mode == 1) {
                // Numeric: three digits in 10 bits, the last two in 7 or one in 4.
                for (; count > 0; count -= 3) {
                    int digits = count >= 3 ? 3 : count;
                    int width = digits * 3 + 1;
                    byte[] value = Integer.toString(buffer.readBits(width) + 1000).getBytes();
                    bits -= width;
                    out.write(value, 4 - digits, digits);
                }
            } else if (mode == 2) {
                // Alphanumeric: two characters in 11 bits, a last single one in 6.
                for (; count > 0; count -= 2) {
                    if (count >= 2) {
                        int value = buffer.readBits(11);
                        bits -= 11;
                        out.write(ALPHANUMERIC.charAt(value / 45));
                        out.write(ALPHANUMERIC.charAt(value % 45));
                    } else {
                        out.write(ALPHANUMERIC.charAt(buffer.readBits(6)));
                        bits -= 6;
                    }
                }
            } else if (mode == 4) {
                for (; count > 0; count--) {
                    out.write(buffer.readBits(8));
                    bits -= 8;
                }
            } else {
                // Kanji: 13 bits a character, written back as its two Shift_JIS bytes.
                for (; count > 0; count--) {
                    int value = buffer.readBits(13);
                    bits -= 13;
                    int sjis = ((value / 0xC0) << 8) | (value % 0xC0);
                    sjis += sjis < 0x1F00 ? 0x8140 : 0xC140;
                    out.write(sjis >> 8);
                    out.write(sjis & 0xFF);
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads the copy beside the top-left finder, or the split copy beside the other two when the
     * first is past correction. Returns the 5 data bits.
     */
    private int readFormat() throws DetectionException {
        int[] first = new int[15];
        int[] second = new int[15];
        for (int i = 0; i < 15; i++) {
            int x = i < 8 ? 8 : i == 8 ? 7 : 14 - i;
            int y = i < 6 ? i : i < 8 ? i + 1 : 8;
            first[i] = formatBit(x, y, i);
            second[i] = i < 8 ? formatBit(size - 1 - i, 8, i) : formatBit(8, size - 15 + i, i);
        }
        int[][] copies = new int[][] { first, second };
        for (int k = 0; k < copies.length; k++) {
            try {
                BchDecoder.correctErrors(copies[k]);
                int format = 0;
                for (int i = 14; i >= 10; i--) {
                    format = (format << 1) | copies[k][i];
                }
                return format;
            } catch (RuntimeException e) {
            }
        }
        throw new DetectionException("Unable to read format info");
    }

    // Format bits are stored XOR 0x5412.
    private int formatBit(int x, int y, int i) {
        return (bars[x][y] ? 1 : 0) ^ ((0x5412 >> i) & 1);
    }

    /**
     * Marks the finders with their separators and the format areas, the timing patterns, the
     * alignment patterns and, from version 7, the version information.
     */
    private boolean[][] functionModules() {
        boolean[][] function = new boolean[size][size];
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                function[x][y] = x == 6 || y == 6
                        || (x < 9 && (y < 9 || y >= size - 8))
                        || (x >= size - 8 && y < 9)
                        || (version >= 7 && ((x >= size - 11 && x < size - 8 && y < 6)
                                || (y >= size - 11 && y < size - 8 && x < 6)));
            }
        }
        // Version 1 has no alignment pattern; the corners beside the finders have none either.
        short[] positions = spec.getAlignmentPositions(version);
        int last = positions.length - 1;
        for (int i = 0; version > 1 && i <= last; i++) {
            for (int j = 0; j <= last; j++) {
                if ((i == 0 && (j == 0 || j == last)) || (i == last && j == 0)) {
                    continue;
                }
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        function[positions[i] + dx][positions[j] + dy] = true;
                    }
                }
            }
        }
        return function;
    }
}
