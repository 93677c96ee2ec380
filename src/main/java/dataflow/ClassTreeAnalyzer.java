/*
 * Runs a command-line batch over a directory tree of class files. For each class file it converts
 * the bytecode to a Jasmin ".j" listing and then runs Jasmin on that listing. It adds up the
 * deallocation counts Jasmin reports. Optional method-summary files are read into static maps on
 * jasmin.Main before the walk and written back after it.
 */
package dataflow;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ClassTreeAnalyzer {

	/**
	 * These running totals are summed over every class file that Jasmin processes without errors.
	 */
	static int localVarDeallocCtr = 0;
	static int stackDeallocCtr = 0;
	static int filesProcessed = 0;
	/**
	 * Set by main before processDir runs; both tools write their output under this root.
	 */
	static String rootDstDir;
	static String methFile = null;
	static String unknownMethFile = null;

	private static void usage() {
		System.out.println("Usage: java dataflow.ClassTreeAnalyzer [-m <method file>] [-mi <include summary file>] [-mu <unknown method file>] [-debug] -s <source directory> -d <destination directory>");
	}
	
	/**
	 * Mirrors the source tree under dst by creating each subdirectory and recursing into it; other
	 * files are skipped unless they end in ".class".
	 */
	private static void processDir(File src, File dst) throws Exception {
		File[] files = src.listFiles();
		String curName;
		for (int i=0; i<files.length; i++) {
		    String[] args = null;
			File curFile = files[i];
			if (curFile.isDirectory()) {
				curName = curFile.getName();
				File newDst = new File(dst,curName);
				newDst.mkdir();
				processDir(curFile, newDst);
			} else if (curFile.getName().endsWith(".class")) {
			    args = new String[]{ "-d", rootDstDir, curFile.getPath() };
			    System.out.println("Processing " + curFile.toString());
			    bcel.JasminVisitor.main(args);
			    String targetName = curFile.getName();
			    // Strips the six characters of ".class", so "Foo.class" becomes "Foo.j".
			    targetName = targetName.substring(0,targetName.length()-6);
			    targetName = targetName + ".j";
			    
			    // output in the destination directory
			    File targetFile = new File(dst, targetName);
			    // Jasmin reads the listing from the mirrored destination directory, so the listing
			    // is expected there after the conversion step.
			    args = new String[]{ "-f", "-d", rootDstDir, targetFile.getPath() };
			    if (jasmin.Main.debug) {
			        System.out.println("invoking jasmin, arg[3]=" + args[3]);
			    }
			    jasmin.Main.main(args);
		        
			    // Throwing here ends the whole walk; main catches this exception type and only
			    // suppresses the totals.
			    if (jasmin.Main.errorCount > 0) {
				    throw new InterruptedException("dataflow error");
				}
			    localVarDeallocCtr += jasmin.Main.localVarDeallocCtr;
			    stackDeallocCtr += jasmin.Main.stackDeallocCtr;
			    filesProcessed++;
			}
		}
	}
	
	public static void main(String[] argv) throws Exception {

		String srcDir = null;
		String dstDir = null;
		for (int i=0; i<argv.length; i++) {
			// An option that needs a value only matches when another argument follows; otherwise
			// it falls through to usage and main returns.
			if (argv[i].equals("-s") && (i < argv.length-1)) {
				srcDir = argv[++i];
			} else if (argv[i].equals("-debug")) {
			    jasmin.Main.debug = true;
			} else if (argv[i].equals("-d") && (i < argv.length-1)) {
				dstDir = argv[++i];
			} else if (argv[i].equals("-m") && (i < argv.length-1)) {
				methFile = argv[++i];
			} else if (argv[i].equals("-mu") && (i < argv.length-1)) {
				unknownMethFile = argv[++i];
			} else if (argv[i].equals("-mi") && (i < argv.length-1)) {
				String includeSummaryFile = argv[++i];
	            try {
	                // The include summary is read as soon as its option is parsed, and an
	                // unreadable file ends the program with status 1.
	                jasmin.Main.readMethodSummary(jasmin.Main.includeSummary, includeSummaryFile, true);
	            } catch (IOException ex) {
	                System.out.println("Cannot read file: " + includeSummaryFile + " : " + ex.getMessage());
	                System.exit(1);
	            }
			} else {
				usage();
				return;
			}
		}

		// Both directories are required; without them only the usage text is printed.
		if ( srcDir==null || dstDir==null ) {
			usage();
		} else {
			rootDstDir = dstDir;
			File src = new File(srcDir);
			File dst = new File(dstDir);
			if (!src.isDirectory()) {
				System.out.println("Source directory " + srcDir + " is not a directory");
			} else if (!dst.isDirectory()) {
				System.out.println("Destination directory " + dstDir + " is not a directory");
			} else {
				if (methFile != null) {
				    // A fresh map is filled from the method file. If reading fails it stays empty,
				    // yet it is still written back to the same file afterwards.
				    jasmin.Main.methodSummary = new HashMap();
					try {
					    jasmin.Main.readMethodSummary(jasmin.Main.methodSummary, methFile, true);
					} catch (IOException ex) {
						// just ignore and do not read the method file
					}
				}
				if (unknownMethFile != null) {
				    jasmin.Main.unknownSummary = new HashMap();
				}
				
				// Summaries are written below even when processing stopped on an error.
				boolean errors = false;
				try {
					processDir(src, dst);
				} catch (InterruptedException ex) {
					errors = true;
				}
				
				if (methFile != null) {
				    jasmin.Main.writeMethodSummary(jasmin.Main.methodSummary, methFile, true);
				}
				
				if (unknownMethFile != null) {
				    jasmin.Main.writeMethodSummary(jasmin.Main.unknownSummary, unknownMethFile, false);
				}
				if (!errors) {
					System.out.println("class files processed: "+filesProcessed);
					System.out.println("total local variable deallocation: "+localVarDeallocCtr);
					System.out.println("total stack deallocation: "+stackDeallocCtr);
				}
			}
		}
	}
}
