/*
 * Bounded blocking FIFO queue that passes capacity, fairness and optional initial contents to
 * ArrayBlockingQueue and adds no behaviour of its own; put blocks when the queue is full and take
 * blocks when it is empty.
 */
package com.cynonex.common.mstb.net.db;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;

public class PackageQueue<E> extends ArrayBlockingQueue<E> {

    public PackageQueue(int capacity, boolean fair, Collection<? extends E> c) {
        super(capacity, fair, c);
    }

    public PackageQueue(int capacity, boolean fair) {
        super(capacity, fair);
    }

    public PackageQueue(int capacity) {
        super(capacity);
    }

}
