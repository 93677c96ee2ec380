package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Float item; uniq holds the bits, so 0.0 and -0.0 stay apart.
 */
public class FloatCP extends CP {
    float val;

    public FloatCP(float val) {
        uniq = Integer.toString(Float.floatToIntBits(val));
        this.val = val;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(4);
        out.writeFloat(val);
    }
}
