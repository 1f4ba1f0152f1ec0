/*
 * Keeps a Java-side tree of named nodes. create links a node to its parent only when that parent
 * is a RenderNode. release tears down a subtree from the leaves up.
 */
package com.rd.vecore.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * A named node of the engine's render tree. An editor's root node is handed to the engine with
 * its native setup; a node created with a parent node hangs under it until released.
 */
public class RenderNode {
    private final String name;
    private RenderNode parent;
    private final List<RenderNode> children = new ArrayList<>();

    private RenderNode(String name) {
        this.name = name;
    }

    public static RenderNode create(String name, Object parent) {
        RenderNode node = new RenderNode(name);
        if (parent instanceof RenderNode) {
            node.parent = (RenderNode) parent;
            node.parent.children.add(node);
        }
        return node;
    }

    /**
     * Releases the node with its children and detaches it from its parent.
     */
    public void release() {
        // Children are walked over a copy because each child's release removes it from this list.
        for (RenderNode child : new ArrayList<>(children)) {
            child.release();
        }
        // Clearing the parent link makes a second release leave the former parent untouched.
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }

    @Override
    public String toString() {
        return "RenderNode(" + name + ", children:" + children.size() + ")";
    }
}
