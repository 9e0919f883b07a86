/*
 * Plain holder for one room type; price and status are kept as strings.
 */
package com.cynonex.MobileKTV.book;

public class KtvRoomInfo {
    public String typeId;
    public String typeName;
    public String price;
    public String urlHead;
    public String status;
    public String typeInfo;
    
    public boolean bookable;

}
