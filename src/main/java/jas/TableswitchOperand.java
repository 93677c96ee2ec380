package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The targets of tableswitch: jmp[i] for the value low + i, dflt for any other.
 */
public class TableswitchOperand extends InsnOperand {
    int low;
    public Label dflt;
    public Label[] jmp;

    public TableswitchOperand(int low, Label dflt, Label[] jmp) {
        this.low = low;
        this.dflt = dflt;
        this.jmp = jmp;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return 1 + padding(pc) + 12 + 4 * jmp.length;
    }

    /** Bytes after the opcode that bring the table to a four-byte boundary. */
    static int padding(int pc) {
        return 3 - pc % 4;
    }

    /** Writes what both switches start with: the opcode, the padding and the default offset. */
    static void writeStart(Insn insn, int pc, Label dflt, DataOutputStream out)
        throws IOException, jasError {
        out.writeByte(insn.opc);
        for (int i = padding(pc); i > 0; i--) {
            out.writeByte(0);
        }
        out.writeInt(dflt.offset() - pc);
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException, jasError {
        writeStart(insn, pc, dflt, out);
        out.writeInt(low);
        out.writeInt(low + jmp.length - 1);
        for (int i = 0; i < jmp.length; i++) {
            out.writeInt(jmp[i].offset() - pc);
        }
    }
}
