// Stand-in for Fabric (io.fabric.sdk.android) written for this project: starts the kits it is
// given once each and logs them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton;
    private final Map<String, Kit> kits = new LinkedHashMap<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            if (singleton.kits.containsKey(kit.getIdentifier())) continue;
            singleton.kits.put(kit.getIdentifier(), kit);
            kit.onInitialize(app);
            Log.i(TAG, "Initialized " + kit.getIdentifier() + " " + kit.getVersion());
        }
        return singleton;
    }
}
