/*
 * Parses assembler source line by line into a ClassEnv and writes the class file from it.
 * readJasmin takes token lists from nextLine and hands each to statement, which fills class_env
 * for the class-level directives. Between .method and .end, statement builds the current method's
 * CodeAttr through instruction and switchInsn. The per-method state (method, code, labels, placed,
 * linenum, parmLimit) is reset at .method, and the method goes to class_env at .end. readJasmin
 * must run before getClassName or write, since both read class_env.
 */
package jasmin;

import jas.CatchEntry;
import jas.ClassCP;
import jas.ClassEnv;
import jas.CodeAttr;
import jas.CP;
import jas.CPOperand;
import jas.DoubleCP;
import jas.Field;
import jas.FieldCP;
import jas.FloatCP;
import jas.IincOperand;
import jas.Insn;
import jas.IntegerCP;
import jas.InterfaceCP;
import jas.InvokeinterfaceOperand;
import jas.Label;
import jas.LabelOperand;
import jas.LdcOperand;
import jas.LocalVarEntry;
import jas.LocalVarTableAttr;
import jas.LongCP;
import jas.LookupswitchOperand;
import jas.Method;
import jas.MethodCP;
import jas.MultiarrayOperand;
import jas.RuntimeConstants;
import jas.StringCP;
import jas.TableswitchOperand;
import jas.jasError;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Reads assembler source (.j), one statement a line, into class_env, and writes the class file.
 * A syntax error is a jasError that names the line.
 */
public class ClassFile implements RuntimeConstants {
    /**
     * A new one is made by each readJasmin call, and write serializes it.
     */
    public ClassEnv class_env;

    /**
     * A word's position is the bit of its flag: public 1 << 0 = 0x1, static 1 << 3 = 0x8, native 1
     * << 8 = 0x100, interface 1 << 9 = 0x200, abstract 1 << 10 = 0x400.
     */
    static final String[] accessWords = { "public", "private", "protected", "static", "final",
        "synchronized", "volatile", "transient", "native", "interface", "abstract", "strict" };
    /**
     * Position plus 4 is the newarray type code, so boolean gives 4, int 10 and long 11.
     */
    static final String[] arrayTypes = { "boolean", "char", "float", "double", "byte", "short",
        "int", "long" };
    static HashMap opcodes = new HashMap();
    static {
        // Every name except the undefined filler maps to its index, dealloc included.
        for (int i = 0; i < opcNames.length; i++) {
            if (!opcNames[i].equals("undefined")) {
                opcodes.put(opcNames[i], new Integer(i));
            }
        }
    }

    BufferedReader in;
    /**
     * The count of lines read so far, so error names the line just read, including target lines
     * read inside switchInsn.
     */
    int lineNo;
    /**
     * Non-null only between .method and .end, which lets readJasmin report a method left open at
     * end of input.
     */
    Method method;
    /**
     * Null outside a method and for native or abstract methods, so needCode rejects code
     * statements there.
     */
    CodeAttr code;
    /**
     * The number of local slots the parameters fill, computed at .method and copied into the local
     * variable table when one is made.
     */
    int parmLimit;
    /**
     * The number from the last .line, or -1 until one appears in this method. Each instruction
     * records it.
     */
    int linenum;
    /**
     * Labels by name for the current method, made on first mention so that a jump may come before
     * its target.
     */
    HashMap labels;
    /**
     * The names of labels already defined in this method, used to catch a second definition.
     */
    HashSet placed;

    public void readJasmin(Reader input) throws IOException, jasError {
        in = new BufferedReader(input);
        lineNo = 0;
        class_env = new ClassEnv();
        Vector tokens;
        while ((tokens = nextLine()) != null) {
            // Blank lines and comment-only lines give empty token lists.
            if (tokens.isEmpty()) {
                continue;
            }
            try {
                statement(tokens);
            } catch (NumberFormatException ex) {
                throw error("bad number: " + ex.getMessage());
            }
        }
        if (method != null) {
            throw error(".end method missing");
        }
        if (class_env.this_class == null) {
            throw error("no .class or .interface");
        }
    }

    /** The internal name of the class, such as a/b/C. */
    public String getClassName() {
        return class_env.this_class.name.uniq;
    }

    public void write(OutputStream out) throws IOException, jasError {
        class_env.write(new DataOutputStream(out));
    }

