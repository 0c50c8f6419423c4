/*
 * Converts between booleans and a 0/1 byte encoding.
 */
package jp.quatenex.cafe.android.enums;

public enum PseudoBoolean {

    TRUE((byte)1, true),
    FALSE((byte)0, false);

    private PseudoBoolean(byte byteValue, boolean booleanValue) {
        this.byteValue = byteValue;
        this.booleanValue = booleanValue;
    }

    private byte byteValue;
    private boolean booleanValue;

    /**
     * @return the byteValue
     */
    public byte getByteValue() {
        return byteValue;
    }

    /**
     * @return the booleanValue
     */
    public boolean getBooleanValue() {
        return booleanValue;
    }

    /**
     * These equals methods are overloads, not overrides of Object.equals.
     */
    public boolean equals(boolean comp) {
        return getBooleanValue() == comp;
    }
    /**
     * Uses an exact byte comparison, unlike toPseudoBoolean: TRUE.equals((byte)5) is false even
     * though 5 converts to TRUE.
     */
    public boolean equals(byte comp) {
        return getByteValue() == comp;
    }

    public static boolean toBoolean(byte val) {
        return toPseudoBoolean(val).getBooleanValue();
    }

    public static byte toByte(boolean val) {
        return toPseudoBoolean(val).getByteValue();
    }

    /**
     * Any nonzero byte counts as TRUE, so toBoolean((byte)5) is true, whereas toByte only ever
     * yields 1 or 0.
     */
    public static PseudoBoolean toPseudoBoolean(byte val) {
        return (val == 0) ? FALSE : TRUE;
    }

    public static PseudoBoolean toPseudoBoolean(boolean val) {
        return (val == false) ? FALSE : TRUE;
    }

}
