/*
 * Lists the bytecode instructions and derives, from each constant's name, a lower-case form and
 * counts of operands and results. inputs and outputs decide by name patterns, namely the GET_,
 * SET_, BR, ABS_ and IS_ prefixes and the _TO_ infix, plus lists of named exceptions. A new
 * constant therefore gets its counts from how it is named. outputs calls inputs, so a change to
 * inputs can change outputs too.
 */
package app.opcode;

import java.util.Locale;

/**
 * Enum of all user mode bytecode instructions.
 *
 */
public enum Opcode {

    /**
     * ordinal() follows this order, so inserting or reordering constants shifts the ordinal of
     * every constant after the change.
     */
    ABS_DBL,
    ABS_INT64,
    ADD_ADDR,
    ADD_DBL,
    ADD_FLT,
    ADD_INT64,
    BIT_AND,
    BIT_LSHIFT,
    BIT_NOT,
    BIT_OR,
    BIT_RSHIFT,
    BIT_URSHIFT,
    BIT_XOR,
    BR,
    BR_EQ_DBL,
    BR_EQ_INT64,
    BR_LT_DBL,
    BR_LT_INT64,
    BR_LTE_DBL,
    BR_LTE_INT64,
    BR_NEQ_DBL,
    BR_NEQ_INT64,
    COPY,
    COS,
    FLOAT64_TO_FLOAT32,
    FLOAT64_TO_INT08,
    FLOAT64_TO_INT16,
    FLOAT64_TO_INT32,
    FLOAT64_TO_INT64,
    FLOAT64_TO_STR_00_07,
    FLOAT64_TO_STR_08_15,
    FLOAT64_TO_STR_16_31,
    FLOAT64_TO_UINT08,
    FLOAT64_TO_UINT16,
    FLOAT64_TO_UINT32,
    FLOAT64_TO_UINT64,
    DEREF,
    DIV_DBL,
    DIV_FLT,
    DIV_INT64,
    DIV_MONEY,
    EQ_DBL,
    EQ_INT64,
    EXIT,
    FLOAT32_TO_FLOAT64,
    FLOAT32_TO_INT08,
    FLOAT32_TO_INT16,
    FLOAT32_TO_INT32,
    FLOAT32_TO_INT64,
    FLOAT32_TO_UINT08,
    FLOAT32_TO_UINT16,
    FLOAT32_TO_UINT32,
    FLOAT32_TO_UINT64,
    GET_CHIPID,
    GET_NANOTIME,
    HASHTABLE_GET,
    HASHTABLE_GET_ENTRY_ADDR,
    HASHTABLE_PUT,
    HASHTABLE_REMOVE,
    IIF_EQ_DBL,
    IIF_EQ_INT64,
    IIF_LT_DBL,
    IIF_LT_INT64,
    IIF_LTE_DBL,
    IIF_LTE_INT64,
    IIF_NEQ_DBL,
    IIF_NEQ_INT64,
    INT08_TO_FLOAT64,
    INT08_TO_FLOAT32,
    INT08_TO_INT16,
    INT08_TO_INT32,
    INT08_TO_INT64,
    INT16_TO_FLOAT64,
    INT16_TO_FLOAT32,
    INT16_TO_INT32,
    INT16_TO_INT64,
    INT32_TO_FLOAT64,
    INT32_TO_FLOAT32,
    INT32_TO_INT64,
    INT64_TO_FLOAT64,
    INT64_TO_FLOAT32,
    INT64_TO_STR_00_07,
    INT64_TO_STR_08_15,
    INT64_TO_STR_16_31,
    IOCTL,
    IS_NOT_NULL,
    IS_NULL,
    LOG_MESSAGE,
    LT_DBL,
    LT_INT64,
    LTE_DBL,
    LTE_INT64,
    MOD_INT64,
    MONEY_TO_STR_00_07,
    MONEY_TO_STR_08_15,
    MONEY_TO_STR_16_31,
    MUL_DBL,
    MUL_FLT,
    MUL_INT64,
    MUL_MONEY,
    NEQ_DBL,
    NEQ_INT64,
    NOP,
    NOT,
    PACK_BYTES,
    SCHEDULE_TIMER,
    SET_NANOTIME,
    SET_SOCKET_STATE,
    SKIP,
    SKIP_CASE,
    SQRT,
    STR_CONCAT,
    STR_CONCAT_FIXMSG,
    STR_LENGTH,
    STR_TO_FLOAT64,
    STR_TO_INT64,
    STR_TO_MONEY,
    STR_TO_TIMESTAMP,
    STR_TRIM,
    SUB_DBL,
    SUB_FLT,
    SUB_INT64,
    SWAP,
    SWAP_EQ_DBL,
    SWAP_EQ_INT64,
    SWAP_LT_DBL,
    SWAP_LT_INT64,
    SWAP_LTE_DBL,
    SWAP_LTE_INT64,
    SWAP_NEQ_DBL,
    SWAP_NEQ_INT64,
    TIME_WINDOW_MAX_DBL,
    TIME_WINDOW_MAX_INT64,
    TIME_WINDOW_MAX_TV_DBL,
    TIME_WINDOW_MAX_TV_INT64,
    TIME_WINDOW_MIN_DBL,
    TIME_WINDOW_MIN_INT64,
    TIME_WINDOW_MIN_TV_DBL,
    TIME_WINDOW_MIN_TV_INT64,
    TIME_WINDOW_SUM_DBL,
    TIME_WINDOW_SUM_INT64,
    TIME_WINDOW_SUM_TV_DBL,
    TIME_WINDOW_SUM_TV_INT64,
    TIMESTAMP_TO_STR,
    UINT08_TO_FLOAT64,
    UINT08_TO_FLOAT32,
    UINT16_TO_FLOAT64,
    UINT16_TO_FLOAT32,
    UINT32_TO_FLOAT64,
    UINT32_TO_FLOAT32,
    UINT64_TO_FLOAT64,
    UINT64_TO_FLOAT32,
    WIRE;


