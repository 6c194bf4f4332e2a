package com.peldafen.userpayment;

import java.util.List;

/**
 * Paid orders that the game has not consumed yet. The game delivers each one, then calls
 * consumeItem with its gameOrderId.
 */
public class PurchaseItems {
    List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        long gameOrderId;
        String itemId;
        String cpOrderId;
    }
}
