package com.cynonex.common.utils;

import java.util.Deque;

/**
 * Double-ended queue, as java.util.Deque.
 */
public interface EvDeque<E> extends Deque<E>
{
}
