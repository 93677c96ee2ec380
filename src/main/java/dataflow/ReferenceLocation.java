/*
 * Describes where a reference lives: on the operand stack at stacklevel, or in local slot
 * locallevel.
 */
package dataflow;

public class ReferenceLocation {
    public static final int STACK = 0;
    public static final int LOCAL = 1;
    public static final int LOCAL_IMMEDIATE = 2;
    
    public int type = STACK;
    public int stacklevel = 0;
    public int locallevel = 0;
    
    public ReferenceLocation() {
        super();
    }
    
    /**
     * Only same-type locations can match: STACK compares stacklevel and LOCAL compares locallevel.
     * LOCAL_IMMEDIATE locations never compare equal.
     */
    public boolean equals(Object obj) {
        ReferenceLocation rl = (ReferenceLocation) obj;
        if (rl.type != this.type) {
            return false;
        }
        switch (this.type) {
            case STACK:
                return this.stacklevel == rl.stacklevel;
            case LOCAL:
                return this.locallevel == rl.locallevel;
        }
        return false;
    }

}
