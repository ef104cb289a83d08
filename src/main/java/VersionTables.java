public class VersionTables {
    // Error correction codewords per block of versions 1 to 20, by the format's level bits (M, L, H, Q).
    public static final char[][] ecCodewords =   new char[][]{
            {10, 7, 17, 13},
            {16, 10, 28, 22},
            {26, 15, 22, 18},
            {18, 20, 16, 26},
            {24, 26, 22, 18},
            {16, 18, 28, 24},
            {18, 20, 26, 18},
            {22, 24, 26, 22},
            {22, 30, 24, 20},
            {26, 18, 28, 24},
            {30, 20, 24, 28},
            {22, 24, 28, 26},
            {22, 26, 22, 24},
            {24, 30, 24, 20},
            {24, 22, 24, 30},
            {28, 24, 30, 24},
            {28, 28, 28, 28},
            {26, 30, 28, 28},
            {26, 28, 26, 26},
            {26, 28, 28, 30}
    };
    // Alignment pattern positions of versions 1 to 20; version 1 has none and holds the pair that
    // Detector expects, 3 modules inside the finder centres.
    public static final short[][] alignmentPositions = new short[][]{
            {6, 14},
            {6, 18},
            {6, 22},
            {6, 26},
            {6, 30},
            {6, 34},
            {6, 22, 38},
            {6, 24, 42},
            {6, 26, 46},
            {6, 28, 50},
            {6, 30, 54},
            {6, 32, 58},
            {6, 34, 62},
            {6, 26, 46, 66},
            {6, 26, 48, 70},
            {6, 26, 50, 74},
            {6, 30, 54, 78},
            {6, 30, 56, 82},
            {6, 30, 58, 86},
            {6, 34, 62, 90}
    };
}
