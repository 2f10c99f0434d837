/*
 * Smoke test under Robolectric: after AppHost.start prepares the app, it checks that the running
 * application is MyApplication and that the launcher's radio button opens RadioActivity.
 */
package com.garlato.silkaudiolistenin;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void launcherStartsWithTheApplicationAndOpensRadio() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        AppHost.launch(R.id.button_radio, RadioActivity.class);
    }
}
