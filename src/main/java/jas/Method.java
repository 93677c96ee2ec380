package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A method: access flags, name, descriptor (sig) and code, null when abstract or native.
 * methodClass is the class it belongs to.
 */
public class Method {
    public int acc;
    public AsciiCP name, sig;
    public CodeAttr code;
    public ClassEnv methodClass;

    public Method(int acc, String name, String sig, CodeAttr code) {
        this.acc = acc;
        this.name = new AsciiCP(name);
        this.sig = new AsciiCP(sig);
        this.code = code;
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException, jasError {
        out.writeShort(acc);
        out.writeShort(e.getCPIndex(name));
        out.writeShort(e.getCPIndex(sig));
        out.writeShort(code == null ? 0 : 1);
        if (code != null) {
            code.write(e, out);
        }
    }
}
