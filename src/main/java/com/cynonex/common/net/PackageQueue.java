/*
 * Adds no behaviour: each constructor forwards to the matching EvLinkedBlockingDeque constructor.
 */
package com.cynonex.common.net;

import com.cynonex.common.utils.Deque.EvLinkedBlockingDeque;

import java.util.Collection;

public class PackageQueue<E, V> extends EvLinkedBlockingDeque<E, V>
{
	public PackageQueue() 
	{
		super();
	}
	
	public PackageQueue(Collection<? extends E> c) 
	{
		super(c);
	}
	
	public PackageQueue(int capacity)
	{
		super(capacity);
	}
	
}
