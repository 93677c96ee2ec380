package dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jas.RuntimeConstants;
import jasmin.Main;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The analysis rules, each on a small class run through jasmin.Main -f.
 */
public class FlowAnalyzerTest implements RuntimeConstants {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static final String NEW_OBJECT = "new java/lang/Object\ndup\n"
        + "invokespecial java/lang/Object/<init>()V\n";

    @Before
    public void summaries() {
        Main.includeSummary.clear();
        Main.includeSummary.put("java.lang.Object:<init>()V", "00");
        Main.methodSummary = new HashMap();
        Main.unknownSummary = new HashMap();
    }

    /** Analyzes and writes class R with the one static method given; returns the class file. */
    File analyze(String sig, String body) throws Exception {
        File j = TestPrograms.write(tmp.getRoot(), "R.j", ".class public R\n"
            + ".super java/lang/Object\n.field static keep Ljava/lang/Object;\n"
            + ".method public static f" + sig + "\n.limit stack 3\n.limit locals 3\n" + body
            + ".end method\n");
        Main.main(new String[] { "-f", "-d", tmp.getRoot().getPath(), j.getPath() });
        assertEquals(0, Main.errorCount);
        return new File(tmp.getRoot(), "R.class");
    }

    @Test
    public void aDeletePointIsKeptOnlyWhenEveryPathFreesThere() throws Exception {
        // At the join, astore_1 overwrites the first object and return drops the second.
        String join = "L2:\n" + NEW_OBJECT + "astore_1\nreturn\n";
        String branch = NEW_OBJECT + "astore_1\niload_0\nifne L1\ngoto L2\nL1:\n";
        File c = analyze("(I)V", branch + "iinc 0 1\n" + join);
        assertEquals(2, Main.localVarDeallocCtr);
        // aload_1, astore_3 (a new local) before the store; aload_3, 203 after it
        assertTrue(TestPrograms.contains(TestPrograms.code(c, "f"),
            new int[] { opc_aload_1, opc_astore_3, opc_astore_1, opc_aload_3, 203, opc_aload_1, 203,
                opc_return }));
        // On one path slot 2 still holds the first object at the store: only return frees.
        analyze("(I)V", branch + "aload_1\nastore_2\n" + join);
        assertEquals(1, Main.localVarDeallocCtr);
    }

    @Test
    public void anObjectStoredIntoAFieldEscapes() throws Exception {
        File c = analyze("()V", NEW_OBJECT + "astore_1\naload_1\nputstatic R/keep Ljava/lang/Object;\n"
            + "return\n");
        assertEquals(0, Main.localVarDeallocCtr + Main.stackDeallocCtr);
        assertFalse(TestPrograms.contains(TestPrograms.code(c, "f"), new int[] { 203 }));
    }

