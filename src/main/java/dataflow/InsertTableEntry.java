/*
 * Groups instructions to be inserted at one code index. CodeModifier sorts entries by location
 * with compare and then splices their instructions into a method.
 */
package dataflow;

import jas.Insn;
import jas.RuntimeConstants;
import jas.UnsignedByteWideOperand;
import jas.jasError;

import java.util.Comparator;
import java.util.Vector;

class InsertTableEntry implements RuntimeConstants, Comparator {
    /** An entry in the insert table contains:
     * Location, Vector of Insn
     *
     */
    public int location;
    public Vector instructions = new Vector();

    /**
     * An aload or astore on slots 0 to 3 is rewritten to its one-byte form while keeping its line
     * number; for example, aload of slot 2 becomes opc_aload_0+2. Slots 4 and up are kept as
     * given.
     */
    public void add(Insn insn) throws jasError {
        // use the short aload_n / astore_n forms for local slots 0-3
        if (insn.opc == opc_aload || insn.opc == opc_astore) {
            // The operand of aload or astore is expected to be an UnsignedByteWideOperand.
            UnsignedByteWideOperand op = (UnsignedByteWideOperand)insn.operand; 
            if (op.val < 4) {
                int linenum = insn.linenum;
                switch (insn.opc) {
                    case opc_aload:
                        insn = new Insn(opc_aload_0+op.val, linenum);
                        break;
                    case opc_astore:
                        insn = new Insn(opc_astore_0+op.val, linenum);
                        break;
                }
            }
        }
        instructions.add(insn);
    }
    
    public int compare(Object o1, Object o2) {
        InsertTableEntry e1 = (InsertTableEntry) o1;
        InsertTableEntry e2 = (InsertTableEntry) o2;
        // Ascending by location; equal locations compare as zero.
        return e1.location - e2.location;
    }
    
}
