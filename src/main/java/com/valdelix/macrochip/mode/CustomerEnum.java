package com.valdelix.macrochip.mode;

/**
 * Customers that CustomerInfo.analysis recognises in a device frame.
 */
public enum CustomerEnum {
    /**
     * A constant here also needs CustomerInfo.analysis to recognise it.
     */
    HAN_NUO_WEI
}
