// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served): a device
// stand-in. Once started it reports the last location Android's LocationManager holds for the device (GPS,
// then the network provider), with the city name from android.location.Geocoder, to the registered listeners
// on the caller's main looper; with no location it reports a TypeCriteriaException location. stop() stops
// the reports.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler handler;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts reporting; a started client is left as it is. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    /** Reports once more; 0 when a report is under way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        locate();
        return 0;
    }

    /** Stops reporting: reports still under way are dropped. */
    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    private void locate() {
        final String[] provider = new String[1];
        final Location location = lastKnownLocation(provider);
        final boolean needAddress = option.isNeedAddress;
        // Geocoder may reach a server: the city is looked up off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation report;
                if (location == null) {
                    report = new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
                } else {
                    int type = LocationManager.GPS_PROVIDER.equals(provider[0])
                            ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                    String city = needAddress ? cityOf(location) : null;
                    report = new BDLocation(type, location.getLatitude(), location.getLongitude(), city);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(report);
                    }
                });
            }
        }).start();
    }

    private void deliver(BDLocation report) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(report);
        }
        handler.removeCallbacks(scan);
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(scan, option.scanSpan);
        }
    }

    /** The first last known location of the mode's providers; found[0] names its provider. */
    private Location lastKnownLocation(String[] found) {
        String[] providers;
        switch (option.locationMode) {
            case Battery_Saving:
                providers = new String[]{LocationManager.NETWORK_PROVIDER};
                break;
            case Device_Sensors:
                providers = new String[]{LocationManager.GPS_PROVIDER};
                break;
            default:
                providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
                break;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    found[0] = provider;
                    return location;
                }
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            } catch (IllegalArgumentException e) {
                // the device has no such provider
            }
        }
        return null;
    }

    private String cityOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // no geocoder answer: the city stays unknown
        }
        return null;
    }
}
