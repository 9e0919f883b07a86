/*
 * Observer type for song type operations, with nothing added to its base.
 */
package com.cynonex.common.Operation.SongTypeOperation;

import com.cynonex.EvFramework.util.EvOperation;

public class SongTypeOperationObserver extends EvOperation.EvOperationObserver {
}
