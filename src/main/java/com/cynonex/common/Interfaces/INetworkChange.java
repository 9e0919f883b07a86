/*
 * Marker interface that declares no methods and no constants.
 */
package com.cynonex.common.Interfaces;

public interface INetworkChange {
}
