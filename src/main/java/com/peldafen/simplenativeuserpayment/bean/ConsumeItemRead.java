/*
 * Request body naming the game order that the game has consumed.
 */
package com.peldafen.simplenativeuserpayment.bean;

public class ConsumeItemRead {
    long gameOrderId;

    public ConsumeItemRead(long gameOrderId) {
        this.gameOrderId = gameOrderId;
    }
}
