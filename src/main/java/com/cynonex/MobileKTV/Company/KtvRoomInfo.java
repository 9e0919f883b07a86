/*
 * Plain holder for one room type's id, name, description, price, status and bookability; price and
 * status are kept as strings.
 */
package com.cynonex.MobileKTV.Company;

/**
 * 房间类型信息.
 */
public class KtvRoomInfo {
    public String typeId;
    public String typeName;
    public String typeInfo;
    // 价格
    public String price;
    // 状态
    public String status;
    public String urlHead;
    // 是否可预订
    public boolean bookable;
}
