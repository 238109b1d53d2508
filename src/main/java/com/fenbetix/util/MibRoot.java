/*
 * Root of a parsed tree with the empty OID, so that top-level children get OIDs like ".1". Its
 * trap list stays null until setTrapNodes is called.
 */
package com.fenbetix.util;

import java.util.Vector;

/** The root of a parsed MIB tree, with its traps. */
public class MibRoot extends MibTreeNode {
    private Vector trapNodes;

    MibRoot() {
        super(null, "", null);
    }

    public void setTrapNodes(Vector trapNodes) {
        this.trapNodes = trapNodes;
    }

    public Vector getTrapNodes() {
        return trapNodes;
    }
}
