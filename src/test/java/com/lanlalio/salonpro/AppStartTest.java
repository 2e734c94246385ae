package com.lanlalio.salonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndTheChannelAnswers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SalonProTrialApp);
        DartSide dart = DartSide.launch();
        assertEquals("Synced 0 customers", dart.call("syncCustomers",
                Collections.singletonMap("salonId", "s1")).value);
        assertEquals(0, dart.call("getCustomerCount", null).value);
    }
}
