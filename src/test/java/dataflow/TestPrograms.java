package dataflow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Method;

/**
 * Helpers of the tests: files, a program run in its own JVM, and the code bytes of a method.
 */
public class TestPrograms {

    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Runs a main class in a new JVM with dir before the test classpath; returns its output. */
    public static String java(File dir, String mainClass, String[] args) throws Exception {
        Vector command = new Vector(Arrays.asList(new String[] {
            System.getProperty("java.home") + "/bin/java", "-cp",
            (dir == null ? "" : dir + File.pathSeparator) + System.getProperty("java.class.path"),
            mainClass }));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        p.waitFor();
        return bytes.toString("UTF-8");
    }

    /** The code bytes of the named method of a class file. */
    public static byte[] code(File classFile, String methodName) throws IOException {
        Method[] methods = new ClassParser(classFile.getPath()).parse().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                return methods[i].getCode().getCode();
            }
        }
        return null;
    }

    /** Whether the bytes hold the run part. */
    public static boolean contains(byte[] bytes, int[] part) {
        for (int i = 0; i + part.length <= bytes.length; i++) {
            int j = 0;
            while (j < part.length && (bytes[i + j] & 0xff) == part[j]) {
                j++;
            }
            if (j == part.length) {
                return true;
            }
        }
        return false;
    }
}
