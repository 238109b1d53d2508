package com.fenbetix.util;

import java.util.Vector;

/** The root of a parsed MIB tree, with its traps. */
public class f extends MibTreeNode {
    private Vector trapNodes;

    f() {
        super(null, "", null);
    }

    public void setTrapNodes(Vector trapNodes) {
        this.trapNodes = trapNodes;
    }

    public Vector getTrapNodes() {
        return trapNodes;
    }
}
