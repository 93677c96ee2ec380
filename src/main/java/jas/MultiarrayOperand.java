/*
 * Appends the dimension count as one byte after the class index that CPOperand writes, so size is
 * CPOperand's size plus one.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The array class of multianewarray and its number of dimensions, sz.
 */
public class MultiarrayOperand extends CPOperand {
    public int sz;

    public MultiarrayOperand(CP cpe, int sz) {
        super(cpe);
        this.sz = sz;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return super.size(e, insn, pc) + 1;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        super.write(e, insn, pc, out);
        // writeByte keeps only the low eight bits of sz.
        out.writeByte(sz);
    }

    public String toString() {
        return cpe + " " + sz;
    }
}
