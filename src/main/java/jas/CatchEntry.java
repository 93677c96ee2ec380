package jas;

/**
 * One exception-table entry: code from start to end is guarded, handler catches type (null for
 * any).
 */
public class CatchEntry {
    Label start, end, handler;
    ClassCP type;

    public CatchEntry(Label start, Label end, Label handler, ClassCP type) {
        this.start = start;
        this.end = end;
        this.handler = handler;
        this.type = type;
    }
}
