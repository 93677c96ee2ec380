/*
 * Encodes a lookupswitch as the opcode, padding, default offset, pair count, then a match value
 * and offset per case, each offset taken from this instruction's pc. The padding and the opening
 * fields come from TableswitchOperand, so both switches align the same way.
 */
package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The targets of lookupswitch: jmp[i] for the value match[i], dflt for any other.
 */
public class LookupswitchOperand extends InsnOperand {
    int[] match;
    public Label dflt;
    public Label[] jmp;

    public LookupswitchOperand(Label dflt, int[] match, Label[] jmp) {
        this.dflt = dflt;
        this.match = match;
        this.jmp = jmp;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        // Eight fixed bytes hold the default offset and pair count. For example, at pc 5 with two
        // cases the size is 1 + 2 + 8 + 16 = 27.
        return 1 + TableswitchOperand.padding(pc) + 8 + 8 * jmp.length;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException, jasError {
        TableswitchOperand.writeStart(insn, pc, dflt, out);
        out.writeInt(jmp.length);
        for (int i = 0; i < jmp.length; i++) {
            out.writeInt(match[i]);
            // match is indexed alongside jmp, so it must hold at least jmp.length values.
            out.writeInt(jmp[i].offset() - pc);
        }
    }
}
