package jas;

import java.io.DataOutputStream;

/**
 * A branch target. It sits in CodeAttr.insns at its place and writes no bytes; pc is its byte
 * offset once the code is laid out, -1 while it is not placed.
 */
public class Label extends Insn {
    public String id;
    int pc = -1;

    public Label(String id) {
        this.id = id;
        linenum = -1;
    }

    int size(ClassEnv e, int pc) {
        return 0;
    }

    void write(ClassEnv e, int pc, DataOutputStream out) {
    }

    /** The byte offset, or a jasError when the label is not in the code. */
    int offset() throws jasError {
        if (pc < 0) {
            throw new jasError("label " + id + " is not defined");
        }
        return pc;
    }

    public String toString() {
        return id;
    }
}
