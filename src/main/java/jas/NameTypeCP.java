/*
 * Pairs a member name with its descriptor as a tag 12 item. resolve enters both strings in the
 * pool so that write can look up their indexes; uniq joins them with a space.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_NameAndType item.
 */
public class NameTypeCP extends CP {
    AsciiCP name, sig;

    public NameTypeCP(String name, String sig) {
        uniq = name + " " + sig;
        this.name = new AsciiCP(name);
        this.sig = new AsciiCP(sig);
    }

    void resolve(ClassEnv e) {
        e.getCPIndex(name);
        e.getCPIndex(sig);
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(12);
        out.writeShort(e.getCPIndex(name));
        out.writeShort(e.getCPIndex(sig));
    }
}
