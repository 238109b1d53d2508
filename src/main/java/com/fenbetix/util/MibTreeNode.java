/*
 * One node of a parsed MIB: its name, dotted OID, defining module, macro such as OBJECT-TYPE,
 * syntax type and enumeration labels. MibLoader sets these fields directly and links the nodes
 * into CTreeNode trees, and define lets an existing node take over another definition while
 * keeping its OID.
 */
package com.fenbetix.util;

import com.fenbetix.protocol.snmp.SnmpOID;

public class MibTreeNode extends CTreeNode {
    String name;
    String oid;
    String module;
    String macro;
    String syntaxType = "";
    Syntax syntax;

    MibTreeNode(String name, String oid, String module) {
        this.name = name;
        this.oid = oid;
        this.module = module;
    }

    void define(MibTreeNode node) {
        name = node.name;
        module = node.module;
        macro = node.macro;
        syntaxType = node.syntaxType;
        syntax = node.syntax;
    }

    public String getName() {
        return name;
    }

    public SnmpOID getOID() {
        // Returns a new SnmpOID each call, so callers may append to it freely.
        return new SnmpOID(oid);
    }

    public String getFullName() {
        MibTreeNode parent = (MibTreeNode) getParent();
        // Stops below the unnamed root, giving paths such as "iso.org.dod".
        return parent == null || parent.name == null ? name : parent.getFullName() + "." + name;
    }

    public Syntax getSyntax() {
        return syntax;
    }

    public String getSyntaxType() {
        return syntaxType;
    }

    /** An OBJECT-TYPE that is not a table, a row (child of a table) or a column (child of a row). */
    public boolean isScalarNode() {
        CTreeNode parent = getParent();
        // sysDescr counts as a scalar; ifDescr does not, because its parent's parent ifTable is a
        // SEQUENCE OF.
        return "OBJECT-TYPE".equals(macro) && !isTable(this) && !isTable(parent)
                && (parent == null || !isTable(parent.getParent()));
    }

    private static boolean isTable(CTreeNode node) {
        // Only a "SEQUENCE OF" syntax marks a table; a missing node is not one.
        return node != null && ((MibTreeNode) node).syntaxType.startsWith("SEQUENCE OF");
    }
}
