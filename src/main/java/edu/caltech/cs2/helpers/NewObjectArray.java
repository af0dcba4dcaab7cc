/*
 * One static counter shared across tests, so readers compare before and after values.
 */
package edu.caltech.cs2.helpers;

/**
 * Counts the Object, IDictionary and PQElement arrays made in the data structures
 */
public class NewObjectArray {
    public static int NUM_CALLS = 0;
}
