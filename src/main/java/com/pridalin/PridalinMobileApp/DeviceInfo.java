/*
 * Plain mutable holder of device and app details: one private String per detail, each with a
 * getter and setter and no validation. CommonUtils.getDeviceInfo fills it in and
 * ApplicationUpdator reads the version name. FCMNotificationRegister sends every field to the
 * server and compares the version code and OS version with stored values.
 */
package com.pridalin.PridalinMobileApp;

public class DeviceInfo {
    /**
     * Android release string from Build.VERSION.RELEASE; when it changes, FCMNotificationRegister
     * registers again.
     */
    private String DEVICE_OS_VERSION;
    private String DEVICE_MODEL;
    private String DEVICE_MANUFACTURER;
    private String DEVICE_BRAND;
    private String DEVICE_DISPLAY;
    private String DEVICE_PRODUCT;
    private String DEVICE_SERIAL;
    /**
     * Height and width hold pixel counts as text, so callers that need numbers must parse them.
     */
    private String DEVICE_HEIGHT;
    private String DEVICE_WIDTH;
    private String DEVICE_ANDROID_ID;
    /**
     * CommonUtils.getDeviceInfo always stores an empty string here.
     */
    private String DEVICE_IMEI_NUMBER;

    /**
     * Both app fields stay null when the package lookup in CommonUtils fails. The code is the
     * package version code as text, and the name is what ApplicationUpdator compares part by part.
     */
    private String APP_VERSION_CODE;
    private String APP_VERSION_NAME;

    public String getDEVICE_OS_VERSION() {
        return DEVICE_OS_VERSION;
    }

    public void setDEVICE_OS_VERSION(String DEVICE_OS_VERSION) {
        this.DEVICE_OS_VERSION = DEVICE_OS_VERSION;
    }

    public String getDEVICE_MODEL() {
        return DEVICE_MODEL;
    }

    public void setDEVICE_MODEL(String DEVICE_MODEL) {
        this.DEVICE_MODEL = DEVICE_MODEL;
    }

    public String getDEVICE_MANUFACTURER() {
        return DEVICE_MANUFACTURER;
    }

    public void setDEVICE_MANUFACTURER(String DEVICE_MANUFACTURER) {
        this.DEVICE_MANUFACTURER = DEVICE_MANUFACTURER;
    }

    public String getDEVICE_BRAND() {
        return DEVICE_BRAND;
    }

    public void setDEVICE_BRAND(String DEVICE_BRAND) {
        this.DEVICE_BRAND = DEVICE_BRAND;
    }

    public String getDEVICE_DISPLAY() {
        return DEVICE_DISPLAY;
    }

    public void setDEVICE_DISPLAY(String DEVICE_DISPLAY) {
        this.DEVICE_DISPLAY = DEVICE_DISPLAY;
    }

    public String getDEVICE_PRODUCT() {
        return DEVICE_PRODUCT;
    }

    public void setDEVICE_PRODUCT(String DEVICE_PRODUCT) {
        this.DEVICE_PRODUCT = DEVICE_PRODUCT;
    }

    public String getDEVICE_SERIAL() {
        return DEVICE_SERIAL;
    }

    public void setDEVICE_SERIAL(String DEVICE_SERIAL) {
        this.DEVICE_SERIAL = DEVICE_SERIAL;
    }

    public String getDEVICE_HEIGHT() {
        return DEVICE_HEIGHT;
    }

    public void setDEVICE_HEIGHT(String DEVICE_HEIGHT) {
        this.DEVICE_HEIGHT = DEVICE_HEIGHT;
    }

    public String getDEVICE_WIDTH() {
        return DEVICE_WIDTH;
    }

    public void setDEVICE_WIDTH(String DEVICE_WIDTH) {
        this.DEVICE_WIDTH = DEVICE_WIDTH;
    }

    public String getDEVICE_ANDROID_ID() {
        return DEVICE_ANDROID_ID;
    }

    public void setDEVICE_ANDROID_ID(String DEVICE_ANDROID_ID) {
        this.DEVICE_ANDROID_ID = DEVICE_ANDROID_ID;
    }

    public String getDEVICE_IMEI_NUMBER() {
        return DEVICE_IMEI_NUMBER;
    }

    public void setDEVICE_IMEI_NUMBER(String DEVICE_IMEI_NUMBER) {
        this.DEVICE_IMEI_NUMBER = DEVICE_IMEI_NUMBER;
    }

    public String getAPP_VERSION_CODE() {
        return APP_VERSION_CODE;
    }

    public void setAPP_VERSION_CODE(String APP_VERSION_CODE) {
        this.APP_VERSION_CODE = APP_VERSION_CODE;
    }

    public String getAPP_VERSION_NAME() {
        return APP_VERSION_NAME;
    }

    public void setAPP_VERSION_NAME(String APP_VERSION_NAME) {
        this.APP_VERSION_NAME = APP_VERSION_NAME;
    }
}
