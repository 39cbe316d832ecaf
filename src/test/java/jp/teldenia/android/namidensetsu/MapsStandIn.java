package jp.teldenia.android.namidensetsu;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test support: stands in for the map renderer that Google Play services lends the Maps SDK on a device (absent
 * here, so MapView never gets a map and CameraUpdateFactory/BitmapDescriptorFactory stay uninitialised). With
 * {@code @Config(shadows = MapsStandIn.ShadowMapView.class)} MapView.getMapAsync hands the app a real GoogleMap
 * whose renderer draws nothing but keeps its markers and a camera: moveCamera/animateCamera move the camera to
 * the update's target and then report the change to the camera-change listener, as a map does when it has moved.
 */
public final class MapsStandIn {
    private MapsStandIn() {
    }

    /** The renderer of the map handed out last. */
    private static Renderer sLast;

    /** Titles of the markers on the map handed out last (what the user would see pinned). */
    public static List<String> pins() {
        List<String> titles = new ArrayList<>();
        if (sLast != null) {
            for (MarkerOptions m : sLast.mMarkers) {
                titles.add(m.getTitle());
            }
        }
        return titles;
    }

    /** The camera target of the map handed out last, or null before any map. */
    public static LatLng cameraTarget() {
        return sLast == null ? null : sLast.mCamera.target;
    }

    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        private GoogleMap mMap;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (mMap == null) {
                initialiseFactories();
                sLast = new Renderer();
                mMap = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                        new Class<?>[] {IGoogleMapDelegate.class}, sLast));
            }
            GoogleMap map = mMap;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    /** What Play services' MapsInitializer would do: give the two factories their delegates. */
    private static void initialiseFactories() {
        try {
            for (Class<?> factory : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
                for (Method m : factory.getDeclaredMethods()) {
                    if (java.lang.reflect.Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
                            && m.getParameterTypes()[0].isInterface() && m.getReturnType() == void.class) {
                        InvocationHandler h = factory == CameraUpdateFactory.class ? MapsStandIn::cameraUpdate : MapsStandIn::nothing;
                        m.invoke(null, Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] {m.getParameterTypes()[0]}, h));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A camera update: where the camera goes (null target or zoom: keep that part). */
    private static final class Move {
        final LatLng mTarget;
        final Float mZoom;

        Move(LatLng target, Float zoom) {
            mTarget = target;
            mZoom = zoom;
        }
    }

    private static Object cameraUpdate(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "newLatLngZoom":
                return ObjectWrapper.wrap(new Move((LatLng) a[0], (Float) a[1]));
            case "newLatLng":
                return ObjectWrapper.wrap(new Move((LatLng) a[0], null));
            case "newCameraPosition":
                return ObjectWrapper.wrap(new Move(((CameraPosition) a[0]).target, ((CameraPosition) a[0]).zoom));
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                return ObjectWrapper.wrap(new Move(((LatLngBounds) a[0]).getCenter(), null));
            case "zoomTo":
                return ObjectWrapper.wrap(new Move(null, (Float) a[0]));
            default:
                return m.getDeclaringClass() == Object.class ? nothing(proxy, m, a) : ObjectWrapper.wrap(new Move(null, null));
        }
    }

    /** The map renderer: keeps markers and the camera, draws nothing. */
    private static final class Renderer implements InvocationHandler {
        final List<MarkerOptions> mMarkers = new ArrayList<>();
        CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        Object mCameraChangeListener;

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "getCameraPosition":
                    return mCamera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    move((Move) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "setOnCameraChangeListener":
                    mCameraChangeListener = a[0];
                    return null;
                case "addMarker":
                    mMarkers.add((MarkerOptions) a[0]);
                    return nothing(proxy, m, a);
                case "clear":
                    mMarkers.clear();
                    return null;
                default:
                    return nothing(proxy, m, a);
            }
        }

        /** Moves the camera, then (as a map does once it has moved) tells the camera-change listener. */
        private void move(Move move) {
            mCamera = new CameraPosition(move.mTarget != null ? move.mTarget : mCamera.target,
                    move.mZoom != null ? move.mZoom : mCamera.zoom, 0, 0);
            CameraPosition position = mCamera;
            new Handler(Looper.getMainLooper()).post(() -> {
                Object listener = mCameraChangeListener;
                if (listener == null) {
                    return;
                }
                for (Method cb : listener.getClass().getMethods()) {
                    if (cb.getParameterCount() == 1 && cb.getParameterTypes()[0] == CameraPosition.class) {
                        try {
                            cb.setAccessible(true);
                            cb.invoke(listener, position);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
            });
        }
    }

    /**
     * Any other call of the renderer's interfaces: does nothing and answers the type's empty value; an interface
     * (marker, UI settings, bitmap descriptor...) is answered by another such object, whose strings are its own id.
     */
    private static Object nothing(Object proxy, Method m, Object[] a) {
        if (m.getDeclaringClass() == Object.class) {
            switch (m.getName()) {
                case "equals":
                    return proxy == a[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "stand-in@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        Class<?> r = m.getReturnType();
        if (r == boolean.class) {
            return false;
        } else if (r == int.class) {
            return 0;
        } else if (r == long.class) {
            return 0L;
        } else if (r == float.class) {
            return 0f;
        } else if (r == double.class) {
            return 0d;
        } else if (r == String.class) {
            return "m" + Integer.toHexString(System.identityHashCode(proxy));
        } else if (r.isInterface()) {
            return Proxy.newProxyInstance(r.getClassLoader(), new Class<?>[] {r}, MapsStandIn::nothing);
        }
        return null;
    }
}
