package jas;

/**
 * One entry of the LocalVariableTable: local slot, name and descriptor, live from start to end.
 * absSlot is the same local index as slot.
 */
public class LocalVarEntry {
    public int slot, absSlot;
    public AsciiCP name, sig;
    Label start, end;

    public LocalVarEntry(int slot, String name, String sig, Label start, Label end) {
        this.slot = slot;
        absSlot = slot;
        this.name = new AsciiCP(name);
        this.sig = new AsciiCP(sig);
        this.start = start;
        this.end = end;
    }
}
