/*
 * CONSTANT_Integer pool item: tag 3 and a four-byte value.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Integer item.
 */
public class IntegerCP extends CP {
    int val;

    public IntegerCP(int val) {
        // uniq is the decimal text, so equal ints share one pool entry.
        uniq = Integer.toString(val);
        this.val = val;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(3);
        out.writeInt(val);
    }
}
