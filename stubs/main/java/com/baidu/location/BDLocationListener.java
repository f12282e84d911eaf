// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (the SDK is not served):
// the callback a LocationClient reports each location to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
