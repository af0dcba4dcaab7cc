/*
 * A static counter raised once per inc call; tests read differences, not totals.
 */
package edu.caltech.cs2.helpers;

/**
 * Counts the bytecode instructions run in the data structures
 */
public class RuntimeCounter {
    public static int NUM_CALLS = 0;

    public static void inc() {
        NUM_CALLS++;
    }
}
