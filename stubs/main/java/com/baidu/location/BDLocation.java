// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (the SDK is not served): one location
// report of the device stand-in LocationClient, with the SDK's result type codes.
package com.baidu.location;

public class BDLocation {

    /** Located by the device's GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No location could be had: the report carries no coordinates. */
    public static final int TypeCriteriaException = 62;
    /** Located by the device's network provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city name (Geocoder's locality), or null when it is not known. */
    public String getCity() {
        return city;
    }
}
