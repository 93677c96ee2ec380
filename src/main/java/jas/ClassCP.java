package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Class item; name is the internal name (java/lang/Object) or an array descriptor.
 */
public class ClassCP extends CP {
    public AsciiCP name;

    public ClassCP(String name) {
        uniq = name;
        this.name = new AsciiCP(name);
    }

    void resolve(ClassEnv e) {
        e.getCPIndex(name);
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(7);
        out.writeShort(e.getCPIndex(name));
    }
}
