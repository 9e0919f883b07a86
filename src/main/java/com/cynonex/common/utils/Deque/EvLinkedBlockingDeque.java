package com.cynonex.common.utils.Deque;

import com.cynonex.common.utils.EvBlockingDeque;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Blocking deque on linked nodes, unbounded unless a capacity is given. V is not used by the deque.
 */
public class EvLinkedBlockingDeque<E, V> extends LinkedBlockingDeque<E> implements EvBlockingDeque<E>
{
	public EvLinkedBlockingDeque()
	{
		super();
	}

	public EvLinkedBlockingDeque(Collection<? extends E> c)
	{
		// Copies the elements in iteration order. A null element throws NullPointerException.
		super(c);
	}

	public EvLinkedBlockingDeque(int capacity)
	{
		// When full, put blocks and offer returns false. A capacity below 1 throws
		// IllegalArgumentException.
		super(capacity);
	}
}
