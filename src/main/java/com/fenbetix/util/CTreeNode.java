/*
 * Minimal tree node that links each child to its parent and its next sibling, so children are
 * walked from getFirstChild along getNextSibling in insertion order.
 */
package com.fenbetix.util;

public class CTreeNode {
    private CTreeNode parent;
    private CTreeNode firstChild;
    private CTreeNode lastChild;
    private CTreeNode nextSibling;

    public CTreeNode getParent() {
        return parent;
    }

    public CTreeNode getFirstChild() {
        return firstChild;
    }

    public CTreeNode getNextSibling() {
        return nextSibling;
    }

    /**
     * Appends after lastChild in constant time; the first child added also becomes firstChild.
     */
    void add(CTreeNode child) {
        child.parent = this;
        if (lastChild == null) {
            firstChild = child;
        } else {
            lastChild.nextSibling = child;
        }

        lastChild = child;
    }
}
