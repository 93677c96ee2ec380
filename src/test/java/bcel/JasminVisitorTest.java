/*
 * Round-trips sample classes: JasminVisitor turns target/classes files into .j sources in a
 * temporary folder, and jasmin.Main assembles them back there. The rebuilt classes are then loaded
 * apart from the compiled ones and run: several mains must finish without throwing, and
 * ParamTest.adderTest must print Hello3.
 */
package bcel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JasminVisitorTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void disassembledSamplesAssembleToClassesThatBehaveTheSame() throws Exception {
        String[] samples = { "NullApp4", "NullApp5", "NullApp11", "ParamTest" };
        File out = tmp.getRoot();
        // The layout is "-d", the folder, then one slot per sample. Both tools take it; only the
        // file slots are swapped between the runs.
        String[] args = new String[samples.length + 2];
        args[0] = "-d";
        args[1] = out.getPath();
        for (int i = 0; i < samples.length; i++) {
            args[i + 2] = "target/classes/" + samples[i] + ".class";
        }
        JasminVisitor.main(args);
        for (int i = 0; i < samples.length; i++) {
            args[i + 2] = new File(out, samples[i] + ".j").getPath();
        }
        jasmin.Main.main(args);
        // errorCount is reset at the start of each main call, so zero means every .j file
        // assembled.
        assertEquals(0, jasmin.Main.errorCount);

        // Only the rebuilt classes are seen: the loader has no parent on the classpath.
        ClassLoader rebuilt = new URLClassLoader(new URL[] { out.toURI().toURL() }, null);
        // Each row is a class name followed by its main arguments; NullApp4 runs with three
        // different arguments.
        String[][] runs = { { "NullApp4", "1" }, { "NullApp4", "2" }, { "NullApp4", "3" },
            { "NullApp5" }, { "NullApp11" } };
        for (int i = 0; i < runs.length; i++) {
            String[] mainArgs = new String[runs[i].length - 1];
            System.arraycopy(runs[i], 1, mainArgs, 0, mainArgs.length);
            rebuilt.loadClass(runs[i][0]).getMethod("main", new Class[] { String[].class })
                .invoke(null, new Object[] { mainArgs });
        }
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // java.lang still comes from the bootstrap loader, so the rebuilt class prints through
        // this System.out.
        System.setOut(new PrintStream(bytes, true));
        try {
            Class paramTest = rebuilt.loadClass("ParamTest");
            paramTest.getMethod("adderTest", new Class[0]).invoke(paramTest.newInstance(),
                new Object[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("Hello3", bytes.toString().trim());
    }
}
