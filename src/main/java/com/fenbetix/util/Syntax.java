/*
 * Maps enumeration numbers, held as strings, to their labels; MibLoader.readType fills it.
 */
package com.fenbetix.util;

import java.util.Hashtable;

/** The labels of an INTEGER enumeration or of BITS. */
public class Syntax {
    private Hashtable labels = new Hashtable();

    void put(String number, String label) {
        labels.put(number, label);
    }

    public String get(String value) {
        // Returns null for a number without a label.
        return (String) labels.get(value);
    }
}
