/*
 * CONSTANT_Long pool item: tag 5 and an eight-byte value.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Long item, two pool slots.
 */
public class LongCP extends CP {
    long val;

    public LongCP(long val) {
        uniq = Long.toString(val);
        this.val = val;
    }

    int slots() {
        // A long takes two pool indices, and the index after it stays unused.
        return 2;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(5);
        out.writeLong(val);
    }
}
