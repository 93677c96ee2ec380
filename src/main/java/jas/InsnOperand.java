package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The operand of an instruction. It writes the whole instruction, since some operands change the
 * opcode bytes (a wide prefix, ldc_w for a pool index over 255).
 */
public abstract class InsnOperand implements RuntimeConstants {
    /** Bytes of the instruction at byte offset pc, opcode included. */
    abstract int size(ClassEnv e, Insn insn, int pc) throws jasError;

    abstract void write(ClassEnv e, Insn insn, int pc, DataOutputStream out)
        throws IOException, jasError;
}
