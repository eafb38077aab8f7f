/*
 * Declares the ten stream-header fields in a chain: FLAGS starts from 0 and each later field is
 * built from the one before it. Interface constants initialise in textual order, so a field must
 * stay declared after the field it is built from.
 */
package app.dump;

/**
 * Static field table enumerating all fields defined in stream header.
 *
 */
interface FieldTable {

    ByteField FLAGS = new ByteField(0, "flags");

    ByteField IN_TUPLE_SIZE = new ByteField(FLAGS, "in tuple size");

    ByteField OUT_TUPLE_SIZE = new ByteField(IN_TUPLE_SIZE, "out tuple size");

    ByteField SOCKET_ID = new ByteField(OUT_TUPLE_SIZE, "socket id");

    ShortField TARGET_ID = new ShortField(SOCKET_ID, "target id");

    ShortField NEXT_CASE_ID = new ShortField(TARGET_ID, "next case id");

    ShortField NEXT_SIBLING_ID = new ShortField(NEXT_CASE_ID, "next sibling id");

    ShortField PASS_THROUGH_ID = new ShortField(NEXT_SIBLING_ID, "pass-through id");

    ShortField ALU1_MICROCODE = new ShortField(PASS_THROUGH_ID, "ALU-1 microcode");

    ShortField ALU2_MICROCODE = new ShortField(ALU1_MICROCODE, "ALU-2 microcode");

    /**
     * Holds the same instances in declaration order; StreamFormatter spots the flag field by
     * comparing each entry with FLAGS by identity.
     */
    Field[] ALL_FIELDS = {
        FLAGS,
        IN_TUPLE_SIZE,
        OUT_TUPLE_SIZE,
        SOCKET_ID,
        TARGET_ID,
        NEXT_CASE_ID,
        NEXT_SIBLING_ID,
        PASS_THROUGH_ID,
        ALU1_MICROCODE,
        ALU2_MICROCODE
    };


}
