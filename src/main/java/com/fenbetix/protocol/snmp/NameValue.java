/*
 * Holds a translated name and value pair; the fields are private and never change after
 * construction.
 */
package com.fenbetix.protocol.snmp;

public class NameValue {
    private String name;
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
