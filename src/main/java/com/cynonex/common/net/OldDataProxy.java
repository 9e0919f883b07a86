/*
 * Declares an empty class with no fields or methods.
 */
package com.cynonex.common.net;

public class OldDataProxy {
}
