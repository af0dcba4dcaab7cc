/*
 * A singly linked list of ints: addFront prepends a Node and bumps size, sum walks from head to
 * null, and each other method makes one object or array for a counter to observe.
 */
package edu.caltech.cs2.datastructures;

/**
 * A small linked structure for the tests to drive; the agent rewrites it like a user's own
 */
public class LinkedDeque extends AbstractDeque {
    private Node head;
    private int size;

    private static class Node {
        private final int value;
        private final Node next;

        private Node(int value, Node next) {
            this.value = value;
            this.next = next;
        }
    }

    public void addFront(int value) {
        head = new Node(value, head);
        size++;
    }

    public int sum() {
        int total = 0;
        for (Node n = head; n != null; n = n.next) {
            total += n.value;
        }
        return total;
    }

    public ListNode peekNode() {
        // Fails with a NullPointerException on an empty deque, since head is then null.
        return new ListNode(head.value);
    }

    public Object[] toArray() {
        return new Object[size];
    }

    public int[] toIntArray() {
        return new int[size];
    }

    public LinkedDeque empty() {
        return new LinkedDeque();
    }
}
