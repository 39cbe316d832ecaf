/*
 * Makes the Play services fused location client and settings client answer from Robolectric's
 * LocationManager.
 */
package standin;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' fused location provider (a device part, absent here: its client delivers
 * nothing). On in every run through src/test/resources/robolectric.properties. The client hands the app's callbacks
 * the device location as the host keeps it, in Robolectric's LocationManager (set by whoever drives the app, e.g.
 * {@code shadowOf(locationManager).simulateLocation(location)}): the last fix at once, then each new one, from the
 * GPS and network providers that are on; nothing while the host has none. The settings check passes while a provider
 * is on and answers SETTINGS_CHANGE_UNAVAILABLE otherwise.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class LocationStandIn {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, m, a) -> {
                    // Only the three-argument form with a LocationCallback is handled, and its
                    // LocationRequest is ignored, so every provider fix is delivered instead of
                    // following the requested interval or priority. Any other client method, such
                    // as getLastLocation, throws UnsupportedOperationException, where the real
                    // client answers.
                    if (m.getName().equals("requestLocationUpdates") && a.length == 3 && a[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) a[1];
                        Looper looper = a[2] != null ? (Looper) a[2] : Looper.getMainLooper();
                        remove(lm, listeners, callback);
                        LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                        listeners.put(callback, listener);
                        Location last = null;
                        for (String provider : PROVIDERS) {
                            if (lm.isProviderEnabled(provider)) {
                                lm.requestLocationUpdates(provider, 0L, 0f, listener, looper);
                                Location known = lm.getLastKnownLocation(provider);
                                if (known != null && (last == null || known.getTime() > last.getTime())) {
                                    last = known;
                                }
                            }
                        }
                        if (last != null) {
                            Location fix = last;
                            new Handler(looper).post(() -> listener.onLocationChanged(fix));
                        }
                        return Tasks.forResult(null);
                    } else if (m.getName().equals("removeLocationUpdates") && a[0] instanceof LocationCallback) {
                        remove(lm, listeners, (LocationCallback) a[0]);
                        return Tasks.forResult(null);
                    } else if (m.getDeclaringClass() == Object.class) {
                        return MapsStandIn.nothing(proxy, m, a);
                    }
                    throw new UnsupportedOperationException(m.getName());
                });
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (SettingsClient) Proxy.newProxyInstance(SettingsClient.class.getClassLoader(),
                new Class<?>[] {SettingsClient.class}, (proxy, m, a) -> {
                    // The settings request is ignored here: the check succeeds with a null
                    // response whenever GPS or network is on, while the real client checks the
                    // requested settings and returns a LocationSettingsResponse.
                    if (m.getName().equals("checkLocationSettings")) {
                        for (String provider : PROVIDERS) {
                            if (lm.isProviderEnabled(provider)) {
                                return Tasks.forResult(null);
                            }
                        }
                        return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
                    } else if (m.getDeclaringClass() == Object.class) {
                        return MapsStandIn.nothing(proxy, m, a);
                    }
                    throw new UnsupportedOperationException(m.getName());
                });
    }

    private static void remove(LocationManager lm, Map<LocationCallback, LocationListener> listeners, LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            lm.removeUpdates(listener);
        }
    }
}
