/*
 * Writes an opcode and a number of one or two bytes, for a total of 2 or 3 bytes.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A number in the code: one byte (bipush, newarray) or two (sipush).
 */
public class ImmediateOperand extends InsnOperand {
    int val, bytes;

    public ImmediateOperand(int val, int bytes) {
        this.val = val;
        this.bytes = bytes;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return 1 + bytes;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        out.writeByte(insn.opc);
        // writeByte and writeShort keep only the low 8 or 16 bits of val.
        if (bytes == 1) {
            out.writeByte(val);
        } else {
            out.writeShort(val);
        }
    }

    public String toString() {
        return Integer.toString(val);
    }
}
