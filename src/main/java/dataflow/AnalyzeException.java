/*
 * Checked exception for analysis failures, with an optional detail message.
 */
package dataflow;

public class AnalyzeException extends Exception {
	public AnalyzeException() {
		super();
	}
	
	public AnalyzeException(String detail) {
		super(detail);
	}
}
