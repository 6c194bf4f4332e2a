package com.peldafen.userpayment;

import com.peldafen.simplenativeuserpayment.contants.ITEM_TYPE;

import java.util.Map;

/**
 * One item of the game's shop. methodItemMap maps a pay method (PAY_TYPE name) to that method's
 * product id.
 */
public class ShopItem {
    String itemId;
    String itemType;
    Map<String, String> methodItemMap;

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public Map<String, String> getMethodItemMap() {
        return methodItemMap;
    }

    public boolean isConsume() {
        return ITEM_TYPE.consume.name().equals(itemType);
    }

    public boolean isSubscription() {
        return ITEM_TYPE.subscription.name().equals(itemType);
    }
}
