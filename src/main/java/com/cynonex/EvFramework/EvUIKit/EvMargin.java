/*
 * Holds four edge insets as public ints with copy helpers; calcAlign and watermarkedImage read
 * them.
 */
package com.cynonex.EvFramework.EvUIKit;

public class EvMargin
{
	/**
	 * One shared instance, used as the fallback when a margin argument is null.
	 */
	public static final EvMargin Zero = new EvMargin(0); //常用的数据
	
    public int left   = 0;
    public int top    = 0;
    public int right  = 0;
    public int bottom = 0;
    
    public EvMargin()
    {
    }
    
    public EvMargin(int value) {
    	set(value);
    }
    
    public EvMargin(int left, int top, int right, int bottom) {
    	set(left, top, right, bottom);
    }
    
    public EvMargin(EvMargin ref) {
    	set(ref);
    }
    
    public void set(int left, int top, int right, int bottom) {
    	this.left = left;
    	this.top = top;
    	this.right = right;
    	this.bottom = bottom;
    }
    
    /**
     * Puts the same value on every edge, e.g. set(8) gives 8 on all four sides.
     */
    public void set(int value) {
    	this.left = value;
    	this.top = value;
    	this.right = value;
    	this.bottom = value;
    }
    
    /**
     * A null source clears all four edges to 0 instead of throwing.
     */
    public void set(EvMargin ref) {
    	if (ref == null) {
    		this.set(0);
    	} else {
    		this.left = ref.left;
    		this.top = ref.top;
    		this.right = ref.right;
    		this.bottom = ref.bottom;
    	}
    }
}
