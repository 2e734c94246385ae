// Stand-in for com.google.firebase.FirebaseApp: the default app, made on first use, and its
// persistence key (SalonProTrialApp reaches both by reflection).
package com.google.firebase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp("[DEFAULT]");
        }
        return defaultApp;
    }

    /** The name, base64url-encoded without padding: the same for the same app on every run. */
    public String getPersistenceKey() {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8));
    }
}
