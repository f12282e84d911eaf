// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (the SDK is not served):
// the options a LocationClient locates with.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS first, then the network provider. */
        Hight_Accuracy,
        /** The network provider only. */
        Battery_Saving,
        /** The GPS provider only. */
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needDeviceDirect;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        if (mode != null) {
            locationMode = mode;
        }
    }

    /** Kept as asked; the device stand-in reports the coordinates Android holds, unconverted. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between reports while started; below 1000 there is one report a start or request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    /** With an address the report carries the city name. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
