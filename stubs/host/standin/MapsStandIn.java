package standin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the map renderer that Google Play services lends the Maps SDK on a device (absent here, so MapView
 * would only show "won't run without Google Play services" and CameraUpdateFactory/BitmapDescriptorFactory would stay
 * uninitialised). On in every run through src/test/resources/robolectric.properties. MapsInitializer.initialize gives
 * the two factories their delegates; MapView.getMapAsync hands the app a real GoogleMap whose renderer draws only the
 * sea's colour but keeps its pins, camera and listeners: moveCamera/animateCamera move the camera and then report the
 * change to the camera-change listener, as a map does when it has moved, and {@link #tapPin}/{@link #tapInfoWindow}
 * reach the app's marker and info-window listeners as a finger on a device does.
 */
public final class MapsStandIn {
    private MapsStandIn() {
    }

    /** The renderers of the maps handed out, newest last. */
    private static final List<Renderer> sMaps = new ArrayList<>();

    /** Titles of the pins on the map handed out last (what the user would see pinned). */
    public static List<String> pins() {
        List<String> titles = new ArrayList<>();
        if (!sMaps.isEmpty()) {
            for (Pin pin : sMaps.get(sMaps.size() - 1).mPins) {
                titles.add(pin.mTitle);
            }
        }
        return titles;
    }

    /** The camera target of the map handed out last, or null before any map. */
    public static LatLng cameraTarget() {
        return sMaps.isEmpty() ? null : sMaps.get(sMaps.size() - 1).mCamera.target;
    }

    /** The user taps the pin with this title (on the newest map that shows it); its info window opens unless the app takes the tap. */
    public static void tapPin(String title) {
        Pin pin = find(title);
        if (!Boolean.TRUE.equals(pin.mMap.call(pin.mMap.mMarkerClickListener, pin))) {
            pin.mInfoWindowShown = true;
        }
    }

    /** The user taps the open info window of the pin with this title. */
    public static void tapInfoWindow(String title) {
        Pin pin = find(title);
        if (!pin.mInfoWindowShown) {
            throw new IllegalStateException("no info window open on " + title);
        }
        pin.mMap.call(pin.mMap.mInfoWindowClickListener, pin);
    }

    private static Pin find(String title) {
        for (int i = sMaps.size() - 1; i >= 0; i--) {
            for (Pin pin : sMaps.get(i).mPins) {
                if (title.equals(pin.mTitle)) {
                    return pin;
                }
            }
        }
        throw new IllegalArgumentException("no pin " + title + " on any map");
    }

    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        @RealObject
        private MapView mReal;
        private GoogleMap mMap;

        /** The renderer's view: the sea, without Play services' "unavailable" message. */
        @Implementation
        protected void onCreate(Bundle state) {
            mReal.setBackgroundColor(0xFFAAD3DF);
        }

        @Implementation
        protected void onResume() {
        }

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onDestroy() {
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (mMap == null) {
                initialiseFactories();
                Renderer renderer = new Renderer();
                sMaps.add(renderer);
                mMap = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                        new Class<?>[] {IGoogleMapDelegate.class}, renderer));
            }
            GoogleMap map = mMap;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(MapsInitializer.class)
    public static class ShadowMapsInitializer {
        @Implementation
        protected static int initialize(Context context) {
            initialiseFactories();
            return 0; // ConnectionResult.SUCCESS
        }
    }

    /** What Play services' MapsInitializer does: give the two factories their delegates. */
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

    /** The map renderer: keeps pins, the camera and the app's listeners, draws nothing. */
    private static final class Renderer implements InvocationHandler {
        final List<Pin> mPins = new ArrayList<>();
        CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        Object mCameraChangeListener;
        Object mMarkerClickListener;
        Object mInfoWindowClickListener;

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
                case "setOnMarkerClickListener":
                    mMarkerClickListener = a[0];
                    return null;
                case "setOnInfoWindowClickListener":
                    mInfoWindowClickListener = a[0];
                    return null;
                case "addMarker":
                    Pin pin = new Pin(this, (MarkerOptions) a[0]);
                    mPins.add(pin);
                    return pin.mDelegate;
                case "clear":
                    mPins.clear();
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
            new Handler(Looper.getMainLooper()).post(() -> call(mCameraChangeListener, position));
        }

        /** Calls the listener's one callback that takes this argument (a camera position or a pin), as the SDK's binder would. */
        Object call(Object listener, Object argument) {
            if (listener == null) {
                return null;
            }
            Object arg = argument instanceof Pin ? ((Pin) argument).mDelegate : argument;
            Class<?> type = argument instanceof Pin ? Pin.DELEGATE : argument.getClass();
            for (Method cb : listener.getClass().getMethods()) {
                if (cb.getParameterCount() == 1 && cb.getParameterTypes()[0] == type) {
                    try {
                        cb.setAccessible(true);
                        return cb.invoke(listener, arg);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw new IllegalStateException("no callback for " + type + " in " + listener.getClass());
        }
    }

    /**
     * A pin as the renderer keeps it. Marker talks to it through the SDK's internal marker interface, whose method
     * names are not public: they are learnt once by calling Marker's public methods on a probe.
     */
    private static final class Pin implements InvocationHandler {
        static final Class<?> DELEGATE;
        /** internal method name → the public Marker method that calls it */
        static final Map<String, String> NAMES = new HashMap<>();

        static {
            Constructor<?> wrap = Marker.class.getConstructors()[0];
            DELEGATE = wrap.getParameterTypes()[0];
            String[] called = new String[1];
            Object probe = Proxy.newProxyInstance(DELEGATE.getClassLoader(), new Class<?>[] {DELEGATE}, (p, m, a) -> {
                called[0] = m.getName();
                return nothing(p, m, a);
            });
            try {
                Marker marker = (Marker) wrap.newInstance(probe);
                for (String name : new String[] {"getId", "getTitle", "showInfoWindow", "isInfoWindowShown", "hashCode", "equals"}) {
                    called[0] = null;
                    if (name.equals("equals")) {
                        marker.equals(marker);
                    } else {
                        Marker.class.getMethod(name).invoke(marker);
                    }
                    NAMES.put(called[0], name);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        final Renderer mMap;
        final String mTitle;
        final Object mDelegate;
        boolean mInfoWindowShown;

        Pin(Renderer map, MarkerOptions options) {
            mMap = map;
            mTitle = options.getTitle();
            mDelegate = Proxy.newProxyInstance(DELEGATE.getClassLoader(), new Class<?>[] {DELEGATE}, this);
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            String name = m.getDeclaringClass() == Object.class ? m.getName() : NAMES.getOrDefault(m.getName(), "");
            switch (name) {
                case "getId":
                    return "m" + Integer.toHexString(System.identityHashCode(this));
                case "getTitle":
                    return mTitle;
                case "showInfoWindow":
                    mInfoWindowShown = true;
                    return null;
                case "isInfoWindowShown":
                    return mInfoWindowShown;
                case "hashCode":
                    return System.identityHashCode(this);
                case "equals":
                    return proxy == a[0];
                default:
                    return nothing(proxy, m, a);
            }
        }
    }

    /**
     * Any other call of the renderer's interfaces: does nothing and answers the type's empty value; an interface
     * (UI settings, bitmap descriptor...) is answered by another such object, whose strings are its own id. The
     * location stand-in's clients answer equals, hashCode and toString through it too.
     */
    static Object nothing(Object proxy, Method m, Object[] a) {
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
