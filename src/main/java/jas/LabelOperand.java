/*
 * Writes a branch opcode and the distance from the branch to its label, and checks that the short
 * forms fit in 16 bits.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A branch target: a 16-bit offset, 32-bit for goto_w and jsr_w.
 */
public class LabelOperand extends InsnOperand {
    public Label target;

    public LabelOperand(Label target) {
        this.target = target;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return (insn.opc == opc_goto_w || insn.opc == opc_jsr_w) ? 5 : 3;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException, jasError {
        // The distance counts from the branch's own start, so a branch at 10 to a label at 4
        // writes -6; offset() throws when the label was never placed.
        int offset = target.offset() - pc;
        out.writeByte(insn.opc);
        if (insn.opc == opc_goto_w || insn.opc == opc_jsr_w) {
            out.writeInt(offset);
        } else if (offset < -32768 || offset > 32767) {
            throw new jasError("branch to " + target + " is too far for " + opcNames[insn.opc]);
        } else {
            out.writeShort(offset);
        }
    }

    public String toString() {
        return target.toString();
    }
}
