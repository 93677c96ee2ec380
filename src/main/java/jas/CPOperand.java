/*
 * Writes an opcode followed by the two-byte pool index of its item.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A constant-pool operand of two bytes: fields, methods, classes.
 */
public class CPOperand extends InsnOperand {
    public CP cpe;

    public CPOperand(CP cpe) {
        this.cpe = cpe;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        // Adds the item to the pool during layout, so write later gets the same index.
        e.getCPIndex(cpe);
        return 3;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        out.writeByte(insn.opc);
        out.writeShort(e.getCPIndex(cpe));
    }

    public String toString() {
        return cpe.toString();
    }
}
