/*
 * Shared base for tests of the started app: each test gets a new AppStarter on free ports in
 * setUp, and its servers are stopped in tearDown. endsTheProcess lets a test run an action that
 * would end the JVM or the process and report that instead. For System.exit it swaps in a
 * SecurityManager whose checkExit records the call and throws. For Process.killProcess it asks
 * Robolectric's ShadowProcess.
 */
package com.alvinex.rxsgyc;

import android.os.Process;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** A test of the started app: the local servers on free ports for each test (AppStarter). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppStarter starter;

    @Before
    public void setUp() throws Exception {
        // New servers on free ports for each test, so one test's server state, such as bans or
        // reports, never reaches another.
        starter = AppStarter.onFreePorts();
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so the ports are released.
        starter.stop();
    }

    /** Runs the action; true when it ended the process (System.exit or Process.killProcess). */
    static boolean endsTheProcess(Runnable action) {
        // A one-element array, because the anonymous SecurityManager cannot assign a local
        // variable.
        final boolean[] exited = {false};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Permits every other check, including the later setSecurityManager call that puts
            // back the previous manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                // Throwing is what stops System.exit; the catch below takes the exception so the
                // action ends there.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            // the exit, stopped here
        } finally {
            // Restored in finally so a later exit, or another test, sees the manager that was
            // there before.
            System.setSecurityManager(before);
        }
        // Process.killProcess does not throw under Robolectric; ShadowProcess only records the pid
        // it was given.
        return exited[0] || ShadowProcess.wasKilled(Process.myPid());
    }
}
