/*
 * Keeps an OID as one dot-prefixed string such as ".1.3.6", built by appending components. Length
 * counts the dots, and suboid rebuilds a slice from the split components.
 */
package com.fenbetix.protocol.snmp;

import com.fenbetix.util.ListParser;

public class SnmpOID {
    private String oid = "";

    public SnmpOID(String oid) {
        append(oid);
    }

    /** Adds the components of "0", "1.2" or ".1.2" and returns this OID. */
    public SnmpOID append(String oid) {
        this.oid += oid.length() == 0 || oid.startsWith(".") ? oid : "." + oid;
        return this;
    }

    public boolean endsWith(String oid) {
        return this.oid.endsWith(new SnmpOID(oid).oid);
    }

    public int getLength() {
        // Counting dots gives the number of components: ".1.3.6" has three, and the empty OID has
        // zero.
        return oid.length() - oid.replace(".", "").length();
    }

    public SnmpOID suboid(int from, int to) {
        String[] components = ListParser.parse(oid, '.');
        SnmpOID oid = new SnmpOID("");
        for (int i = from; i < to; i++) {
            // ListParser splits ".1.3" into "", "1" and "3", so component i sits at index i + 1.
            oid.append(components[i + 1]);
        }

        return oid;
    }

    public String toString() {
        return oid;
    }
}
