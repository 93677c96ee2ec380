/*
 * Models an object as a node in a reference graph for escape analysis. It records where it came
 * from (meth, creationPC), an escape status and a reference count. Edges are kept on both sides:
 * pointsTo lists successors and pointedBy lists predecessors. The add, remove and clone methods
 * update both lists together.
 */
package dataflow;

import jas.Method;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectRepresentation  {

	public static final int EXTERNAL = 0;
	public static final int INTERNAL = 1;
	public int type = EXTERNAL;
	
	public static final int ESCAPE = 0;
	public static final int NOESCAPE = 1;
	public int status = NOESCAPE;
	public Vector pointsTo = new Vector();
	public Vector pointedBy = new Vector();	// entries are ObjectRepresentation
	public int refCount = 0;
	public Method meth;
	public int creationPC;
	
	/**
	 * A new node starts with refCount 1, status NOESCAPE, no method and creationPC 0.
	 */
	public ObjectRepresentation(int type) {
		this.type = type;
		refCount = 1;
		meth = null;
		creationPC = 0;
	}
	
	public void addReference(ObjectRepresentation r) {
		// The duplicate check covers only pointsTo, so adding the same edge twice leaves each list
		// with a single entry.
		if (!pointsTo.contains(r)) {
			pointsTo.add(r);
			r.pointedBy.add(this);
		}
	}
	
	public void removeReference(ObjectRepresentation r) {
		pointsTo.removeElement(r);
		r.pointedBy.removeElement(this);
	}
	
	/**
	 * Each neighbour's back-link is removed before this node's own lists are cleared.
	 */
	public void removeAllReferences() {
		Enumeration e = pointsTo.elements();
		while (e.hasMoreElements()) {
			ObjectRepresentation o = (ObjectRepresentation) e.nextElement();
			o.pointedBy.removeElement(this);
		}
		
		Enumeration e1 = pointedBy.elements();
		while (e1.hasMoreElements()) {
			ObjectRepresentation o = (ObjectRepresentation) e1.nextElement();
			o.pointsTo.removeElement(this);
		}
		
		pointsTo.clear();
		pointedBy.clear();
	}
	
	public ObjectRepresentation cloneObject() {
		ObjectRepresentation r = new ObjectRepresentation(this.type);
		r.status = this.status;
		r.meth = this.meth;
		r.refCount = this.refCount;
		r.creationPC = this.creationPC;
		
		// Successors that are ObjectRepresentations get two-way edges from the clone; any other
		// entry is copied into pointsTo only.
		Enumeration e = pointsTo.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof ObjectRepresentation)
				r.addReference((ObjectRepresentation) o);
			else
				r.pointsTo.add(o);
		}
		
		Enumeration e1 = pointedBy.elements();
		while (e1.hasMoreElements()) {
			ObjectRepresentation o = (ObjectRepresentation) e1.nextElement();
			// Every predecessor of the original now also points to the clone, so both copies share
			// the same incoming edges.
			o.addReference(r);  // will add entry to r.pointedBy
		}
		return r;
	}
}
