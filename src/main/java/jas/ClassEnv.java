package jas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * A class: its names, fields and methods, and the constant pool they fill when the class is
 * written (class file version 45.3).
 */
public class ClassEnv {
    public int class_access;
    public ClassCP this_class, super_class;
    public Vector interfaces = new Vector();
    public Vector fields = new Vector();
    public Vector methods = new Vector();
    public String source;

    HashMap cpIndex;
    Vector cpItems;
    int cpSize;

    public void addMethod(Method m) {
        m.methodClass = this;
        methods.add(m);
    }

    /** Pool index of the item, added with the items it refers to when not yet there. */
    int getCPIndex(CP item) {
        String key = item.getClass().getName() + " " + item.uniq;
        Integer index = (Integer) cpIndex.get(key);
        if (index == null) {
            item.resolve(this);
            index = new Integer(cpSize);
            cpSize += item.slots();
            cpIndex.put(key, index);
            cpItems.add(item);
        }
        return index.intValue();
    }

    /** Writes an attribute: its name, the length of body, then body. */
    void writeAttribute(String name, ByteArrayOutputStream body, DataOutputStream out)
        throws IOException {
        out.writeShort(getCPIndex(new AsciiCP(name)));
        out.writeInt(body.size());
        body.writeTo(out);
    }

    /** Writes an attribute whose body is the pool index of item. */
    void writeIndexAttribute(String name, CP item, DataOutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new DataOutputStream(body).writeShort(getCPIndex(item));
        writeAttribute(name, body, out);
    }

    public void write(DataOutputStream out) throws IOException, jasError {
        cpIndex = new HashMap();
        cpItems = new Vector();
        cpSize = 1;

        // The body fills the pool, so it is written first and the pool put before it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeShort(class_access);
        body.writeShort(getCPIndex(this_class));
        body.writeShort(super_class == null ? 0 : getCPIndex(super_class));
        body.writeShort(interfaces.size());
        for (int i = 0; i < interfaces.size(); i++) {
            body.writeShort(getCPIndex((CP) interfaces.elementAt(i)));
        }
        body.writeShort(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            ((Field) fields.elementAt(i)).write(this, body);
        }
        body.writeShort(methods.size());
        for (int i = 0; i < methods.size(); i++) {
            ((Method) methods.elementAt(i)).write(this, body);
        }
        body.writeShort(source == null ? 0 : 1);
        if (source != null) {
            writeIndexAttribute("SourceFile", new AsciiCP(source), body);
        }
        if (cpSize > 65535) {
            throw new jasError("constant pool is too large");
        }

        out.writeInt(0xCAFEBABE);
        out.writeShort(3);
        out.writeShort(45);
        out.writeShort(cpSize);
        for (int i = 0; i < cpItems.size(); i++) {
            ((CP) cpItems.elementAt(i)).write(this, out);
        }
        bytes.writeTo(out);
        out.flush();
    }
}
