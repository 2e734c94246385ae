/*
 * Confirms the running application is SalonProTrialApp, and that once MainActivity is launched,
 * syncCustomers stores one customer, replies "Synced 1 customers", and getCustomerCount then
 * returns 1.
 */
package com.lanlalio.salonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndTheChannelAnswers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SalonProTrialApp);
        DartSide dart = DartSide.launch();
        Map<String, Object> customer = Map.of("id", "c1", "name", "Ayşe", "phone", "05321234567");
        assertEquals("Synced 1 customers", dart.call("syncCustomers",
                Map.of("salonId", "app-start", "customers", List.of(customer))).value);
        assertEquals(1, dart.call("getCustomerCount", null).value);
    }
}