    private final String lowerName;


    private Opcode() {
        // Computed once per constant. Locale.ROOT keeps the result independent of the default
        // locale, which in a Turkish locale would turn 'I' into a dotless 'ı'.
        this.lowerName = this.name().toLowerCase(Locale.ROOT);
    }


    public String getLowerName() {
        return lowerName;
    }

    /**
     * Operand count, by name: getters and control words take none, conversions and the other
     * one-value ops one, the rest two.
     */
    public int inputs() {
        // Tested first, so these count zero even where a later rule would match; GET_CHIPID and
        // GET_NANOTIME land here through the prefix.
        if (name().startsWith("GET_") || this == NOP || this == EXIT || this == SKIP || this == SKIP_CASE || this == WIRE)
            return 0;
        // _TO_ catches every conversion, such as FLOAT64_TO_STR_00_07 and STR_TO_INT64; ABS_DBL
        // and IS_NULL match by prefix, and the listed constants are the remaining one-operand ops.
        if (name().contains("_TO_") || name().startsWith("ABS_") || name().startsWith("IS_")
                || this == COPY || this == BIT_NOT || this == NOT || this == SQRT || this == COS || this == DEREF || this == STR_LENGTH || this == STR_TRIM)
            return 1;
        // Everything else, for example ADD_INT64, HASHTABLE_PUT or STR_CONCAT, counts two.
        return 2;
    }

    /**
     * Result count: setters, branches and the ops that act outside the registers give none.
     */
    public int outputs() {
        // && binds tighter than ||, so the middle test reads (inputs() == 0 and not GET_). NOP,
        // EXIT, SKIP, SKIP_CASE and WIRE give 0, while GET_NANOTIME gives 1; BR covers BR and
        // every BR_ constant.
        if (name().startsWith("SET_") || name().startsWith("BR") || inputs() == 0 && !name().startsWith("GET_")
                || this == IOCTL || this == LOG_MESSAGE || this == SCHEDULE_TIMER)
            return 0;
        // For example ADD_INT64 takes two and yields one, and SQRT takes one and yields one.
        return 1;
    }

}
