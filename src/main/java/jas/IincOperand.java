/*
 * Encodes iinc, and switches to the six-byte wide form when the slot or the increment does not fit
 * its byte.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The local variable and increment of iinc, wide when either does not fit a byte.
 */
public class IincOperand extends InsnOperand {
    int slot, inc;

    public IincOperand(int slot, int inc) {
        this.slot = slot;
        this.inc = inc;
    }

    boolean wide() {
        // The slot is an unsigned byte and the increment a signed one, so iinc 3 200 is wide
        // because 200 > 127.
        return slot > 255 || inc < -128 || inc > 127;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return wide() ? 6 : 3;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        if (wide()) {
            out.writeByte(opc_wide);
            out.writeByte(insn.opc);
            out.writeShort(slot);
            out.writeShort(inc);
        } else {
            out.writeByte(insn.opc);
            out.writeByte(slot);
            // A negative increment keeps its low 8 bits, so -1 is written as 0xff.
            out.writeByte(inc);
        }
    }

    public String toString() {
        return slot + " " + inc;
    }
}
