/**
 * Mask Patterns
 */
public interface MaskPattern {
    /**
     * Eight masks indexed 0 to 7. Each maskBit returns 1 where the mask applies at (x, y) and 0
     * elsewhere.
     */
    static MaskPattern[] PATTERNS = new MaskPattern[] {
        new MaskPattern() {
            public int maskBit(int x, int y) {
                return (x + y) % 2 == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                return y % 2 == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                return x % 3 == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                return (x + y) % 3 == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                // y>>1 halves y; at x=4, y=3 this gives 1+1=2, which is even, so the result is 1.
                return ((y >> 1) + (x / 3)) % 2 == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                int temp = x * y;
                // temp & 1 equals temp % 2 for non-negative products; at x=2, y=3, temp=6 gives
                // 0+0, so the result is 1.
                return (temp & 1) + (temp % 3) == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                int temp = x * y;
                return ((temp % 2) + (temp % 3)) % 2 == 0? 0x1 : 0x0;
            }
        },
        new MaskPattern() {
            public int maskBit(int x, int y) {
                return (((x + y) % 2) + (x * y) % 3) % 2 == 0? 0x1 : 0x0;
            }
        }
    };
    /**
     * Every implementation above returns only 0 or 1.
     */
    int maskBit(int x,int y);
}
