/*
 * Orders delete-table entries by their method signature string, then by ascending location, so
 * entries with the same signature sit together in code order.
 */
package dataflow;

import java.util.Comparator;

class DeleteEntryComparator implements Comparator {
    private final CodeModifier owner;
    

    DeleteEntryComparator(CodeModifier owner) {
        this.owner = owner;
    }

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
