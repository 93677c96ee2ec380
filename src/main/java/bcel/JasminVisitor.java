/*
 * Reads each class file named on the command line with BCEL and writes its assembler text to
 * <dir>/<internal name>.j. main parses a class and hands it to a fresh visitor, whose writeClass
 * fills out, then writes that buffer as UTF-8. writeClass sets cp before anything else, because
 * constant and className read the pool through it, and calls writeCode for each method that has
 * code. writeCode marks label offsets and calls writeInstruction for each instruction. An
 * exception for one file is printed and the loop goes on with the next file.
 */
package bcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.CodeException;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantNameAndType;
import org.apache.bcel.classfile.ConstantObject;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantString;
import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.LineNumber;
import org.apache.bcel.classfile.LocalVariable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.SourceFile;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CPInstruction;
import org.apache.bcel.generic.ConstantPushInstruction;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.INVOKEINTERFACE;
import org.apache.bcel.generic.IndexedInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MULTIANEWARRAY;
import org.apache.bcel.generic.NEWARRAY;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.TABLESWITCH;

/**
 * Disassembles class files with BCEL into the assembler source (.j) that jasmin.ClassFile reads:
 * header, fields with their constant values, and every method's code with labels, .line, .var
 * and .catch. Usage: java bcel.JasminVisitor [-d <dir>] <file.class>...
 */
public class JasminVisitor {

	/** The access words, the one at i for the flag 1 << i. */
	private static final String[] ACCESS_NAMES = { "public", "private", "protected", "static",
		"final", "synchronized", "volatile", "transient", "native", null, "abstract", "strict" };
	/**
	 * Bits 0, 4 and 10 of ACCESS_NAMES give public, final and abstract; bit 5 is left out because
	 * on a class 0x0020 is ACC_SUPER, not synchronized.
	 */
	private static final int CLASS_ACCESS = 0x0411;
	/**
	 * Bits 0 to 4, 6 and 7 give public, private, protected, static, final, volatile and transient.
	 */
	private static final int FIELD_ACCESS = 0x00df;
	/**
	 * Bits 0 to 5, 8, 10 and 11; no mask has bit 9, so the null entry of ACCESS_NAMES is never
	 * printed.
	 */
	private static final int METHOD_ACCESS = 0x0d3f;

	private ConstantPool cp;
	/**
	 * Holds the whole .j text of one class; nothing clears it, so main makes a new visitor per
	 * file.
	 */
	private StringBuffer out = new StringBuffer();

	public static void main(String[] args) {
		int first = 0;
		if (args.length > 0 && args[0].equals("-d")) {
			first = 2;
		}
		// Catches no arguments, a lone -d, and -d with a directory but no class files.
		if (first >= args.length) {
			System.out.println("Usage: java bcel.JasminVisitor [-d <dir>] <file.class>...");
			return;
		}
		String dir = (first == 2) ? args[1] : ".";
		for (int i = first; i < args.length; i++) {
			try {
				JavaClass clazz = new ClassParser(args[i]).parse();
				JasminVisitor visitor = new JasminVisitor();
				String name = visitor.writeClass(clazz);
				// The internal name pkg/sub/Foo becomes dir/pkg/sub/Foo.j, and its package
				// directories are created first.
				File file = new File(dir, name.replace('/', File.separatorChar) + ".j");
				file.getParentFile().mkdirs();
				Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				try {
					writer.write(visitor.out.toString());
				} finally {
					writer.close();
				}
			} catch (Exception e) {
				// An exception without a message is reported by its toString, which names its
				// class.
				String reason = (e.getMessage() == null) ? e.toString() : e.getMessage();
				System.out.println(args[i] + ": " + reason);
			}
		}
	}

	private void line(String text) {
		out.append(text).append('\n');
	}

	/** The access words of the flags allowed by mask, each followed by a space. */
	private static String access(int flags, int mask) {
		String words = "";
		// Example: flags 0x0009 under FIELD_ACCESS give "public static ", and the trailing space
		// lets the caller append the name directly.
		for (int i = 0; i < ACCESS_NAMES.length; i++) {
			if ((flags & mask & (1 << i)) != 0) {
				words += ACCESS_NAMES[i] + " ";
			}
		}
		return words;
	}

	private String className(int index) {
		return cp.getConstantString(index, Const.CONSTANT_Class);
	}