    @Test
    public void aReturnedParameterGivesItsLetter() throws Exception {
        analyze("(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
            ".var 0 is a Ljava/lang/Object; from L0 to L1\n"
            + ".var 1 is b Ljava/lang/Object; from L0 to L1\nL0:\naload_1\nareturn\nL1:\n");
        assertEquals("B00", Main.methodSummary.get(
            "R:f(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
        // The same parameter on both paths keeps its letter; two parameters make both escape.
        String sig = "(ILjava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
        String vars = ".var 0 is c I from L0 to L9\n.var 1 is a Ljava/lang/Object; from L0 to L9\n"
            + ".var 2 is b Ljava/lang/Object; from L0 to L9\nL0:\niload_0\nifeq L1\naload_1\nareturn\n";
        analyze(sig, vars + "L1:\naload_1\nareturn\nL9:\n");
        assertEquals("A00", Main.methodSummary.get("R:f" + sig));
        analyze(sig, vars + "L1:\naload_2\nareturn\nL9:\n");
        assertEquals("111", Main.methodSummary.get("R:f" + sig));
    }

    @Test
    public void eachArgumentIsReadAtItsOwnSummaryPosition() throws Exception {
        // pick returns its reference argument, which follows an int: the field keeps the object.
        Main.includeSummary.put("R:pick(ILjava/lang/Object;)Ljava/lang/Object;", "A0");
        analyze("()V", NEW_OBJECT + "astore_1\niconst_0\naload_1\n"
            + "invokestatic R/pick(ILjava/lang/Object;)Ljava/lang/Object;\n"
            + "putstatic R/keep Ljava/lang/Object;\nreturn\n");
        assertEquals(0, Main.localVarDeallocCtr);
        // After the object, a field value takes the second position: the object escapes.
        Main.includeSummary.put("R:two(Ljava/lang/Object;Ljava/lang/Object;)V", "010");
        analyze("()V", NEW_OBJECT + "getstatic R/keep Ljava/lang/Object;\n"
            + "invokestatic R/two(Ljava/lang/Object;Ljava/lang/Object;)V\nreturn\n");
        assertEquals(0, Main.stackDeallocCtr);
    }

    @Test
    public void aThrownObjectEscapes() throws Exception {
        Main.includeSummary.put("java.lang.RuntimeException:<init>()V", "00");
        analyze("()V", "new java/lang/RuntimeException\ndup\n"
            + "invokespecial java/lang/RuntimeException/<init>()V\nathrow\n");
        assertEquals(0, Main.stackDeallocCtr);
    }

    @Test
    public void anObjectOnTheStackAtABranchIsFreedOnBothPaths() throws Exception {
        Main.includeSummary.put("R:use(Ljava/lang/Object;I)V", "00");
        analyze("(I)V", NEW_OBJECT + "iload_0\nifeq L1\niconst_1\ngoto L2\nL1:\niconst_2\nL2:\n"
            + "invokestatic R/use(Ljava/lang/Object;I)V\nreturn\n");
        assertEquals(1, Main.stackDeallocCtr);
    }

    @Test
    public void valueCopiesFieldDimensionsAndUnsetLocalsKeepTheStackInStep() throws Exception {
        // a[0]++ (dup2), n = a[0] = 5 (dup_x2), a long stored into a field and kept (dup2_x1)
        analyze("()V", "iconst_2\nnewarray int\nastore_1\naload_1\niconst_0\ndup2\niaload\n"
            + "iconst_1\niadd\niastore\naload_1\niconst_0\niconst_5\ndup_x2\niastore\nistore_2\n"
            + "aconst_null\nlconst_1\ndup2_x1\nputfield R/l J\npop2\nreturn\n");
        assertEquals(1, Main.localVarDeallocCtr);
        analyze("()V", "getstatic R/n I\niconst_2\nmultianewarray [[I 2\npop\nreturn\n");
        // Without a local variable table the parameter slot holds no root.
        Main.includeSummary.put("R:use(Ljava/lang/Object;)V", "00");
        analyze("(Ljava/lang/Object;)V", "aload_0\ninvokestatic R/use(Ljava/lang/Object;)V\nreturn\n");
    }

    @Test
    public void anArgumentIsReleasedOnlyWhenTheCalleeKeepsIt() throws Exception {
        String body = NEW_OBJECT + "invokestatic R/use(Ljava/lang/Object;)V\nreturn\n";
        Main.includeSummary.put("R:use(Ljava/lang/Object;)V", "00");
        File c = analyze("()V", body);
        assertEquals(1, Main.stackDeallocCtr);
        // after new, dup and astore_3 (a new local) keep it; after the call aload_3 and 203
        byte[] code = TestPrograms.code(c, "f");
        assertTrue(TestPrograms.contains(code, new int[] { opc_dup, opc_astore_3, opc_dup }));
        assertTrue(TestPrograms.contains(code, new int[] { opc_aload_3, 203, opc_return }));

        Main.includeSummary.put("R:use(Ljava/lang/Object;)V", "01");
        analyze("()V", body);
        assertEquals(0, Main.stackDeallocCtr);

        Main.includeSummary.remove("R:use(Ljava/lang/Object;)V");
        analyze("()V", body);
        assertEquals(0, Main.stackDeallocCtr);
        assertEquals("X", Main.unknownSummary.get("R:use(Ljava/lang/Object;)V"));
    }
}
