/*
 * Builds a method reference with tag 10 from class, name and descriptor.
 */
package jas;

/**
 * A CONSTANT_Methodref item.
 */
public class MethodCP extends MemberCP {
    public MethodCP(String clazz, String name, String sig) {
        super(10, clazz, name, sig);
    }
}
