/*
 * Turns a raw byte frame into a customer descriptor. analysis checks the frame's length and its
 * function byte, then fills the customer, model, version and camera flag from fixed offsets
 * through the setters; a frame that does not match gives null.
 */
package com.valdelix.macrochip.mode;

/**
 * <pre>
 *     desc   : 客户信息
 * </pre>
 */

public class CustomerInfo {

    private CustomerEnum customerEnum;
    private byte model; //机型
    private byte version; // 软件版本
    private boolean doubleCamera; //是否双摄

    /**
     * Needs at least 10 bytes with byte 4 equal to 5, otherwise returns null, so callers must
     * check for null. For example, bytes 4 to 7 of 05 03 12 ff give model 3, version 0x12 and
     * double camera true; any byte 7 other than 0xff gives false.
     */
    public static CustomerInfo analysis(byte[] realData){
        CustomerInfo customerInfo = null;
        if ((realData.length >= 10)
                && (realData[4] == (byte) 5)) { //功能位
            customerInfo = new CustomerInfo();
            customerInfo.setCustomerEnum(CustomerEnum.HAN_NUO_WEI);
            customerInfo.setModel(realData[5]);
            customerInfo.setVersion(realData[6]);
            customerInfo.setDoubleCamera(realData[7] == (byte) 0xff);
        }
        return customerInfo;
    }

    public CustomerEnum getCustomerEnum() {
        return customerEnum;
    }

    public byte getModel() {
        return model;
    }

    public byte getVersion() {
        return version;
    }

    public boolean isDoubleCamera() {
        return doubleCamera;
    }

    public void setCustomerEnum(CustomerEnum customerEnum) {
        this.customerEnum = customerEnum;
    }

    public void setDoubleCamera(boolean doubleCamera) {
        this.doubleCamera = doubleCamera;
    }

    public void setModel(byte model) {
        this.model = model;
    }

    public void setVersion(byte version) {
        this.version = version;
    }
}
