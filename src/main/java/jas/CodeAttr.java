/*
 * Builds a method's Code attribute in two passes over insns. The first pass sums the sizes to
 * place every Label. The second writes the bytes and records line changes. The exception table and
 * the optional LineNumberTable and LocalVariableTable follow. Each size must match in both passes,
 * because labels get their offsets from the first pass while the second takes code.size() as each
 * instruction's pc.
 */
package jas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The code of a method: insns holds the instructions and labels in order. num_locals is written as
 * max_locals, stack_size as max_stack.
 */
public class CodeAttr {
    public Vector insns = new Vector();
    public int num_locals, stack_size;
    public LocalVarTableAttr lvar;
    public Vector catches = new Vector();

    void write(ClassEnv e, DataOutputStream out) throws IOException, jasError {
        // Lay out the code first, so every label has its offset before a branch refers to it.
        int pc = 0;
        for (int i = 0; i < insns.size(); i++) {
            Insn insn = (Insn) insns.elementAt(i);
            if (insn instanceof Label) {
                ((Label) insn).pc = pc;
            }
            pc += insn.size(e, pc);
        }
        // The class-file format needs a non-empty code array shorter than 65536 bytes.
        if (pc == 0 || pc > 65535) {
            throw new jasError("code length " + pc + " is out of range");
        }

        ByteArrayOutputStream codeBytes = new ByteArrayOutputStream();
        DataOutputStream code = new DataOutputStream(codeBytes);
        ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
        DataOutputStream lines = new DataOutputStream(lineBytes);
        int lineCount = 0;
        int lastLine = -1;
        for (int i = 0; i < insns.size(); i++) {
            Insn insn = (Insn) insns.elementAt(i);
            // Inserted instructions have no line and stay in the line before them.
            if (!(insn instanceof Label) && insn.linenum != -1 && insn.linenum != lastLine) {
                lines.writeShort(code.size());
                lines.writeShort(insn.linenum);
                lineCount++;
                lastLine = insn.linenum;
            }
            insn.write(e, code.size(), code);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream attr = new DataOutputStream(bytes);
        attr.writeShort(stack_size);
        attr.writeShort(num_locals);
        attr.writeInt(code.size());
        codeBytes.writeTo(attr);
        attr.writeShort(catches.size());
        for (int i = 0; i < catches.size(); i++) {
            CatchEntry c = (CatchEntry) catches.elementAt(i);
            attr.writeShort(c.start.offset());
            attr.writeShort(c.end.offset());
            attr.writeShort(c.handler.offset());
            // Type index 0 makes the handler catch any exception.
            attr.writeShort(c.type == null ? 0 : e.getCPIndex(c.type));
        }
        // The sub-attribute count has one for a non-empty line table and one for a local variable
        // table.
        attr.writeShort((lineCount > 0 ? 1 : 0) + (lvar != null ? 1 : 0));
        if (lineCount > 0) {
            ByteArrayOutputStream table = new ByteArrayOutputStream();
            new DataOutputStream(table).writeShort(lineCount);
            lineBytes.writeTo(table);
            e.writeAttribute("LineNumberTable", table, attr);
        }
        if (lvar != null) {
            lvar.write(e, attr);
        }
        e.writeAttribute("Code", bytes, out);
    }
}
