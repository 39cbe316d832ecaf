/*
 * Checks that a point's map button stays hidden when the member server's config does not enable
 * the map UI for the address it sees. connectFrom swaps the process-wide default SSL socket
 * factory for one that binds each new unconnected socket to a chosen loopback address. The app's
 * HTTPS requests therefore come from an address outside the config's private targets. The swap has
 * to happen before the activity starts, because isEnableMapUI is already false right after start.
 * The test then logs in as a paid member, opens a point detail as a search result would, and
 * checks the button's visibility.
 */
package jp.teldenia.android.namidensetsu.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.teldenia.android.namidensetsu.AppHost;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.PointDetailFragment;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;

/**
 * The map UI where config.php does not enable it: the device is on an address of its own (not among the
 * config's private targets), so the public switch (off) applies and the map buttons stay hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class MapSheetHiddenTest {

    @Test
    public void mapButtonStaysHiddenForAnAddressTheConfigDoesNotEnable() throws Exception {
        // Set first, so the requests made during start already leave from this address.
        connectFrom("127.0.0.201");
        ActivityController<MainActivity> c = AppHost.startToMainScreen();
        assertFalse(TransitionManager.getInstance().isEnableMapUI());
        // With a paid member logged in, the point detail for id 120004 is opened directly through
        // TransitionManager.
        AppHost.loginAsPaidMember(c);
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION, "120004",
                PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        // Waits up to 10000 for the detail fragment, then runs a further 1000 so the button's
        // visibility is settled before the GONE check.
        assertTrue(AppHost.runUntil(() -> TransitionManager.getInstance().getCurrentFragment() instanceof PointDetailFragment, 10000));
        AppHost.run(1000);
        assertEquals(View.GONE, c.get().findViewById(R.id.point_detail_open_map_ui_button).getVisibility());
    }

    /** The host's network: the app's HTTPS connections leave from this (loopback) address. */
    private static void connectFrom(String address) {
        // The JDK's current default is kept so the wrapper can delegate to it; calling the new
        // default from inside would loop back into the wrapper.
        SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            @Override
            public Socket createSocket() throws IOException { // the one HttpsURLConnection asks for
                Socket s = base.createSocket();
                // Port 0 lets the system pick a free local port; only the source address is fixed,
                // and the caller makes the connection later.
                s.bind(new InetSocketAddress(address, 0));
                return s;
            }

            // the rest as the JDK's
            @Override public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { return base.createSocket(s, host, port, close); }
            // These overloads are passed through unchanged, so sockets they create are not bound
            // to the chosen address.
            @Override public Socket createSocket(String host, int port) throws IOException { return base.createSocket(host, port); }
            @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return base.createSocket(host, port, local, localPort); }
            @Override public Socket createSocket(InetAddress host, int port) throws IOException { return base.createSocket(host, port); }
            @Override public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return base.createSocket(host, port, local, localPort); }
            @Override public String[] getDefaultCipherSuites() { return base.getDefaultCipherSuites(); }
            @Override public String[] getSupportedCipherSuites() { return base.getSupportedCipherSuites(); }
        });
    }
}
