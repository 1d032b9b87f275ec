/*
 * Holds a print item's name, item, price, image URL, description and key, exposed through getters
 * only. With just a no-argument constructor and no setters, the fields stay null unless filled by
 * reflection.
 */
package com.belvaro.zaap.util;

public class ItemPrints {
    private String itemName;
    private String item;
    private Integer price;
    private String imageUrl;
    private String desc;
    private String mKey;

    public ItemPrints(){}

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItem() {
        return item;
    }

    public Integer getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getmKey() {
        return mKey;
    }
}
