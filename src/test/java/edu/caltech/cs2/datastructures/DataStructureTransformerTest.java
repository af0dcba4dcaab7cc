/*
 * Builds LinkedDeque instances and asserts how far each static counter in edu.caltech.cs2.helpers
 * moves across a single call. The counters are shared by every test whatever the run order, so
 * each check saves a before value and compares deltas, never totals.
 */
package edu.caltech.cs2.datastructures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

import edu.caltech.cs2.helpers.NewMe;
import edu.caltech.cs2.helpers.NewNode;
import edu.caltech.cs2.helpers.NewObjectArray;
import edu.caltech.cs2.helpers.RuntimeCounter;

/**
 * Runs under the agent jar and reads the counters that the rewritten LinkedDeque raises
 */
public class DataStructureTransformerTest {

    private static LinkedDeque dequeOf(int size) {
        LinkedDeque deque = new LinkedDeque();
        for (int i = 0; i < size; i++) {
            deque.addFront(i);
        }
        return deque;
    }

    @Test
    public void countsNodes() {
        // dequeOf(3) should make exactly three nodes, one per addFront.
        int before = NewNode.LinkedDeque_NUM_CALLS;
        LinkedDeque deque = dequeOf(3);
        assertEquals(before + 3, NewNode.LinkedDeque_NUM_CALLS);
        // Head holds 2 since 0, 1, 2 were prepended; the ListNode made here must not count as a
        // node.
        assertEquals(2, deque.peekNode().value);
        assertEquals(before + 3, NewNode.LinkedDeque_NUM_CALLS);
    }

    @Test
    public void countsObjectArraysMadeInStructuresOnly() {
        LinkedDeque deque = dequeOf(2);
        // Saved after setup, so only toArray's Object array is counted; the int array and the
        // test's own Object array must not be.
        int before = NewObjectArray.NUM_CALLS;
        assertEquals(2, deque.toArray().length);
        assertEquals(before + 1, NewObjectArray.NUM_CALLS);
        deque.toIntArray();
        Object[] own = new Object[2];
        assertEquals(before + 1, NewObjectArray.NUM_CALLS);
    }

    @Test
    public void countsStructureMakingItself() {
        LinkedDeque deque = new LinkedDeque();
        int before = NewMe.NUM_CALLS;
        // empty builds a LinkedDeque inside LinkedDeque, which should add one NewMe count.
        deque.empty();
        assertEquals(before + 1, NewMe.NUM_CALLS);
    }

    @Test
    public void countsInstructionsRun() {
        LinkedDeque small = dequeOf(1);
        LinkedDeque large = dequeOf(100);

        int before = RuntimeCounter.NUM_CALLS;
        assertEquals(0, small.sum());
        int smallWalk = RuntimeCounter.NUM_CALLS - before;
        before = RuntimeCounter.NUM_CALLS;
        // 0 + 1 + ... + 99 = 4950; a 100-node walk must cost more instructions than a 1-node walk.
        assertEquals(4950, large.sum());
        int largeWalk = RuntimeCounter.NUM_CALLS - before;
        assertTrue(largeWalk > smallWalk);

        before = RuntimeCounter.NUM_CALLS;
        small.addFront(1);
        int smallAdd = RuntimeCounter.NUM_CALLS - before;
        before = RuntimeCounter.NUM_CALLS;
        large.addFront(1);
        // Prepending is constant work, so both sizes must cost the same.
        assertEquals(smallAdd, RuntimeCounter.NUM_CALLS - before);

        before = RuntimeCounter.NUM_CALLS;
        small.sum();
        smallWalk = RuntimeCounter.NUM_CALLS - before;
        before = RuntimeCounter.NUM_CALLS;
        // small now holds 1 and 0, so 2 * 1 = 2; twiceSum adds work on top of sum.
        assertEquals(2, small.twiceSum());
        assertTrue(RuntimeCounter.NUM_CALLS - before > smallWalk);
    }

    @Test
    public void opensNestedConstructors() throws Exception {
        dequeOf(1);
        Class<?> node = Class.forName("edu.caltech.cs2.datastructures.LinkedDeque$Node");
        Constructor<?> ctor = node.getDeclaredConstructor(int.class, node);
        // Node and its constructor are private in source, yet the test expects a public
        // constructor that accepts a null next.
        assertTrue(Modifier.isPublic(ctor.getModifiers()));
        assertNotNull(ctor.newInstance(1, null));
    }
}
