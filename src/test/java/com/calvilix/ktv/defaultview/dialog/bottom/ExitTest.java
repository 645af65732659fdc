/*
 * Clicks MainActivity's shutdown icon and checks that the app calls System.exit with status 0. A
 * temporary SecurityManager's checkExit throws ExitStopped, so the JVM does not end. Every other
 * permission check is allowed, and the previous manager is put back in finally, so later tests run
 * as before.
 */
package com.calvilix.ktv.defaultview.dialog.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calvilix.ktv.view.MainActivity;
import com.tw.chan.ktv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** Job 54: the bottom-bar shutdown icon exits the app with status 0 (the exit is stopped before it ends the JVM). */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Rule
    public final Bottom bottom = new Bottom();

    /** Turns System.exit into an exception that carries its status. */
    static final class ExitStopped extends SecurityException {
        /**
         * The status that was passed to System.exit; throwing this SecurityException leaves the
         * exit call before the JVM halts.
         */
        final int status;

        ExitStopped(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void theShutdownIconExitsWithStatusZero() throws Exception {
        MainActivity main = bottom.start();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty checkPermission allows everything else, including the setSecurityManager
            // call in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitStopped(status);
            }
        });
        try {
            main.findViewById(R.id.shutdown).performClick();
            // Reached only when the click returns without calling exit.
            fail("the app did not exit");
        } catch (ExitStopped exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
