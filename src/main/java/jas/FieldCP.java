/*
 * Pool reference to a field, under tag 9, CONSTANT_Fieldref.
 */
package jas;

/**
 * A CONSTANT_Fieldref item.
 */
public class FieldCP extends MemberCP {
    public FieldCP(String clazz, String name, String sig) {
        super(9, clazz, name, sig);
    }
}
