/*
 * Holds port 8989 on the LAN address with a plain ServerSocket so that MainActivity's phone server
 * fails to start. The test then waits up to 10 s for MainActivity to unbind the service, frees the
 * port, and runs the main looper 3 s ahead so the delayed rebind takes place. It passes once the
 * server listens again and serves the phone page. PhoneServer is built with its constructor rather
 * than start, since start would wait for a port that is taken.
 */
package com.calvilix.ktv.handler.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvilix.ktv.util.NetUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** Job 71: when the phone server cannot start, MainActivity unbinds and binds again 3 s later. */
@RunWith(RobolectricTestRunner.class)
public class PhoneServerRestartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhoneServer phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void startsTheServerAgainAfterAnError() throws Exception {
        try (ServerSocket taken = new ServerSocket()) {
            taken.setReuseAddress(true);
            taken.bind(new InetSocketAddress(NetUtils.getLocalIpAddress(), 8989));
            phone = new PhoneServer(tmp.getRoot());
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty(); ) {
                Thread.sleep(20);
            }
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        }
        // Closing the socket at the end of the try block frees the port before the 3 s delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        phone.awaitListening(true);
        assertTrue(phone.get("/index.html").contains("/operation"));
    }
}
