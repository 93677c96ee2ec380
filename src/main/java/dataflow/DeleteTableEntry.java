/*
 * Records that a reference held at refloc in method should be released at location; rep is the
 * represented object.
 */
package dataflow;

import jas.Method;

import java.util.Comparator;

public class DeleteTableEntry implements Comparator {
	/** An entry in the delete table contains:
	 * Method, location, ReferenceLocation
	 *
	 */
	public Method method;
	public int location;
	public ReferenceLocation refloc;
	public ObjectRepresentation rep;
	
	public DeleteTableEntry() {
		super();
	}
	
	public boolean equals(Object obj) {
		DeleteTableEntry dt = (DeleteTableEntry) obj;
		// The methods must be the same object. An entry whose refloc is null never equals
		// anything.
		if ((this.method == dt.method) && (this.location == dt.location)) {
			if (this.refloc == null) return false;
			else return refloc.equals(dt.refloc);
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the same ordering as DeleteEntryComparator: signature string first, then location.
	 */
	public int compare(Object o1, Object o2) {
		DeleteTableEntry e1 = (DeleteTableEntry) o1;
		DeleteTableEntry e2 = (DeleteTableEntry) o2;
		int r = e1.method.sig.uniq.compareTo(e2.method.sig.uniq);
		if (r == 0) {
			r = e1.location - e2.location;
		}
		return r;
	}


}
