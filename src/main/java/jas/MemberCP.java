package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A reference to a field or method of a class: FieldCP, MethodCP or InterfaceCP, told apart by the
 * tag. methodname and signature are the member's name and descriptor.
 */
public abstract class MemberCP extends CP {
    public ClassCP clazz;
    public String methodname;
    public String signature;
    NameTypeCP nameType;
    int tag;

    MemberCP(int tag, String clazz, String name, String sig) {
        uniq = clazz + "/" + name + " " + sig;
        this.tag = tag;
        this.clazz = new ClassCP(clazz);
        methodname = name;
        signature = sig;
        nameType = new NameTypeCP(name, sig);
    }

    void resolve(ClassEnv e) {
        e.getCPIndex(clazz);
        e.getCPIndex(nameType);
    }

    void write(ClassEnv e, DataOutputStream out) throws IOException {
        out.writeByte(tag);
        out.writeShort(e.getCPIndex(clazz));
        out.writeShort(e.getCPIndex(nameType));
    }
}
