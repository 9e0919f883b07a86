/*
 * Holds a cached response body and its store time in epoch seconds.
 */
package com.cynonex.common.net;

public class CacheResponse
{
    public String responseMsg;
    public long cacheUpdateTime;
}
