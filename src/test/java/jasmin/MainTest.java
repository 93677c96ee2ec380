/*
 * Tests the assembler's command-line entry point end to end: each test writes or generates .j
 * sources in a temporary folder, runs Main.main with a -d output directory, then checks the class
 * files produced and static fields of Main left by that run. The first test runs the assembled
 * class and compares its printed output. The second mixes faulty and valid sources in one run. The
 * third first turns a compiled class into Jasmin source with the BCEL visitor, then reassembles it
 * with -f after seeding Main.includeSummary.
 */
package jasmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dataflow.TestPrograms;

import jas.RuntimeConstants;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest implements RuntimeConstants {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the tests share no
     * output files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Traced run: local 299 goes from 3 to 1003 through iinc, which needs the wide form because
     * both index and increment exceed a byte. The tableswitch covers 1002..1003, so 1003 picks L4.
     * That prints NAME, then idiv by zero throws inside L0..L1, and handler L2 pushes 1000, which
     * lookupswitch sends to L5 to print BIG and 0.5.
     */
    static final String CALC =
          ".source Calc.java\n"
        + ".class public demo/Calc\n"
        + ".super java/lang/Object\n"
        + ".field public static final BIG J = 12345678901\n"
        + ".field static final NAME Ljava/lang/String; = \"tab\\t\\\"q\\\" \\u00e9\"\n"
        + ".method public static main([Ljava/lang/String;)V\n"
        + "    .limit stack 6\n"
        + "    .limit locals 300\n"
        + "    .catch java/lang/ArithmeticException from L0 to L1 using L2\n"
        + "    iconst_3\n"
        + "    istore 299\n"
        + "    iinc 299 1000  ; wide\n"
        + "L0:\n"
        + "    iload 299\n"
        + "    tableswitch 1002 1003\n"
        + "        L1\n"
        + "        L4\n"
        + "        default : L1\n"
        + "L4:\n"
        + "    getstatic java/lang/System/out Ljava/io/PrintStream;\n"
        + "    getstatic demo/Calc/NAME Ljava/lang/String;\n"
        + "    invokevirtual java/io/PrintStream/println(Ljava/lang/String;)V\n"
        + "    iconst_1\n"
        + "    iconst_0\n"
        + "    idiv\n"
        + "    pop\n"
        + "L1:\n"
        + "    return\n"
        + "L2:\n"
        + "    pop\n"
        + "    sipush 1000\n"
        + "    lookupswitch\n"
        + "        7 : L1\n"
        + "        1000 : L5\n"
        + "        default : L1\n"
        + "L5:\n"
        + "    getstatic java/lang/System/out Ljava/io/PrintStream;\n"
        + "    getstatic demo/Calc/BIG J\n"
        + "    invokevirtual java/io/PrintStream/println(J)V\n"
        + "    getstatic java/lang/System/out Ljava/io/PrintStream;\n"
        + "    ldc2_w 0.5\n"
        + "    invokevirtual java/io/PrintStream/println(D)V\n"
        + "    return\n"
        + ".end method\n";

    @Test
    public void assembledClassRuns() throws Exception {
        File out = tmp.newFolder("out");
        Main.main(new String[] { "-d", out.getPath(),
            TestPrograms.write(tmp.getRoot(), "Calc.j", CALC).getPath() });
        assertEquals(0, Main.errorCount);
        // The output path follows the package in the .class name, demo/Calc.
        assertTrue(new File(out, "demo/Calc.class").isFile());
        assertEquals("tab\t\"q\" \u00e9\n12345678901\n0.5\n", TestPrograms.java(out, "demo.Calc", new String[0]));
    }

    @Test
    public void aFileWithErrorsIsNotWritten() throws Exception {
        File out = tmp.newFolder("out");
        // Each %s is replaced by the class name, so every file declares a different class.
        String header = ".class public %s\n.super java/lang/Object\n"
            + ".method public static f()V\n.limit stack 1\n.limit locals 0\n";
        // L9 is never defined, so the goto cannot be resolved.
        File badLabel = TestPrograms.write(tmp.getRoot(), "BadLabel.j",
            header.replace("%s", "BadLabel") + "goto L9\n.end method\n");
        // iload_1 takes no operand, so the trailing 2 is a syntax error.
        File badSyntax = TestPrograms.write(tmp.getRoot(), "BadSyntax.j",
            header.replace("%s", "BadSyntax") + "iload_1 2\nreturn\n.end method\n");
        File good = TestPrograms.write(tmp.getRoot(), "Good.j",
            header.replace("%s", "Good") + "return\n.end method\n");
        Main.main(new String[] { "-d", out.getPath(), badLabel.getPath(), badSyntax.getPath(),
            good.getPath() });
        // One error per faulty file; the valid file later in the same run is still assembled and
        // written.
        assertEquals(2, Main.errorCount);
        assertFalse(new File(out, "BadLabel.class").exists());
        assertFalse(new File(out, "BadSyntax.class").exists());
        assertTrue(new File(out, "Good.class").isFile());
    }

    @Test
    public void flowAnalysisFreesNullApp5Buffer() throws Exception {
        File out = tmp.newFolder("out");
        bcel.JasminVisitor.main(new String[] { "-d", out.getPath(), "target/classes/NullApp5.class" });
        // includeSummary is static, so clearing it keeps entries from earlier runs out of this
        // one.
        Main.includeSummary.clear();
        Main.includeSummary.put("java.lang.StringBuffer:<init>()V", "00");
        Main.includeSummary.put(
            "java.lang.StringBuffer:append(Ljava/lang/String;)Ljava/lang/StringBuffer;", "A00");
        Main.includeSummary.put("java.lang.StringBuffer:toString()Ljava/lang/String;", "00");
        Main.main(new String[] { "-f", "-d", out.getPath(), new File(out, "NullApp5.j").getPath() });
        assertEquals(0, Main.errorCount);
        assertEquals(1, Main.localVarDeallocCtr);
        assertEquals(0, Main.stackDeallocCtr);
        byte[] code = TestPrograms.code(new File(out, "NullApp5.class"), "main");
        // aload_1, the deallocation, return
        assertTrue(TestPrograms.contains(code, new int[] { opc_aload_1, 203, opc_return }));
        // The byte just before the final one-byte return.
        assertEquals(203, code[code.length - 2] & 0xff);
    }
}
