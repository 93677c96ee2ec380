package jas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The LocalVariableTable of a method: vars in .var order. parmLimit is the number of local slots
 * that the parameters take, this included, long and double two each.
 */
public class LocalVarTableAttr {
    public Vector vars = new Vector();
    public int parmLimit;

    void write(ClassEnv e, DataOutputStream out) throws IOException, jasError {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream table = new DataOutputStream(bytes);
        table.writeShort(vars.size());
        for (int i = 0; i < vars.size(); i++) {
            LocalVarEntry ent = (LocalVarEntry) vars.elementAt(i);
            table.writeShort(ent.start.offset());
            table.writeShort(ent.end.offset() - ent.start.offset());
            table.writeShort(e.getCPIndex(ent.name));
            table.writeShort(e.getCPIndex(ent.sig));
            table.writeShort(ent.slot);
        }
        e.writeAttribute("LocalVariableTable", bytes, out);
    }
}
