/*
 * Stand-in for the Baidu location SDK's options (the real SDK is native and is not served).
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /**
         * Baidu's enum also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    private LocationMode mode;
    private String coorType;
    private boolean openGps;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
