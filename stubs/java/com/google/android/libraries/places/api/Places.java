// Stand-in for the Google Places SDK's Places (the Places SDK is not served here). It only
// records that the app initialised it; the stand-in autocomplete needs no key.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
