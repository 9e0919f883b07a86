/*
 * Width and height pair in integer units, used as the size of the box that calcAlign positions.
 */
package com.cynonex.EvFramework.EvUIKit;

public class EvSize
{
    public int width  = 0;
    public int height = 0;
    
    public EvSize()
    {
    }
    
    public EvSize(int width, int height) {
    	set(width, height);
    }
    
    public EvSize(EvSize ref) {
    	set(ref);
    }
    
    public void set(int width, int height) {
    	this.width = width;
    	this.height = height;
    }
    
    /**
     * Copying from null yields a 0 x 0 size rather than an exception.
     */
    public void set(EvSize ref) {
    	if (ref == null) {
    		this.width = 0;
    		this.height = 0;
    	} else {
    		this.width = ref.width;
    		this.height = ref.height;
    	}
    }
}
