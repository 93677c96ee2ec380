package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One instruction of a method: the opcode, its operand (null when it has none) and the source line
 * (-1 for none).
 */
public class Insn implements RuntimeConstants {
    public int opc;
    public InsnOperand operand;
    public int linenum;

    Insn() {
    }

    /** An instruction without operand; any opcode value is taken, 203 included. */
    public Insn(int opc, int linenum) {
        this.opc = opc;
        this.linenum = linenum;
    }

    /** A local-variable instruction, bipush, sipush or newarray with its number. */
    public Insn(int opc, int val, int linenum) throws jasError {
        this(opc, linenum);
        switch (opc) {
            case opc_bipush:
            case opc_newarray:
                operand = new ImmediateOperand(val, 1);
                break;
            case opc_sipush:
                operand = new ImmediateOperand(val, 2);
                break;
            case opc_iload: case opc_lload: case opc_fload: case opc_dload: case opc_aload:
            case opc_istore: case opc_lstore: case opc_fstore: case opc_dstore: case opc_astore:
            case opc_ret:
                operand = new UnsignedByteWideOperand(val);
                break;
            default:
                throw new jasError(opcNames[opc] + " does not take a number");
        }
    }

    public Insn(int opc, InsnOperand operand, int linenum) {
        this(opc, linenum);
        this.operand = operand;
    }

    /** Bytes taken at byte offset pc. */
    int size(ClassEnv e, int pc) throws jasError {
        return operand == null ? 1 : operand.size(e, this, pc);
    }

    void write(ClassEnv e, int pc, DataOutputStream out) throws IOException, jasError {
        if (operand == null) {
            out.writeByte(opc);
        } else {
            operand.write(e, this, pc, out);
        }
    }

    public String toString() {
        return opcNames[opc] + (operand == null ? "" : " " + operand);
    }
}
