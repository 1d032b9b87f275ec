/*
 * Holds one product type as mapped from Firebase: description, type name, parent item, image and
 * price, through an empty constructor and getters.
 */
package com.belvaro.zaap.util;

public class ItemType {

    private String desc;
    private String typeName;
    private String item;
    private String typeImg;
    private Integer typePrice;


    public ItemType() {
    }


    public String getDesc() {
        return desc;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getItem() {
        return item;
    }

    public String getTypeImg() {
        return typeImg;
    }

    public Integer getTypePrice() {
        return typePrice;
    }

}
