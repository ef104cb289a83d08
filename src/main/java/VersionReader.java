/**
 * Supplies per-version data for versions 1 to 20 as overrides of CodeSpec: error correction
 * codewords and alignment positions come from VersionTables, while block layouts, total codewords
 * and remainder bits come from the tables held here. decodeVersion maps a read version bit pattern
 * to a version from 7 to 40 by counting how many bits differ from each known pattern. The tables
 * use different indexing, some by version and some by version minus one, so each getter applies
 * its own offset.
 */
public class VersionReader extends CodeSpec {

    // Version information of versions 7 to 40, in that order.
    private static final int[] versionBits = new int[]{
            0x07C94, 0x085BC, 0x09A99, 0x0A4D3, 0x0BBF6, 0x0C762,
            0x0D847, 0x0E60D, 0x0F928, 0x10B78, 0x1145D, 0x12A17,
            0x13532, 0x149A6, 0x15683, 0x168C9, 0x177EC, 0x18EC4,
            0x191E1, 0x1AFAB, 0x1B08E, 0x1CC1A, 0x1D33F, 0x1ED75,
            0x1F250, 0x209D5, 0x216F0, 0x228BA, 0x2379F, 0x24B0B,
            0x2542E, 0x26A64, 0x27541, 0x28C69
    };
    // Total codewords of versions 1 to 20, indexed by version.
    private static final char[] totalCodewords = new char[]{
            0, 26, 44, 70, 100, 134, 172, 196, 242, 292, 346,
            404, 466, 532, 581, 655, 733, 815, 901, 991, 1085
    };
    // Remainder bits of versions 1 to 20, read by getRemainderBits.
    private static final int[] remainderBits = new int[]{
            0, 7, 7, 7, 7,
            7, 0, 0, 0, 0,
            0, 0, 0, 3, 3,
            3, 3, 3, 3, 3
    };
    // Error correction blocks, indexed by version, then by the format's level bits (M, L, H, Q):
    // count and data codewords of the blocks, then of the longer blocks where there are any.
    private static final char[][][] blockTable = new char[][][]{
            {},
            {{1,16}, {1,19}, {1,9}, {1,13}},
            {{1,28}, {1,34}, {1,16}, {1,22}},
            {{1,44}, {1,55}, {2,13}, {2,17}},
            {{2,32}, {1,80}, {4,9}, {2,24}},
            {{2,43}, {1,108}, {2,11,2,12}, {2,15,2,16}},
            {{4,27}, {2,68}, {4,15}, {4,19}},
            {{4,31}, {2,78}, {4,13,1,14}, {2,14,4,15}},
            {{2,38,2,39}, {2,97}, {4,14,2,15}, {4,18,2,19}},
            {{3,36,2,37}, {2,116}, {4,12,4,13}, {4,16,4,17}},
            {{4,43,1,44}, {2,68,2,69}, {6,15,2,16}, {6,19,2,20}},
            {{1,50,4,51}, {4,81}, {3,12,8,13}, {4,22,4,23}},
            {{6,36,2,37}, {2,92,2,93}, {7,14,4,15}, {4,20,6,21}},
            {{8,37,1,38}, {4,107}, {12,11,4,12}, {8,20,4,21}},
            {{4,40,5,41}, {3,115,1,116}, {11,12,5,13}, {11,16,5,17}},
            {{5,41,5,42}, {5,87,1,88}, {11,12,7,13}, {5,24,7,25}},
            {{7,45,3,46}, {5,98,1,99}, {3,15,13,16}, {15,19,2,20}},
            {{10,46,1,47}, {1,107,5,108}, {2,14,17,15}, {1,22,15,23}},
            {{9,43,4,44}, {5,120,1,121}, {2,14,19,15}, {17,22,1,23}},
            {{3,44,11,45}, {3,113,4,114}, {9,13,16,14}, {17,21,4,22}},
            {{3,41,13,42}, {3,107,5,108}, {15,15,10,16}, {15,24,5,25}}
    };

    @Override
    public char[] getEcCodewords(int version) {
        // The tables stop at version 20, so versions 21 and above get null; the version must be at
        // least 1 because the row is version minus one.
        if (version < 21) {
            return VersionTables.ecCodewords[version-1];
        }
        return null;
    }

    @Override
    public short[] getAlignmentPositions(int version) {
        if (version < 21) {
            // Row is version minus one, so version 7, for example, gives {6, 22, 38}.
            return VersionTables.alignmentPositions[version - 1];
        }
        return null;
    }

    // Accepts the first known pattern that differs from versionInfo in at most 3 bits.
    @Override
    public int decodeVersion(int versionInfo) throws DetectionException {
        int possibleVersion;
        for (possibleVersion = 0; possibleVersion < versionBits.length; possibleVersion++) {
            // The XOR leaves a 1 wherever the read bits and this candidate disagree, so counting
            // its set bits gives how many bits differ.
            int diff = versionBits[possibleVersion] ^  versionInfo;
            int bitsDiffering = 0;
            while (diff != 0) {
                if ((diff & 1) == 1) {
                    bitsDiffering++;
                    // Counting stops once the count passes 3, because the candidate is rejected
                    // anyway; the count of 4 then fails the check below.
                    if (bitsDiffering > 3){
                        break;
                    }
                }
                diff >>= 1;
            }
            if (bitsDiffering <= 3){
                // Index 0 is version 7, so reading 0x07C97, which is two bits off the first
                // pattern, returns 7.
                return possibleVersion + 7;
            }
        }
        // Reached when every one of the 34 patterns differs in 4 or more bits.
        throw new DetectionException("Unable to read version info");
    }

    @Override
    public char[] getBlockCodewords(int version, int ecLevel) {
        // Row 0 is empty so the version indexes directly; version 5 with level index 2 gives
        // {2,11,2,12}, meaning two blocks of 11 data codewords and two of 12.
        return blockTable[version][ecLevel];
    }

    @Override
    public int getTotalCodewords(int version) {
        // Indexed directly by version; index 0 holds 0, and version 1 gives 26.
        return totalCodewords[version];
    }

    @Override
    public int getRemainderBits(int version) {
        // Unlike totalCodewords, this table is indexed by version minus one, so version 1 reads
        // the first entry, 0, and version 2 reads 7.
        return remainderBits[version - 1];
    }
}
