package jasmin;

import dataflow.ClassInfo;
import dataflow.CodeModifier;
import dataflow.FlowAnalyzer;

import jas.ClassCP;
import jas.ClassEnv;
import jas.jasError;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Assembles .j files into class files. With -f each class is first analyzed by FlowAnalyzer and
 * rewritten by CodeModifier. The counters cover the files of the current main call; the summary
 * tables and classInfo are kept across calls.
 */
public class Main {
    public static boolean debug = false;
    public static int errorCount = 0;
    public static int localVarDeallocCtr = 0;
    public static int stackDeallocCtr = 0;

    /** Summaries of the analyzed methods and the methods without one; null unless set. */
    public static HashMap methodSummary = null;
    public static HashMap unknownSummary = null;
    /** Summaries of methods outside the analyzed classes, such as java.lang's. */
    public static HashMap includeSummary = new HashMap();
    /** Dotted class name to the ClassInfo of every class read. */
    public static HashMap classInfo = new HashMap();

    private static void usage() {
        System.out.println("Usage: java jasmin.Main [-f] [-d <output directory>] <file.j>...");
    }

    public static void main(String[] args) {
        errorCount = 0;
        localVarDeallocCtr = 0;
        stackDeallocCtr = 0;
        boolean analyze = false;
        String dest = ".";
        Vector files = new Vector();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-f")) {
                analyze = true;
            } else if (args[i].equals("-d") && i < args.length - 1) {
                dest = args[++i];
            } else if (args[i].startsWith("-")) {
                usage();
                return;
            } else {
                files.add(args[i]);
            }
        }
        if (files.isEmpty()) {
            usage();
        }
        for (int i = 0; i < files.size(); i++) {
            assemble((String) files.elementAt(i), dest, analyze);
        }
    }

    /** Reads one file, analyzes and rewrites it when asked, and writes its class file. */
    static void assemble(String fileName, String dest, boolean analyze) {
        try {
            ClassFile classFile = new ClassFile();
            Reader input = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
            try {
                classFile.readJasmin(input);
            } finally {
                input.close();
            }
            ClassEnv env = classFile.class_env;
            ClassInfo info = new ClassInfo();
            info.this_class = dotted(env.this_class);
            info.super_class = dotted(env.super_class);
            info.interfaces = new Vector();
            for (int i = 0; i < env.interfaces.size(); i++) {
                info.interfaces.add(dotted((ClassCP) env.interfaces.elementAt(i)));
            }
            classInfo.put(info.this_class, info);

            if (analyze) {
                FlowAnalyzer analyzer = new FlowAnalyzer();
                analyzer.analyzeClass(classFile, methodSummary, unknownSummary, includeSummary);
                CodeModifier modifier = new CodeModifier();
                modifier.modifyCode(env, analyzer.deleteTable);
                localVarDeallocCtr += modifier.localVarDeallocCtr;
                stackDeallocCtr += modifier.stackDeallocCtr;
            }

            File out = new File(dest, classFile.getClassName() + ".class");
            out.getParentFile().mkdirs();
            // Written in memory first, so a class that fails leaves no file behind.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            classFile.write(bytes);
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bytes.writeTo(fos);
            } finally {
                fos.close();
            }
            if (debug) {
                System.out.println("Generated: " + out);
            }
        } catch (Exception ex) {
            System.out.println(fileName + ": "
                + (ex instanceof jasError ? ex.getMessage() : ex.toString()));
            errorCount++;
        }
    }

    private static String dotted(ClassCP clazz) {
        return clazz == null ? null : clazz.name.uniq.replace('/', '.');
    }

    /**
     * Reads a summary file, one method a line: the key, then with withSummary a space and the
     * summary. Without summaries each method gets the wildcard "X".
     */
    public static void readMethodSummary(HashMap summaries, String file, boolean withSummary)
        throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                int space = line.indexOf(' ');
                if (!withSummary) {
                    summaries.put(line, "X");
                } else if (space < 0) {
                    throw new IOException("no summary for " + line);
                } else {
                    summaries.put(line.substring(0, space), line.substring(space + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    /** Writes the summaries sorted by method, with or without the summary after each. */
    public static void writeMethodSummary(HashMap summaries, String file, boolean withSummary)
        throws IOException {
        Vector keys = new Vector(summaries.keySet());
        Collections.sort(keys);
        PrintWriter out = new PrintWriter(new FileWriter(file));
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            out.println(withSummary ? key + " " + summaries.get(key) : key);
        }
        out.close();
        if (out.checkError()) {
            throw new IOException("cannot write " + file);
        }
    }
}
