/*
 * Test of whether an object of type E matches a value of type V.
 */
package com.cynonex.common.Interfaces;

public interface IDequeEqual<E,V> {
    boolean isEqual(E obj,V e);
}
