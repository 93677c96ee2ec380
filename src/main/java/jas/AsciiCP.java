package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A CONSTANT_Utf8 item: names, descriptors and string values.
 */
public class AsciiCP extends CP {
    public AsciiCP(String s) {
        uniq = s;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(1);
        // writeUTF writes the two-byte length and the modified UTF-8 of the class-file format.
        out.writeUTF(uniq);
    }
}
