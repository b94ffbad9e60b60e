package com.cytaria.polarplusmanager.userinterface.clusters;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * empty node for tree view
 */
final class EmptyTreeNode extends DefaultMutableTreeNode {

    /**
     * Constructor for the EmptyTreeNode object
     */
    public EmptyTreeNode() {
        super(null);
    }

    /**
     * Gets the string representation
     *
     * @return the string representation
     */    
    @Override
    public final String toString() {
        // Shows as a blank row; the node holds no user object, so nothing else can supply the
        // text.
        return "";
    }
}
