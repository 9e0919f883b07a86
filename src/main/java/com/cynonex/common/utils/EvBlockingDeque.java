/*
 * Declares a deque type that is also a blocking queue, joining BlockingQueue with EvDeque and
 * restating the insert, inspect, remove and blocking methods together so the whole contract reads
 * in one place.
 */
package com.cynonex.common.utils;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public interface EvBlockingDeque<E> extends BlockingQueue<E>, EvDeque<E>
{
	boolean add(E e);
	
	void addFirst(E e);
	
	void addLast(E e);
	
	boolean contains(Object o);
	
	E element();
	
	Iterator<E> iterator();
	
	boolean offer(E e);
	
	/**
	 * Under the BlockingQueue contract, the timed forms wait up to the given timeout for room or
	 * for an element, and return false or null when the time runs out.
	 */
	boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException;
	
	boolean offerFirst(E e);
	
	boolean offerFirst(E e, long timeout, TimeUnit unit) throws InterruptedException;
	
	boolean offerLast(E e);

	boolean offerLast(E e, long timeout, TimeUnit unit) throws InterruptedException;
	
	E peek();
	
	E poll();
	
	E poll(long timeout, TimeUnit unit) throws InterruptedException;
	
	E pollFirst(long timeout, TimeUnit unit) throws InterruptedException;

	E pollLast(long timeout, TimeUnit unit) throws InterruptedException;
	
	void push(E e);

	void put(E e) throws InterruptedException;

	void putFirst(E e) throws InterruptedException;

	void putLast(E e) throws InterruptedException;
	
	E remove();
	
	boolean remove(Object o);
	
	boolean removeFirstOccurrence(Object o);

	boolean removeLastOccurrence(Object o);
	
	int size();
	
	E take() throws InterruptedException;
	
	E takeFirst() throws InterruptedException;

	E takeLast() throws InterruptedException;
}
