/*
 * Holds a class's name, its superclass and its interface list, all unset by default.
 */
package dataflow;

import java.util.Vector;

public class ClassInfo {
	public String this_class = null;
	public String super_class = null;
	public Vector interfaces = null;
}
