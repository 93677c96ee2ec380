/*
 * Pool reference to an interface method, under tag 11, CONSTANT_InterfaceMethodref.
 */
package jas;

/**
 * A CONSTANT_InterfaceMethodref item.
 */
public class InterfaceCP extends MemberCP {
    public InterfaceCP(String clazz, String name, String sig) {
        super(11, clazz, name, sig);
    }
}
