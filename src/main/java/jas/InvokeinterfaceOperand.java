/*
 * Writes invokeinterface as the opcode, a two-byte pool index, the argument count and a zero byte,
 * five bytes in all.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The interface method of invokeinterface and its argument count.
 */
public class InvokeinterfaceOperand extends CPOperand {
    int nargs;

    public InvokeinterfaceOperand(CP cpe, int nargs) {
        super(cpe);
        this.nargs = nargs;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return super.size(e, insn, pc) + 2;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        super.write(e, insn, pc, out);
        out.writeByte(nargs);
        // The class-file format requires the last byte of invokeinterface to be zero.
        out.writeByte(0);
    }

    public String toString() {
        return cpe + " " + nargs;
    }
}
