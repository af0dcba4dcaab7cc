/*
 * An int holder returned by peekNode, outside the nested-node counts.
 */
package edu.caltech.cs2.datastructures;

/**
 * A top-level node, which the node counts leave out as it is not nested
 */
public class ListNode {
    public final int value;

    public ListNode(int value) {
        this.value = value;
    }
}
