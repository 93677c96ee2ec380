/*
 * Gives each JVM opcode a named int constant, so a class that implements this interface, such as
 * ClassFile, can use the names as switch cases. opcNames lists the mnemonics, and for nop through
 * dealloc a name's position equals its opcode value. ClassFile turns opcNames into a
 * name-to-opcode map, so a mnemonic resolves only if its position there is right.
 */
package jas;

/**
 * JVM opcode values, and the name of every opcode value. 203 is the deallocation instruction that
 * dataflow.CodeModifier inserts; the other values no instruction has are named "undefined".
 */
public interface RuntimeConstants {
    /**
     * These push fixed values and have no operand bytes: iconst_m1 through iconst_5 push -1
     * through 5, so opc_iconst_0 + n pushes n for n from 0 to 5, and the lconst, fconst and dconst
     * forms push the number in their name.
     */
    public static final int opc_nop = 0;
    public static final int opc_aconst_null = 1;
    public static final int opc_iconst_m1 = 2;
    public static final int opc_iconst_0 = 3;
    public static final int opc_iconst_1 = 4;
    public static final int opc_iconst_2 = 5;
    public static final int opc_iconst_3 = 6;
    public static final int opc_iconst_4 = 7;
    public static final int opc_iconst_5 = 8;
    public static final int opc_lconst_0 = 9;
    public static final int opc_lconst_1 = 10;
    public static final int opc_fconst_0 = 11;
    public static final int opc_fconst_1 = 12;
    public static final int opc_fconst_2 = 13;
    public static final int opc_dconst_0 = 14;
    public static final int opc_dconst_1 = 15;
    /**
     * bipush takes a signed one-byte value and sipush a two-byte value; ldc takes a one-byte
     * constant pool index, ldc_w a two-byte index, and ldc2_w a two-byte index to a long or
     * double.
     */
    public static final int opc_bipush = 16;
    public static final int opc_sipush = 17;
    public static final int opc_ldc = 18;
    public static final int opc_ldc_w = 19;
    public static final int opc_ldc2_w = 20;
    /**
     * Loads from the local slot named by an operand byte, one per type in the order i, l, f, d, a.
     * The same type order recurs in the stores, array accesses and returns below.
     */
    public static final int opc_iload = 21;
    public static final int opc_lload = 22;
    public static final int opc_fload = 23;
    public static final int opc_dload = 24;
    public static final int opc_aload = 25;
    /**
     * The slot 0 to 3 forms need no operand: the opcode is 26 + 4 * type + slot, with type 0 to 4
     * in i, l, f, d, a order, so aload_2 is 26 + 16 + 2 = 44.
     */
    public static final int opc_iload_0 = 26;
    public static final int opc_iload_1 = 27;
    public static final int opc_iload_2 = 28;
    public static final int opc_iload_3 = 29;
    public static final int opc_lload_0 = 30;
    public static final int opc_lload_1 = 31;
    public static final int opc_lload_2 = 32;
    public static final int opc_lload_3 = 33;
    public static final int opc_fload_0 = 34;
    public static final int opc_fload_1 = 35;
    public static final int opc_fload_2 = 36;
    public static final int opc_fload_3 = 37;
    public static final int opc_dload_0 = 38;
    public static final int opc_dload_1 = 39;
    public static final int opc_dload_2 = 40;
    public static final int opc_dload_3 = 41;
    public static final int opc_aload_0 = 42;
    public static final int opc_aload_1 = 43;
    public static final int opc_aload_2 = 44;
    public static final int opc_aload_3 = 45;
    /**
     * Array element loads take the array and index from the stack; the b, c and s forms follow the
     * five types, and baload serves both byte and boolean arrays.
     */
    public static final int opc_iaload = 46;
    public static final int opc_laload = 47;
    public static final int opc_faload = 48;
    public static final int opc_daload = 49;
    public static final int opc_aaload = 50;
    public static final int opc_baload = 51;
    public static final int opc_caload = 52;
    public static final int opc_saload = 53;
    /**
     * Stores mirror the loads 33 higher, so istore is 21 + 33 = 54.
     */
    public static final int opc_istore = 54;
    public static final int opc_lstore = 55;
    public static final int opc_fstore = 56;
    public static final int opc_dstore = 57;
    public static final int opc_astore = 58;
    /**
     * The slot forms of the stores use the same layout from 59, so astore_3 is 59 + 16 + 3 = 78.
     */
    public static final int opc_istore_0 = 59;
    public static final int opc_istore_1 = 60;
    public static final int opc_istore_2 = 61;
    public static final int opc_istore_3 = 62;
    public static final int opc_lstore_0 = 63;
    public static final int opc_lstore_1 = 64;
    public static final int opc_lstore_2 = 65;
    public static final int opc_lstore_3 = 66;
    public static final int opc_fstore_0 = 67;
    public static final int opc_fstore_1 = 68;
    public static final int opc_fstore_2 = 69;
    public static final int opc_fstore_3 = 70;
    public static final int opc_dstore_0 = 71;
    public static final int opc_dstore_1 = 72;
    public static final int opc_dstore_2 = 73;
    public static final int opc_dstore_3 = 74;
    public static final int opc_astore_0 = 75;
    public static final int opc_astore_1 = 76;
    public static final int opc_astore_2 = 77;
    public static final int opc_astore_3 = 78;
    /**
     * Array stores sit 33 above the array loads, so iastore is 46 + 33 = 79.
     */
    public static final int opc_iastore = 79;
    public static final int opc_lastore = 80;
    public static final int opc_fastore = 81;
    public static final int opc_dastore = 82;
    public static final int opc_aastore = 83;
    public static final int opc_bastore = 84;
    public static final int opc_castore = 85;
    public static final int opc_sastore = 86;
    /**
     * Stack shuffles with no operand. The 2 forms move two slots, either one long or double or two
     * single-slot values.
     */
    public static final int opc_pop = 87;
    public static final int opc_pop2 = 88;
    public static final int opc_dup = 89;
    public static final int opc_dup_x1 = 90;
    public static final int opc_dup_x2 = 91;
    public static final int opc_dup2 = 92;
    public static final int opc_dup2_x1 = 93;
    public static final int opc_dup2_x2 = 94;
    public static final int opc_swap = 95;
    /**
     * Arithmetic cycles through i, l, f, d for each operation. For operation k (add 0, sub 1, mul
     * 2, div 3, rem 4, neg 5) and type t the opcode is 96 + 4 * k + t, so drem is 96 + 16 + 3 =
     * 115.
     */
    public static final int opc_iadd = 96;
    public static final int opc_ladd = 97;
    public static final int opc_fadd = 98;
    public static final int opc_dadd = 99;
    public static final int opc_isub = 100;
    public static final int opc_lsub = 101;
    public static final int opc_fsub = 102;
    public static final int opc_dsub = 103;
    public static final int opc_imul = 104;
    public static final int opc_lmul = 105;
    public static final int opc_fmul = 106;
    public static final int opc_dmul = 107;
    public static final int opc_idiv = 108;
    public static final int opc_ldiv = 109;
    public static final int opc_fdiv = 110;
    public static final int opc_ddiv = 111;
    public static final int opc_irem = 112;
    public static final int opc_lrem = 113;
    public static final int opc_frem = 114;
    public static final int opc_drem = 115;
    public static final int opc_ineg = 116;
    public static final int opc_lneg = 117;
    public static final int opc_fneg = 118;
    public static final int opc_dneg = 119;
    /**
     * Shifts and bitwise operations exist only for int and long, alternating i then l, from ishl
     * at 120 up to lxor at 131.
     */
    public static final int opc_ishl = 120;
    public static final int opc_lshl = 121;
    public static final int opc_ishr = 122;
    public static final int opc_lshr = 123;
    public static final int opc_iushr = 124;
    public static final int opc_lushr = 125;
    public static final int opc_iand = 126;
    public static final int opc_land = 127;
    public static final int opc_ior = 128;
    public static final int opc_lor = 129;
    public static final int opc_ixor = 130;
    public static final int opc_lxor = 131;
    /**
     * iinc has two operands, a slot and a signed byte increment, which ClassFile reads into an
     * IincOperand. The conversions from 133 to 147 have none, and i2b, i2c and i2s narrow within
     * int.
     */
    public static final int opc_iinc = 132;
    public static final int opc_i2l = 133;
    public static final int opc_i2f = 134;
    public static final int opc_i2d = 135;
    public static final int opc_l2i = 136;
    public static final int opc_l2f = 137;
    public static final int opc_l2d = 138;
    public static final int opc_f2i = 139;
    public static final int opc_f2l = 140;
    public static final int opc_f2d = 141;
    public static final int opc_d2i = 142;
    public static final int opc_d2l = 143;
    public static final int opc_d2f = 144;
    public static final int opc_i2b = 145;
    public static final int opc_i2c = 146;
    public static final int opc_i2s = 147;
    /**
     * lcmp pushes -1, 0 or 1. The float and double compares differ only on NaN, where the l forms
     * push -1 and the g forms push 1.
     */
    public static final int opc_lcmp = 148;
    public static final int opc_fcmpl = 149;
    public static final int opc_fcmpg = 150;
    public static final int opc_dcmpl = 151;
    public static final int opc_dcmpg = 152;
    /**
     * Conditional branches carry a signed two-byte offset from the branch's own opcode: ifeq
     * through ifle test one int against zero, the if_icmp forms compare two ints, and the if_acmp
     * forms compare two references.
     */
    public static final int opc_ifeq = 153;
    public static final int opc_ifne = 154;
    public static final int opc_iflt = 155;
    public static final int opc_ifge = 156;
    public static final int opc_ifgt = 157;
    public static final int opc_ifle = 158;
    public static final int opc_if_icmpeq = 159;
    public static final int opc_if_icmpne = 160;
    public static final int opc_if_icmplt = 161;
    public static final int opc_if_icmpge = 162;
    public static final int opc_if_icmpgt = 163;
    public static final int opc_if_icmple = 164;
    public static final int opc_if_acmpeq = 165;
    public static final int opc_if_acmpne = 166;
    /**
     * goto and jsr take a two-byte offset, and ret takes the local slot that holds a return
     * address.
     */
    public static final int opc_goto = 167;
    public static final int opc_jsr = 168;
    public static final int opc_ret = 169;
    /**
     * Both switches pad to a four-byte boundary before their four-byte fields; TableswitchOperand
     * and LookupswitchOperand write them.
     */
    public static final int opc_tableswitch = 170;
    public static final int opc_lookupswitch = 171;
    /**
     * Returns follow the i, l, f, d, a order, then return for void.
     */
    public static final int opc_ireturn = 172;
    public static final int opc_lreturn = 173;
    public static final int opc_freturn = 174;
    public static final int opc_dreturn = 175;
    public static final int opc_areturn = 176;
    public static final int opc_return = 177;
    /**
     * Field access takes the two-byte pool index of a field reference, with the static forms
     * first.
     */
    public static final int opc_getstatic = 178;
    public static final int opc_putstatic = 179;
    public static final int opc_getfield = 180;
    public static final int opc_putfield = 181;
    /**
     * Invokes take a two-byte pool index; invokeinterface also carries a count byte and a zero
     * byte, and invokedynamic two zero bytes after its index.
     */
    public static final int opc_invokevirtual = 182;
    public static final int opc_invokespecial = 183;
    public static final int opc_invokestatic = 184;
    public static final int opc_invokeinterface = 185;
    public static final int opc_invokedynamic = 186;
    /**
     * new, anewarray, checkcast and instanceof take a two-byte class index, while newarray takes
     * one byte naming the primitive type, 4 to 11.
     */
    public static final int opc_new = 187;
    public static final int opc_newarray = 188;
    public static final int opc_anewarray = 189;
    public static final int opc_arraylength = 190;
    public static final int opc_athrow = 191;
    public static final int opc_checkcast = 192;
    public static final int opc_instanceof = 193;
    public static final int opc_monitorenter = 194;
    public static final int opc_monitorexit = 195;
    /**
     * wide prefixes a load, store, ret or iinc to give it a two-byte slot, as
     * UnsignedByteWideOperand writes for slots above 255. multianewarray has a class index plus a
     * dimension byte.
     */
    public static final int opc_wide = 196;
    public static final int opc_multianewarray = 197;
    /**
     * ifnull and ifnonnull take two-byte offsets, and goto_w and jsr_w take four-byte ones.
     */
    public static final int opc_ifnull = 198;
    public static final int opc_ifnonnull = 199;
    public static final int opc_goto_w = 200;
    public static final int opc_jsr_w = 201;
    /**
     * breakpoint, impdep1 and impdep2 are reserved and are not meant to appear in class files.
     */
    public static final int opc_breakpoint = 202;
    public static final int opc_impdep1 = 254;
    public static final int opc_impdep2 = 255;

