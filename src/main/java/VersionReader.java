public class VersionReader extends CodeSpec {

    private static final int[] versionBits = new int[]{};
    private static final char[] codeWordSizes = new char[]{};
    private static final int[] charCountBits = new int[]{
            0, 7, 7, 7, 7,
            7, 0, 0, 0, 0,
            0, 0, 0, 3, 3,
            3, 3, 3, 3, 3
    };
    private static final char[][][] blockTable = new char[][][]{};

    @Override
    public char[] getCodewords(int version) {
        if (version < 21) {
            return VersionTables.charTables[version-1];
        }
        return null;
    }

    @Override
    public short[] getAlignmentPositions(int version) {
        if (version < 21) {
            return VersionTables.shortTables[version - 1];
        }
        return null;
    }

    // Accepts the first known pattern that differs from versionInfo in at most 3 bits.
    @Override
    public int decodeVersion(int versionInfo) throws DetectionException {
        int possibleVersion;
        for (possibleVersion = 0; possibleVersion < versionBits.length; possibleVersion++) {
            int diff = versionBits[possibleVersion] ^  versionInfo;
            int bitsDiffering = 0;
            while (diff != 0) {
                if ((diff & 1) == 1) {
                    bitsDiffering++;
                    if (bitsDiffering > 3){
                        break;
                    }
                }
                diff >>= 1;
            }
            if (bitsDiffering <= 3){
                return possibleVersion + 7;
            }
        }
        throw new DetectionException("Unable to read version info");
    }

    @Override
    public char[] getBlockCodewords(int version, int ecLevel) {
        return blockTable[version][ecLevel];
    }

    @Override
    public int getTotalCodewords(int version) {
        return codeWordSizes[version];
    }

    @Override
    public int getDataBlocks(int ecLevel) {
        return charCountBits[ecLevel];
    }
}
