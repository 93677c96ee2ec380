package jas;

/**
 * Thrown when a class cannot be built or written, such as a branch to a label that is not defined.
 */
public class jasError extends Exception {
    public jasError(String msg) {
        super(msg);
    }
}
