// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served): a device
// stand-in. Once started it reports, every scan span, the last location Android's LocationManager holds for
// the device (GPS, then the network provider), with the city name from android.location.Geocoder, to the
// registered listener on the caller's main looper; with no location it reports a TypeCriteriaException
// location. stop() stops the reports.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler handler;
    private BDLocationListener listener;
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
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts reporting; a started client is left as it is. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    /** Stops reporting: reports still under way are dropped. */
    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private void locate() {
        // Only the fix Android already holds is read, and no new fix is requested, whereas the SDK
        // runs its own positioning; with no stored fix, every report here is
        // TypeCriteriaException.
        final Location location = lastKnownLocation();
        // Geocoder may reach a server: the city is looked up off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation report;
                if (location == null) {
                    report = new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
                } else {
                    int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                            ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                    report = new BDLocation(type, location.getLatitude(), location.getLongitude(),
                            cityOf(location));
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
        listener.onReceiveLocation(report);
        handler.removeCallbacks(scan);
        // A span under 1000 ms, including the default 0, still repeats here after each report,
        // whereas the SDK locates only once for such a span.
        handler.postDelayed(scan, option.scanSpan);
    }

    /** The last known location of the GPS provider, else of the network provider; null when neither has one. */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission, or the device has no such provider: this provider gives nothing
            }
        }
        return null;
    }

    /** The city name (Geocoder's locality), or null when it is not known. */
    private String cityOf(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            // no geocoder service: the city stays unknown
        }
        return null;
    }
}
