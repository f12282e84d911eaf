// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (the SDK is not served):
// the options a LocationClient locates with.
package com.baidu.location;

public class LocationClientOption {

    /**
     * Only Hight_Accuracy is declared here; the SDK's LocationMode also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode {
        /** GPS first, then the network provider: the one way the stand-in locates. */
        Hight_Accuracy
    }

    int scanSpan;

    /** The stand-in always locates in Hight_Accuracy mode. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The stand-in reports the coordinates Android holds, unconverted. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between reports while started. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** The stand-in reports no direction. */
    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    /** The stand-in always looks up the city name. */
    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
