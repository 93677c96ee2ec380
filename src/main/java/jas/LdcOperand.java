package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The constant of ldc, ldc_w or ldc2_w. An ldc whose item lands past pool index 255 is written as
 * ldc_w.
 */
public class LdcOperand extends InsnOperand {
    public CP cpe;

    public LdcOperand(CP cpe) {
        this.cpe = cpe;
    }

    boolean wide(ClassEnv e, Insn insn) {
        return insn.opc != opc_ldc || e.getCPIndex(cpe) > 255;
    }

    int size(ClassEnv e, Insn insn, int pc) {
        return wide(e, insn) ? 3 : 2;
    }

    void write(ClassEnv e, Insn insn, int pc, DataOutputStream out) throws IOException {
        if (!wide(e, insn)) {
            out.writeByte(opc_ldc);
            out.writeByte(e.getCPIndex(cpe));
        } else {
            out.writeByte(insn.opc == opc_ldc ? opc_ldc_w : insn.opc);
            out.writeShort(e.getCPIndex(cpe));
        }
    }

    public String toString() {
        return cpe.toString();
    }
}
