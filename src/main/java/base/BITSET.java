/*
 * Converts between a BitSet of bit numbers and an int mask: toInt packs the set bits 0..31 and
 * fromInt unpacks them, so fromInt(toInt()) round-trips within that range.
 */
package base;

import java.util.BitSet;

/**
 * A small set of bit numbers (0..31), named after Modula-2's INCL. On the wire it is an int mask,
 * bit n set when n is in the set.
 */
public class BITSET extends BitSet {

    public BITSET() {
        super(32);
    }

    /** Adds bit to the set. */
    public void INCL(int bit) {
        set(bit);
    }

    public int toInt() {
        int mask = 0;
        // Bits at 32 or above are skipped, and bit 31 makes the mask negative, e.g. {0,31} yields
        // 0x80000001.
        for (int bit = nextSetBit(0); bit >= 0 && bit < 32; bit = nextSetBit(bit + 1)) {
            mask |= 1 << bit;
        }
        return mask;
    }

    public static BITSET fromInt(int mask) {
        BITSET bs = new BITSET();
        for (int bit = 0; bit < 32; bit++) {
            if ((mask & (1 << bit)) != 0) {
                bs.INCL(bit);
            }
        }
        return bs;
    }
}
