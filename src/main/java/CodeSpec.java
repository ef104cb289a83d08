/**
 * Abstract per-version tables that the detector and decoder rely on: error-correction and block
 * codeword counts, alignment positions, total codewords and remainder bits, and decoding of the
 * version bits, which throws DetectionException when they do not decode.
 */
public abstract class CodeSpec {

    public abstract char[] getEcCodewords(int version);
    public abstract short[] getAlignmentPositions(int version);
    public abstract int decodeVersion(int bits) throws DetectionException;

    public abstract char[] getBlockCodewords(int version, int ecLevel);
    public abstract int getTotalCodewords(int version);
    public abstract int getRemainderBits(int version);

    /**
     * Picks the character-count field width from the mode and the version range 1–9, 10–26 or 27
     * and up; e.g. mode 2 at version 10 gives 11 bits, and unlisted modes give 8 or 16.
     */
    public static int getCharCountBits(int version, int mode) {
        final int bits;
        switch (mode) {
        case 1:
             bits = version <= 9 ? 10 : version <= 26 ? 12 : 14;
             break;
        case 2:
             bits = version <= 9 ? 9 : version <= 26 ? 11 : 13;
             break;
        case 8:
             bits = version <= 9 ? 8 : version <= 26 ? 10 : 12;
             break;
        default:
             bits = version <= 9 ? 8 : 16;
             break;
        }
        return bits;
    }

}
