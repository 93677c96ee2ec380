package jas;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A constant-pool item. uniq is its text: items of one class with the same uniq share one pool
 * entry.
 */
public abstract class CP {
    public String uniq;

    /** Adds the items this one refers to, so they are in the pool before it. */
    void resolve(ClassEnv e) {
    }

    /** Pool slots taken: two for long and double. */
    int slots() {
        return 1;
    }

    abstract void write(ClassEnv e, DataOutputStream out) throws IOException;

    public String toString() {
        return uniq;
    }
}
