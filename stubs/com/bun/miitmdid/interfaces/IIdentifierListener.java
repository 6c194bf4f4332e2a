/*
 * Stand-in for the MSA OAID SDK's IIdentifierListener: receives the device's id supplier.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier idSupplier);
}
