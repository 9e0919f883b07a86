/*
 * Contract for list items that have clickable and arrow flags with matching getters.
 */
package com.cynonex.common.Interfaces;

public interface IListItem {
    public void setClickable( boolean on );
    public void setArrow( boolean on );

    public boolean isClickable();
    public boolean hasArrow();
}
