/**
 * Integer helpers. isqrt builds a 16-bit root one bit at a time as t walks from 0x8000 down to 1:
 * a trial made from the running remainder and the bit mask is subtracted from x, and a
 * non-negative difference sets t in root. A negative difference is carried on by the inner loop,
 * which shifts it and adds the next trial until a step comes out non-negative. It returns once t
 * reaches zero. abs negates negative inputs.
 */
public class IntMath {
    // Bitwise non-restoring square root producing a 16-bit result
    public static int isqrt(int x) {
        int bit = 0x40000000;
        int y = Integer.MIN_VALUE;
        int t = 0x00008000;
        int rem = 0;
        int root = 0;
        for (;;) {
            int trial = rem | bit;
            int diff;
            int next;
            if (0 > (diff = x - trial)) {
                for (;;) {
                    int prevBit = bit;
                    int shifted = diff << 1;
                    bit >>>= 1;
                    t >>>= 1;
                    int nextTrial = trial | bit;
                    if (t == 0) {
                        return root;
                    }
                    y >>>= 1;
                    if (0 <= (diff = shifted + nextTrial)) {
                        next = nextTrial & ~prevBit | y;
                        root |= t;
                        break;
                    }
                    trial = nextTrial & ~prevBit;
                }
            } else {
                next = trial | y;
                root |= t;
            }
            rem = next & ~bit;
            x = diff << 1;
            bit >>>= 1;
            t >>>= 1;
            if (t == 0) {
                return root;
            }
            y >>>= 1;
        }
    }

    public static int abs(int x) {
        return x < 0 ? -x : x;
    }
}
