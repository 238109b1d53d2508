/*
 * Holds a BITS value as raw octets and renders the positions of its set bits in braces.
 */
package com.fenbetix.protocol.snmp;

public class SnmpBits {
    private byte[] value = new byte[0];

    public void setValue(byte[] value) {
        this.value = value;
    }

    /** The set bits as "{0, 2}", bit 0 being the most significant bit of the first octet. */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        for (int i = 0; i < value.length * 8; i++) {
            // The mask 0x80 >> (i % 8) walks each octet from its high bit down; for example, the
            // octet 0xC0 gives bits 0 and 1, so "{0, 1}".
            if ((value[i / 8] & (0x80 >> (i % 8))) != 0) {
                // A separator is written only once something follows the brace, and an empty value
                // gives "{}".
                buffer.append(buffer.length() > 1 ? ", " : "").append(i);
            }
        }

        return buffer.append("}").toString();
    }
}
