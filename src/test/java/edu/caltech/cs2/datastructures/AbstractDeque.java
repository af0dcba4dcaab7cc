/*
 * twiceSum calls the subclass sum, so its cost includes that whole walk.
 */
package edu.caltech.cs2.datastructures;

/**
 * A base whose abstract method has no code for the agent to rewrite
 */
public abstract class AbstractDeque {
    public abstract int sum();

    public int twiceSum() {
        return 2 * sum();
    }
}
