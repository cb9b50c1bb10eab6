// Stand-in for Fabric's Kit (io.fabric.sdk.android) written for this project.
package io.fabric.sdk.android;

import android.content.Context;

/** A component that Fabric.with starts once. */
public abstract class Kit {
    public abstract String getIdentifier();

    public abstract String getVersion();

    /** Called once by Fabric.with with the application context. */
    protected void onInitialize(Context context) {
    }
}