	/** Writes the whole class into out and returns its internal name. */
	private String writeClass(JavaClass clazz) throws Exception {
		cp = clazz.getConstantPool();
		String name = className(clazz.getClassNameIndex());
		SourceFile source = (SourceFile) clazz.getAttribute(Const.ATTR_SOURCE_FILE);
		if (source != null) {
			line(".source " + source.getSourceFileName());
		}
		line((clazz.isInterface() ? ".interface " : ".class ")
			+ access(clazz.getAccessFlags(), CLASS_ACCESS) + name);
		// Index 0 means the class has no superclass, so no .super line is written.
		if (clazz.getSuperclassNameIndex() != 0) {
			line(".super " + className(clazz.getSuperclassNameIndex()));
		}
		int[] interfaces = clazz.getInterfaceIndices();
		for (int i = 0; i < interfaces.length; i++) {
			line(".implements " + className(interfaces[i]));
		}
		Field[] fields = clazz.getFields();
		for (int i = 0; i < fields.length; i++) {
			ConstantValue value = fields[i].getConstantValue();
			line(".field " + access(fields[i].getAccessFlags(), FIELD_ACCESS) + fields[i].getName()
				+ " " + fields[i].getSignature()
				+ (value == null ? "" : " = " + constant(value.getConstantValueIndex(), "field value")));
		}
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			// A blank line separates methods; a method without code, such as an abstract or native
			// one, gets only its .method and .end method lines.
			line("");
			line(".method " + access(methods[i].getAccessFlags(), METHOD_ACCESS)
				+ methods[i].getName() + methods[i].getSignature());
			if (methods[i].getCode() != null) {
				writeCode(methods[i].getCode());
			}
			line(".end method");
		}
		return name;
	}

	/** A constant pool entry as the operand of user (ldc takes no class constant). */
	private String constant(int index, String user) throws Exception {
		Constant c = cp.getConstant(index);
		// The tags from Integer through Double are consecutive, so a single range test covers the
		// int, float, long and double kinds.
		byte tag = c.getTag();
		if (tag == Const.CONSTANT_String) {
			return quote(((ConstantString) c).getBytes(cp));
		} else if ((tag >= Const.CONSTANT_Integer && tag <= Const.CONSTANT_Double)
				|| (tag == Const.CONSTANT_Class && !user.startsWith("ldc"))) {
			// an int, float, long or double, or a class name as stored
			return ((ConstantObject) c).getConstantValue(cp).toString();
		} else if (tag == Const.CONSTANT_Fieldref || tag == Const.CONSTANT_Methodref
				|| tag == Const.CONSTANT_InterfaceMethodref) {
			// Example: a field reference prints as java/lang/System/out Ljava/io/PrintStream; with
			// a space before the descriptor, and a method reference prints as
			// java/io/PrintStream/println(Ljava/lang/String;)V with none.
			ConstantCP ref = (ConstantCP) c;
			ConstantNameAndType nameAndType = (ConstantNameAndType) cp.getConstant(ref.getNameAndTypeIndex());
			return className(ref.getClassIndex()) + "/" + nameAndType.getName(cp)
				+ (tag == Const.CONSTANT_Fieldref ? " " : "") + nameAndType.getSignature(cp);
		}
		// Every other tag, and a class constant used by ldc, ldc_w or ldc2_w, ends here; main
		// prints the message and skips that file.
		throw new Exception(user + " of a " + Const.getConstantName(tag) + " constant is not supported");
	}

	private static String quote(String text) {
		StringBuffer quoted = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// escape is the position of ch among quote, backslash, newline, return and tab, and
			// the same position in the second string gives the letter after the backslash, so a
			// newline becomes \n.
			int escape = "\"\\\n\r\t".indexOf(ch);
			if (escape >= 0) {
				quoted.append('\\').append("\"\\nrt".charAt(escape));
			} else if (ch < 0x20 || ch > 0x7e) {
				String hex = Integer.toHexString(ch);
				quoted.append("\\u").append("0000".substring(hex.length())).append(hex);
			} else {
				quoted.append(ch);
			}
		}
		return quoted.append('"').toString();
	}

	private void writeCode(Code code) throws Exception {
		// The arrays are one longer than the code, so that offset == length can be marked; a range
		// that covers the last instruction ends there.
		int length = code.getCode().length;
		boolean[] labels = new boolean[length + 1];
		String[] lines = new String[length + 1];
		line("    .limit stack " + code.getMaxStack());
		line("    .limit locals " + code.getMaxLocals());
		if (code.getLocalVariableTable() != null) {
			LocalVariable[] vars = code.getLocalVariableTable().getLocalVariableTable();
			for (int i = 0; i < vars.length; i++) {
				int start = vars[i].getStartPC();
				int end = start + vars[i].getLength();
				labels[start] = labels[end] = true;
				line("    .var " + vars[i].getIndex() + " is " + vars[i].getName() + " "
					+ vars[i].getSignature() + " from L" + start + " to L" + end);
			}
		}
		CodeException[] catches = code.getExceptionTable();
		for (int i = 0; i < catches.length; i++) {
			CodeException handler = catches[i];
			labels[handler.getStartPC()] = labels[handler.getEndPC()] = labels[handler.getHandlerPC()] = true;
			line("    .catch " + (handler.getCatchType() == 0 ? "all" : className(handler.getCatchType()))
				+ " from L" + handler.getStartPC() + " to L" + handler.getEndPC()
				+ " using L" + handler.getHandlerPC());
		}
		if (code.getLineNumberTable() != null) {
			LineNumber[] numbers = code.getLineNumberTable().getLineNumberTable();
			for (int i = 0; i < numbers.length; i++) {
				int pc = numbers[i].getStartPC();
				// Several entries at one offset are joined so that none is lost; they are printed
				// after that offset's label.
				lines[pc] = (lines[pc] == null ? "" : lines[pc]) + "    .line " + numbers[i].getLineNumber() + "\n";
			}
		}
		InstructionHandle[] handles = new InstructionList(code.getCode()).getInstructionHandles();
		// Runs one step past the last instruction, with pc = length, so a label at the end of the
		// code is still printed.
		for (int i = 0; i <= handles.length; i++) {
			int pc = (i < handles.length) ? handles[i].getPosition() : length;
			// targeters are the branches and switches that jump to the instruction
			if (labels[pc] || (i < handles.length && handles[i].hasTargeters())) {
				line("L" + pc + ":");
				// A mark is cleared once printed, so any mark left after the loop is an offset
				// where no instruction starts.
				labels[pc] = false;
			}
			if (i < handles.length) {
				if (lines[pc] != null) {
					out.append(lines[pc]);
				}
				writeInstruction(handles[i].getInstruction());
			}
		}
		// A leftover mark points inside an instruction, where no label can be placed, so the whole
		// class fails.
		for (int pc = 0; pc <= length; pc++) {
			if (labels[pc]) {
				throw new Exception("label L" + pc + " is not at an instruction");
			}
		}
	}

	/** Writes an instruction with its operands, and a switch's targets on lines of their own. */
	private void writeInstruction(Instruction insn) throws Exception {
		String text = "    " + insn.getName();
		if (insn instanceof TABLESWITCH) {
			int[] matches = ((TABLESWITCH) insn).getMatchs();
			// tableswitch gets its low and high values from the first and last match; matches 3, 4
			// and 5 give tableswitch 3 5.
			text += " " + matches[0] + " " + matches[matches.length - 1];
		} else if (insn instanceof BranchInstruction && !(insn instanceof Select)) {
			text += " L" + ((BranchInstruction) insn).getTarget().getPosition();
		} else if (insn instanceof IINC) {
			text += " " + ((IINC) insn).getIndex() + " " + ((IINC) insn).getIncrement();
		} else if (insn instanceof CPInstruction) {
			// This case comes before the IndexedInstruction one, so an instruction that is both
			// prints its constant and not a bare index.
			text += " " + constant(((CPInstruction) insn).getIndex(), insn.getName());
			if (insn instanceof INVOKEINTERFACE) {
				text += " " + ((INVOKEINTERFACE) insn).getCount();
			} else if (insn instanceof MULTIANEWARRAY) {
				text += " " + ((MULTIANEWARRAY) insn).getDimensions();
			}
		} else if (insn instanceof IndexedInstruction && insn.getLength() > 1) {
			// not the short forms like aload_1
			text += " " + ((IndexedInstruction) insn).getIndex();
		} else if (insn.getOpcode() == Const.BIPUSH || insn.getOpcode() == Const.SIPUSH) {
			// Checked by opcode because other ConstantPushInstructions, such as iconst_1, have no
			// operand to print.
			text += " " + ((ConstantPushInstruction) insn).getValue();
		} else if (insn instanceof NEWARRAY) {
			text += " " + Const.getTypeName(((NEWARRAY) insn).getTypecode());
		}
		line(text);
		if (insn instanceof Select) {
			Select select = (Select) insn;
			InstructionHandle[] targets = select.getTargets();
			for (int i = 0; i < targets.length; i++) {
				// lookupswitch lines read match : label; tableswitch lines are bare labels, one
				// for each value from low to high; default comes last.
				line("        " + (insn instanceof TABLESWITCH ? "" : select.getMatchs()[i] + " : ")
					+ "L" + targets[i].getPosition());
			}
			line("        default : L" + select.getTarget().getPosition());
		}
	}
}
