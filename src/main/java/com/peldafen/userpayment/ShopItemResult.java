/*
 * The shop's item list, filled by Gson from the gateway's answer.
 */
package com.peldafen.userpayment;

import java.util.List;

public class ShopItemResult {
    List<ShopItem> items;

    public List<ShopItem> getItems() {
        return items;
    }
}
