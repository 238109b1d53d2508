/*
 * Keeps parsed MibLoader results in a static insertion-ordered map keyed by file or resource name.
 * Name and OID queries search the entries in that order, so the first loaded MIB wins on
 * duplicates, and reloading a name keeps its original position. MibLoader also reads this store
 * while parsing, to graft parents and resolve types, so a MIB that relies on another needs that
 * one loaded first or defined in the same file.
 */
package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpOID;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/** The store of loaded MIBs by the names they were loaded by, searched in load order. */
public final class MibStore {
    private static LinkedHashMap store = new LinkedHashMap();

    private MibStore() {
    }

    static Object[] mibs() {
        // Returns the loaders as an array in load order.
        return store.values().toArray();
    }

    public static void loadMib(String fileName, boolean resolve, String moduleName) throws IOException, MibParseException {
        // put runs only after a successful parse, so a failed load leaves the store unchanged.
        store.put(fileName, MibLoader.load(fileName, resolve, moduleName));
    }

    public static void loadMibs(String[] fileNames, boolean resolve) throws IOException, MibParseException {
        loadMibs(fileNames, resolve, null);
    }

    public static void loadMibs(String[] fileNames, boolean resolve, String moduleName) throws IOException, MibParseException {
        // Stops at the first failing file; the files before it stay loaded.
        for (int i = 0; i < fileNames.length; i++) {
            loadMib(fileNames[i], resolve, moduleName);
        }
    }

    public static void loadMib(Reader in, String name) throws IOException, MibParseException {
        // Uses the global resolve default set through MibLoader.setResolveSyntax.
        store.put(name, new MibLoader(in, name, MibLoader.resolveSyntax, null));
    }

    public static void unloadMib(String name) {
        store.remove(name);
    }

    public static void unloadAllMibs() {
        store.clear();
    }

    /** The OID of "name" or "name:MODULE", with ".0" for a scalar; null when unknown. */
    public static SnmpOID lookupOID(String name) {
        MibTreeNode node = find(name);
        // getOID returns a fresh object, so appending leaves the node alone; scalar
        // .1.3.6.1.2.1.1.1 gives .1.3.6.1.2.1.1.1.0, while tables, rows and columns get no suffix.
        return node == null ? null : node.isScalarNode() ? node.getOID().append("0") : node.getOID();
    }

    public static boolean isScalarNode(String name) {
        MibTreeNode node = find(name);
        return node != null && node.isScalarNode();
    }

    static MibTreeNode find(String name) {
        // Text after a colon restricts the match to nodes of that module, as in
        // "testName:TEST-MIB".
        int colon = name.indexOf(':');
        String module = colon < 0 ? null : name.substring(colon + 1);
        name = colon < 0 ? name : name.substring(0, colon);
        Object[] mibs = mibs();
        for (int i = 0; i < mibs.length; i++) {
            MibTreeNode node = (MibTreeNode) ((MibLoader) mibs[i]).names.get(name);
            if (node != null && (module == null || module.equals(node.module))) {
                return node;
            }
        }

        return null;
    }

    public static MibTreeNode searchIgnoreCase(String name) {
        return searchIgnoreCase(name, null);
    }

    public static MibTreeNode searchIgnoreCase(String name, String parentName) {
        Object[] mibs = mibs();
        for (int i = 0; i < mibs.length; i++) {
            // Scans every node of each MIB, so the cost grows with tree size; which of several
            // matches within one MIB comes back follows Hashtable enumeration order.
            for (Enumeration nodes = ((MibLoader) mibs[i]).oids.elements(); nodes.hasMoreElements(); ) {
                MibTreeNode node = (MibTreeNode) nodes.nextElement();
                if (name.equalsIgnoreCase(node.name)
                        && (parentName == null || parentName.equalsIgnoreCase(((MibTreeNode) node.getParent()).name))) {
                    return node;
                }
            }
        }

        return null;
    }

    public static MibTreeNode get(String oid) {
        // Normalizes "1.3.6" to ".1.3.6" to match the oids keys.
        String key = new SnmpOID(oid).toString();
        Object[] mibs = mibs();
        for (int i = 0; i < mibs.length; i++) {
            MibTreeNode node = (MibTreeNode) ((MibLoader) mibs[i]).oids.get(key);
            if (node != null) {
                return node;
            }
        }

        return null;
    }

    public static MibTreeNode searchOther(SnmpOID oid) {
        // Finds the longest known prefix by dropping one trailing component at a time; with MIB-2
        // loaded, .1.3.6.1.2.1.1.1.0 finds sysDescr at length 8.
        for (int length = oid.getLength(); length > 0; length--) {
            MibTreeNode node = get(oid.suboid(0, length).toString());
            if (node != null) {
                return node;
            }
        }

        return null;
    }
}
