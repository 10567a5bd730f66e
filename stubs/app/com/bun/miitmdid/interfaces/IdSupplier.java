// Stand-in for the MSA OAID SDK's id supplier (a device service that can't be had here).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
