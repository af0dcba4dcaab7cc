/*
 * Holds one shared static counter that tests read before and after calls.
 */
package edu.caltech.cs2.helpers;

/**
 * Counts the times a data structure makes its own type, or a nested class its outer type
 */
public class NewMe {
    public static int NUM_CALLS = 0;
}