    /**
     * For nop through dealloc the position of a name is its opcode, so opcNames[opc_goto] is goto.
     * The unused values hold undefined, which ClassFile leaves out of its lookup map.
     */
    public static final String opcNames[] = {
        "nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3",
        "iconst_4", "iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2",
        "dconst_0", "dconst_1", "bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload",
        "fload", "dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
        "lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
        "dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
        "faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore", "fstore",
        "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0", "lstore_1",
        "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
        "dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3",
        "iastore", "lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore",
        "pop", "pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap", "iadd",
        "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub", "imul", "lmul", "fmul", "dmul",
        "idiv", "ldiv", "fdiv", "ddiv", "irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg",
        "dneg", "ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land", "ior", "lor",
        "ixor", "lxor", "iinc", "i2l", "i2f", "i2d", "l2i", "l2f", "l2d", "f2i", "f2l", "f2d",
        "d2i", "d2l", "d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl", "dcmpg",
        "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq", "if_icmpne", "if_icmplt",
        "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto", "jsr", "ret",
        "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn", "areturn",
        "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual",
        "invokespecial", "invokestatic", "invokeinterface", "invokedynamic", "new", "newarray",
        "anewarray", "arraylength", "athrow", "checkcast", "instanceof", "monitorenter",
        "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull", "goto_w", "jsr_w",
        "breakpoint", "dealloc", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "undefined", "undefined", "undefined", "undefined",
        "undefined", "undefined", "undefined", "impdep1", "impdep2"
    };
}
