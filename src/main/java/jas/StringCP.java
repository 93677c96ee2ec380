/*
 * Writes tag 8 and the pool index of an AsciiCP holding the text, which resolve enters first; uniq
 * is the text itself.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_String item.
 */
public class StringCP extends CP {
    AsciiCP val;

    public StringCP(String s) {
        uniq = s;
        val = new AsciiCP(s);
    }

    void resolve(ClassEnv e) {
        e.getCPIndex(val);
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(8);
        out.writeShort(e.getCPIndex(val));
    }
}
