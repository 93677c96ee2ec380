package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Double item, two pool slots; uniq holds the bits.
 */
public class DoubleCP extends CP {
    double val;

    public DoubleCP(double val) {
        uniq = Long.toString(Double.doubleToLongBits(val));
        this.val = val;
    }

    int slots() {
        return 2;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(6);
        out.writeDouble(val);
    }
}
