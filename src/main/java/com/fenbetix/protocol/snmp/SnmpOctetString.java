/*
 * Converts a textual OCTET STRING value to bytes, decoding it as hex only when it consists
 * entirely of hex pairs.
 */
package com.fenbetix.protocol.snmp;

import java.nio.charset.StandardCharsets;

public class SnmpOctetString {
    /** Hex octets such as "c0 00" or "c0:00" give those bytes; any other string its characters. */
    public static byte[] getBytes(String value) {
        if (!value.matches("[0-9a-fA-F]{2}([ :][0-9a-fA-F]{2})*")) {
            // ISO-8859-1 maps each char below 256 to exactly one byte.
            return value.getBytes(StandardCharsets.ISO_8859_1);
        }

        // Each octet takes three characters except the last, so "c0 00" (5 chars) gives (5 + 1) /
        // 3 = 2 bytes.
        byte[] bytes = new byte[(value.length() + 1) / 3];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(value.substring(i * 3, i * 3 + 2), 16);
        }

        return bytes;
    }
}
