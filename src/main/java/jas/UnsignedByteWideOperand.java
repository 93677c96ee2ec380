/*
 * Encodes a local slot index after its opcode. A slot from 0 to 255 takes one byte; a larger one
 * takes the wide prefix, the opcode and a two-byte index, and size counts these as 2 or 4 bytes.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A local variable index: one byte, or wide with two bytes when over 255.
 */
public class UnsignedByteWideOperand extends InsnOperand {
    public int val;

    public UnsignedByteWideOperand(int val) {
        this.val = val;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return val > 255 ? 4 : 2;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        // For example, slot 300 writes wide, the opcode, then 0x01 0x2C, four bytes as size
        // reports.
        if (val > 255) {
            out.writeByte(opc_wide);
            out.writeByte(insn.opc);
            out.writeShort(val);
        } else {
            out.writeByte(insn.opc);
            out.writeByte(val);
        }
    }

    public String toString() {
        return Integer.toString(val);
    }
}