    /**
     * Returns rather than throws, so callers write throw error(...) and the compiler sees that the
     * branch ends.
     */
    jasError error(String msg) {
        return new jasError("line " + lineNo + ": " + msg);
    }

    /**
     * The tokens of the next line, null at the end. A quoted string is one token that keeps its
     * quotes; a ';' that starts a token starts a comment.
     */
    Vector nextLine() throws IOException, jasError {
        String line = in.readLine();
        if (line == null) {
            return null;
        }
        lineNo++;
        Vector tokens = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == ';') {
                break;
            } else {
                int start = i;
                // A quoted token runs to the next quote not preceded by a backslash, and the
                // backslash skips the character after it. Thus "a;b" stays one token despite the
                // semicolon, and "ab"cd gives the two tokens "ab" and cd.
                if (c == '"') {
                    for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                        if (line.charAt(i) == '\\') {
                            i++;
                        }
                    }
                    // Reaching the end of the line means no closing quote was found.
                    if (i >= line.length()) {
                        throw error("string not closed");
                    }
                    i++;
                } else {
                    while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                        i++;
                    }
                }
                tokens.add(line.substring(start, i));
            }
        }
        return tokens;
    }

    String token(Vector tokens, int i) throws jasError {
        if (i >= tokens.size()) {
            // The message quotes the last token of the line.
            throw error("missing operand after " + tokens.lastElement());
        }
        return (String) tokens.elementAt(i);
    }

    int number(Vector tokens, int i) throws jasError {
        return Integer.parseInt(token(tokens, i));
    }

    /** The text of a quoted string token, with \" \\ \n \r \t \\uXXXX decoded. */
    String string(String token) throws jasError {
        // Only the opening quote is checked; the loop drops the first and last characters, which
        // nextLine leaves as quotes.
        if (!token.startsWith("\"")) {
            throw error("string expected: " + token);
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i < token.length() - 1; i++) {
            char c = token.charAt(i);
            // Any other escaped character, such as a quote or a backslash, stands for itself.
            if (c == '\\') {
                c = token.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'u') {
                    // Exactly four hex digits follow, and they become one char; i then skips past
                    // them.
                    c = (char) Integer.parseInt(token.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A number with a point, an exponent, NaN or Infinity is a floating one. */
    static boolean isFloating(String s) {
        return s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0
            || s.endsWith("NaN") || s.endsWith("Infinity");
    }

    /** The access flags of the words from index from up to index to. */
    int access(Vector tokens, int from, int to) throws jasError {
        int acc = 0;
        // Each word ORs its bit, so public static gives 0x1 | 0x8 = 0x9, and a repeated word
        // changes nothing.
        for (int i = from; i < to; i++) {
            String word = (String) tokens.elementAt(i);
            int flag = -1;
            for (int j = 0; j < accessWords.length; j++) {
                if (accessWords[j].equals(word)) {
                    flag = 1 << j;
                }
            }
            if (flag < 0) {
                throw error("unknown access word " + word);
            }
            acc |= flag;
        }
        return acc;
    }

    Label label(String name) {
        // Within a method a name always yields the same Label, whether it is first seen in a jump,
        // a .var or .catch, or its definition.
        Label l = (Label) labels.get(name);
        if (l == null) {
            l = new Label(name);
            labels.put(name, l);
        }
        return l;
    }

    void needCode(String what) throws jasError {
        if (code == null) {
            throw error(what + " outside the code of a method");
        }
    }

    void statement(Vector tokens) throws IOException, jasError {
        String first = (String) tokens.elementAt(0);
        // last is the index of the final token. Directives that end in a name read it from there
        // and treat tokens 1 to last - 1 as access words.
        int last = tokens.size() - 1;
        if (first.equals(".source")) {
            class_env.source = token(tokens, 1);
        } else if (first.equals(".class") || first.equals(".interface")) {
            // .class adds 0x20 and .interface adds 0x200, so .class public a/B gives 0x1 | 0x20 =
            // 0x21.
            class_env.class_access = access(tokens, 1, last)
                | (first.equals(".class") ? 0x20 : 0x200);
            // A bare .class has last 0, so access reads no words and Math.max asks for token 1,
            // which reports a missing operand.
            class_env.this_class = new ClassCP(token(tokens, Math.max(last, 1)));
        } else if (first.equals(".super")) {
            class_env.super_class = new ClassCP(token(tokens, 1));
        } else if (first.equals(".implements")) {
            class_env.interfaces.add(new ClassCP(token(tokens, 1)));
        } else if (first.equals(".field")) {
            // end is the index of = or else the token count, so the type is at end - 1, the name
            // at end - 2, and the access words run from 1 to end - 3. For example, .field private
            // static x I = 5 gives name x, type I, access 0xA and the integer constant 5.
            int eq = tokens.indexOf("=");
            int end = eq < 0 ? tokens.size() : eq;
            if (end < 3) {
                throw error("field name and type expected");
            }
            String sig = token(tokens, end - 1);
            CP value = null;
            if (eq >= 0) {
                String v = token(tokens, eq + 1);
                // The length check keeps a multi-letter type such as ZB from matching as a
                // substring of IZBCS.
                if ("IZBCS".indexOf(sig) >= 0 && sig.length() == 1) {
                    value = new IntegerCP(Integer.parseInt(v));
                } else if (sig.equals("J")) {
                    value = new LongCP(Long.parseLong(v));
                } else if (sig.equals("F")) {
                    value = new FloatCP(Float.parseFloat(v));
                } else if (sig.equals("D")) {
                    value = new DoubleCP(Double.parseDouble(v));
                } else if (sig.equals("Ljava/lang/String;")) {
                    value = new StringCP(string(v));
                } else {
                    throw error("a field of type " + sig + " has no constant value");
                }
            }
            class_env.fields.add(new Field(access(tokens, 1, end - 2), token(tokens, end - 2),
                sig, value));
        } else if (first.equals(".method")) {
            if (method != null) {
                throw error(".method inside a method");
            }
            // The last token is the name joined to its descriptor, and it splits at the first
            // paren: main([Ljava/lang/String;)V gives main and ([Ljava/lang/String;)V.
            String nameSig = token(tokens, Math.max(last, 1));
            int paren = nameSig.indexOf('(');
            // A paren at index 0 would leave an empty name.
            if (paren <= 0) {
                throw error("method descriptor expected: " + nameSig);
            }
            int acc = access(tokens, 1, last);
            String sig = nameSig.substring(paren);
            // Native (0x100) or abstract (0x400) methods get no CodeAttr, so any code statement
            // inside them fails in needCode.
            code = (acc & 0x500) == 0 ? new CodeAttr() : null;
            method = new Method(acc, nameSig.substring(0, paren), sig, code);
            labels = new HashMap();
            placed = new HashSet();
            linenum = -1;
            // Parameters take a slot each, long and double two, this one more.
            parmLimit = (acc & 0x8) == 0 ? 1 : 0;
            // For example, a non-static method with (I[JLjava/lang/String;D)V gives 1 + 1 + 1 + 1
            // + 2 = 6. The loop counts the array before skipping the brackets, so [J takes one
            // slot, and an L type jumps to its semicolon.
            for (int i = 1; sig.charAt(i) != ')'; i++) {
                char c = sig.charAt(i);
                parmLimit += (c == 'J' || c == 'D') ? 2 : 1;
                while (c == '[') {
                    c = sig.charAt(++i);
                }
                if (c == 'L') {
                    i = sig.indexOf(';', i);
                }
            }
        } else if (first.equals(".end")) {
            if (method == null) {
                throw error(".end method outside a method");
            }
            // A method reaches class_env only here, and the per-method fields are cleared for the
            // next .method.
            class_env.addMethod(method);
            method = null;
            code = null;
        } else if (first.equals(".limit")) {
            needCode(".limit");
            if (token(tokens, 1).equals("stack")) {
                code.stack_size = number(tokens, 2);
            } else if (token(tokens, 1).equals("locals")) {
                code.num_locals = number(tokens, 2);
            } else {
                throw error(".limit stack or .limit locals expected");
            }
        } else if (first.equals(".var")) {
            needCode(".var");
            // The table is made at the first .var and copies parmLimit.
            if (code.lvar == null) {
                code.lvar = new LocalVarTableAttr();
                code.lvar.parmLimit = parmLimit;
            }
            // The layout is .var n is name type from L1 to L2: token 1 is the slot, 3 the name, 4
            // the descriptor, and 6 and 8 the labels. Tokens 2, 5 and 7 are not checked.
            code.lvar.vars.add(new LocalVarEntry(number(tokens, 1), token(tokens, 3),
                token(tokens, 4), label(token(tokens, 6)), label(token(tokens, 8))));
        } else if (first.equals(".catch")) {
            needCode(".catch");
            String type = token(tokens, 1);
            // The layout is .catch type from L1 to L2 using L3, and the type all gives a null
            // class, which makes the entry catch everything.
            code.catches.add(new CatchEntry(label(token(tokens, 3)), label(token(tokens, 5)),
                label(token(tokens, 7)), type.equals("all") ? null : new ClassCP(type)));
        } else if (first.equals(".line")) {
            needCode(".line");
            linenum = number(tokens, 1);
        } else if (first.endsWith(":")) {
            needCode("label");
            // foo: defines label foo at this point in the instruction list. placed.add returns
            // false for a name already defined.
            String name = first.substring(0, first.length() - 1);
            if (!placed.add(name)) {
                throw error("label " + name + " is defined twice");
            }
            code.insns.add(label(name));
            // The rest of the line is parsed as its own statement, so L1: iload 0 places the label
            // and then the instruction.
            tokens.removeElementAt(0);
            if (!tokens.isEmpty()) {
                statement(tokens);
            }
        } else {
            // Directives not matched above also land here and are rejected like unknown mnemonics.
            Integer opc = (Integer) opcodes.get(first);
            if (opc == null || first.startsWith(".")) {
                throw error("unknown instruction or directive " + first);
            }
            needCode("instruction");
            code.insns.add(instruction(opc.intValue(), tokens));
        }
    }

    Insn instruction(int opc, Vector tokens) throws IOException, jasError {
        switch (opc) {
            // Each of these takes one integer operand, passed to Insn as it stands.
            case opc_bipush: case opc_sipush:
            case opc_iload: case opc_lload: case opc_fload: case opc_dload: case opc_aload:
            case opc_istore: case opc_lstore: case opc_fstore: case opc_dstore: case opc_astore:
            case opc_ret:
                return new Insn(opc, number(tokens, 1), linenum);
            case opc_newarray:
                for (int i = 0; i < arrayTypes.length; i++) {
                    if (arrayTypes[i].equals(token(tokens, 1))) {
                        // The type code is the name's position plus 4, so int gives 10.
                        return new Insn(opc, i + 4, linenum);
                    }
                }
                throw error("unknown array type " + token(tokens, 1));
            case opc_iinc:
                return new Insn(opc, new IincOperand(number(tokens, 1), number(tokens, 2)),
                    linenum);
            case opc_ldc: case opc_ldc_w: case opc_ldc2_w: {
                String v = token(tokens, 1);
                CP cp;
                // A quoted token is a String constant. Otherwise ldc2_w picks double or long and
                // ldc or ldc_w picks float or int, by isFloating, so ldc 2.5 makes a FloatCP and
                // ldc2_w 7 a LongCP.
                if (v.startsWith("\"")) {
                    cp = new StringCP(string(v));
                } else if (opc == opc_ldc2_w) {
                    cp = isFloating(v) ? (CP) new DoubleCP(Double.parseDouble(v))
                        : new LongCP(Long.parseLong(v));
                } else {
                    cp = isFloating(v) ? (CP) new FloatCP(Float.parseFloat(v))
                        : new IntegerCP(Integer.parseInt(v));
                }
                return new Insn(opc, new LdcOperand(cp), linenum);
            }
            case opc_new: case opc_anewarray: case opc_checkcast: case opc_instanceof:
                return new Insn(opc, new CPOperand(new ClassCP(token(tokens, 1))), linenum);
            case opc_multianewarray:
                return new Insn(opc, new MultiarrayOperand(new ClassCP(token(tokens, 1)),
                    number(tokens, 2)), linenum);
            case opc_getfield: case opc_putfield: case opc_getstatic: case opc_putstatic: {
                String member = token(tokens, 1);
                int slash = member.lastIndexOf('/');
                return new Insn(opc, new CPOperand(new FieldCP(member.substring(0, slash),
                    member.substring(slash + 1), token(tokens, 2))), linenum);
            }
            case opc_invokevirtual: case opc_invokespecial: case opc_invokestatic:
            case opc_invokeinterface: {
                String member = token(tokens, 1);
                int paren = member.indexOf('(');
                // Searching back from the paren finds the slash before the name even when the
                // descriptor has slashes: a/B/f(Ljava/lang/String;)V gives class a/B, name f and
                // descriptor (Ljava/lang/String;)V. With no paren the search starts at -1 and also
                // returns -1.
                int slash = member.lastIndexOf('/', paren);
                if (paren < 0 || slash < 0) {
                    throw error("class/method(descriptor) expected: " + member);
                }
                String clazz = member.substring(0, slash);
                String name = member.substring(slash + 1, paren);
                String sig = member.substring(paren);
                if (opc == opc_invokeinterface) {
                    // invokeinterface also reads its count from token 2.
                    return new Insn(opc, new InvokeinterfaceOperand(
                        new InterfaceCP(clazz, name, sig), number(tokens, 2)), linenum);
                }
                return new Insn(opc, new CPOperand(new MethodCP(clazz, name, sig)), linenum);
            }
            case opc_ifeq: case opc_ifne: case opc_iflt: case opc_ifge: case opc_ifgt:
            case opc_ifle: case opc_if_icmpeq: case opc_if_icmpne: case opc_if_icmplt:
            case opc_if_icmpge: case opc_if_icmpgt: case opc_if_icmple: case opc_if_acmpeq:
            case opc_if_acmpne: case opc_goto: case opc_jsr: case opc_ifnull:
            case opc_ifnonnull: case opc_goto_w: case opc_jsr_w:
                // Every branch, short or wide, takes one label, which may be defined later in the
                // method.
                return new Insn(opc, new LabelOperand(label(token(tokens, 1))), linenum);
            case opc_tableswitch:
            case opc_lookupswitch:
                return switchInsn(opc, tokens);
            // These have no operand syntax here, so they are refused.
            case opc_wide:
            case opc_invokedynamic:
                throw error(opcNames[opc] + " is not supported");
            default:
                // Everything else must stand alone on its line, breakpoint and dealloc included.
                if (tokens.size() > 1) {
                    throw error(opcNames[opc] + " takes no operand");
                }
                return new Insn(opc, linenum);
        }
    }

    /** Reads the target lines of a switch, "L4" or "1 : L4", up to "default : L5". */
    Insn switchInsn(int opc, Vector tokens) throws IOException, jasError {
        // Only tableswitch reads low and high from its own line; the operands of a lookupswitch
        // line are ignored.
        int low = opc == opc_tableswitch ? number(tokens, 1) : 0;
        int high = opc == opc_tableswitch ? number(tokens, 2) : 0;
        Vector matches = new Vector();
        Vector targets = new Vector();
        Vector line;
        // Target lines are read directly here, not through statement, and blank ones are skipped.
        while ((line = nextLine()) != null) {
            if (line.isEmpty()) {
                continue;
            }
            String key = (String) line.elementAt(0);
            // A one-token line is the target alone; otherwise the target is the third token, as in
            // 1 : L4.
            Label target = label(token(line, line.size() == 1 ? 0 : 2));
            if (key.equals("default")) {
                Label[] jmp = (Label[]) targets.toArray(new Label[targets.size()]);
                if (opc == opc_tableswitch) {
                    // tableswitch 0 2 needs exactly three target lines before default.
                    if (high != low + jmp.length - 1) {
                        throw error("tableswitch " + low + " " + high + " needs "
                            + (high - low + 1) + " targets");
                    }
                    return new Insn(opc, new TableswitchOperand(low, target, jmp), linenum);
                }
                int[] match = new int[matches.size()];
                for (int i = 0; i < match.length; i++) {
                    match[i] = ((Integer) matches.elementAt(i)).intValue();
                }
                return new Insn(opc, new LookupswitchOperand(target, match, jmp), linenum);
            }
            // For lookupswitch the key is the match value, while for tableswitch the key is
            // ignored and targets are taken in order from low.
            if (opc == opc_lookupswitch) {
                matches.add(new Integer(Integer.parseInt(key)));
            }
            targets.add(target);
        }
        // Input ran out before a default line.
        throw error("default target of " + opcNames[opc] + " missing");
    }
}
