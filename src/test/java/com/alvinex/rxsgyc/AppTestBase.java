package com.alvinex.rxsgyc;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the started app: the local servers on free ports for each test (AppStarter). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppStarter starter;

    @Before
    public void setUp() throws Exception {
        starter = AppStarter.onFreePorts();
    }

    @After
    public void tearDown() {
        starter.stop();
    }
}
