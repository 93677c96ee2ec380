/*
 * Writes one field_info: flags, name and descriptor indices, an attribute count of 0 or 1, and,
 * when value is set, a ConstantValue attribute holding the value's pool index.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field: access flags, name, descriptor, and its ConstantValue (null for none).
 */
public class Field {
    int acc;
    AsciiCP name, sig;
    CP value;

    public Field(int acc, String name, String sig, CP value) {
        this.acc = acc;
        this.name = new AsciiCP(name);
        this.sig = new AsciiCP(sig);
        this.value = value;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeShort(acc);
        out.writeShort(e.getCPIndex(name));
        out.writeShort(e.getCPIndex(sig));
        out.writeShort(value == null ? 0 : 1);
        if (value != null) {
            e.writeIndexAttribute("ConstantValue", value, out);
        }
    }
}
