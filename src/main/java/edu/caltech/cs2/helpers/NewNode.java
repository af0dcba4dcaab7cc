/*
 * A public static counter that tests compare before and after building structures.
 */
package edu.caltech.cs2.helpers;

/**
 * Counts the nodes made in each data structure, one field per structure
 */
public class NewNode {
    public static int LinkedDeque_NUM_CALLS = 0;
}
