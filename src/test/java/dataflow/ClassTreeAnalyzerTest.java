/*
 * Runs dataflow.ClassTreeAnalyzer in its own JVM, with only the test classpath, over a source
 * folder of sample classes. It checks the printed totals, the rewritten bytecode and .j output in
 * the destination folder, and the summary files read and written. The second test covers argument
 * errors and a class whose analysis fails.
 */
package dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jas.RuntimeConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassTreeAnalyzerTest implements RuntimeConstants {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Files.copy throws if the target exists, so each name is copied once per folder.
     */
    void copySample(File dir, String name) throws Exception {
        Files.copy(new File("target/classes/" + name + ".class").toPath(),
            new File(dir, name + ".class").toPath());
    }

    List lines(File file) throws Exception {
        return Arrays.asList(new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n"));
    }

    String analyze(String[] args) throws Exception {
        return TestPrograms.java(null, "dataflow.ClassTreeAnalyzer", args);
    }

    @Test
    public void analyzesAndRewritesATreeOfClasses() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        copySample(src, "NullApp5");
        copySample(src, "ParamTest");
        // Keys are the dotted class, a colon, the method name and descriptor, then the summary
        // after a space.
        File include = TestPrograms.write(tmp.getRoot(), "include.txt",
            "java.lang.Object:<init>()V 00\njava.lang.StringBuffer:<init>()V 00\n"
            + "java.lang.StringBuffer:append(Ljava/lang/String;)Ljava/lang/StringBuffer; A00\n"
            + "java.lang.StringBuffer:toString()Ljava/lang/String; 00\n");
        // A summary from an earlier run: read first, used and kept.
        File meth = TestPrograms.write(tmp.getRoot(), "meth.txt", "java.lang.Integer:<init>(I)V 00\n");
        File unknown = new File(tmp.getRoot(), "unknown.txt");
        // -m is both read and rewritten, -mi supplies the library summaries, and -mu names a file
        // that ends up listing the methods that had no summary.
        String out = analyze(new String[] { "-m", meth.getPath(), "-mi", include.getPath(),
            "-mu", unknown.getPath(), "-s", src.getPath(), "-d", dst.getPath() });

        assertTrue(out, out.indexOf("Processing " + new File(src, "ParamTest.class")) >= 0);
        // The three totals end the output: two class files, three local variable deallocations and
        // no stack ones.
        assertTrue(out, out.endsWith("class files processed: 2\n"
            + "total local variable deallocation: 3\ntotal stack deallocation: 0\n"));
        assertTrue(new File(dst, "ParamTest.j").isFile());
        byte[] code = TestPrograms.code(new File(dst, "NullApp5.class"), "main");
        // main of NullApp5 must hold aload_1, the byte 203 and return in a row.
        assertTrue(TestPrograms.contains(code, new int[] { opc_aload_1, 203, opc_return }));
        List summaries = lines(meth);
        assertTrue(summaries.contains("ParamTest:adder(II)I 00"));
        assertTrue(summaries.contains("ParamTest:invokeAdder(Ljava/lang/String;II)V 001"));
        // The entry read from the earlier file survives the rewrite next to the new ones.
        assertTrue(summaries.contains("java.lang.Integer:<init>(I)V 00"));
        assertTrue(lines(unknown).contains("java.io.PrintStream:println(Ljava/lang/String;)V"));
    }

    @Test
    public void wrongArgumentsAndFailingClassesStopTheWalk() throws Exception {
        // -s with no value is rejected before any directory is checked.
        assertTrue(analyze(new String[] { "-s" }).startsWith("Usage: java dataflow.ClassTreeAnalyzer"));
        // The whole output is this one line, so nothing else is printed.
        assertEquals("Source directory nosuch is not a directory\n",
            analyze(new String[] { "-s", "nosuch", "-d", tmp.getRoot().getPath() }));

        // aload_0 of an int: the analysis fails.
        File src = tmp.newFolder("src");
        File j = TestPrograms.write(tmp.getRoot(), "Bad.j", ".class public Bad\n"
            + ".super java/lang/Object\n.method public static f(I)V\n.limit stack 1\n"
            + ".limit locals 1\n.var 0 is n I from L0 to L1\nL0:\naload_0\npop\nreturn\nL1:\n"
            + ".end method\n");
        // Assembled without -f, so Bad.class reaches the source folder and only the analyzer sees
        // the bad load.
        jasmin.Main.main(new String[] { "-d", src.getPath(), j.getPath() });
        File meth = new File(tmp.getRoot(), "meth.txt");
        String out = analyze(new String[] { "-debug", "-m", meth.getPath(), "-s", src.getPath(),
            "-d", tmp.newFolder("dst").getPath() });
        assertTrue(out, out.indexOf("Analyzing method f : (I)V") >= 0);
        assertTrue(out, out.indexOf("aload was used to load a non-referemce") >= 0);
        // No totals means the walk stopped at the failing class.
        assertFalse(out, out.indexOf("class files processed") >= 0);
        // The method summary file is written even though the walk stopped.
        assertTrue(meth.isFile());
    }
}
